/*
 * Shows the message-reminder screen: it sets the navbar title and puts a RemindListFragment into
 * the content frame. The activity has no other state.
 */
package com.brarolia.shb.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.brarolia.shb.ui.fragment.RemindListFragment;
import com.brarolia.wecare.indonesia.R;

public class RemindActivity extends FragmentActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private Fragment content;

    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_list);
        initView();
    }

    private void initView() {
        //设置标题
        title = (TextView) findViewById(R.id.navbar_title_text);
        title.setText(R.string.text_message);

        // replace() drops any fragment already in content_frame; the transaction is committed
        // once, during onCreate.
        content = new RemindListFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, content)
                .commit();
    }

    @Override
    public void onClick(View v) {
    }
}
