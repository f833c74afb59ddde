package com.brarolia.rpc.core.mina;

import com.brarolia.rpc.core.RemotingConstants;

import java.nio.charset.Charset;

/**
 * Defaults shared by client and server configs. Both subclasses replace the two semaphore values
 * in their constructors.
 */
public class MinaConfigAbstract {
    private RemotingConstants.TransportType transportType = RemotingConstants.TransportType.HTTP;
    private RemotingConstants.CodecType codecType = RemotingConstants.CodecType.P_SOAP;
    private boolean keepAlive = true;
    /**
     * UTF-8 is a charset every Java runtime must support, so this lookup does not fail.
     */
    private Charset charset = Charset.forName("UTF-8");
    private int readBufferSize = 2048;
    private int idleTime = 30;// second
    /**
     * 1000 * 30 = 30000 ms, which is 30 seconds.
     */
    private int connectTimeoutMillis = 1000 * 30;// millisecond

    private int callbackExecutorThreads = 1;

    /**
     * Permit counts capping oneway and async sends in flight at once. The default of 1 is
     * overwritten by both subclasses, and 0 would let no send through.
     */
    private int onewaySemaphoreValue = 1;// 单向消息
    private int asyncSemaphoreValue = 1;// 异步消息


    /**
     * @return the transportType
     */
    public RemotingConstants.TransportType getTransportType() {
        return transportType;
    }

    /**
     * @param transportType the transportType to set
     */
    public void setTransportType(RemotingConstants.TransportType transportType) {
        this.transportType = transportType;
    }

    /**
     * @return the codecType
     */
    public RemotingConstants.CodecType getCodecType() {
        return codecType;
    }

    /**
     * @param codecType the codecType to set
     */
    public void setCodecType(RemotingConstants.CodecType codecType) {
        this.codecType = codecType;
    }

    /**
     * @return the keepAlive
     */
    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * @param keepAlive the keepAlive to set
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * @return the charset
     */
    public Charset getCharset() {
        return charset;
    }

    /**
     * @param charset the charset to set
     */
    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * @return the readBufferSize
     */
    public int getReadBufferSize() {
        return readBufferSize;
    }

    /**
     * @param readBufferSize the readBufferSize to set
     */
    public void setReadBufferSize(int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    /**
     * @return the idleTime
     */
    public int getIdleTime() {
        return idleTime;
    }

    /**
     * @param idleTime the idleTime to set
     */
    public void setIdleTime(int idleTime) {
        this.idleTime = idleTime;
    }

    /**
     * @return the connectTimeoutMillis
     */
    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    /**
     * @param connectTimeoutMillis the connectTimeoutMillis to set
     */
    public void setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
    }

    public int getOnewaySemaphoreValue() {
        return onewaySemaphoreValue;
    }

    public void setOnewaySemaphoreValue(int onewaySemaphoreValue) {
        this.onewaySemaphoreValue = onewaySemaphoreValue;
    }

    public int getAsyncSemaphoreValue() {
        return asyncSemaphoreValue;
    }

    public void setAsyncSemaphoreValue(int asyncSemaphoreValue) {
        this.asyncSemaphoreValue = asyncSemaphoreValue;
    }

    public int getCallbackExecutorThreads() {
        return callbackExecutorThreads;
    }

    public void setCallbackExecutorThreads(int callbackExecutorThreads) {
        this.callbackExecutorThreads = callbackExecutorThreads;
    }
}
