/*
 * Keeps an Android service alive as a background UDP push client: onCreate takes a partial wake
 * lock, schedules a repeating wakeup alarm and builds the client from the PUSH_CONFIG preferences,
 * while onStartCommand and the bound MyBinder route TICK, RESET and alias commands to it. Incoming
 * command-33 messages carry JSON naming a target package and payload; the package's manifest app
 * key must match the message's app key before a broadcast is sent to that package. The wake lock
 * is acquired on TICK and RESET and released when the client calls trySystemSleep or the service
 * is destroyed.
 */
package com.brarolia.push.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.brarolia.push.core.bean.Message;
import com.brarolia.push.core.bean.Payload;
import com.brarolia.push.core.client.appuser.UDPClientBase;
import com.brarolia.push.sdk.Params;
import com.brarolia.push.sdk.PushUtil;
import com.brarolia.push.sdk.receiver.AlarmReceiver;
import com.brarolia.push.util.CodecUtil;

import org.json.JSONObject;

public class PushService extends Service {

	
	protected PendingIntent tickPendIntent;
	protected AlarmReceiver tickAlarmReceiver = new AlarmReceiver();
	/**
	 * Stays null until resetClient finds a complete server configuration, so every caller checks
	 * it before use.
	 */
	MyUdpClient myUdpClient;
	PowerManager.WakeLock wakeLock;
	MyBinder  binder = new MyBinder();
	SharedPreferences pushDataDB;
	
	@Override
	public void onCreate() {
		super.onCreate();
		//申请CPU设备，保持常醒
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial lock keeps only the CPU running; it is created here but not acquired until a
		// TICK or RESET command arrives.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		//激活注册闹钟
		setTickAlarm();
		//建立链接
		resetClient();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, so commands are
		// read only when an intent is present.
		if(intent!=null) {
			String cmd = intent.getStringExtra("CMD");
			if(cmd!=null) {
				if(cmd.equals("TICK")) {
					if(wakeLock!=null&&!wakeLock.isHeld()) {
						//申请CPU设备，保持常醒
						wakeLock.acquire();
					}
				} else if(cmd.equals("RESET")) {
					if(wakeLock!=null&&!wakeLock.isHeld()) {
						//申请CPU设备，保持常醒
						wakeLock.acquire();
					}
					//重置链接
					resetClient();
				} else if(cmd.equals("SET_ALIAS")) {
					String appKey = intent.getStringExtra("APP_KEY");
					String alias = intent.getStringExtra("ALIAS");
					String tag = intent.getStringExtra("TAG");
					if(myUdpClient!=null) {
						// Extras missing from the intent arrive as null; MyUdpClient.setAlias
						// sends nothing unless alias or tag is set.
						myUdpClient.setAlias(appKey,alias,tag);
					}
				} else if(cmd.equals("DELETE_ALIAS")) {
					String appKey = intent.getStringExtra("APP_KEY");
					String alias = intent.getStringExtra("ALIAS");
					String tag = intent.getStringExtra("TAG");
					if(myUdpClient!=null) {
						myUdpClient.deleteAlias(appKey,alias,tag);
					}
				}
			}
		}
		// Asks the system to recreate the service if it is killed, which reruns onCreate and so
		// reconnects the client.
		return START_STICKY;
	}
	
