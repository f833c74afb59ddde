/*
 * Declares the service's two alias calls and a Stub base class that the service extends. A client
 * turns the binder it got from bindService into this interface through asInterface.
 */
package com.brarolia.push.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The push service's binder interface, in the shape AIDL gives it. PushService runs in the app's
 * own process, so Stub serves local callers only.
 */
public interface IPushRemoteService extends IInterface {

	public void setAlias(String appKey, String tag, String alias) throws RemoteException;

	public void deleteAlias(String appKey, String tag, String alias) throws RemoteException;

	public static abstract class Stub extends Binder implements IPushRemoteService {

		private static final String DESCRIPTOR = "com.brarolia.push.sdk.service.IPushRemoteService";

		public Stub() {
			// Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
			// can find it.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service behind a binder got from bindService; null for a binder of another process.
		 */
		public static IPushRemoteService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Finds only an interface attached in this process under the same descriptor.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IPushRemoteService ? (IPushRemoteService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
