/*
 * Plain message dialog with a title, a message and buttons only, and no custom content view.
 */
package com.brarolia.shb.ui.view;

import android.content.Context;
import android.view.View;

public class PromptDialog extends BaseDialog {

    public PromptDialog(Context context) {
        super(context);
    }

    @Override
    protected View getView(Context context) {
        return null;
    }

}
