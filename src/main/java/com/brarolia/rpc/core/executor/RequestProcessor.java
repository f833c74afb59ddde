/*
 * Handles one decoded request; a non-null result is sent back as the response unless the request
 * is one-way.
 */
package com.brarolia.rpc.core.executor;

import com.brarolia.rpc.core.exception.RemotingCommandException;
import com.brarolia.rpc.core.model.Message;

import org.apache.mina.core.session.IoSession;

public interface RequestProcessor {

    public Message processRequest(IoSession session, Message request) throws RemotingCommandException;
}
