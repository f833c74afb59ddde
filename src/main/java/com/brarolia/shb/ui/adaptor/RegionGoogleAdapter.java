/*
 * Fills region rows whose address is looked up asynchronously. getView binds name, maker and
 * radius directly, registers the row's address TextView under the region's coordinate key, and
 * starts a reverse-geocode query. onRegeocodeSearched later writes the answer into whichever
 * TextView is registered under the reply's key. holder, region and point are scratch fields reset
 * on each call, so the map is the only state tying a reply to a row. Unlike the AMap adapter, a
 * null formatted address passes through here and hides the row's address.
 */
package com.brarolia.shb.ui.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.base.location.GeocodeResult;
import com.brarolia.shb.base.location.GeocodeSearch;
import com.brarolia.shb.base.location.RegeocodeQuery;
import com.brarolia.shb.base.location.RegeocodeResult;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.wecare.indonesia.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same as RegionAdapter, but geocoding goes through the app's own GeocodeSearch with Google LatLng
 * points. Addresses are matched back by the "lat,lon" key in `map`.
 */
public class RegionGoogleAdapter extends BaseAdapter implements GeocodeSearch.OnGeocodeSearchListener{
    
    /**
     * Holder of the row currently being bound; it is reassigned on each call.
     */
    private ViewHolder holder = null;
    private LayoutInflater inflater;
    private Context context;
    private List<SHBRegion> dataList;
    private GeocodeSearch geocoderSearch;
    private LatLng point;
    private SHBRegion region;
    /**
     * The key is latitude and longitude. For example, (-6.2, 106.8) gives "-6.2,106.8". Two
     * regions at the same point share an entry, and the later put wins.
     */
    private Map<String, TextView> map;
    public class ViewHolder{
        TextView tvRegionName;
        TextView tvRegionAddress;
        TextView tvMaker;
        TextView areaText;
    }
    
    public RegionGoogleAdapter(Context context,LayoutInflater inflater,List<SHBRegion> dataList){
        this.context = context;
        this.inflater = inflater;
        this.dataList = dataList;
        // The app's own GeocodeSearch, built once; this adapter receives its replies.
        this.geocoderSearch = new GeocodeSearch(context);
        this.geocoderSearch.setOnGeocodeSearchListener(this);
        // dataList must be non-null at construction because its size sets the map's initial
        // capacity.
        this.map = new HashMap<String, TextView>(dataList.size());
    }
    
    /**
     * Only the reference changes; old map entries leave only when their views are rebound.
     */
    public void setList(List<SHBRegion> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public SHBRegion getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Kept in a field but used only inside this call.
        region = getItem(position);
        if(contentView == null){
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.fragment_region_list_item, parent, false);
            holder.tvRegionName = (TextView) contentView.findViewById(R.id.region_name_text);
            holder.tvRegionAddress = (TextView) contentView.findViewById(R.id.region_address_text);
            holder.tvMaker = (TextView) contentView.findViewById(R.id.region_maker_text);
            holder.areaText = (TextView) contentView.findViewById(R.id.region_area_text);
            contentView.setTag(holder);
        }else{
            holder = (ViewHolder) contentView.getTag();
        }
        
        // A recycled view drops its earlier region's entry and address, so a late reply for that
        // region cannot land here. The view is registered before the query starts, so the
        // callback can find it.
        map.values().remove(holder.tvRegionAddress);
        holder.tvRegionAddress.setText("");
        map.put(region.getLat()+","+region.getLon(), holder.tvRegionAddress);
        //按坐标反查地址
        point = new LatLng(region.getLat(), region.getLon());
        // A query goes out on every bind, including rebinds of the same row.
        getAddress(point);

        holder.tvRegionName.setText(region.getRegionName());
        // The maker line is shown only for a non-blank maker, through the text_region_maker format
        // string.
        if (StringUtils.isNotBlank(region.getMaker())) {
            holder.tvMaker.setText( context.getResources()
                    .getString(R.string.text_region_maker, region.getMaker()));
            holder.tvMaker.setVisibility(View.VISIBLE);
        } else {
            holder.tvMaker.setVisibility(View.GONE);
        }

        // The radius fills the text_region_area format string.
        holder.areaText.setText( context.getResources().getString(
                R.string.text_region_area, region.getRadius()));
        
        return contentView;
    }
    
    /**
     * 响应地理编码
     */
    private void getAddress(final LatLng latLonPoint) {
        // Radius 200 with no coordinate-type argument, unlike the AMap query.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Non-zero codes are ignored, which leaves the address text empty as getView set it.
        if (rCode == 0 ) {
            if (result != null && result.getRegeocodeAddress() != null){
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                // The key must be built exactly as in getView, or the lookup misses.
                String key = result.getRegeocodeQuery().getPoint().latitude
                           + "," + result.getRegeocodeQuery().getPoint().longitude;
                // A miss means no row currently waits on this point, so the reply is dropped.
                TextView tv = map.get(key);
                if (tv != null) {
                    // TextUtils.isEmpty also treats a null address as empty, so the view is hidden
                    // in that case too.
                    if (TextUtils.isEmpty(addressName)) {
                        tv.setVisibility(View.GONE);
                    } else {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(addressName);
                    }
                }
            } 
        } 
    }
    
}
