/*
 * Immutable record of one session event: its kind, the peer address, the MINA session and an
 * optional cause. MinaRemotingAbstract.putMinaEvent queues it, and the event thread passes it to
 * the matching SessionEventListener method.
 */
package com.brarolia.rpc.core.mina;

import org.apache.mina.core.session.IoSession;

public class MinaEvent {
    public enum MinaEventType {
        CONNECT, CLOSE, IDLE, EXCEPTION
    }

    private final MinaEventType type;
    private final String remoteAddr;
    private final IoSession session;
    private final Throwable cause;

    /**
     * Leaves the cause null, which suits CONNECT, CLOSE and IDLE events.
     */
    public MinaEvent(MinaEventType type, String remoteAddr, IoSession session) {
        this(type, remoteAddr, session, null);
    }

    public MinaEvent(MinaEventType type, String remoteAddr, IoSession session, Throwable cause) {
        super();
        this.type = type;
        this.remoteAddr = remoteAddr;
        this.session = session;
        this.cause = cause;
    }

    public MinaEventType getType() {
        return type;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public IoSession getSession() {
        return session;
    }

    public Throwable getCause() {
        return cause;
    }
}
