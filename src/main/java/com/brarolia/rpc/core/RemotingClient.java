/*
 * Client-side contract of the RPC layer: start and shutdown bracket its use, and registerProcessor
 * binds a command string to a RequestProcessor and the ExecutorService it runs on. A Message goes
 * out to the peer named by a string key in one of three ways: synchronous, asynchronous with a
 * callback, or one-way. The server address list can be read and replaced at run time.
 */
package com.brarolia.rpc.core;

import com.brarolia.rpc.core.exception.RemotingConnectException;
import com.brarolia.rpc.core.exception.RemotingSendRequestException;
import com.brarolia.rpc.core.exception.RemotingTimeoutException;
import com.brarolia.rpc.core.exception.RemotingTooMuchRequestException;
import com.brarolia.rpc.core.executor.InvokeCallback;
import com.brarolia.rpc.core.executor.RequestProcessor;
import com.brarolia.rpc.core.model.Message;

import java.util.List;
import java.util.concurrent.ExecutorService;

public interface RemotingClient {
	void start();
    void shutdown();
    void registerProcessor(String cmd, RequestProcessor processor, ExecutorService executor);
    /**
     * Only the synchronous call returns the reply Message, and unlike the other two it lists no
     * RemotingTooMuchRequestException.
     */
    Message invokeSync(final String sessionKey, final Message request, final long timeoutMillis) throws InterruptedException,
        RemotingConnectException, RemotingSendRequestException, RemotingTimeoutException;
    void invokeAsync(final String sessionKey, final Message request, final long timeoutMillis,
            final InvokeCallback invokeCallback) throws InterruptedException, RemotingConnectException,
            RemotingTooMuchRequestException, RemotingTimeoutException, RemotingSendRequestException;
    void invokeOneway(final String sessionKey, final Message request, final long timeoutMillis) 
    		throws InterruptedException,
            RemotingConnectException, RemotingTooMuchRequestException, RemotingTimeoutException,
            RemotingSendRequestException;
    
    public List<String> getServerAddressList(); 
    public void updateServerAddressList(List<String> addressList);
    
}
