/*
 * Wraps a HerilyAlertDialog builder so subclasses supply only a content view through getView,
 * while callers set the title, message and OK/Cancel buttons. The setters must run before
 * create(), which attaches the view and builds the dialog. show() and dismiss() do nothing until
 * create() has run.
 */
package com.brarolia.shb.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.wecare.indonesia.R;

import java.lang.reflect.Field;

public abstract class BaseDialog {
    protected Context context;
    protected HerilyAlertDialog.Builder builder;
    protected HerilyAlertDialog dialog;
    /**
     * Cached handle to the private mShowing field. It is looked up on the first show() and reused
     * after that, and it stays null if the lookup fails.
     */
    protected Field showingField;

    public BaseDialog(Context context) {
        this.context = context;
        this.builder = new HerilyAlertDialog.Builder(context);
    }

    public void setPositiveButtonListener(final DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(R.string.text_ok, listener);
    }

    public void setNegativeButtonListener(final DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(R.string.text_cancel, listener);
    }

    public void setTitle(int resId) {
        builder.setTitle(resId);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(int resId) {
        builder.setMessage(resId);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void create() {
        builder.setView(getView(context));
        dialog = builder.create();
    }

    public void show() {
        if(dialog != null) {
            dialog.show();

            try {
                if(showingField == null) {
                    // The field is looked up two superclasses above the dialog's runtime class.
                    // Any failure is printed, and the dialog stays shown without the flag change.
                    showingField = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
                    showingField.setAccessible(true);
                }

                // The flag is written false right after the dialog appears; dismiss() writes it
                // back to true before dismissing.
                showingField.set(dialog, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        if(dialog != null) {
            // This only restores the flag if show() found the field; otherwise it dismisses
            // directly.
            if(showingField != null) {
                try {
                    showingField.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            dialog.dismiss();
        }
    }

    protected abstract View getView(Context context);
}
