/*
 * Lists family numbers for the selected binding inside FamilyNoFragment. Each item is a String
 * array read as number, relation and short number at indices 0, 1 and 2, fetched from a
 * SparseArray by a key equal to the row position. Role tags come from comparing the number with
 * the binding's main account and the logged-in account from DataManager, and with this adapter's
 * bindingAccounts. The isMainAccount flag both enables the rows and shows an edit icon, which
 * opens FamilynoSettingActivity for a result. A call icon opens the dialer with the row's number.
 */
package com.brarolia.shb.ui.adaptor;

import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.FamilynoSettingActivity;
import com.brarolia.shb.ui.fragment.FamilyNoFragment;
import com.brarolia.wecare.indonesia.R;

public class OtherFamilyNoAdapter extends BaseAdapter {

    /**
     * Child views of one row. A new instance is filled on every getView call and is never stored
     * in the view's tag.
     */
    public class ViewHolder {
        TextView relation;

        TextView num;

        TextView spnum;

        TextView admin;

        TextView me;

        TextView shortnum;

        TextView binging;

        TextView sos;

        ImageView imageView;
        
        ImageView imageCall;
    }

    private FamilyNoFragment fragment;

    /**
     * Row data keyed by position; each value holds number, relation and short number at 0, 1 and
     * 2.
     */
    private SparseArray<String[]> kinShipNums;

    /**
     * Account text passed unchanged to the settings screen as ACCOUNT_ALLINFO; this adapter never
     * reads its content.
     */
    private String allAccountInfo;

    /**
     * Numbers checked with CommTools.contains to decide whether a row shows the binding tag.
     */
    private String[] bindingAccounts;

    /**
     * When false, rows are disabled and the edit icon is hidden.
     */
    private boolean isMainAccount;

