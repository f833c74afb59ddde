/*
 * Handler contract: takes one message and returns a reply message.
 */
package com.brarolia.push.core.server.processor;

import com.brarolia.push.core.bean.Message;

public interface IProcessor {

	public Message execute(Message msg) throws Exception;
}
