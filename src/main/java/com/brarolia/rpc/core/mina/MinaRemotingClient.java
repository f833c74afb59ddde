/*
 * Client side of a MINA-based RPC transport: it connects through a socket connector (TCP or HTTP)
 * or a datagram connector (UDP), keeps one pooled session per address in sessionTables, and sends
 * sync, async and one-way requests through the inherited invoke*Impl methods. Callers either name
 * an address or pass null, in which case getAndCreateServerSession picks a server in turn from the
 * list set by updateServerAddressList and keeps using it while its session stays connected.
 * Creation and removal of table entries are serialized by lockSessionTables with tryLock waits of
 * LockTimeoutMillis, while plain lookups read the concurrent map directly. start must run before
 * any call, since it installs the filters, the handler and the response-scan timer.
 * MinaClientHandler feeds received messages and session events back into this class and drops
 * table entries when sessions close.
 */
package com.brarolia.rpc.core.mina;

import com.brarolia.rpc.core.RemotingClient;
import com.brarolia.rpc.core.codec.CodecFactory;
import com.brarolia.rpc.core.common.Pair;
import com.brarolia.rpc.core.common.RemotingHelper;
import com.brarolia.rpc.core.common.RemotingUtil;
import com.brarolia.rpc.core.exception.RemotingCommandException;
import com.brarolia.rpc.core.exception.RemotingConnectException;
import com.brarolia.rpc.core.exception.RemotingSendRequestException;
import com.brarolia.rpc.core.exception.RemotingTimeoutException;
import com.brarolia.rpc.core.exception.RemotingTooMuchRequestException;
import com.brarolia.rpc.core.executor.InvokeCallback;
import com.brarolia.rpc.core.executor.RequestProcessor;
import com.brarolia.rpc.core.executor.SessionEventListener;
import com.brarolia.rpc.core.model.Message;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shares the semaphores, processorTable, minaEventExecuter and message processing of
 * MinaRemotingAbstract; this subclass adds connection management and the server address list.
 */
public class MinaRemotingClient extends MinaRemotingAbstract implements RemotingClient{

    private static final Logger logger = LoggerFactory
            .getLogger("RPCLog");
    /**
     * Upper wait for every tryLock in this class; when it runs out the caller logs a warning and
     * either goes on without a session, so the invoke methods throw RemotingConnectException, or
     * skips the close.
     */
    private static final long LockTimeoutMillis = 3000;

    /**
     * Daemon thread, so a client that is never shut down does not keep the JVM alive; start
     * schedules scanResponseTable on it.
     */
    private final Timer timer = new Timer("ClientScanResponseTableService", true);
    /**
     * Replaced as a whole by updateServerAddressList, so readers take one snapshot through get and
     * iterate that.
     */
    private final AtomicReference<List<String>> serverAddressList = new AtomicReference<List<String>>();
    /**
     * Address whose pooled session is reused for null-address calls for as long as that session
     * stays OK; it is written only while lockServerSession is held.
     */
    private final AtomicReference<String> serverAddressChoosed = new AtomicReference<String>();
    /**
     * Round-robin cursor over the address list; starting at a random value from 0 to 998 means
     * separate client instances usually start at different servers.
     */
    private final AtomicInteger serverIndex = new AtomicInteger(initValueIndex());
    /**
     * Serializes server selection, so concurrent null-address callers do not each open a
     * connection to a different server.
     */
    private final Lock lockServerSession = new ReentrantLock();

    /**
     * Guards creation and removal of sessionTables entries; lock-free reads happen before it is
     * taken, so each writer rechecks the entry after acquiring it.
     */
    private final Lock lockSessionTables = new ReentrantLock();
    /**
     * Keyed by the address string exactly as callers pass it, or as parsed from the session when
     * closeSession gets a null address.
     */
    private final ConcurrentHashMap<String /* addr */, SessionWrapper> sessionTables =
            new ConcurrentHashMap<String, SessionWrapper>();

    private final MinaConfigClient clientConfig;
    private final SessionEventListener sessionEventListener;

    private final IoConnector connector;
    private final ExecutorService callbackExecutor;


    public MinaRemotingClient(MinaConfigClient clientConfig) throws RemotingCommandException{
        this(clientConfig, null);
    }

