/*
 * Stand-in for the herily dialog library's HerilyAlertDialog: a plain platform AlertDialog (the
 * library restyles it); the Builder keeps what it is given and hands it to a new dialog on each
 * create(), as screens call create() again to apply new choices.
 */
package com.herily.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class HerilyAlertDialog extends AlertDialog {

	protected HerilyAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private View view;
		private CharSequence[] items;
		private int checkedItem;
		private DialogInterface.OnClickListener itemListener;

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setTitle(int titleId) {
			return setTitle(getContext().getText(titleId));
		}

		@Override
		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		@Override
		public Builder setMessage(int messageId) {
			return setMessage(getContext().getText(messageId));
		}

		@Override
		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		@Override
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			this.positiveText = getContext().getText(textId);
			this.positiveListener = listener;
			return this;
		}

		@Override
		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			this.negativeText = getContext().getText(textId);
			this.negativeListener = listener;
			return this;
		}

		@Override
		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		/** A tap on an item is told to the listener and leaves the dialog open. */
		@Override
		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.checkedItem = checkedItem;
			this.itemListener = listener;
			return this;
		}

		@Override
		public HerilyAlertDialog create() {
			final HerilyAlertDialog dialog = new HerilyAlertDialog(getContext());
			dialog.setTitle(title);
			dialog.setMessage(message);
			if (positiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			View content = view;
			if (content == null && items != null) {
				ListView list = new ListView(getContext());
				list.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
						android.R.layout.simple_list_item_single_choice, items));
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list.setItemChecked(checkedItem, true);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
						itemListener.onClick(dialog, position);
					}
				});
				content = list;
			}
			if (content != null) {
				dialog.setView(content);
			}
			return dialog;
		}
	}
}