    public OtherFamilyNoAdapter(FamilyNoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean areAllItemsEnabled() { 
        // Rows are clickable only for the main account, and the same flag answers isEnabled for
        // every position.
        return isMainAccount;
    }

    @Override
    public boolean isEnabled(int position) {
        return isMainAccount;
    }

    public String[] getBindingAccounts() {
        return bindingAccounts;
    }

    public void setBindingAccounts(String[] bindingAccounts) {
        this.bindingAccounts = bindingAccounts;
    }

    public String getAllAccountInfo() {
        return allAccountInfo;
    }

    public void setAllAccountInfo(String allAccountInfo) {
        this.allAccountInfo = allAccountInfo;
    }

    public boolean isMainAccount() {
        return isMainAccount;
    }

    public void setMainAccount(boolean isMainAccount) {
        this.isMainAccount = isMainAccount;
    }

    public SparseArray<String[]> getKinShipNums() {
        return kinShipNums;
    }

  
    public void setKinShipNums(SparseArray<String[]> kinShipNums) {
        this.kinShipNums = kinShipNums;
    }

    @Override
    public int getCount() {
        // The count is the number of keys, so each position from 0 to size-1 has to be a key for
        // every row to have data.
        return kinShipNums == null ? 0 : kinShipNums.size();
    }

    @Override
    public String[] getItem(int position) {
        // SparseArray.get looks up by key, not by index, and a missing key gives null.
        return kinShipNums == null ? null : kinShipNums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Built fresh on each call; the listeners below capture this holder, so they read the
        // texts this bind sets.
        final ViewHolder viewHolder = new ViewHolder();
        final String[] value = getItem(position);
        // With no array for the position, nothing is inflated or bound.
        if (value == null || value.length == 0) {
            return null;
        }

        if (convertView == null) {
            // Inflated with the fragment's activity as the context and with the parent for layout
            // params, not attached.
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(
                    R.layout.list_otherfamilyno, viewGroup, false);
        }

        viewHolder.relation = (TextView) convertView
                .findViewById(R.id.otherskinshipno_relation);
        viewHolder.num = (TextView) convertView
                .findViewById(R.id.otherskinshipno_num);

        viewHolder.spnum = (TextView) convertView
                .findViewById(R.id.otherskinshipno_spnum);
    
        //点击编辑事件-家长设置
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview_more_items);
        
        //点击打电话事件
        viewHolder.imageCall= (ImageView) convertView.findViewById(R.id.imageview_call);
        
        
        viewHolder.admin = (TextView) convertView
                .findViewById(R.id.otherskinshipno_role_admin);

        viewHolder.me = (TextView) convertView
                .findViewById(R.id.otherskinshipno_role_me);

        viewHolder.shortnum = (TextView) convertView
                .findViewById(R.id.otherskinshipno_role_short);
        viewHolder.binging = (TextView) convertView
                .findViewById(R.id.otherskinshipno_role_bing);

        viewHolder.sos = (TextView) convertView
                .findViewById(R.id.otherskinshipno_role_sos);

        // The edit click sends the texts shown in the row rather than the array, plus the action
        // "update" and the row position as ACCOUNT_INDEX.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                @SuppressWarnings("unused")
                Intent intent = fragment.getActivity()
                        .getIntent();
                Intent obdintent = new Intent(fragment.getActivity(), FamilynoSettingActivity.class);

                obdintent.putExtra("ACCOUNT_RELATION",
                        viewHolder.relation.getText().toString());
                obdintent.putExtra("ACCOUNT_NUM",
                        viewHolder.num.getText().toString());
                obdintent.putExtra("ACCOUNT_SPNUM",
                        viewHolder.spnum.getText().toString());
                obdintent.putExtra("ACCOUNT_ACTION",
                        "update");
                obdintent.putExtra("ACCOUNT_ALLINFO",
                        allAccountInfo);
                obdintent.putExtra("ACCOUNT_INDEX",
                        position);

                // Started from the fragment, so the fragment's onActivityResult receives request
                // code 1012.
                fragment.startActivityForResult(obdintent, 1012);
            }
        });
        
        viewHolder.imageCall.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but places no call.
                Intent iPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ viewHolder.num.getText().toString()));
                fragment.getActivity().startActivity(iPhone);
            }
        });

        ImageView imageViewRole = (ImageView) convertView
                .findViewById(R.id.imageview_role_id);
        // The first row gets the manager icon and every other row the normal one, whatever its
        // number.
        if (position == 0) {
            imageViewRole.setBackgroundResource(R.drawable.account_manager);
        } else {
            imageViewRole.setBackgroundResource(R.drawable.account_normal);
        }

        // Each array needs at least three entries; the tags and the edit intent rely on this index
        // order.
        viewHolder.num.setText(value[0]);
        viewHolder.relation.setText(value[1]);
        viewHolder.spnum.setText(value[2]);

        if (isMainAccount) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }



        // The admin tag shows when this number equals the selected binding's main account, so
        // DataManager must already hold a selected binding.
        if (DataManager.getInstance().getSelectedBinding().getMainAccount().equals(value[0])) {
            viewHolder.admin.setVisibility(View.VISIBLE);
        } else {
            viewHolder.admin.setVisibility(View.GONE);
        }

        // The me tag marks the logged-in user's own number.
        if (DataManager.getInstance().getLoginInfo().getAccount().equals(value[0])) {
            viewHolder.me.setVisibility(View.VISIBLE);
        } else {
            viewHolder.me.setVisibility(View.GONE);
        }
        // The short-number tag shows only when value[2] is not empty.
        if (StringUtils.isNotEmpty(value[2])) {
            viewHolder.shortnum.setVisibility(View.VISIBLE);
        } else {
            viewHolder.shortnum.setVisibility(View.GONE);
        }

        // The binding tag shows when the number appears in bindingAccounts.
        if (CommTools.contains(bindingAccounts, value[0])) {
            viewHolder.binging.setVisibility(View.VISIBLE);
        } else {
            viewHolder.binging.setVisibility(View.GONE);
        }


        viewHolder.sos.setVisibility(View.VISIBLE);//所有终端设备显示SOS
        return convertView;
    }

}
