/*
 * Renders chat message rows from a list set through setListData. Each row shows the message text,
 * an optional relative time, a sending-state indicator and an avatar. The avatar comes from
 * accountURL, which every row shares, not from the message. The list and the URL are plain fields
 * with setters, and changing them does not refresh the list by itself.
 */
package com.brarolia.shb.ui.adaptor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.ui.view.RoundedImageView;
import com.brarolia.shb.common.model.MessageInfo;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Activity context;
    private List<MessageInfo> listData;
    /**
     * Image URL used for the avatar on every row.
     */
    private String accountURL;
    
    public String getAccountURL() {
        return accountURL;
    }

    public void setAccountURL(String accountURL) {
        this.accountURL = accountURL;
    }

    public List<MessageInfo> getListData() {
        return listData;
    }

    public void setListData(List<MessageInfo> listData) {
        this.listData = listData;
    }

    public MessageAdapter(Activity cxt){
        this.context = cxt;
    }
    @Override
    public int getCount() {
        // A list that has not been set counts as empty.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        // Only a null list is guarded; the position is passed to the list as given.
        return listData == null ? null : listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new ViewHolder is made and every child is looked up on each call, whether or not the
        // view is recycled; the holder is never stored in the view's tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            // Inflated against the parent with attach set to false, so the row keeps its XML
            // layout params while the list adds it itself.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_chat_message_item, viewGroup, false);
         
        }
        viewHolder.tvTime = (TextView) convertView
                .findViewById(R.id.chart_time);
        viewHolder.tVContent = (TextView) convertView
                .findViewById(R.id.tv_content);
        viewHolder.userImage = (RoundedImageView) convertView
                .findViewById(R.id.iv_user_image);
        viewHolder.progressBar =  convertView
                .findViewById(R.id.progressBar1);
        viewHolder.messageFailed = convertView.findViewById(R.id.message_state_failed);
        MessageInfo messageinfo = getItem(position);

        // A showTime value of 0 shows the time as a description of how long ago getDateTime was.
        // Any other value hides the time view.
        if(messageinfo.isShowTime() == 0){
            viewHolder.tvTime.setText(CommTools
                    .getTimeDiffDesc(messageinfo.getDateTime()));
            viewHolder.tvTime.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tvTime.setVisibility(View.GONE);
        }
        
        // State 0 hides the progress view. Any other state shows it, and only state 2 shows the
        // failed marker.
        viewHolder.messageFailed.setVisibility(View.GONE);
        if(messageinfo.getState() == 0){
            viewHolder.progressBar.setVisibility(View.GONE);
        }else{
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            
            if(2 == messageinfo.getState()){//失败情况下显示！
                viewHolder.messageFailed.setVisibility(View.VISIBLE);
            }
        }
        
        
        // Text is set on every bind, which overwrites whatever the recycled view showed.
        viewHolder.tVContent.setText(messageinfo.getMessage());
        // 显示图片
        ImageLoader.getInstance().displayImage(accountURL,viewHolder.userImage, SHBApplication.getInstance().getOptionsImage());

        return convertView;
    }
    
    /**
     * Holds the row's children for a single bind only.
     */
    private class ViewHolder{
        TextView tvTime;
        TextView tVContent;
        RoundedImageView userImage;
        View progressBar;
        View messageFailed;
    }

}
