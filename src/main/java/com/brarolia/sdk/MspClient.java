/*
 * Client facade over a Mina remoting client. invote does not send requests at once: it queues each
 * with its listener in requestTable. A daemon timer started by start drains that queue every 100
 * ms after a one-second delay, sending each request through invoteInThread. With keepAlive on,
 * requests go out asynchronously and registerEventProcessor can route server-pushed events to
 * listeners registered by event name. With keepAlive off, requests are sent synchronously on the
 * timer thread, and a request without a listener is sent one-way. stop cancels the timer and shuts
 * the transport down.
 */
package com.brarolia.sdk;

import com.brarolia.rpc.core.RemotingConstants;
import com.brarolia.rpc.core.common.Pair;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.rpc.core.exception.RemotingCommandException;
import com.brarolia.rpc.core.executor.InvokeCallback;
import com.brarolia.rpc.core.executor.RequestProcessor;
import com.brarolia.rpc.core.mina.MinaConfigClient;
import com.brarolia.rpc.core.mina.MinaRemotingClient;
import com.brarolia.rpc.core.model.Message;
import com.brarolia.rpc.core.model.ResponseFuture;
import com.brarolia.sdk.action.MspAction;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.sdk.base.MspMessage;
import com.brarolia.sdk.cache.record.MspBdbCache;
import com.brarolia.sdk.cache.record.MspRecordCache;
import com.brarolia.sdk.cache.resource.MspResourceCache;
import com.brarolia.sdk.event.MspEvent;
import com.brarolia.sdk.event.MspEventListener;
import com.brarolia.sdk.exception.SdkException;

