/*
 * Wraps an already encoded message body in an HTTP/1.1 request or response and writes the whole
 * frame as one buffer. encode chooses request or response framing from the message. Each builder
 * writes header text with a Content-Length equal to the body's byte count, followed by a blank
 * line and then the body. The frame text is also logged at debug level, and the Connection header
 * follows the keepAlive flag given at construction.
 */
package com.brarolia.rpc.core.codec.transport;

import com.brarolia.rpc.core.common.RemotingHelper;
import com.brarolia.rpc.core.model.Message;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpEncoder implements ProtocolEncoder {
	
	private static final Logger logger = LoggerFactory.getLogger("RPCLog");
	
	private final Charset charset;
    private final boolean keepAlive;
    
    public HttpEncoder(Charset charset, boolean keepAlive) {
        this.charset = charset;
        this.keepAlive = keepAlive;
    }
    
    @Override
    public void encode(IoSession session, Object obj, ProtocolEncoderOutput out) throws Exception {
    	if (obj instanceof Message) {
    		Message message = (Message)obj;
    		// A message without encoded bytes writes nothing and logs nothing.
    		if (message.getEncodedMessage() != null) {
        		IoBuffer httpBuffer;
        		if (!message.isResponseType()) {
        			httpBuffer = encodeHttpRequest(session, message.getEncodedMessage());
        		} else {
        			httpBuffer = encodeHttpResponse(session, message.getEncodedMessage());
        		}
        		
                // Reading the text for the log moves the buffer position, so flip puts the
                // position back at zero before the buffer is written.
                String soapText = httpBuffer.getString(charset.newDecoder()); //SOAP内容
                httpBuffer.flip();
                
                out.write(httpBuffer);

                String remoteAddress = RemotingHelper.parseSessionRemoteAddr(session);
                logger.debug("Sent message to [" + remoteAddress + "] is: " + soapText);
    		}
    	} else {
    		logger.error("进行HTTP编码时，消息类型错误！");
    	}
    }
    
    /**
     * 编码HTTP请求消息
     * @param session 会话
     * @param bodyBytes 消息体字节
     * @return 编码消息
     */
    private IoBuffer encodeHttpRequest(IoSession session, byte[] bodyBytes) throws Exception {
        StringBuffer httpHeader = new StringBuffer();
        
        //编码HTTP消息头第一行
        httpHeader.append("POST " + "http://" + RemotingHelper.parseSessionRemoteAddr(session) 
                + "/ HTTP/1.1").append("\r\n");
        
        //编码HTTP消息头其他行
        httpHeader.append("Host:" + RemotingHelper.parseSessionRemoteName(session)).append("\r\n");
        httpHeader.append("Connection:" + parseConnectionType()).append("\r\n");
        httpHeader.append("Content-Type:text/xml;charset=").append(charset.displayName()).append("\r\n");
        // Content-Length counts body bytes, not characters, and the empty line after it ends the
        // header block; the decoder needs both to find the body.
        httpHeader.append("Content-Length:"+ bodyBytes.length).append("\r\n");
        httpHeader.append("\r\n");
        
        // The header text is converted to bytes using the same charset name that Content-Type
        // declares for the body.
        byte[] headerBytes = httpHeader.toString().getBytes(charset.displayName());
        IoBuffer httpBuffer = IoBuffer.allocate(headerBytes.length + bodyBytes.length).setAutoExpand(true);
        httpBuffer.put(headerBytes);
        httpBuffer.put(bodyBytes);
        
        httpBuffer.flip();
        
        return httpBuffer;
    }
    
    /**
     * 编码HTTP响应消息
     * @param session 会话
     * @param bodyBytes 消息体字节
     * @return 编码消息
     */
    private IoBuffer encodeHttpResponse(IoSession session, byte[] bodyBytes) throws Exception {
        // Responses always carry status 200 OK; no other status is produced here.
        StringBuffer httpHeader = new StringBuffer();
        
        //编码HTTP消息头第一行
        httpHeader.append("HTTP/1.1 200 OK").append("\r\n");
        
        //编码HTTP消息头其他行
        httpHeader.append("Connection:" + parseConnectionType()).append("\r\n");
        httpHeader.append("Content-Type:text/xml;charset=").append(charset.displayName()).append("\r\n");
        httpHeader.append("Content-Length:"+ bodyBytes.length).append("\r\n");
        httpHeader.append("\r\n");
        
        byte[] headerBytes = httpHeader.toString().getBytes(charset.displayName());
        IoBuffer httpBuffer = IoBuffer.allocate(headerBytes.length + bodyBytes.length).setAutoExpand(true);
        httpBuffer.put(headerBytes);
        httpBuffer.put(bodyBytes);
        
        httpBuffer.flip();
        
        return httpBuffer;
    }
    
    /**
     * 根据配置判断是否是长连接
     * @return 连接状态字符串
     */
    private String parseConnectionType() {
        // The flag set in the constructor selects "keep-alive" or "close" for every frame this
        // encoder builds.
        return keepAlive ? "keep-alive" : "close";
    }

	@Override
	public void dispose(IoSession session) throws Exception {
	}

}
