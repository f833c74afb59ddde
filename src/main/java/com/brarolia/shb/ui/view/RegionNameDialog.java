/*
 * Region-name picker that works like the relationship picker: tapping a preset label in the table
 * fills a free-text field. The caller reads the final text, typed or picked, from
 * getRegionNameText().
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

public class RegionNameDialog extends BaseDialog implements View.OnClickListener {

    private View listRegionName;
    private EditText regionNameText;

    public RegionNameDialog(Context context) {
        super(context);
        setTitle(R.string.text_regionname);
    }

    @Override
    protected View getView(Context context) {
        // The layout is re-inflated on each call, which replaces both fields; create() is the
        // usual caller.
        listRegionName = LayoutInflater.from(context).inflate(R.layout.dialog_select_regionname, null);
        TableLayout tableLayout = (TableLayout) listRegionName.findViewById(R.id.select_regionname_tablelayout);
        regionNameText = (EditText) listRegionName.findViewById(R.id.dialog_region_edittext_other);
        int row = tableLayout.getChildCount();
        // The casts assume the table holds only rows of TextView cells.
        for (int i = 0; i < row; i++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); j++) {
                TextView textItem = (TextView) tableRow.getChildAt(j);
                textItem.setOnClickListener(this);
            }
        }

        return listRegionName;
    }

    /**
     * Returns null before create().
     */
    public EditText getRegionNameText() {
        return regionNameText;
    }

    @Override
    public void onClick(View view) {
        TextView v = (TextView) view;
        // Overwrites whatever was typed with the tapped label.
        regionNameText.setText(v.getText());
    }
}
