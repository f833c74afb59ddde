/*
 * Keeps one process-wide list of activities so they can all be closed at once. Callers register an
 * activity with addActivity and unregister it with removeActivity, and finishAllAcitivty calls
 * finish on each listed activity, then empties the list. Every list access takes the locker
 * monitor.
 */
package com.brarolia.shb.base.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MspActivityManager{
	private List<Activity> activityList;
	private static MspActivityManager instance;
	private Object locker;
	
	private MspActivityManager(){
		activityList = new ArrayList<Activity>();
		locker = new Object();
	}
	
	public static MspActivityManager getInstance(){
		if (instance==null){
			instance = new MspActivityManager();
		}
		
		return instance;
	}
	
	public void addActivity(Activity activity){
		synchronized(locker){
			if (activity==null)
				return;
			
			// Duplicates are skipped, so an activity is listed at most once and one removeActivity
			// call drops it.
			if (!activityList.contains(activity)){
				activityList.add(activity);
			}
		}
	}
	
	public void removeActivity(Activity activity){
		synchronized(locker){
			if (activity==null)
				return;

			if (activityList.contains(activity)){
				activityList.remove(activity);
			}
		}
	}
	
	public void clearAcitivty(){
		synchronized(locker){
			activityList.clear();
		}
	}
	
	public void finishAllAcitivty(){
		synchronized(locker){
			for (Activity act : activityList){
				if (act!=null)
					act.finish();
			}
			
			// Clearing after the loop drops the references, so finished activities are not kept
			// alive by this singleton.
			activityList.clear();
		}
	}
}
