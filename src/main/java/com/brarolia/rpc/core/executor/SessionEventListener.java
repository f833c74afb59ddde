/*
 * Callbacks for session lifecycle events, each given the peer address; MinaRemotingAbstract's
 * event thread calls them one event at a time, away from the I/O thread.
 */
package com.brarolia.rpc.core.executor;

import org.apache.mina.core.session.IoSession;

public interface SessionEventListener {
    public void onSessionConnect(final String remoteAddr, IoSession session);

    public void onSessionClose(final String remoteAddr, IoSession session);

    public void onSessionIdle(final String remoteAddr, IoSession session);

    public void onSessionException(final String remoteAddr, IoSession session, final Throwable cause);
}
