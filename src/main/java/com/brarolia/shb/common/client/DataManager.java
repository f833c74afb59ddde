/*
 * Process-wide holder of app state shared between screens: app info, profile, config, login
 * details, the binding list with the selected binding, regions, a started flag and an SHBStatus.
 * Each value is a plain field behind a getter and setter, and nothing is validated, copied or
 * synchronized. Getters return null until the matching setter runs, except getLoginInfo.
 */
package com.brarolia.shb.common.client;

import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.shb.common.model.AppConfig;
import com.brarolia.shb.common.model.AppInfo;
import com.brarolia.shb.common.model.AppProfile;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.shb.common.model.SHBStatus;

import java.util.List;

public class DataManager {
	private static DataManager instance;
	
	private AppInfo appInfo; 
	private AppProfile appProfile;
	private List<SHBBinding> bindingList;
	/**
	 * Set independently of bindingList; nothing here checks that it is one of the listed bindings.
	 */
	private SHBBinding selectedBinding;
	private List<SHBRegion> regionList;
	/**
	 * Starts false and changes only through setAppStarted.
	 */
	private boolean appStarted = false;
	private SHBStatus babyPosition;
    private LoginInfo loginInfo;
    private AppConfig appConfig;
    
    private DataManager() {
    	
    }
	
	public static DataManager getInstance() {
		if (instance==null) {
			instance = new DataManager();
		}
		
		return instance;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public AppProfile getAppProfile() {
		return appProfile;
	}

	public void setAppProfile(AppProfile appProfile) {
		this.appProfile = appProfile;
	}
	
	public LoginInfo getLoginInfo() {
		// Lazily creates an empty LoginInfo so this getter never returns null; a later
		// setLoginInfo(null) is replaced by a new empty object on the next call.
		if (loginInfo == null){
		    loginInfo = new LoginInfo();
		}
		return loginInfo;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
	    this.loginInfo = loginInfo;
	}

	public List<SHBBinding> getBindingList() {
		return bindingList;
	}

	public void setBindingList(List<SHBBinding> bindingList) {
		// Stores the caller's list itself, so later changes to that list show through
		// getBindingList.
		this.bindingList = bindingList;
	}

	public SHBBinding getSelectedBinding() {
		return selectedBinding;
	}

	public void setSelectedBinding(SHBBinding selectedBinding) {
		this.selectedBinding = selectedBinding;
	}

	public List<SHBRegion> getRegionList() {
		return regionList;
	}

	public void setRegionList(List<SHBRegion> regionList) {
		this.regionList = regionList;
	}

	public boolean isAppStarted() {
		return appStarted;
	}

	public void setAppStarted(boolean appStarted) {
		this.appStarted = appStarted;
	}

	public SHBStatus getBabyPosition() {
		return babyPosition;
	}

	public void setBabyPosition(SHBStatus babyPosition) {
		this.babyPosition = babyPosition;
	}

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }
}
