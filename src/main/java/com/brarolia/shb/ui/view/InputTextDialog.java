/*
 * Single text-input dialog whose layout is inflated once and reused. Text set through
 * getTextView() before create() therefore stays in the dialog that is shown.
 */
package com.brarolia.shb.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brarolia.wecare.indonesia.R;

public class InputTextDialog extends BaseDialog {
    private View view;
    private EditText textView;

    public InputTextDialog(Context context) {
        super(context);
    }

    @Override
    protected View getView(Context context) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_input_text, null);
            textView = (EditText) view.findViewById(R.id.input_text);
        }
        return view;
    }

    public EditText getTextView() {
        // Forces the inflation so callers can prefill the field before create().
        if (textView == null) {
            getView(context);
        }
        return textView;
    }
}
