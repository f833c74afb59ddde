/*
 * Server settings: listen port 8888 by default, and one-way and async semaphore values of 32 and
 * 64 instead of the base default of 1.
 */
package com.brarolia.rpc.core.mina;

public class MinaConfigServer extends MinaConfigAbstract {
    private int listenPort = 8888;

    public MinaConfigServer() {
        setOnewaySemaphoreValue(32);
        setAsyncSemaphoreValue(64);
    }

    public int getListenPort() {
        return listenPort;
    }

    public void setListenPort(int listenPort) {
        this.listenPort = listenPort;
    }
}
