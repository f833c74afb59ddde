/*
 * Radio-list dialog. One of four setters fills the item array and the starting index and passes
 * both to the builder. The click callback keeps the index current, and getCheckedValue() reports
 * it as text. A setter must run before create(), because the builder captures the list at that
 * point.
 */
package com.brarolia.shb.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.brarolia.wecare.indonesia.R;

public class SingleChoiceDialog extends BaseDialog implements DialogInterface.OnClickListener {
    private int checkedItem;
    private CharSequence[] items;

    public SingleChoiceDialog(Context context) {
        super(context);
        setTitle(R.string.text_select);
    }

    public void setSingleChoiceItems(int resId, int checkedItem) {
        this.items = context.getResources().getStringArray(resId);
        this.checkedItem = checkedItem;
        builder.setSingleChoiceItems(items, checkedItem, this);
    }

    public void setSingleChoiceItems(CharSequence[] items, int checkedItem) {
        this.items = items;
        this.checkedItem = checkedItem;
        builder.setSingleChoiceItems(items, checkedItem, this);
    }

    public void setSingleChoiceItems(int resId, CharSequence value) {
        this.items = context.getResources().getStringArray(resId);
        this.checkedItem = getCheckedIndex(items, value);
        builder.setSingleChoiceItems(items, checkedItem, this);
    }

    public void setSingleChoiceItems(CharSequence[] items, CharSequence value) {
        this.items = items;
        this.checkedItem = getCheckedIndex(items, value);
        builder.setSingleChoiceItems(items, checkedItem, this);
    }

    @Override
    protected View getView(Context context) {
        // No custom view is used; the builder's radio list is the content.
        return null;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Runs on each tap, so the last tapped row is the one getCheckedValue() reports.
        checkedItem = which;
    }

    public String getCheckedValue() {
        // Returns the index, not the item text: a checkedItem of 2 gives "2", while a negative
        // index or no items gives "0".
        return (checkedItem >= 0 && items != null && items.length >= checkedItem) ? String.valueOf(checkedItem) : "0";
    }

    private int getCheckedIndex(CharSequence[] items, CharSequence value) {
        // The first exact string match wins. With items {"A","B","C"}, "B" gives 1, while "Z" or a
        // null argument falls back to 0.
        int res = 0;
        if (items != null && value != null) {
            for (int i = 0; i < items.length; i++) {
                CharSequence cs  = items[i];
                if (value.toString().equals(cs.toString())) {
                    res = i;
                    break;
                }
            }
        }

        return res;
    }
}
