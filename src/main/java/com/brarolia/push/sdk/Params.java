/*
 * Shared string keys for the push SDK: a preference file and its entry names, service commands
 * sent in the CMD extra, intent actions, intent extra names and manifest meta-data keys. Receivers
 * and PushManager build their service intents from these values, so sender and receiver must use
 * the same constant.
 */
package com.brarolia.push.sdk;

import java.nio.charset.Charset;

public class Params {

	/**
	 * Name of the private SharedPreferences file; the three keys below are its entries, written by
	 * PushManager.
	 */
	public static final String PUSH_CONFIG = "PUSH_CONFIG";
	public static final String SERVER_IP = "serverIp";
	public static final String SERVER_PORT = "serverPort";
	public static final String DEVICE_UUID = "uuid";
	
	public static final Charset UTF_8 = Charset.forName("UTF-8");
	
	public static final String APP_KEY = "appKey";
	
	public static final String CMD_REGISTER_APP = "REGISTER_APP";
	public static final String CMD_DELETE_ALIAS = "DELETE_ALIAS";
	public static final String CMD_SET_ALIAS = "SET_ALIAS";
	
	/**
	 * TICK is sent by AlarmReceiver and RESET by ConnectivityReceiver, both under the PROP_CMD
	 * extra.
	 */
	public static final String CMD_TICK = "TICK";
	public static final String CMD_RESET = "RESET";
	
	public static final String PROTOCOL_TCP = "TCP";
	
	public static final String PROTOCOL_UDP = "UDP";
	
	public static final String ACTION_PUSH_SERVICE = "com.brarolia.push.action.PUSH_SERVICE";
	
	public static final String PROP_CMD = "CMD";
	public static final String PROP_ALIAS = "ALIAS";
	public static final String PROP_TAG = "TAG";
	public static final String PROP_PAYLOAD = "PAYLOAD";
	public static final String PROP_BADGE = "BADGE";
	public static final String PROP_ALERT = "ALERT";
	public static final String PROP_SOUND = "SOUND";
	
	public static final String PROP_PUSH_SERVER_IP = "PUSH_SERVER_IP";
	public static final String PROP_PUSH_SERVER_PORT = "PUSH_SERVER_PORT";
	
	public static final String PROP_APP_NAME = "APP_NAME";
	public static final String PROP_APP_PACKAGE_NAME = "APP_PACKAGE_NAME";
	public static final String PROP_APP_NOTIFY_ICON = "APP_NOTIFY_ICON";
	public static final String PROP_APP_KEY = "APP_KEY";
	public static final String PROP_APP_KEY_ARRAY = "APP_KEY_ARRAY";
	/**
	 * Same key string as PROP_APP_NOTIFY_ICON, so both constants address one entry.
	 */
	public static final String PROP_APP_ICON = "APP_NOTIFY_ICON";
	
	
	/**
	 * Looked up in the application's manifest meta-data by PushManager.getAppKey.
	 */
	public static final String METADATA_PUSH_APP_KEY = "com.brarolia.push.appkey";
	public static final String METADATA_PUSH_NOTIFY_ICON = "com.brarolia.push.notifyicon";
	
	public static final String ACTION_NOTIFICATION_RECEIVED = "com.brarolia.push.intent.NOTIFICATION_RECEIVED";
}