	/**
	 * Synchronized so the null check and the creation of myUdpClient happen as one step. All three
	 * settings must be non-blank; otherwise the call does nothing and any existing client is left
	 * as it is.
	 */
	protected synchronized void resetClient() {
		SharedPreferences config = this.getSharedPreferences("PUSH_CONFIG",Context.MODE_PRIVATE);
		String serverIp = config.getString("serverIp", "");
		String serverPort = config.getString("serverPort", "");
		String uuid = config.getString("uuid", "");
		if(serverIp!=null&&serverIp.trim().length()!=0) {
			if(serverPort!=null&&serverPort.trim().length()!=0) {
				if(uuid!=null&&uuid.trim().length()!=0) {
					if(myUdpClient!=null) {//重连服务器
						try {
							// A client that already exists is reset instead of replaced, so a
							// RESET command never starts a second client; failures here are
							// ignored.
							myUdpClient.reset();
						} catch(Exception e) {}
					} else {//初始化创建链接对象
						try {
							// The token is the MD5 of the stored uuid, the 16 bytes the codec
							// writes into every message header; a non-numeric port throws and
							// leaves myUdpClient null.
							myUdpClient = new MyUdpClient(PushUtil.md5Byte(uuid),
									1, serverIp, Integer.parseInt(serverPort));
							myUdpClient.setHeartbeatInterval(30);
							myUdpClient.start();
							System.out.println("[UPush-Message]: Start push client success!");
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				}
			}
		}
	}
	
	protected void tryReleaseWakeLock() {
		if(wakeLock!=null&&wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	
	/**
	 * 激活心跳包定时器， 每五分钟触发一次广播
	 */
	protected void setTickAlarm() {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent, so calling this again
		// replaces the alarm rather than adding another, and cancelTickAlarm can match it.
		tickPendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long triggerAtTime = System.currentTimeMillis();
		int interval = 1000 * 60 * 5; //5分钟
		// RTC_WAKEUP fires at once and then every 300000 ms, waking the device even when it
		// sleeps.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, tickPendIntent);
	}
	
	/**
	 * 取消定时器
	 */
	protected void cancelTickAlarm() {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(tickPendIntent);
	}
	
	public class MyBinder extends IPushRemoteService.Stub {

		@Override
		public void setAlias(String appKey, String tag, String alias) throws RemoteException {
			if(myUdpClient!=null) {
				myUdpClient.setAlias(appKey, alias, tag);
			}
		}
		
		@Override
		public void deleteAlias(String appKey, String tag, String alias) throws RemoteException {
			if(myUdpClient!=null) {
				myUdpClient.deleteAlias(appKey, alias, tag);
			}
		}
		
	}
	
	/**
	 * 判断应用是否合法
	 */
	private boolean checkAppInfo(String packageName,String appKey) {
		if(packageName!=null&&appKey!=null) {
			try {
				ApplicationInfo app = getPackageManager().
						getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				if(app!=null&&app.metaData!=null) {
					String keyFromApp = app.metaData.getString("com.brarolia.push.appkey");
					if(appKey.equals(keyFromApp)) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 通知应用
	 */
	public void notifyUser(String packageName,Payload payload) {
		if(packageName!=null&&payload!=null) {
			sendAppBroadcast(packageName, payload);
		}
	}
	
	/**
	 * 发送应用广播
	 */
	public void sendAppBroadcast(String packageName,Payload payload) {
		if(payload!=null) {
			Intent intent = new Intent("com.brarolia.push.intent.NOTIFICATION_RECEIVED");
			// The category and the explicit package limit delivery to receivers in that one
			// package.
			intent.addCategory(packageName);
			intent.setPackage(packageName);
			intent.putExtra("ALERT", payload.getAlert());
			intent.putExtra("BADGE", payload.getBadge());
			intent.putExtra("SOUND", payload.getSound());
			sendBroadcast(intent);
		}
	}
	
	public class MyUdpClient extends UDPClientBase {

		public MyUdpClient(byte[] uuid, int type, String sip, int sport) throws Exception {
			super(uuid, type, sip, sport);
		}

		@Override
		public boolean hasNetworkConnection() {
			return PushUtil.hasNetwork(PushService.this);
		}

		@Override
		public void trySystemSleep() {
			tryReleaseWakeLock();
		}

		@Override
		public void onPushMessage(Message message) {
			if(message!=null) {
				System.out.println("[UPush-Message]: Received a push message!");  //收到一条推送消息
				System.out.println("[UPush-Message]: "+message.toString());
				// Only command 33 is handled; every other command is logged and dropped.
				if(message.getCmd()==33) {
					String json = null;
					try {
						json = new String(message.getParams(),"UTF-8");
					} catch(Exception e) {
						json = PushUtil.convert(message.getParams());
					}
					String packageName = null;
					Payload payload = new Payload();
					try {
						JSONObject result = new JSONObject(json);
						// optString returns an empty string, not null, for an absent key, so a
						// missing payload makes the JSONObject constructor throw and the Payload
						// keeps its default fields, and a missing packageName then fails
						// checkAppInfo.
						packageName = result.optString("packageName");
						String payloadStr = result.optString("payload");
						if(payloadStr!=null) {
							JSONObject payload_ = new JSONObject(payloadStr);
							payload.setAlert(payload_.optString("alert"));
							payload.setBadge(payload_.optInt("badge"));
							payload.setSound(payload_.optString("sound"));
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					// The 16-byte app key from the header is compared in hex form with the key the
					// target app declares in its manifest.
					String appKey = message.getAppKeyHexString();
					if(appKey!=null&&packageName!=null&&payload!=null) {
						if(checkAppInfo(packageName, appKey)) {
							notifyUser(packageName, payload);
							System.out.println("[UPush-Message]: Notify to app [PackageName: "+packageName+", AppKey: "+appKey+"]!");
							System.out.println("[UPush-Message]: "+payload);
						}
					}
				}
			}
		}
		
		/**
		 * 绑定别名接口
		 */
		public void setAlias(final String appkey,final String alias,final String tag) {
			// Runs the encode and send on a new thread so the caller does not wait on send. At
			// least one of alias or tag must be non-null.
			if(alias!=null||tag!=null) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.setVersion(version);
						msg.setCmd(3);
						msg.setType(type);
						msg.setToken(uuid);
						msg.setAppKey(appkey);
						// String.valueOf turns a null into the text null, so alias "bob" with a
						// null tag sends {"alias":"bob","tag":"null"}.
						String aliasStr = "{\"alias\":"+JSONObject.quote(String.valueOf(alias))+",\"tag\":"+JSONObject.quote(String.valueOf(tag))+"}";
						byte[] aliasBytes = aliasStr.getBytes(Params.UTF_8);
						msg.setParamsLength(aliasBytes.length);
						msg.setParams(aliasBytes);
						byte[] buffer = CodecUtil.encodeMessage(msg);
						try {
							send(buffer);
							
							System.out.println("[UPush-Message]: Send message (setAlias) success!");
							System.out.println("[UPush-Message]: "+msg.toString());
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			}
		}
		
		/**
		 * 解绑别名接口
		 */
		public void deleteAlias(final String appkey,final String alias,final String tag) {
			if(alias!=null||tag!=null) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.setVersion(version);
						// Same layout as setAlias, but command 5 asks the server to remove the
						// binding.
						msg.setCmd(5);
						msg.setType(type);
						msg.setToken(uuid);
						msg.setAppKey(appkey);
						String aliasStr = "{\"alias\":"+JSONObject.quote(String.valueOf(alias))+",\"tag\":"+JSONObject.quote(String.valueOf(tag))+"}";
						byte[] aliasBytes = aliasStr.getBytes(Params.UTF_8);
						msg.setParamsLength(aliasBytes.length);
						msg.setParams(aliasBytes);
						byte[] buffer = CodecUtil.encodeMessage(msg);
						try {
							send(buffer);
							
							System.out.println("[UPush-Message]: Send message (deleteAlias) success!");
							System.out.println("[UPush-Message]: "+msg.toString());
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			}
		}
		
	}

	@Override
	public void onDestroy() {
		// Only the wake lock is released here; the repeating alarm and the client are left
		// running.
		super.onDestroy();
		//释放CPU设备，恢复正常休眠
		tryReleaseWakeLock();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
}
