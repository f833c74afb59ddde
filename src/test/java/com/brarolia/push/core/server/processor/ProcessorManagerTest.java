/*
 * Checks on the shared ProcessorManager singleton that a processor registered under command 99
 * answers messages with that command until it is removed by the command given as text.
 */
package com.brarolia.push.core.server.processor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brarolia.push.core.bean.Message;

import org.junit.Test;

public class ProcessorManagerTest {

	@Test
	public void removedProcessorNoLongerAnswers() {
		ProcessorManager manager = ProcessorManager.getInstance();
		manager.registerProcessor(99, msg -> msg);
		Message msg = new Message();
		msg.setCmd(99);
		assertNotNull(manager.executeProcessor(msg));
		manager.removeProcessor("99");
		assertNull(manager.executeProcessor(msg));
	}
}
