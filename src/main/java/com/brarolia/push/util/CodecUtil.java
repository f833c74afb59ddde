/*
 * Converts Message objects to and from the push protocol's byte layout: a version, command and
 * type byte, then a 16-byte token, and for non-heartbeat messages a 16-byte app key, a two-byte
 * parameter length and the parameter bytes. Absent fields are written as zeros, and short input
 * leaves the matching decoded fields zero-filled.
 */
package com.brarolia.push.util;

import com.brarolia.push.core.bean.Message;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CodecUtil {
	
	public static byte[] encodeMessage(Message message) {
		byte[] data = null;
		if(message==null) {
			return data;
		}
		if(message.getCmd()==0) {//心跳消息
			// Fields take 19 bytes; the last two stay zero, so decodeMessage reads a heartbeat's
			// parameter length as 0.
			data = new byte[21];
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.put((byte)message.getVersion());
			bb.put((byte)message.getCmd());
			bb.put((byte)message.getType());
			if(message.getToken()!=null) {
				bb.put(message.getToken());
			} else {
				bb.put(new byte[16]);
			}
			((Buffer)bb).flip();
		} else {//其他消息
			// 37 header bytes are 3 single bytes, two 16-byte fields and a 2-byte length, so 30
			// parameter bytes give a 67-byte message.
			data = new byte[37+message.getParamsLength()];
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.put((byte)message.getVersion());
			bb.put((byte)message.getCmd());
			bb.put((byte)message.getType());
			if(message.getToken()!=null) {
				bb.put(message.getToken());
			} else {
				bb.put(new byte[16]);
			}
			if(message.getAppKey()!=null) {
				bb.put(message.getAppKey());
			} else {
				bb.put(new byte[16]);
			}
			bb.putShort((short)message.getParamsLength());
			if(message.getParams()!=null) {
				bb.put(message.getParams());
			}
			((Buffer)bb).flip();
		}
		return data;
	}
	
	public static Message decodeMessage(byte[] data) {
		Message message = null;
		if(data==null) {
			return message;
		}
		message = new Message();
		ByteBuffer bb = ByteBuffer.wrap(data);
		message.setVersion(bb.get());
		message.setCmd(bb.get());
		message.setType(bb.get());
		byte[] token = new byte[16];
		if(bb.remaining()>=16) {
			bb.get(token);
		}
		message.setToken(token);
		// Heartbeats carry no app key, so this field is read only for other commands.
		if(message.getCmd()!=0) {//非心跳消息
			byte[] appKey = new byte[16];
			if(bb.remaining()>=16) {
				bb.get(appKey);
			}
			message.setAppKey(appKey);
		}
		// The length is read as a signed big-endian short, matching the putShort used by
		// encodeMessage.
		int paramLength = bb.getShort();
		message.setParamsLength(paramLength);
		byte[] params = new byte[paramLength];
		if(bb.remaining()>=paramLength) {
			bb.get(params);
		}
		message.setParams(params);
		return message;
	}

}
