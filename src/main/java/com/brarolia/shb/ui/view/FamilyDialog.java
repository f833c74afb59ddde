/*
 * Relationship picker made of a grid of preset labels and a free-text field. Tapping a label
 * copies its text into the field, so the caller reads a single value from getFamilyNameText(),
 * whether the user typed it or picked it.
 */
package com.brarolia.shb.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brarolia.wecare.indonesia.R;

public class FamilyDialog extends BaseDialog implements View.OnClickListener {

    private View listFamilyname;
    private EditText familyNameText;

    public FamilyDialog(Context context) {
        super(context);
        setTitle(R.string.msg_select_relation);
    }

    @Override
    protected View getView(Context context) {
        // The layout is inflated anew on each call, and both fields point at the newest view;
        // create() normally calls this once.
        listFamilyname = LayoutInflater.from(context).inflate(R.layout.dialog_select_familyname, null);
        TableLayout tableLayout = (TableLayout) listFamilyname.findViewById(R.id.select_familyname_tablelayout);
        familyNameText = (EditText) listFamilyname.findViewById(R.id.dialog_region_edittext_other);
        int row = tableLayout.getChildCount();
        // Every table child must be a TableRow and every cell a TextView, or the casts throw.
        for (int i = 0; i < row; i++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); j++) {
                TextView textItem = (TextView) tableRow.getChildAt(j);
                textItem.setOnClickListener(this);
            }
        }

        return listFamilyname;
    }

    /**
     * Returns null until create() has run.
     */
    public EditText getFamilyNameText() {
        return familyNameText;
    }

    @Override
    public void onClick(View view) {
        TextView v = (TextView) view;
        // Replaces anything already typed with the tapped label.
        familyNameText.setText(v.getText());
    }
}
