/*
 * Server-side contract of the RPC layer, mirroring RemotingClient but addressing a peer by its
 * Mina IoSession instead of a string key. start may throw IOException, and processors can be bound
 * per command string or, through registerDefaultProcessor, without one.
 */
package com.brarolia.rpc.core;

import com.brarolia.rpc.core.exception.RemotingConnectException;
import com.brarolia.rpc.core.exception.RemotingSendRequestException;
import com.brarolia.rpc.core.exception.RemotingTimeoutException;
import com.brarolia.rpc.core.exception.RemotingTooMuchRequestException;
import com.brarolia.rpc.core.executor.InvokeCallback;
import com.brarolia.rpc.core.executor.RequestProcessor;
import com.brarolia.rpc.core.model.Message;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.mina.core.session.IoSession;

public interface RemotingServer {
	void start() throws IOException;
	void shutdown();
    void registerProcessor(final String cmd, final RequestProcessor processor, final ExecutorService executor);
    void registerDefaultProcessor(final RequestProcessor processor, final ExecutorService executor);
    /**
     * The parameter keeps the client's name sessionKey but takes the IoSession itself; only this
     * call of the three returns a reply Message.
     */
    Message invokeSync(final IoSession sessionKey, final Message request, final long timeoutMillis) throws InterruptedException,
        RemotingConnectException, RemotingSendRequestException, RemotingTimeoutException;
    void invokeAsync(final IoSession sessionKey, final Message request, final long timeoutMillis,
            final InvokeCallback invokeCallback) throws InterruptedException, RemotingConnectException,
            RemotingTooMuchRequestException, RemotingTimeoutException, RemotingSendRequestException;
    /**
     * Returns nothing and takes no callback, so the caller gets no reply through this call;
     * failure is reported only through the declared exceptions.
     */
    void invokeOneway(final IoSession sessionKey, final Message request, final long timeoutMillis) 
    		throws InterruptedException,
            RemotingConnectException, RemotingTooMuchRequestException, RemotingTimeoutException,
            RemotingSendRequestException;
    
    
    
}
