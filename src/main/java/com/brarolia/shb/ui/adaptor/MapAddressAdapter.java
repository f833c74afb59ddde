/*
 * Lists AMap geocoder results in two-line rows, with the short form from
 * CommTools.getSimpleAddress over getFormatAddress.
 */
package com.brarolia.shb.ui.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.brarolia.shb.common.utils.CommTools;

import java.util.List;

/**
 * Search results of the AMap geocoder: the short address over the full one.
 */
public class MapAddressAdapter extends BaseAdapter {

	private Context context;

	private List<GeocodeAddress> dataList;

	public MapAddressAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged after setting new data.
	 */
	public void setDataList(List<GeocodeAddress> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// Before any data is set, the list shows as empty instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public GeocodeAddress getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both texts are overwritten on every call, so no old
		// text remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		GeocodeAddress address = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(CommTools
				.getSimpleAddress(address));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(address
				.getFormatAddress());
		return convertView;
	}

}
