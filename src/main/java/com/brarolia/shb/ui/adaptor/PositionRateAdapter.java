/*
 * Shows each locate rate as a title, a subtitle and a radio button, and checks the button from
 * mode and curFreq. A change through either setter shows only after notifyDataSetChanged.
 */
package com.brarolia.shb.ui.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brarolia.wecare.indonesia.R;

import java.util.List;

/**
 * Rows of the locate rates; each item is {title, subtitle, freq}. The current rate is marked: row
 * 0 when the mode is "4", otherwise the row whose freq is the current one.
 */
public class PositionRateAdapter extends BaseAdapter {

	private Context context;

	private List<String[]> dataList;

	/**
	 * Null until set; while it is null no row's freq equals it, so no button is checked unless
	 * mode is "4".
	 */
	private String curFreq;

	private String mode;

	public PositionRateAdapter(Context context, List<String[]> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	public void setCurFreq(String curFreq) {
		this.curFreq = curFreq;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public String[] getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_position_rate_item, parent, false);
		}
		String[] item = getItem(position);
		((TextView) convertView.findViewById(R.id.position_rate_title)).setText(item[0]);
		((TextView) convertView.findViewById(R.id.position_rate_subtitle)).setText(item[1]);
		// E.g. mode "4" checks row 0 whatever curFreq is. With any other mode and curFreq "60",
		// only rows whose item[2] is "60" are checked, and none is checked when no row matches.
		// The state is set on every call because a recycled row keeps its old checked state
		// otherwise.
		boolean current = "4".equals(mode) ? position == 0 : item[2].equals(curFreq);
		((RadioButton) convertView.findViewById(R.id.position_rate_check)).setChecked(current);
		return convertView;
	}

}
