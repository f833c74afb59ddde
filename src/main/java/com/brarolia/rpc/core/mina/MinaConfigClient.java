/*
 * Client settings that raise the one-way and async semaphore values to 256 and 128.
 */
package com.brarolia.rpc.core.mina;

public class MinaConfigClient extends MinaConfigAbstract {
    public MinaConfigClient() {
        setOnewaySemaphoreValue(256);
        setAsyncSemaphoreValue(128);
    }
}
