/*
 * Routes each incoming message to the handler registered for its command code, held in one
 * process-wide table. Handlers are added by integer code, and executeProcessor looks up and runs
 * the handler for a message, returning that handler's reply.
 */
package com.brarolia.push.core.server.processor;

import com.brarolia.push.core.bean.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 命令处理管理器
 */
public class ProcessorManager {

	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance.
	 */
	private static volatile ProcessorManager instance;
	
	private Map<Integer,IProcessor> processorTables = new ConcurrentHashMap<Integer, IProcessor>();
	
	private ProcessorManager(){};
	
	public static ProcessorManager getInstance() {
		if (instance == null) {
			synchronized (ProcessorManager.class) {
				if (instance == null) {
					instance = new ProcessorManager();
				}
			}
		}
		return instance;
	}
	
	public void registerProcessor(int cmd, IProcessor processor) {
		processorTables.put(cmd, processor);
	}
	
	/**
	 * Takes the code as text; Integer.valueOf throws NumberFormatException for non-numeric input.
	 */
	public void removeProcessor(String action) {
		processorTables.remove(Integer.valueOf(action));
	}
	
	/**
	 * Returns null when msg is null, no handler is registered for its code, or the handler throws;
	 * the exception is printed, not rethrown.
	 */
	public Message executeProcessor(Message msg) {
		Message message = null;
		if (msg != null) {
			IProcessor processor = processorTables.get(msg.getCmd());
			if (processor != null) {
				try {
					message = processor.execute(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return message;
	}
	
	
}
