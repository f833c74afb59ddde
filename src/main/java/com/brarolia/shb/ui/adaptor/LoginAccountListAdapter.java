/*
 * Backs a list of saved login accounts. Each row shows an account name and a head image. Taps on
 * the name or on the delete button are not handled here; they are posted as Messages to the
 * Handler supplied by the owner. The owner tells the two apart by msg.what and gets the row's
 * AccountInfo from msg.obj. setList only replaces the list reference, and nothing here calls
 * notifyDataSetChanged.
 */
package com.brarolia.shb.ui.adaptor;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.base.ui.view.RoundedImageView;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.wecare.indonesia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LoginAccountListAdapter extends BaseAdapter {

	/**
	 * Value of msg.what when an account name is tapped; msg.obj carries that row's AccountInfo.
	 */
	public static final int MESSAGE_TYPE_SELECT_PHONENUM = 0;// 选择当前账号

	/**
	 * Value of msg.what when a row's delete button is tapped; msg.obj carries that row's
	 * AccountInfo.
	 */
	public static final int MESSAGE_TYPE_DELETE_PHONENUM = 1;// 删除当前账号

	private MspBaseActivity context;

	private List<AccountInfo> listAccount;

	/**
	 * Receives every click as a Message through sendMessage, so click handling runs on the thread
	 * this Handler is bound to.
	 */
	private Handler handle;

	public LoginAccountListAdapter(MspBaseActivity ct, Handler hd,
			List<AccountInfo> listAccount) {
		this.context = ct;
		this.handle = hd;
		this.listAccount = listAccount;
	}

	public void setList(List<AccountInfo> listAccount) {
		this.listAccount = listAccount;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return listAccount == null ? 0 : listAccount.size();
	}

	@Override
	public AccountInfo getItem(int position) {
		// Positions at or past the end give null, and getView then skips binding. For example,
		// with 3 accounts, position 3 returns null.
		return position >= getCount() ? null : listAccount.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AccountInfo accountInfo = getItem(position);
		Holder holder;
		// Only a fresh inflate builds a Holder and stores it in the tag. A recycled view reuses
		// the Holder from its tag, so the findViewById lookups run once per row view.
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_login_account, null);
			holder = new Holder();

			holder.imageHead = (RoundedImageView) convertView
					.findViewById(R.id.login_accountlist_head);

			holder.textviewAccount = (TextView) convertView
					.findViewById(R.id.login_accountlist_account);
			holder.buttonDel = (ImageButton) convertView
					.findViewById(R.id.login_accountlist_delete);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		// A view without a Holder tag, or a position with no account, is returned unbound.
		if (holder != null && accountInfo != null) {

			convertView.setId(position);// in order to trans id to click event

			// Gives the name text and the delete button the row position as their view id as well.
			holder.setId(position);

			holder.textviewAccount.setText(accountInfo.getAccount());

			// Listeners are replaced on every bind, and each one closes over this bind's
			// accountInfo, so a recycled row reports the account it now shows.
			holder.textviewAccount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Message msg = new Message();
					msg.what = MESSAGE_TYPE_SELECT_PHONENUM;
					msg.obj = accountInfo;
					handle.sendMessage(msg);
				}

			});
			holder.buttonDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Message msg = new Message();
					msg.what = MESSAGE_TYPE_DELETE_PHONENUM;
					msg.obj = accountInfo;
					handle.sendMessage(msg);
				}

			});

			// Loads the head image from its URL, using the display options kept by the application
			// instance.
			ImageLoader.getInstance().displayImage(
					accountInfo.getHeadImageUrl(),
					holder.imageHead,
					SHBApplication.getInstance()
							.getOptionsImage());
		}
		return convertView;
	}

	/**
	 * Caches a row's three child views so that recycled rows skip the lookups.
	 */
	class Holder {

		TextView textviewAccount;

		ImageButton buttonDel;

		RoundedImageView imageHead;

		/**
		 * Both views must already be found, so this runs only after the Holder is filled.
		 */
		void setId(int position) {

			textviewAccount.setId(position);

			buttonDel.setId(position);
		}
	}

}
