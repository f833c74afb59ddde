/*
 * Base fragment giving subclasses toast helpers, fragment swapping and a loading dialog. onAttach
 * stores the fragment manager and builds the dialog, so switchContent and the dialog methods rely
 * on the fragment having been attached first. onPause hides the dialog.
 */
package com.brarolia.shb.base.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.brarolia.shb.base.ui.view.LoadingDialog;

public class MspBaseFragment extends Fragment {
	protected FragmentManager fragmentManager;
	private LoadingDialog loadingDialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.fragmentManager = getFragmentManager();
		
		initProgressDialog();
	}
	
	public void switchContent(int rid, Fragment fragment) {
		// Replaces whatever fragment sits in container rid; commit schedules the change, so it is
		// applied later on the main thread.
		fragmentManager.beginTransaction().replace(rid, fragment).commit();
	}
	
	/**
	 * 显示Toast消息
	 * @param msg
	 */
	public void showToast(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示Toast消息
	 * @param msgId
	 */
	public void showToast(int msgId){
		Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Empty hook with no default behaviour, left for subclasses to override.
	 */
	public void onShow(){
		
	}
	
	@Override
    public void onPause() {
        super.onPause();
        
        dismissProgressDialog();
    }
	
	public void initProgressDialog(){
		loadingDialog = new LoadingDialog(getActivity());
	}
	
	/**
	 * 显示waiting
	 */
	public void showProgressDialog(){
		// The null check covers calls made before onAttach, and isShowing keeps the dialog from
		// being shown twice.
		if (loadingDialog!=null && !loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}
	
	/**
	 * 隐藏waiting
	 */
	public void dismissProgressDialog(){
		if (loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
}
