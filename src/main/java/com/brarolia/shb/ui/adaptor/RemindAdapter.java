/*
 * Builds the rows of a list from a mixed list of objects. Each SHBStatus item becomes a reminder
 * row showing a type icon, a type label, a cleaned description and a report time. Each String item
 * becomes a date header row. getView picks the layout from the runtime type of each item, and
 * getTypeIcon turns an alarm type code into a drawable.
 */
package com.brarolia.shb.ui.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.wecare.indonesia.R;

import java.util.List;

/**
 * Remind列表Adapter
 */
public class RemindAdapter extends BaseAdapter {

	private List<Object> dataList;

	private Context context;

	public class ViewHolder {
		ImageView ivRemindType;

		TextView tvRemindType;

		TextView tvRemindDesc;

		TextView tvRemindTime;
	}

	public RemindAdapter(Context context, List<Object> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never calls getItem or getView with it.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View cell, ViewGroup parent) {

		// An item that is neither SHBStatus nor String matches no branch, so the cell passed in is
		// returned as is, and it may be null.
		final Object rowData = getItem(position);

		if (rowData instanceof SHBStatus) {
			SHBStatus shbReminder = (SHBStatus) rowData;
			// A new row is inflated on every call and the recycled cell is ignored. The ViewHolder
			// only groups the looked-up views for this call and is not stored on the view.
			cell = LayoutInflater.from(context).inflate(
					R.layout.fragment_remind_list_item, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.ivRemindType = (ImageView) cell
					.findViewById(R.id.remind_type_img);
			viewHolder.tvRemindType = (TextView) cell
					.findViewById(R.id.remind_type_text);
			viewHolder.tvRemindDesc = (TextView) cell
					.findViewById(R.id.remind_desc_text);
			viewHolder.tvRemindTime = (TextView) cell
					.findViewById(R.id.remind_time_text);
			viewHolder.ivRemindType.setBackgroundResource(getTypeIcon(shbReminder
					.getAlarmType()));
			viewHolder.tvRemindType.setText(ResultMsgParser
					.parseRemindType(shbReminder.getAlarmType()));
			viewHolder.tvRemindDesc.setText(CommTools.replaceSpeChar(shbReminder
					.getAlarmDesc()));
			viewHolder.tvRemindTime.setText(shbReminder.getReportTimeString());

		} else if (rowData instanceof String) {
			String title = (String) rowData;

			cell = LayoutInflater.from(context).inflate(
					R.layout.fragment_remind_date_item, parent, false
					);
			TextView tvRemindDate = (TextView) cell
					.findViewById(R.id.remind_date_text);
			tvRemindDate.setText(title);
			cell.setClickable(false);
		}

		return cell;
	}

	/**
	 * 按告警类型选择图标
	 */
	public int getTypeIcon(int mType) {
		int res;
		// Codes are checked in order: 1 gives low power, 3 in region, 4 out of region, then
		// REMIND_TYPE_ALARM, and 8 or 9 full power. Any other code, such as 2, gets the default
		// icon. If REMIND_TYPE_ALARM equals 1, 3 or 4, the earlier branch wins.
		if (mType == 1) {
			res = R.drawable.icon_remind_lowpower;
		} else if (mType == 3) {
			res = R.drawable.icon_remind_inregion;
		} else if (mType == 4) {
			res = R.drawable.icon_remind_outregion;
		} else if (mType == SHBStatus.REMIND_TYPE_ALARM) {
			res = R.drawable.icon_remind_sos;
		} else if (mType == 8 || mType == 9) {
			res = R.drawable.icon_remind_fullpower;
		} else {
			res = R.drawable.icon_remind_default;
		}
		return res;
	}

}
