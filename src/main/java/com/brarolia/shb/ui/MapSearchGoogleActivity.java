/*
 * Same search screen and layout as the AMap version, but geocoding goes through the app's own
 * com.brarolia.shb.base.location classes and MapAddressGoogleAdapter. It also keeps the latest
 * query in a field and ignores replies to any other query. That way, results for text the user has
 * since changed or cleared never replace the current list or prompt. Picking an item returns its
 * coordinates and the typed text with result code 1.
 */
package com.brarolia.shb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarolia.shb.base.location.GeocodeAddress;
import com.brarolia.shb.base.location.GeocodeQuery;
import com.brarolia.shb.base.location.GeocodeResult;
import com.brarolia.shb.base.location.GeocodeSearch;
import com.brarolia.shb.base.location.RegeocodeResult;
import com.brarolia.shb.ui.adaptor.MapAddressGoogleAdapter;
import com.brarolia.wecare.indonesia.R;

import java.util.List;

/**
 * 地图搜索界面
 * 
 */
public class MapSearchGoogleActivity extends Activity implements View.OnClickListener,
    GeocodeSearch.OnGeocodeSearchListener, AdapterView.OnItemClickListener {
  /**
   * Result code for a pick; cancel finishes without setting a result.
   */
  private static final int MAP_SEARCH_RESULTCODE = 1;

  private GeocodeSearch geocoderSearch;
  private EditText searchText;
  private ListView listView;
  private TextView defaultView;
  private String name;
  /**
   * The query for the text now in the box, or null when the box is blank; onGeocodeSearched
   * compares replies against it by reference.
   */
  private GeocodeQuery query;
  private List<GeocodeAddress> addressList;
  private MapAddressGoogleAdapter mapAddressAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_mapsearch);

    initView();
  }

  /**
   * Uses the same layout as MapSearchActivity but geocodes through com.brarolia.shb.base.location.
   */
  private void initView() {
    findViewById(R.id.cancel_button).setOnClickListener(this);
    searchText = (EditText) findViewById(R.id.search_text);
    listView = (ListView) findViewById(R.id.search_list);
    listView.setOnItemClickListener(this);
    defaultView = (TextView) findViewById(R.id.search_list_no_data_view);
    geocoderSearch = new GeocodeSearch(this);
    geocoderSearch.setOnGeocodeSearchListener(this);
    mapAddressAdapter = new MapAddressGoogleAdapter(this);

    searchText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s != null) {
          name = s.toString();
          if ("".equals(name.trim())) {
            // Clearing the query makes any reply still pending stale. For example, typing "a" and
            // then deleting it drops the reply for "a", so the input prompt stays up.
            query = null;
            listView.setVisibility(View.GONE);
            defaultView
                .setText(R.string.msg_mapsearch_inputaddress);
            defaultView.setVisibility(View.VISIBLE);
          } else {
            defaultView.setText(R.string.msg_srarching);
            // A new object is made on every keystroke. Typing "ab" quickly sends two queries, and
            // the later reply for "a" is dropped because query now points to the "ab" object.
            query = new GeocodeQuery(name, 10);
            geocoderSearch.getFromLocationNameAsyn(query);
          }
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.cancel_button:
      finish();
      break;
    }
  }

  @Override
  public void onGeocodeSearched(GeocodeResult result, int rCode) {
    // A reply for a query that newer text has replaced is dropped.
    if (result != null && result.getGeocodeQuery() != query) {
      return;
    }
    // A null result gets past the staleness check and, whatever rCode is, ends in the no-result
    // text.
    if (rCode == 0) {
      if (result != null && result.getGeocodeAddressList() != null
          && result.getGeocodeAddressList().size() > 0) {
        addressList = result.getGeocodeAddressList();
        mapAddressAdapter.setDataList(addressList);
        mapAddressAdapter.notifyDataSetChanged();
        // Setting the adapter each time makes the list show the newest address list.
        listView.setAdapter(mapAddressAdapter);
        listView.setVisibility(View.VISIBLE);
        defaultView.setVisibility(View.GONE);
      } else {
        listView.setVisibility(View.GONE);
        defaultView.setText(R.string.msg_mapsearch_noresult);
        defaultView.setVisibility(View.VISIBLE);
      }
    } else {
      listView.setVisibility(View.GONE);
      defaultView.setText(R.string.msg_mapsearch_noresult);
      defaultView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    GeocodeAddress address = (GeocodeAddress) listView
        .getItemAtPosition(position);
    if (address != null) {
      // The launch intent is reused as the result data, so its original extras go back along with
      // the coordinates.
      Intent intent = getIntent();
      intent.putExtra("RESULT_LONGITUDE", address.getLatlng().longitude);
      intent.putExtra("RESULT_LATITUDE", address.getLatlng().latitude);
      // Both name extras carry the typed text rather than a name from the chosen address.
      intent.putExtra("RESULT_NAME", name);
      intent.putExtra("REGION_NAME", name);
      setResult(MAP_SEARCH_RESULTCODE, intent);
      finish();
    }
  }

}