    public MinaRemotingClient(MinaConfigClient clientConfig,
                              SessionEventListener sessionEventListener) throws RemotingCommandException {
        super(clientConfig.getOnewaySemaphoreValue(),clientConfig.getAsyncSemaphoreValue());
        this.clientConfig = clientConfig;
        this.sessionEventListener = sessionEventListener;

        this.connector = initIoConnector(clientConfig);

        // Zero or a negative value means the default of four threads; the same pool also runs
        // processors registered without an executor.
        int publicThreadNums = clientConfig.getCallbackExecutorThreads();
        if (publicThreadNums <= 0) {
            publicThreadNums = 4;
        }

        this.callbackExecutor = Executors.newFixedThreadPool(publicThreadNums, new ThreadFactory() {
            private AtomicInteger threadIndex = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                // Threads are numbered from 1 in creation order, for example
                // MinaClientPublicExecutor_1.
                return new Thread(r, "MinaClientPublicExecutor_" + this.threadIndex.incrementAndGet());
            }
        });
    }


    private IoConnector initIoConnector(MinaConfigClient clientConfig) throws RemotingCommandException {
        IoConnector connector;
        // TCP and HTTP share the stream socket connector; any type other than these and UDP makes
        // construction fail with RemotingCommandException.
        switch (clientConfig.getTransportType()) {
            case TCP:
            case HTTP:
                connector = new NioSocketConnector();
                break;

            case UDP:
                connector = new NioDatagramConnector();
                break;

            default:
                throw new RemotingCommandException("传输类型不支持！");
        }

        return connector;
    }

    private static int initValueIndex() {
        Random r = new Random();
        // Yields 0 to 998: the remainder keeps the sign of nextInt and abs removes it, so -1500 %
        // 999 = -501 becomes 501; the second % 999 leaves such values unchanged.
        return Math.abs(r.nextInt() % 999) % 999;
    }

    @Override
    public void start() {
        // Filters and the handler are installed here rather than in the constructor, so start must
        // run before the first connect; a session built earlier would not get the codec filters.
        DefaultIoFilterChainBuilder filterChain = connector.getFilterChain();

        // 自定义的编解码器，调用了业务包所指定的编解码器工厂。
        filterChain.addLast("transCodec", CodecFactory.getTransportFilter(clientConfig));

        // MINA passes inbound data from head to tail, so a received frame goes through transCodec
        // before dataCodec, and outgoing messages take the reverse order.
        filterChain.addLast("dataCodec", CodecFactory.getDataFilter(clientConfig));

        //添加线程池
        filterChain.addLast("threadPool", new ExecutorFilter(Executors.newCachedThreadPool()));

        // 设置属性
        IoSessionConfig cfg = connector.getSessionConfig();
        cfg.setReadBufferSize(clientConfig.getReadBufferSize());  // 设置接收缓冲区
        //读写都空闲
        cfg.setIdleTime(IdleStatus.BOTH_IDLE, clientConfig.getIdleTime());

        // Every session event and decoded message ends in MinaClientHandler, which forwards
        // messages to processMessageReceived and events to the listener queue.
        connector.setHandler(new MinaClientHandler());

        /**
         * 启用循环扫描定时器，定时清理超时请求
         */
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    MinaRemotingClient.this.scanResponseTable();
                } catch (Exception ex) {
                    logger.error("scanResponseTable exception", ex);
                }
            }
        }, 1000, 100);

        // The event executor is started only when a listener exists, matching the handler, which
        // queues events only in that case.
        if (this.sessionEventListener != null) {
            this.minaEventExecuter.start();
        }

        logger.info("MINA client started... ");
    }

    @Override
    public void shutdown() {
        // Order: stop the scan timer and the event and callback executors, close each pooled
        // session, and dispose the connector last. The client cannot be started again afterwards,
        // since a cancelled Timer rejects new tasks and the executors are shut down.
        if (this.timer != null) {
            this.timer.cancel();
        }

        if(this.minaEventExecuter != null){
            this.minaEventExecuter.shutdown();
        }

        if (this.callbackExecutor != null) {
            this.callbackExecutor.shutdown();
        }

        for (SessionWrapper wrapper : this.sessionTables.values()) {
            // A null address makes closeSession look the entry up by the session's parsed remote
            // address; entries under any other string are still dropped by the clear below.
            this.closeSession(null, wrapper.getSession());
        }
        this.sessionTables.clear();

        connector.dispose();

        logger.info("MINA client stoped...");
    }

    /**
     * 根据IP地址（可为NULL）获取连接信息，如果没有，则重新连接
     * @param addr
     * @return
     * @throws InterruptedException
     */
    private IoSession getAndCreateSession(final String addr) throws InterruptedException {

        //如果指定服务器地址，则从连接表中获取；如果没有，则重新连接；否则，随机获取一个地址。
        if (null == addr) {
            return this.getAndCreateServerSession();
        }

        // Lock-free fast path: a connected session is returned without touching lockSessionTables.
        SessionWrapper sw = this.sessionTables.get(addr);
        if (sw != null) {
            try{
                // A failed connect leaves a done future without a session, so isOK is false and
                // createSession replaces the entry.
                if (sw.isOK()) {
                    return sw.getSession();
                }
            }catch (Exception e){
                // A wrapper whose check throws is dropped, so createSession below builds a fresh
                // connection instead of finding the same entry again.
                logger.error("Session is invalid!["+e.getMessage()+"]");
                //以防万一，删除此连接，重新建立。
                this.sessionTables.remove(addr);
            }
        }

        return this.createSession(addr);
    }

    /**
     * 服务器地址共享池中随机选择一个地址，重新连接
     * @return
     * @throws InterruptedException
     */
    private IoSession getAndCreateServerSession() throws InterruptedException {

        // First check without the lock: the sticky address is reused while its session is
        // connected.
        String addr = this.serverAddressChoosed.get();
        IoSession session = null;
        SessionWrapper sw;

        if (addr != null) {
            sw = this.sessionTables.get(addr);
            if (sw != null && sw.isOK()) {
                session = sw.getSession();
                return session;
            }
        }

        // Snapshot taken before waiting for the lock, so a list update that lands during the wait
        // applies from the next call.
        final List<String> addrList = this.serverAddressList.get();
        // Waits at most LockTimeoutMillis; on timeout null is returned and the invoke methods turn
        // that into RemotingConnectException.
        if (this.lockServerSession.tryLock(LockTimeoutMillis, TimeUnit.MILLISECONDS)) {
            try {
                // Rechecked under the lock, because another thread may have chosen and connected a
                // server while this one waited.
                addr = this.serverAddressChoosed.get();
                if (addr != null) {
                    sw = this.sessionTables.get(addr);
                    if (sw != null && sw.isOK()) {
                        session = sw.getSession();
                        return session;
                    }
                }

                // Each address is tried at most once per call: with three addresses and
                // serverIndex at 501 the tries use 502 % 3 = 1, then 2, then 0. The address is
                // recorded before connecting, so after a full failure it points at the last server
                // tried.
                if (addrList != null && !addrList.isEmpty()) {
                    for (int i = 0; i < addrList.size(); i++) {
                        int index = this.serverIndex.incrementAndGet();
                        index = Math.abs(index);
                        index = index % addrList.size();
                        String newAddr = addrList.get(index);

                        this.serverAddressChoosed.set(newAddr);
                        IoSession sessionNew = this.createSession(newAddr);
                        if (sessionNew != null) {
                            return sessionNew;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the search, and the method returns null.
                logger.error("getAndCreateNameserverSession: create name server session exception", e);
            } finally {
                this.lockServerSession.unlock();
            }
        } else {
            logger.warn("getAndCreateNameserverSession: try to lock name server, but timeout, " + LockTimeoutMillis + "ms");
        }

        return session;
    }

    /**
     * 创建新连接，并返回。如果连接表中存在，如果连接可用则直接返回。否则，删除并重新连接。
     * @param addr
     * @return
     * @throws InterruptedException
     */
    private IoSession createSession(final String addr) throws InterruptedException {
        // Lock-free fast path; getAndCreateServerSession also calls this method directly with its
        // chosen address.
        SessionWrapper sw = this.sessionTables.get(addr);
        if (sw != null && sw.isOK()) {
            return sw.getSession();
        }

        if (this.lockSessionTables.tryLock(LockTimeoutMillis, TimeUnit.MILLISECONDS)) {
            try {
                boolean createNewConnection = false;
                // Three cases under the lock: a connected entry is returned, a connect still in
                // progress is left alone and reported below as failed, and a finished but unusable
                // one is removed and replaced.
                sw = this.sessionTables.get(addr);
                if (sw != null) {

                    if (sw.isOK()) {
                        return sw.getSession();
                    } else if (!sw.getConnectFuture().isDone()) {
                        createNewConnection = false;
                    } else {
                        this.sessionTables.remove(addr);
                        sw = null;
                        createNewConnection = true;
                    }

                } else {
                    createNewConnection = true;
                }

                if (createNewConnection) {
                    // The connect is awaited while holding lockSessionTables, so other creates and
                    // closes wait behind it, each for at most LockTimeoutMillis.
                    ConnectFuture connectFuture = this.connector.connect(RemotingHelper.string2SocketAddress(addr));
                    logger.info("createSession: begin to connect remote host[" + addr + "] asynchronously");
                    // Only a future that finished in time is stored, even if the connect failed;
                    // on timeout nothing is stored and sw stays null, so the method returns null.
                    if (connectFuture.awaitUninterruptibly(this.clientConfig.getConnectTimeoutMillis())) {
                        sw = new SessionWrapper(connectFuture);
                        this.sessionTables.put(addr, sw);
                    } else {
                        logger.warn("createSession: connect remote host[" + addr + "] timeout " + this.clientConfig.getConnectTimeoutMillis() + "ms, "
                                + connectFuture.toString());
                    }
                }

            } catch (Exception e) {
                logger.error("createSession: create session exception", e);
            } finally {
                this.lockSessionTables.unlock();
            }
        } else {
            logger.warn("createSession: try to lock session table, but timeout, " + LockTimeoutMillis + "ms");
        }

        // Also reached when the lock timed out, with sw from the first lock-free read; the session
        // is returned only if that wrapper is connected, otherwise null.
        if (sw != null) {
            ConnectFuture connectFuture = sw.getConnectFuture();
            if (sw.isOK()) {
                logger.info("createSession: connect remote host[" + addr + "] success, " + connectFuture.toString());
                return sw.getSession();
            } else {
                logger.warn("createSession: connect remote host[" + addr + "] failed, " + connectFuture.toString(), connectFuture.getException());
            }
        }

        return null;
    }

    /**
     * 每次新建连接，在使用后关闭。
     * @param addr
     * @return
     */
    private IoSession createTransitorySession(final String addr) {
        // Bypasses sessionTables: the session is neither pooled nor shared, and the caller has to
        // close it, as invokeSync does in its finally block.
        ConnectFuture connectFuture = this.connector.connect(RemotingHelper.string2SocketAddress(addr));
        logger.info("createSession: begin to connect remote host[" + addr + "] asynchronously");
        if (connectFuture.awaitUninterruptibly(this.clientConfig.getConnectTimeoutMillis())) {
            // A finished future is not enough; the session must also exist and be connected before
            // it is handed out.
            if (connectFuture.getSession() != null && connectFuture.getSession().isConnected()) {
                logger.info("createSession: connect remote host[" + addr + "] success, " + connectFuture.toString());
                return connectFuture.getSession();
            } else {
                logger.warn("createSession: connect remote host[" + addr + "] failed, " + connectFuture.toString(), connectFuture.getException());
            }
        } else {
            logger.warn("createSession: connect remote host[" + addr + "] timeout " + this.clientConfig.getConnectTimeoutMillis() + "ms, "
                    + connectFuture.toString());
        }

        return null;
    }

    /**
     * 根据IP地址（可为NULL）和连接信息关闭连接
     */
    public void closeSession(final String addr, final IoSession session) {
        if (session != null) {
            try {
                // With a null addr the key comes from the session itself, which matches only an
                // entry stored under that same address string.
                String addrRemote = (null == addr ? RemotingHelper.parseSessionRemoteAddr(session) : addr);

                if (this.lockSessionTables.tryLock(LockTimeoutMillis, TimeUnit.MILLISECONDS)) {
                    try {

                        boolean removeItemFromTable = true;
                        // The entry is removed only when it holds this very session instance, so a
                        // newer connection stored under the address survives; a wrapper whose
                        // connect is still in progress also counts as different, because its
                        // getSession returns null.
                        final SessionWrapper prevCW = this.sessionTables.get(addrRemote);

                        logger.info("closeSession: begin close the session[" + addrRemote + "] Found: " + (prevCW != null));

                        if (null == prevCW) {
                            logger.info("closeSession: the session[" + addrRemote + "] has been removed from the session table before");
                            removeItemFromTable = false;
                        } else if (prevCW.getSession() != session) {
                            logger.info("closeSession: the session[" + addrRemote + "] has been closed before, and has been created again, nothing to do.");
                            removeItemFromTable = false;
                        }

                        if (removeItemFromTable) {
                            this.sessionTables.remove(addrRemote);
                            logger.info("closeSession: the session[" + addrRemote + "] was removed from session table");
                        }

                        // The given session is closed whether or not an entry was removed,
                        // provided the lock was obtained.
                        RemotingUtil.closeSession(session);
                    } catch (Exception e) {
                        logger.error("closeSession: close the session exception", e);
                    } finally {
                        this.lockSessionTables.unlock();
                    }
                } else {
                    logger.warn("closeSession: try to lock session table, but timeout, " + LockTimeoutMillis + "ms");
                }
            } catch (InterruptedException e) {
                logger.error("closeSession exception", e);
            }
        }
    }

    /**
     * 关闭临时连接。
     * @param session
     */
    private void closeTransitorySession(IoSession session) {
        // Touches no table or lock, because transitory sessions are never stored in sessionTables.
        if (session != null) {
            RemotingUtil.closeSession(session);
        }
    }

    /**
     * 根据连接信息关闭连接
     * @param session
     */
    public void closeSession(final IoSession session) {
        if (session != null) {
            try {

                if (this.lockSessionTables.tryLock(LockTimeoutMillis, TimeUnit.MILLISECONDS)) {
                    try {
                        boolean removeItemFromTable = true;
                        SessionWrapper prevCW = null;
                        String addrRemote = null;

                        // Linear search by identity, since only the session is known; the key of
                        // the matching entry is the address to remove.
                        for (String key : sessionTables.keySet()) {
                            SessionWrapper prev = this.sessionTables.get(key);
                            if (prev.getSession() != null) {
                                if (prev.getSession() == session) {
                                    prevCW = prev;
                                    addrRemote = key;
                                    break;
                                }
                            }
                        }

                        // Here, unlike the two-argument overload, a session not found in the table
                        // is not closed; this overload is called from the handler's sessionClosed,
                        // sessionIdle and exceptionCaught paths.
                        if (null == prevCW) {
                            logger.info("eventCloseSession: the session[" + addrRemote + "] has been removed from the session table before");
                            removeItemFromTable = false;
                        }

                        if (removeItemFromTable) {
                            this.sessionTables.remove(addrRemote);
                            logger.info("closeSession: the session[" + addrRemote + "] was removed from session table");
                            RemotingUtil.closeSession(session);
                        }

                    } catch (Exception e) {
                        logger.error("closeSession: close the session exception", e);
                    } finally {
                        this.lockSessionTables.unlock();
                    }
                } else {
                    logger.warn("closeSession: try to lock session table, but timeout, " + LockTimeoutMillis + "ms");
                }
            } catch (InterruptedException e) {
                logger.error("closeSession exception", e);
            }
        }
    }

    @Override
    public Message invokeSync(String addr, Message request,
                                            long timeoutMillis) throws InterruptedException, RemotingConnectException,
            RemotingSendRequestException, RemotingTimeoutException {
        IoSession session;
        // With keepAlive off, each sync call connects afresh and closes the session in the finally
        // below; async and one-way calls use the pooled session whatever this flag says.
        if(!this.clientConfig.isKeepAlive()){
            session = this.createTransitorySession(addr);
        }else{
            session = this.getAndCreateSession(addr);
        }

        // closeSession ignores a null session, so a failed lookup only throws; a pooled session
        // that has disconnected is first removed from the table and closed.
        if (session == null || !session.isConnected()) {
            this.closeSession(addr, session);
            throw new RemotingConnectException(addr);
        }

        try {
            return this.invokeSyncImpl(session, request, timeoutMillis);
        } catch (RemotingSendRequestException e) {
            logger.warn("invokeSync: send request exception, so close the session[" + addr + "]");
            this.closeSession(addr, session);
            throw e;
        } catch (RemotingTimeoutException e) {
            logger.warn("invokeSync: wait response timeout exception, the session[" + addr + "]");
            throw e;
        }finally {
            if(!this.clientConfig.isKeepAlive()){
                this.closeTransitorySession(session);
            }
        }
    }

    @Override
    public void invokeAsync(String addr, Message request,
                            long timeoutMillis, InvokeCallback invokeCallback)
            throws InterruptedException, RemotingConnectException,
            RemotingTooMuchRequestException, RemotingTimeoutException,
            RemotingSendRequestException {
        // keepAlive is not consulted: the pooled session, or the chosen server's session for a
        // null address, is used.
        IoSession session = this.getAndCreateSession(addr);
        if (session == null || !session.isConnected()) {
            this.closeSession(addr, session);
            throw new RemotingConnectException(addr);
        }

        try {
            // Only a send failure closes the session; other exceptions propagate with the session
            // kept.
            this.invokeAsyncImpl(session, request, timeoutMillis, invokeCallback);
        } catch (RemotingSendRequestException e) {
            logger.warn("invokeAsync: send request exception, so close the session[" + addr + "]");
            this.closeSession(addr, session);
            throw e;
        }
    }

    @Override
    public void invokeOneway(String addr, Message request,
                             long timeoutMillis) throws InterruptedException, RemotingConnectException,
            RemotingTooMuchRequestException, RemotingTimeoutException,
            RemotingSendRequestException {
        // Same session handling as invokeAsync: pooled session only, closed only when the send
        // fails.
        IoSession session = this.getAndCreateSession(addr);
        if (session == null || !session.isConnected()) {
            this.closeSession(addr, session);
            throw new RemotingConnectException(addr);
        }

        try {
            this.invokeOnewayImpl(session, request, timeoutMillis);
        } catch (RemotingSendRequestException e) {
            logger.warn("invokeOneway: send request exception, so close the session[" + addr + "]");
            this.closeSession(addr, session);
            throw e;
        }
    }

    @Override
    public void registerProcessor(String requestCode, RequestProcessor processor,
                                  ExecutorService executor) {
        // A null executor falls back to the shared callback pool, so such processors share threads
        // with callback work.
        ExecutorService executorThis = executor;
        if (null == executor) {
            executorThis = this.callbackExecutor;
        }

        Pair<RequestProcessor, ExecutorService> pair = new Pair<RequestProcessor, ExecutorService>(processor, executorThis);
        this.processorTable.put(requestCode, pair);
    }

    @Override
    public ExecutorService getCallbackExecutor() {
        return this.callbackExecutor;
    }

    @Override
    public SessionEventListener getSessionEventListener() {
        return sessionEventListener;
    }

    /**
     * Each lifecycle event is queued for the listener only when one was given, and close, idle and
     * exception events then update the client's session table.
     */
    public class MinaClientHandler extends IoHandlerAdapter {

        @Override
        public void sessionCreated(IoSession session) throws Exception {
            String remoteAddress = RemotingHelper.parseSessionRemoteAddr(session);
            logger.info("MINA CLIENT PIPELINE: sessionCreated " + remoteAddress + " ---- thread[" + Thread.currentThread().getName() + "]");

            super.sessionCreated(session);
        }

        @Override
        public void sessionOpened(IoSession session) throws Exception {
            String remoteAddress = RemotingHelper.parseSessionRemoteAddr(session);
            logger.info("MINA CLIENT PIPELINE: sessionOpened, the session[" + remoteAddress + "] ---- thread["
                    + Thread.currentThread().getName() + "]");
            super.sessionOpened(session);

            if (MinaRemotingClient.this.sessionEventListener != null) {
                MinaRemotingClient.this.putMinaEvent(new MinaEvent(MinaEvent.MinaEventType.CONNECT, remoteAddress, session));
            }
        }

        @Override
        public void messageReceived(IoSession session, Object obj)
                throws Exception {
            if(obj instanceof Message){
                Message msg = (Message)obj;
                String remoteAddress = RemotingHelper.parseSessionRemoteAddr(session);
                String msgString = msg.toString();
                // Messages whose text exceeds 2048 characters are logged by length only; the
                // string is built even when debug logging is off.
                if(msgString.length() > 2048){
                    logger.debug("Received message from ["+remoteAddress+"] is too long ["+msgString.length()+"]");
                }else{
                    logger.debug("Received message from ["+remoteAddress+"] is ["+msgString+"]");
                }
                MinaRemotingClient.this.processMessageReceived(session, msg);
            }else{
                // Anything the codecs did not turn into a Message is logged and dropped without
                // reaching processMessageReceived.
                logger.error("Client received message is invalid! ["+obj.toString()+"]");
            }
        }

        @Override
        public void messageSent(IoSession session, Object obj) throws Exception {
            //不处理
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            String remoteAddress = RemotingHelper.parseSessionRemoteAddr(session);
            logger.info("MINA CLIENT PIPELINE: sessionClosed, the session[" + remoteAddress + "] ---- thread["
                    + Thread.currentThread().getName() + "]");

            // The CLOSE event is queued before the table entry is removed; closeSession(IoSession)
            // matches by identity, so a newer session under the same address is not affected.
            if (MinaRemotingClient.this.sessionEventListener != null) {
                MinaRemotingClient.this.putMinaEvent(new MinaEvent(MinaEvent.MinaEventType.CLOSE, remoteAddress, session));
            }

            super.sessionClosed(session);
            MinaRemotingClient.this.closeSession(session);
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status)
                throws Exception {
            if (MinaRemotingClient.this.sessionEventListener != null) {
                String remoteAddress = RemotingHelper.parseSessionRemoteAddr(session);
                MinaRemotingClient.this.putMinaEvent(new MinaEvent(MinaEvent.MinaEventType.IDLE, remoteAddress, session));
            }

            super.sessionIdle(session, status);
            // Idle handling reuses sessionClosed, so the listener receives IDLE followed by CLOSE,
            // and the entry holding this session is removed and its session closed.
            this.sessionClosed(session);
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause)
                throws Exception {
            String remoteAddress = RemotingHelper.parseSessionRemoteAddr(session);
            logger.error("MINA CLIENT PIPELINE: exceptionCaught " + remoteAddress + " ---- thread[" + Thread.currentThread().getName() + "]");
            logger.error("MINA CLIENT PIPELINE: exceptionCaught exception.", cause);

            if (MinaRemotingClient.this.sessionEventListener != null) {
                MinaRemotingClient.this.putMinaEvent(new MinaEvent(MinaEvent.MinaEventType.EXCEPTION, remoteAddress, session, cause));
            }
            // Blocks the thread delivering this event for 1000 ms before the session is removed
            // from the table and closed.
            Thread.sleep(1000);
            MinaRemotingClient.this.closeSession(session);
        }

    }

    /**
     * Holds the connect future rather than the session, so an entry keeps its connect state and
     * isOK decides each time whether it may be reused.
     */
    class SessionWrapper {
        private final ConnectFuture connectFuture;

        public SessionWrapper(ConnectFuture connectFuture) {
            this.connectFuture = connectFuture;
        }

        /**
         * False while the connect is pending, since the future holds no session yet, after a failed
         * connect, and after the session disconnects.
         */
        public boolean isOK() {
            IoSession session = getSession();
            return session != null && session.isConnected();
        }

        private IoSession getSession() {
            // MINA's ConnectFuture.getSession rethrows the failure of a failed connect; such a
            // future holds no session.
            return this.connectFuture.isConnected() ? this.connectFuture.getSession() : null;
        }

        /**
         * createSession uses it to tell a connect still in progress from a finished failed one,
         * and to log the connect result.
         */
        public ConnectFuture getConnectFuture() {
            return connectFuture;
        }
    }

    @Override
    public void updateServerAddressList(List<String> addrs) {
        // An empty list is ignored and the current servers stay in use. Otherwise the list is
        // replaced only when its size differs or it holds an address the old one lacks: old [a,b]
        // with new [b,a] keeps the old list, while old [a,b] with new [a,c] replaces it.
        List<String> old = this.serverAddressList.get();
        boolean update = false;

        if (!addrs.isEmpty()) {
            if (null == old) {
                update = true;
            }
            else if (addrs.size() != old.size()) {
                update = true;
            }
            else {
                for (int i = 0; i < addrs.size() && !update; i++) {
                    if (!old.contains(addrs.get(i))) {
                        update = true;
                    }
                }
            }

            if (update) {
                // Shuffles the caller's list in place and stores that same object.
                // serverAddressChoosed is not reset, so a chosen server missing from the new list
                // stays in use while its session is connected.
                Collections.shuffle(addrs);
                this.serverAddressList.set(addrs);
            }
        }
    }

    @Override
    public List<String> getServerAddressList() {
        // Returns the stored list object itself, or null before the first non-empty update.
        return this.serverAddressList.get();
    }
}
