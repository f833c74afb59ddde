/*
 * Shared core of a MINA-based RPC endpoint, used the same way by the sending and receiving sides.
 * processMessageReceived splits incoming messages by the response flag. Requests run on a
 * registered processor's executor, and any reply carries the request's seq. Responses are matched
 * by seq in responseTable to a ResponseFuture, which either hands the result to a blocked
 * invokeSyncImpl caller or runs the async callback. Outgoing async and one-way calls are throttled
 * by fair semaphores. When scanResponseTable runs, it expires futures that no response arrived
 * for. Session events go through a bounded queue to a single listener thread.
 */
package com.brarolia.rpc.core.mina;

import com.brarolia.rpc.core.RemotingConstants;
import com.brarolia.rpc.core.common.Pair;
import com.brarolia.rpc.core.common.RemotingHelper;
import com.brarolia.rpc.core.common.SemaphoreReleaseOnlyOnce;
import com.brarolia.rpc.core.common.ServiceThread;
import com.brarolia.rpc.core.exception.RemotingSendRequestException;
import com.brarolia.rpc.core.exception.RemotingTimeoutException;
import com.brarolia.rpc.core.exception.RemotingTooMuchRequestException;
import com.brarolia.rpc.core.executor.InvokeCallback;
import com.brarolia.rpc.core.executor.RequestProcessor;
import com.brarolia.rpc.core.executor.SessionEventListener;
import com.brarolia.rpc.core.model.Message;
import com.brarolia.rpc.core.model.ResponseFuture;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinaRemotingAbstract {
    private static final Logger logger = LoggerFactory.getLogger("RPCLog");

    /**
     * Fallback used when processorTable has no entry for a request's code; if it is also null, the
     * request gets REQUEST_CODE_NOT_SUPPORTED.
     */
    protected Pair<RequestProcessor, ExecutorService> defaultRequestProcessor;
    /**
     * Pending calls keyed by request seq. invoke*Impl fills this map, while
     * processResponseMessage, the write-failure listeners and scanResponseTable remove entries,
     * possibly from different threads.
     */
    protected final Map<Integer, ResponseFuture> responseTable = new ConcurrentHashMap<>(256);
    /**
     * Per request-code processor, each paired with the executor it runs on.
     */
    protected final Map<String, Pair<RequestProcessor, ExecutorService>> processorTable = new ConcurrentHashMap<>(64);

    protected final MinaEventExecuter minaEventExecuter = new MinaEventExecuter();

    protected final Semaphore semaphoreOneway;
    protected final Semaphore semaphoreAsync;

    /**
     * Fairness is on, so permits are granted in the order threads asked for them; waiters are not
     * overtaken by later callers.
     */
    public MinaRemotingAbstract(int permitsOneway, int permitsAsync) {
        semaphoreOneway = new Semaphore(permitsOneway, true);
        semaphoreAsync = new Semaphore(permitsAsync, true);
    }

    /**
     * May return null; processResponseMessage then runs callbacks on the thread that received the
     * response.
     */
    public abstract ExecutorService getCallbackExecutor();

    /**
     * Fetched once when the event thread starts, so it must already be available by then.
     */
    public abstract SessionEventListener getSessionEventListener();

    /**
     * A single background thread that drains queued session events and calls the listener, so slow
     * listener code never blocks MINA's I/O threads.
     */
    class MinaEventExecuter extends ServiceThread {
        private final LinkedBlockingQueue<MinaEvent> eventQueue = new LinkedBlockingQueue<>();
        /**
         * Soft cap: the check comes before add, so the queue can reach 10001 before new events are
         * dropped.
         */
        private final int MaxSize = 10000;

        public void putMinaEvent(final MinaEvent event) {
            // Events over the cap are logged and discarded rather than blocking the caller,
            // because add on an unbounded LinkedBlockingQueue never waits.
            if (this.eventQueue.size() <= MaxSize) {
                this.eventQueue.add(event);
            } else {
                logger.warn("event queue size[{}] enough, so drop this event {}", this.eventQueue.size(),
                        event.toString());
            }
        }

        @Override
        public void run() {
            logger.info(this.getServiceName() + " service started");

            final SessionEventListener listener = MinaRemotingAbstract.this.getSessionEventListener();

            while (!this.isStoped()) {
                try {
                    // The 3-second poll timeout lets the loop re-check isStoped() regularly even
                    // when no events arrive.
                    MinaEvent event = this.eventQueue.poll(3000, TimeUnit.MILLISECONDS);
                    if (event != null) {
                        switch (event.getType()) {
                            case IDLE:
                                listener.onSessionIdle(event.getRemoteAddr(), event.getSession());
                                break;
                            case CLOSE:
                                listener.onSessionClose(event.getRemoteAddr(), event.getSession());
                                break;
                            case CONNECT:
                                listener.onSessionConnect(event.getRemoteAddr(), event.getSession());
                                break;
                            case EXCEPTION:
                                listener.onSessionException(event.getRemoteAddr(), event.getSession(), event.getCause());
                                break;
                            default:
                                break;

                        }
                    }
                } catch (Exception e) {
                    // A listener exception is logged and the loop goes on, so one bad event
                    // doesn't stop event delivery.
                    logger.warn(this.getServiceName() + " service has exception. ", e);
                }
            }

            logger.info(this.getServiceName() + " service end");
        }

        @Override
        public String getServiceName() {
            return MinaEventExecuter.class.getSimpleName();
        }
    }

    /**
     * Non-blocking; fit to call straight from the MINA handler callbacks.
     */
    public void putMinaEvent(final MinaEvent event) {
        this.minaEventExecuter.putMinaEvent(event);
    }

    public void processMessageReceived(IoSession session, Message msg) throws Exception {
        if (msg != null) {
            // Anything not marked as a response is treated as an incoming request.
            if (!msg.isResponseType()) {
                processRequestMessage(session, msg);
            } else {
                processResponseMessage(session, msg);
            }
        }
    }

    protected void processRequestMessage(final IoSession session, final Message request) {
        final Pair<RequestProcessor, ExecutorService> pair = this.processorTable.get(request.getCode());
        // Code-specific processor first, default second; matched is null only if both are missing.
        final Pair<RequestProcessor, ExecutorService> matched = (pair == null) ? this.defaultRequestProcessor : pair;

        if (matched != null) {
            // The processor runs on its own executor, not the I/O thread, so slow handlers don't
            // stall reads on other sessions.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    try {
                        Message response = matched.getObject1().processRequest(session, request);
                        // One-way requests never get a reply, even if the processor returns a
                        // message.
                        if (!request.isOnewayRPC()) {
                            if (response != null) {
                                // Copying the request seq lets the caller's processResponseMessage
                                // find its ResponseFuture, and markResponseType makes the peer
                                // route this message as a response.
                                response.setSeq(request.getSeq());
                                response.markResponseType();
                                try {
                                    // The write is asynchronous, so failure shows only in this
                                    // listener, which just logs it; the caller will see a timeout.
                                    session.write(response).addListener(new IoFutureListener<IoFuture>() {
                                        @Override
                                        public void operationComplete(IoFuture future) {
                                            if (!((WriteFuture) future).isWritten()) {
                                                logger.error("response to {} failed", RemotingHelper.parseSessionRemoteAddr(future.getSession()));
                                                logger.error(request.toString());
                                                logger.error(response.toString());
                                            }
                                        }
                                    });
                                } catch (Throwable e) {
                                    logger.error("process request over, but response failed", e);
                                    logger.error(request.toString());
                                    logger.error(response.toString());
                                }
                            }
                        }
                    } catch (Throwable e) {
                        logger.error("process request exception", e);
                        logger.error(request.toString());

                        // Processor failures go back to two-way callers as SYSTEM_ERROR with a
                        // short exception description, so they fail fast instead of waiting for a
                        // timeout.
                        if (!request.isOnewayRPC()) {
                            Message response = Message.createResponseMessage(request, RemotingConstants.ResponseCode.SYSTEM_ERROR_VALUE, RemotingHelper.exceptionSimpleDesc(e));
                            session.write(response);
                        }
                    }
                }
            };

            try {
                matched.getObject2().submit(run);
            } catch (RejectedExecutionException e) {
                logger.warn(RemotingHelper.parseSessionRemoteAddr(session) + ", too many requests and system thread pool busy, RejectedExecutionException "
                        + matched.getObject2().toString()
                        + " request code: " + request.getCode());
                // Executor rejection means overload. Two-way callers get SYSTEM_BUSY, while
                // one-way callers are only logged.
                if (!request.isOnewayRPC()) {
                    Message response = Message.createResponseMessage(request, RemotingConstants.ResponseCode.SYSTEM_BUSY_VALUE, "too many requests and system thread pool busy, please try another server");
                    session.write(response);
                }
            }
        } else {
            // This reply is written whether or not the request is one-way.
            String error = " request type [" + request.getCode() + "] not supported";
            Message response = Message.createResponseMessage(request, RemotingConstants.ResponseCode.REQUEST_CODE_NOT_SUPPORTED_VALUE, error);
            session.write(response);
            logger.error(RemotingHelper.parseSessionRemoteAddr(session) + error);
        }
    }

    protected void processResponseMessage(IoSession session, final Message response) {
        // Looked up by seq. A miss means the entry is already gone, for example removed by
        // scanResponseTable after expiry, by invokeSyncImpl's finally block, or by a write-failure
        // listener.
        final ResponseFuture responseFuture = this.responseTable.get(response.getSeq());
        if (responseFuture != null) {
            // The response is stored and release called first, so the callback or waiter sees the
            // result and the async permit is not held during callback work.
            responseFuture.setResponseMessage(response);
            responseFuture.release();

            // Futures with a callback come from invokeAsyncImpl; those without come from
            // invokeSyncImpl and use putResponse.
            if (responseFuture.getInvokeCallback() != null) {
                boolean runInThisThread = false;
                // If there is no callback executor, or it rejects the task, the callback runs
                // inline on this receiving thread.
                ExecutorService executor = this.getCallbackExecutor();
                if (executor != null) {
                    try {
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    responseFuture.executeInvokeCallback();
                                } catch (Throwable e) {
                                    responseFuture.setCause(e);
                                    logger.warn("excute callback in executor exception, and callback throw", e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        runInThisThread = true;
                        // The submission error is recorded as the future's cause before the inline
                        // run, so the callback can see why it ran here.
                        responseFuture.setCause(e);
                        logger.warn("excute callback in executor exception, maybe executor busy", e);
                    }
                } else {
                    runInThisThread = true;
                }

                if (runInThisThread) {
                    try {
                        responseFuture.executeInvokeCallback();
                    } catch (Throwable e) {
                        responseFuture.setCause(e);
                        logger.warn("", e);
                    }
                }
            } else {
                // Hand-off that invokeSyncImpl's waitResponse picks up.
                responseFuture.putResponse(response);
            }
        } else {
            logger.warn("receive response, but not matched any request, " + RemotingHelper.parseSessionRemoteAddr(session));
            logger.warn(response.toString());
        }

        // Removed in every branch, including an unmatched seq, so a late duplicate response is
        // also reported as unmatched.
        this.responseTable.remove(response.getSeq());
    }

    /**
     * Expires pending calls whose deadline plus one second has passed. Nothing in this class
     * schedules it, so its caller decides how often expiry happens.
     */
    protected void scanResponseTable() {
        Iterator<Map.Entry<Integer, ResponseFuture>> it = this.responseTable.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ResponseFuture> next = it.next();
            ResponseFuture rep = next.getValue();

            // Worked example: with a begin of 10,000 ms and a timeout of 3,000 ms, the entry is
            // removed once the clock reads 14,000 ms or more. The extra second gives in-flight
            // responses a margin.
            if ((rep.getBeginTimestamp() + rep.getTimeoutMillis() + 1000) <= System.currentTimeMillis()) {
                // Removing through the iterator works during concurrent puts, because
                // ConcurrentHashMap iterators are weakly consistent and never throw
                // ConcurrentModificationException.
                it.remove();
                // Released before the callback, so the async permit is returned even if the
                // callback throws.
                rep.release();
                try {
                    rep.executeInvokeCallback();
                } catch (Throwable e) {
                    rep.setCause(e);
                    logger.error("scanResponseTable, operationComplete exception", e);
                }
                logger.warn("remove timeout request, " + rep);
            }
        }
    }

    /**
     * Blocking call with no semaphore; concurrency is limited only by the number of calling
     * threads.
     */
    protected Message invokeSyncImpl(final IoSession session, final Message request, final long timeoutMillis) throws InterruptedException, RemotingSendRequestException, RemotingTimeoutException {
        try {
            final ResponseFuture responseFuture = new ResponseFuture(request.getSeq(), timeoutMillis, null, null);
            // Registered before the write so that even a very fast response finds its future.
            this.responseTable.put(request.getSeq(), responseFuture);

            session.write(request).addListener(new IoFutureListener<IoFuture>() {
                @Override
                public void operationComplete(IoFuture future) {
                    // On success the caller keeps waiting for the response or the timeout.
                    if (((WriteFuture) future).isWritten()) {
                        responseFuture.setSendRequestOK(true);
                        return;
                    } else {
                        responseFuture.setSendRequestOK(false);
                    }

                    // On a failed write the entry is dropped and a null response is handed over,
                    // so the waiter can stop early instead of sitting out the whole timeout.
                    MinaRemotingAbstract.this.responseTable.remove(request.getSeq());
                    responseFuture.putResponse(null);
                    logger.warn("send a request message to session <" + session.getRemoteAddress() + "> failed.");
                    logger.warn(request.toString());
                }
            });

            Message response = responseFuture.waitResponse(timeoutMillis);
            if (response == null) {
                // A null result is split by the send flag: written but unanswered means a timeout,
                // and never written means a send failure.
                if (responseFuture.isSendRequestOK()) {
                    throw new RemotingTimeoutException(RemotingHelper.parseSessionRemoteAddr(session), timeoutMillis,
                            responseFuture.getCause());
                } else {
                    throw new RemotingSendRequestException(RemotingHelper.parseSessionRemoteAddr(session), responseFuture.getCause());
                }
            }

            return response;
        } finally {
            // Always removes the entry, even on timeout or interruption, so stale sync futures
            // don't build up in the table.
            this.responseTable.remove(request.getSeq());
        }
    }

    protected void invokeAsyncImpl(final IoSession session, final Message request, final long timeoutMillis, final InvokeCallback invokeCallback)
            throws InterruptedException, RemotingTooMuchRequestException, RemotingTimeoutException, RemotingSendRequestException {
        // If timeoutMillis is 0 or negative, tryAcquire doesn't wait at all, and a miss then
        // raises RemotingTooMuchRequestException below. A positive timeout that runs out raises
        // RemotingTimeoutException instead.
        boolean acquired = this.semaphoreAsync.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
        if (acquired) {
            // The permit is held by the future from here on; later it is released through
            // ResponseFuture.release in processResponseMessage, scanResponseTable or the
            // write-failure path.
            final SemaphoreReleaseOnlyOnce once = new SemaphoreReleaseOnlyOnce(this.semaphoreAsync);

            final ResponseFuture responseFuture = new ResponseFuture(request.getSeq(), timeoutMillis, invokeCallback, once);
            this.responseTable.put(request.getSeq(), responseFuture);

            try {
                session.write(request).addListener(new IoFutureListener<IoFuture>() {
                    @Override
                    public void operationComplete(IoFuture future) {
                        if (((WriteFuture) future).isWritten()) { // 发送成功
                            responseFuture.setSendRequestOK(true);
                            return;
                        }

                        // On a failed write, the callback runs at once with an empty response and
                        // the permit is returned, instead of waiting for expiry.
                        responseFuture.setSendRequestOK(false);
                        responseFuture.putResponse(null);
                        responseFuture.release();
                        responseFuture.executeInvokeCallback();

                        MinaRemotingAbstract.this.responseTable.remove(request.getSeq());
                        logger.warn("send a request message to session <" + session.getRemoteAddress() + "> failed.");
                        logger.warn(request.toString());
                    }
                });
            } catch (Exception e) {
                // If write itself throws, no listener will fire, so the permit is released here
                // before the exception is passed on.
                once.release();
                logger.warn("write send a request message to session <" + session.getRemoteAddress() + "> failed.");
                throw new RemotingSendRequestException(RemotingHelper.parseSessionRemoteAddr(session), e);
            }
        } else {
            if (timeoutMillis <= 0) {
                throw new RemotingTooMuchRequestException("invokeAsyncImpl invoke too fast");
            } else {
                logger.warn("invokeAsyncImpl tryAcquire semaphore timeout, " + timeoutMillis + " waiting thread nums: "
                        + this.semaphoreAsync.getQueueLength());
                logger.warn(request.toString());
                throw new RemotingTimeoutException("tryAcquire timeout(ms) " + timeoutMillis);
            }
        }
    }

    protected void invokeOnewayImpl(final IoSession session, final Message request, final long timeoutMillis) throws InterruptedException, RemotingTooMuchRequestException, RemotingTimeoutException,
            RemotingSendRequestException {
        // Marking it one-way tells the receiver's processRequestMessage not to reply, which is why
        // no responseTable entry is created.
        request.markOnewayRPC();
        // Same wait rules as the async path: a wait of 0 or less fails at once with
        // RemotingTooMuchRequestException, and a positive wait fails with
        // RemotingTimeoutException.
        boolean acquired = this.semaphoreOneway.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
        if (acquired) {
            final SemaphoreReleaseOnlyOnce once = new SemaphoreReleaseOnlyOnce(this.semaphoreOneway);
            try {
                session.write(request).addListener(new IoFutureListener<IoFuture>() {
                    @Override
                    public void operationComplete(IoFuture future) {
                        // Each permit is held until the write completes, whatever the outcome, so
                        // the semaphore limits how many one-way writes are still unflushed.
                        once.release();
                        if (!((WriteFuture) future).isWritten()) {
                            logger.warn("send a request message to session <" + session.getRemoteAddress() + "> failed.");
                            logger.warn(request.toString());
                        }
                    }
                });
            } catch (Exception e) {
                once.release();
                logger.warn("write send a request message to session <" + session.getRemoteAddress() + "> failed.");
                throw new RemotingSendRequestException(RemotingHelper.parseSessionRemoteAddr(session), e);
            }
        } else {
            if (timeoutMillis <= 0) {
                throw new RemotingTooMuchRequestException("invokeOnewayImpl invoke too fast");
            } else {
                logger.warn("invokeOnewayImpl tryAcquire semaphore timeout, " + timeoutMillis + " waiting thread nums: "
                        + this.semaphoreOneway.getQueueLength());
                logger.warn(request.toString());
                throw new RemotingTimeoutException("tryAcquire timeout(ms) " + timeoutMillis);
            }
        }
    }
}
