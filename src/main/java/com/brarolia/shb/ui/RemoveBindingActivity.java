/*
 * Reuses the ChangeWatchActivity confirm screen with different texts and a different result.
 */
package com.brarolia.shb.ui;

import com.brarolia.wecare.indonesia.R;

/**
 * Asks to unbind the selected watch. On confirming it returns 3002 with REMOVEBINDING=true, and
 * MybabyFragment then unbinds it.
 */
public class RemoveBindingActivity extends ChangeWatchActivity {

	/**
	 * Runs after the superclass field initializers and before onCreate, so these values replace
	 * the defaults.
	 */
	public RemoveBindingActivity() {
		titleRes = R.string.text_remove_binding;
		messageRes = R.string.msg_confirm_remove_binding;
		resultCode = 3002;
		resultExtra = "REMOVEBINDING";
	}
}