import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MspClient {
	private static final Logger logger = LoggerFactory.getLogger("RPCLog");
	
	/**
	 * One listener per event name; a later add for the same name replaces the earlier one. The
	 * event processor reads this map, and add/removeEventListener write it.
	 */
	private Map<String, MspEventListener> eventListeners = new ConcurrentHashMap<String, MspEventListener>();
	
	/**
	 * Daemon timer, so it does not keep the JVM alive. Its single thread runs scanRequestTable, so
	 * queued requests are sent one at a time in FIFO order.
	 */
	private final Timer timer = new Timer("ScanRequestTable", true);
	/**
	 * Hands requests from invote callers to the timer thread. Being lock-free, adds need no
	 * synchronization.
	 */
	protected final Queue<Pair<MspMessage, MspActionListener>> requestTable = new ConcurrentLinkedQueue<Pair<MspMessage, MspActionListener>>();

	private MspClientSetting setting;
	private MinaRemotingClient rpcClient;

	/**
	 * Copies transport, codec, keep-alive and idle time into the Mina config. A failure creating
	 * the client is logged and rethrown as SdkException, so no half-built MspClient is returned.
	 */
	private MspClient(MspClientSetting setting) throws SdkException {
		this.setting = setting;
		MinaConfigClient rpcConfig = new MinaConfigClient();
		rpcConfig.setTransportType(setting.getTransportType());
		rpcConfig.setCodecType(setting.getCodecType());
		rpcConfig.setKeepAlive(setting.isKeepAlive());
		rpcConfig.setIdleTime(setting.getIdleTime());
		try {
			rpcClient = new MinaRemotingClient(rpcConfig);
		}
		catch (RemotingCommandException e) {
			logger.error("通信客户端初始化失败！", e);
			throw new SdkException("通信客户端初始化失败！", e);
		}
	}

	public static MspClient createClient(MspClientSetting setting) throws SdkException {
		return new MspClient(setting);
	}

	public void start() {
		if (rpcClient != null) {
			rpcClient.start();
		}

		// A cancelled Timer rejects new tasks with IllegalStateException, so calling start after
		// stop throws.
		this.timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Catching here keeps the timer thread alive; an exception escaping a TimerTask
				// would end it and cancel all later scans.
				try {
					scanRequestTable();
				} catch (Exception e) {
					logger.error("ScanRequestTable exception", e);
				}
			}
		}, 1000, 100);
	}

	public void stop() {
		this.timer.cancel();
		if (rpcClient != null) {
			rpcClient.shutdown();
		}
	}
	
	public void registerEventProcessor(String actionName) {
		// The processor is registered only when keepAlive is on; otherwise the call does nothing,
		// even for a valid name. Each call creates its own cached thread pool.
		if (setting != null && setting.isKeepAlive() && StringUtils.isNotEmpty(actionName)) {
			rpcClient.registerProcessor(actionName, new RequestProcessor() {

				@Override
				public Message processRequest(IoSession session, Message request) throws RemotingCommandException {
					// Wraps the incoming request as a NOTIFY_REQ MspMessage to reach its event
					// head and body parameters.
					MspMessage message = MspMessage.createResponseMessage(request, MspMessage.MsgType.NOTIFY_REQ);
					MspMessage.Head.Event event = message.getHead().getEvent();
					if (event != null && StringUtils.isNotEmpty(event.getName())) {
						MspEventListener listener = eventListeners.get(event.getName());
						if (listener != null) {
							MspEvent mspEvent = new MspEvent();
							mspEvent.setEventName(event.getName());
							mspEvent.setEventOrig(event.getOrig());
							mspEvent.setOrigType(event.getOrigType());
							mspEvent.setParameters(message.getBody().getParameters());
							listener.onEvent(mspEvent);
							// SUCCESS is returned only after the listener returns. An empty or
							// unregistered event name falls through to REQUEST_CODE_NOT_SUPPORTED.
							return Message.createResponseMessage(request);
						}
					}
					return Message.createResponseMessage(request, RemotingConstants.ResponseCode.REQUEST_CODE_NOT_SUPPORTED_VALUE, "Event name is invalid or cannot be invote!");
				}
				
			}, Executors.newCachedThreadPool());
		}
	}
	
	/**
	 * Returns 0 on success, or -1 for an empty name or a null listener.
	 */
	public int addEventListener(String eventName, MspEventListener listener) {
		int rc = 0;
		if (!StringUtils.isEmpty(eventName) && listener != null) {
			eventListeners.put(eventName, listener);
		}
		else {
			rc = -1;
			logger.warn("Add listener failed! [EventName=" + eventName + ", Listener=" + listener + "]");
		}
		return rc;
	}
	
	/**
	 * Returns -1 only for an empty name; removing an unknown name still returns 0.
	 */
	public int removeEventListener(String eventName) {
		int rc = 0;
		if (StringUtils.isEmpty(eventName)) {
			rc = -1;
			logger.warn("Remove listener failed! [EventName=" + eventName + "]");
		}
		else if (eventListeners.containsKey(eventName)) {
			eventListeners.remove(eventName);
		}
		return rc;
	}
	
	/**
	 * Builds the request and queues it, returning 0 at once; the outcome reaches actionListener
	 * later. Without login info, only msg type, seq, action and parameters are set.
	 */
	public int invote(MspAction action, MspActionListener actionListener) throws Exception {
		MspMessage request = MspMessage.createRequestMessage(action.getMsgType());
		// The seq is assigned at queue time, so seq order follows the order of invote calls.
		request.getHead().newSeq();
		LoginInfo loginInfo = action.getLoginInfo();
		if (loginInfo != null) {
			request.getHead().setFrom(loginInfo.getAccount(), loginInfo.getAccountType());
			request.getHead().setTo(action.getServiceCode(), "sc");
			request.getHead().setPassword(loginInfo.getPassword());
			request.getHead().setLoginId(loginInfo.getLoginId());
			request.getHead().setToken(loginInfo.getToken(), loginInfo.getTokenExpires());
			request.getHead().setPath(loginInfo.getPath());
			request.getHead().setVia(loginInfo.getVia());
			// Contact is added only when a phone number or mail address is non-empty.
			if (StringUtils.isNotEmpty(loginInfo.getContactTel()) || StringUtils.isNotEmpty(loginInfo.getContactMail())) {
				request.getHead().setContact(loginInfo.getContactTel(), loginInfo.getContactMail());
			}
		}
		request.getBody().setAction(action.getActionName());
		request.getBody().setParameters(action.getParameters());
		requestTable.add(new Pair<MspMessage, MspActionListener>(request, actionListener));
		return 0;
	}
	
	/**
	 * Sends one request and returns its head's seq; unboxing a null seq to int throws
	 * NullPointerException. With a listener, keepAlive selects invokeAsync with a callback, and
	 * otherwise invokeSync blocks the calling thread for up to remoteTimeout. Without a listener,
	 * the message is sent one-way and send errors are only logged.
	 */
	public int invoteInThread(final MspMessage request, final MspActionListener actionListener) throws Exception {
		if (rpcClient == null) {
			throw new Exception("通信客户端无效，无法处理Action请求！");
		}
		if (actionListener != null) {
			if (setting.isKeepAlive()) {
				try {
					rpcClient.invokeAsync(setting.getServerAddr(), request.getMessage(), setting.getRemoteTimeout(), new InvokeCallback() {
	
						@Override
						public void operationComplete(ResponseFuture responseFuture) {
							MspMessage response = MspMessage.createResponseMessage(responseFuture.getResponseMessage(), request.getHead().getMsgType());
							MspActionResult result = new MspActionResult();
							result.setHead(response.getHead());
							// A response with no status code maps to TIME_OUT if the future timed
							// out, else to INTERNAL_SERVER_ERROR. A missing result becomes -1 and
							// a missing seq becomes 0.
							result.setStatusCode(response.getHead().getStatusCode() == null ?
									(responseFuture.isTimeout() ? MspMessage.StatusCode.TIME_OUT.getValue() : MspMessage.StatusCode.INTERNAL_SERVER_ERROR.getValue()) :
									response.getHead().getStatusCode());
							result.setActionName(response.getBody().getAction());
							result.setParameters(response.getBody().getParameters());
							result.setResult(response.getBody().getResult() == null ? -1 : response.getBody().getResult());
							result.setDebugInfo(responseFuture.getCause() == null ? null : responseFuture.getCause().getMessage());
							actionListener.onResult(response.getHead().getSeq() == null ? 0 : response.getHead().getSeq(), result);
						}
					});
				}
				catch (Exception e) {
					logger.error("发送异步消息失败", e);
					// A send failure still reaches the listener, with INTERNAL_SERVER_ERROR,
					// result -1, a description parameter and seq 0 rather than the request's seq.
					MspActionResult result = new MspActionResult();
					result.setStatusCode(MspMessage.StatusCode.INTERNAL_SERVER_ERROR.getValue());
					result.setActionName(request.getBody().getAction());
					MspCollection params = new MspCollection();
					params.add("description", "发送异步消息异常");
					result.setParameters(params);
					result.setResult(-1);
					actionListener.onResult(0L, result);
				}
			}
			else {
				try {
					Message message = rpcClient.invokeSync(setting.getServerAddr(), request.getMessage(), setting.getRemoteTimeout());
					MspMessage response = MspMessage.createResponseMessage(message, request.getHead().getMsgType());
					MspActionResult result = new MspActionResult();
					result.setHead(response.getHead());
					// Unlike the async path, a missing status code always maps to TIME_OUT here.
					result.setStatusCode(response.getHead().getStatusCode() == null ?
							MspMessage.StatusCode.TIME_OUT.getValue() :
							response.getHead().getStatusCode());
					result.setActionName(response.getBody().getAction());
					result.setParameters(response.getBody().getParameters());
					result.setResult(response.getBody().getResult() == null ? -1 : response.getBody().getResult());
					actionListener.onResult(response.getHead().getSeq() == null ? 0 : response.getHead().getSeq(), result);
				}
				catch (Exception e) {
					logger.error("发送同步消息失败", e);
					MspActionResult result = new MspActionResult();
					result.setStatusCode(MspMessage.StatusCode.INTERNAL_SERVER_ERROR.getValue());
					result.setActionName(request.getBody().getAction());
					MspCollection params = new MspCollection();
					params.add("description", "发送同步消息异常");
					result.setParameters(params);
					result.setResult(-1);
					actionListener.onResult(0L, result);
				}
			}
		}
		else {
			try {
				rpcClient.invokeOneway(setting.getServerAddr(), request.getMessage(), setting.getRemoteTimeout());
			}
			catch (Exception e) {
				logger.error("发送单向消息失败", e);
			}
		}
		return request.getHead().getSeq();
	}
	
	/**
	 * Runs until the queue is empty, including entries added while draining. Each request is sent
	 * in turn on the calling thread, so a synchronous send delays those behind it. Throwable is
	 * caught per request so one failure does not stop the rest.
	 */
	public void scanRequestTable() {
		while (!requestTable.isEmpty()) {
			 Pair<MspMessage, MspActionListener> pair = requestTable.poll();
			try {
				invoteInThread(pair.getObject1(), pair.getObject2());
			}
			catch (Throwable e) {
				logger.error("scanRequestTable exception", e);
			}
		}
	}

	/**
	 * Returns null for any dbType other than "bdb".
	 */
	public MspRecordCache createRecordCache(String dbType) {
		MspRecordCache recordCache = null;
		if ("bdb".equals(dbType)) {
			recordCache =  new MspBdbCache(setting.getHomeDir());
		}
		return recordCache;
	}

	public MspResourceCache createResourceCache() {
		return new MspResourceCache(setting.getHomeDir());
	}

	public MspClientSetting getSetting() {
		return setting;
	}

}
