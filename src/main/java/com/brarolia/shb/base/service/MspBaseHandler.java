/*
 * Handler that keeps its owner only through a weak reference, so getContext returns null once the
 * owner has been collected.
 */
package com.brarolia.shb.base.service;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class MspBaseHandler<T> extends Handler {
	
	WeakReference<T> contextReference;

	public MspBaseHandler(T t) {
		contextReference = new WeakReference<T>(t);
	}
	
	public T getContext(){
		return contextReference.get();
	}

}
