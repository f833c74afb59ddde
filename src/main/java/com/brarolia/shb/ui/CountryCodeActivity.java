/*
 * Builds one row map for each entry of CommTools.getCountryMap, sorts the rows by name ignoring
 * case, and shows each row's name over "+code" in a two-line list. The tapped row's name and code
 * are returned as the activity result. Back returns no result, so the caller then sees
 * RESULT_CANCELED.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.wecare.indonesia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the countries of msg_country_code by name. A tap returns 3005 with RESULT_COUNTRYNAME and
 * RESULT_COUNTRYCODE (the code without "+") to the screen that asked with 3004.
 */
public class CountryCodeActivity extends MspBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Callers must check for this code in onActivityResult; it is not RESULT_OK.
	 */
	public static final int RESULT_CODE = 3005;

	/**
	 * Each row holds code (the map key), name (the map value) and label (the code with a leading
	 * plus). The list order is the display order, so list positions map straight to rows.
	 */
	private List<Map<String, String>> countryList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_code);
		initListData();
		initView();
	}

	private void initListData() {
		countryList = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, String> entry : CommTools.getCountryMap().entrySet()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("code", entry.getKey());
			item.put("name", entry.getValue());
			item.put("label", "+" + entry.getKey());
			countryList.add(item);
		}
		// The map's own iteration order is not relied on, since the sort fixes the order. Rows
		// with the same name keep their relative order, because Collections.sort is stable.
		Collections.sort(countryList, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return a.get("name").compareToIgnoreCase(b.get("name"));
			}
		});
	}

	private void initView() {
		findViewById(R.id.navbar_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_country_code);
		ListView listView = (ListView) findViewById(R.id.country_code_list);
		listView.setAdapter(new SimpleAdapter(this, countryList,
				android.R.layout.simple_list_item_2, new String[] { "name", "label" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This works because the list has no header rows, so the position indexes countryList
		// directly.
		Map<String, String> item = countryList.get(position);
		Intent intent = new Intent();
		intent.putExtra("RESULT_COUNTRYNAME", item.get("name"));
		intent.putExtra("RESULT_COUNTRYCODE", item.get("code"));
		setResult(RESULT_CODE, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finish();
			break;
		}
	}
}
