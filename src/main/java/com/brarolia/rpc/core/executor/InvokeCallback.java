/*
 * Callback attached to an async call's ResponseFuture, handed that future once the call finishes.
 */
package com.brarolia.rpc.core.executor;

import com.brarolia.rpc.core.model.ResponseFuture;

public interface InvokeCallback {

    void operationComplete(final ResponseFuture responseFuture);
}
