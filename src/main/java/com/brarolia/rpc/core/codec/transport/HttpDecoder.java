/*
 * Decodes HTTP requests and responses that may arrive over several reads, and emits only the body
 * bytes once a message is whole. decode keeps one HttpMessage per session under HTTP_CONTEXT. It
 * feeds the buffer first to parseHttpHeader and then to parseHttpBody, and stores the message back
 * until it reports itself complete. parseHttpHeader pulls CRLF-terminated lines through readLine,
 * which first puts back the bytes cached on the message by the previous read, so a line split
 * across reads is rebuilt. The body length comes only from the Content-Length header.
 */
package com.brarolia.rpc.core.codec.transport;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.rpc.core.exception.RemotingCommandException;
import com.brarolia.rpc.core.exception.RemotingException;
import com.brarolia.rpc.core.model.HttpMessage;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * The HTTP_CONTEXT session attribute holds the partly parsed HttpMessage between decode calls.
 * decode removes it once a body has been emitted, so the next bytes start a new message.
 */
public class HttpDecoder implements ProtocolDecoder {
	
	//用于存储解析HTTP多次解析的上下文
	private final AttributeKey HTTP_CONTEXT = new AttributeKey(getClass(), "http_context");
	
	//字符集
	private final Charset charset;
    
    /**
     * The charset is given to every new HttpMessage and is also used to turn each header line into
     * text.
     */
    public HttpDecoder(Charset charset) {
        this.charset = charset;
    }

	@Override
	public void decode(IoSession session, IoBuffer buffer, ProtocolDecoderOutput out)
			throws Exception {
		HttpMessage httpMsg = (HttpMessage) session.getAttribute(HTTP_CONTEXT);
    	if (httpMsg == null) {
    		httpMsg = new HttpMessage(this.charset);
    	}
    	
    	//解析消息头
    	if (!httpMsg.isHeaderComplete()) {
    		parseHttpHeader(buffer, httpMsg);
    	}
    	
    	//解析消息体
    	if (httpMsg.isHeaderComplete() && !httpMsg.isBodyComplete()) {
    		parseHttpBody(buffer, httpMsg);
    	}
    	
    	// At most one message is emitted per call; any bytes after its body stay unread in buffer.
    	if (httpMsg.isComplete()) {
    		session.removeAttribute(HTTP_CONTEXT);
    		
    		byte[] bodyByte = httpMsg.getBody();
    		// The body is copied into a fresh buffer and flipped, so the next filter reads it from
    		// position zero; a Content-Length of 0 yields an empty buffer.
    		IoBuffer bodyBuffer = IoBuffer.allocate(bodyByte.length).setAutoExpand(true);
    		bodyBuffer.clear();
    		bodyBuffer.put(bodyByte);
    		bodyBuffer.flip();
    		out.write(bodyBuffer);
    		
    	} else {
    		// Storing it here also covers a message that was only just created in this call.
    		session.setAttribute(HTTP_CONTEXT, httpMsg);
    	}
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
			throws Exception {
	}

	@Override
	public void dispose(IoSession session) throws Exception {
	}
	
	/**
     * 解析HTTP消息头
     * @param inBuffer 解码前的消息内容
     */
    private void parseHttpHeader(IoBuffer inBuffer,  HttpMessage httpMsg) throws Exception {
    	
    	// This scratch buffer is reused for every line; readLine clears it first and leaves it
    	// flipped for reading.
    	IoBuffer readBuffer = IoBuffer.allocate(128).setAutoExpand(true);
    	// The first line is parsed only while no protocol version is set; both branches below set
    	// one, so later calls go straight to the header lines.
    	if (httpMsg.getProtocolVersion() == null) { //解析HTTP消息第一行
    		
    		if(!readLine(httpMsg.getCachedHeader(), inBuffer, readBuffer)) { //第一行未读取完整，缓存后等待后续数据
    			// The partial line is kept on the message, and readLine puts it back in front of
    			// the next bytes.
    			httpMsg.setCachedHeader(getReadBufferBytes(readBuffer));
    			return;
    		}
    		
    		// Limit 3 keeps spaces inside the last field, so "HTTP/1.1 404 Not Found" splits into
    		// "HTTP/1.1", "404" and "Not Found".
    		String[] protocols = getReadBufferString(readBuffer).split(" ", 3);
    		if (protocols.length != 3) {
    			throw new RemotingCommandException("HTTP消息头第一行格式不正确，无法解析");
    		}
    		
    		httpMsg.setResponse(isHttpResponse(protocols[0]));
    		if (!httpMsg.isResponse()) {
    			httpMsg.setMethod(protocols[0]);
        		httpMsg.setUri(protocols[1]);
        		httpMsg.setProtocolVersion(protocols[2]);
    		} else {
    			httpMsg.setProtocolVersion(protocols[0]);
    			// A non-numeric status makes parseInt throw NumberFormatException, which leaves
    			// decode unwrapped.
    			httpMsg.setStatusCode(Integer.parseInt(protocols[1]));
    			httpMsg.setReasonPhrase(protocols[2]);
    		}
    		
    		// Clearing the cache stops the first line from being put back in front of the next
    		// header line.
    		httpMsg.setCachedHeader(null);
    	}
    	
    	//解析HTTP消息头
    	while (true) {
    		if (!readLine(httpMsg.getCachedHeader(), inBuffer, readBuffer)) {
    			httpMsg.setCachedHeader(getReadBufferBytes(readBuffer));//缓存剩余的消息头
    			break;
    		}
    		// An empty line, that is a CRLF directly after the previous one, ends the header
    		// block.
    		if (!hasReadBufferRemaining(readBuffer)) { //所有的消息头均已读取完成
    			httpMsg.setHeaderComplete(true);
    			break;
    		} else {
    			// The split happens at the first colon only, so values with colons survive.
    			// "Content-Length: 42" gives the name "Content-Length" and, after trim, the value
    			// "42"; the name itself is not trimmed.
    			String[] tokens = getReadBufferString(readBuffer).split(":", 2);
    			if (tokens.length != 2) {
    				throw new RemotingCommandException("HTTP消息头格式不正确，无法解析");
    			}
        		httpMsg.putHeader(tokens[0], tokens[1].trim());
        		httpMsg.setCachedHeader(null);
    		}
    	}
    }
    
    /**
     * 判断待解析的消息类型
     * @param token HTTP消息头第一行中的第一个词
     * @return 是否为HTTP响应消息
     */
    private boolean isHttpResponse(String token) throws RemotingCommandException{
    	boolean isResponse = false;
    	
    	if (StringUtils.isEmpty(token)) {
    		throw new RemotingCommandException("无效的HTTP消息头，无法正确解析");
    	}
    	
    	// Only POST and GET are accepted as request methods; any other method name is rejected.
    	if ("POST".equals(token) || "GET".equals(token)) {
    		isResponse = false;
    	} else if (token.startsWith("HTTP")) {
    		isResponse = true;
    	} else {
    		throw new RemotingCommandException("无效的HTTP消息头，无法正确解析");
    	}
    	
    	return isResponse;
    }
    
    /**
     * 解析HTTP消息体
     * @param buffer 原始的输入消息
     */
    private void parseHttpBody(IoBuffer buffer, HttpMessage httpMsg) throws RemotingException {
        // Content-Length is required even for an empty body; a missing, non-numeric or negative
        // value fails the decode.
        String contentLength = httpMsg.getHeader("Content-Length");
        if (StringUtils.isEmpty(contentLength)) {
        	throw new RemotingCommandException("HTTP消息头中没有Content-Length，无法解析消息体");
        }
        int readLength;
        try {
        	readLength = Integer.parseInt(contentLength.trim());
        } catch (NumberFormatException e) {
        	throw new RemotingCommandException("HTTP消息头中Content-Length格式不正确，无法解析消息体");
        }
        if (readLength < 0) {
        	throw new RemotingCommandException("HTTP消息头中Content-Length格式不正确，无法解析消息体");
        }
        // On a later call only the bytes still owed are read. With Content-Length 100 and 60 bytes
        // stored by earlier calls, readLength becomes 40. This relies on getBodyLength counting
        // what earlier setBody calls stored.
        if (httpMsg.getBody() != null) {
        	int bodyLength = httpMsg.getBodyLength();
        	readLength -= bodyLength;
        	if (readLength < 0) {
        		readLength = 0;
        	}
        }
        
        // If fewer bytes are available, everything left is taken and the body stays incomplete:
        // with 40 owed and 25 remaining, 25 are read.
        if (buffer.remaining() < readLength) {
        	readLength = buffer.remaining();
        	httpMsg.setBodyComplete(false);
        } else {
        	httpMsg.setBodyComplete(true);
        }
        
        byte[] bodyBuffer = new byte[readLength];
        buffer.get(bodyBuffer);
        // Only the bytes read in this call are passed to setBody.
        httpMsg.setBody(bodyBuffer);
    }
    
    /**
     * 读取HTTP消息头中的每一行
     * @param cachedBytes 多次解析时缓存的字节对象
     * @param inBuffer HTTP消息
     * @param readBuffer 输出对象
     * @return 该行是否读取完整
     */
    private boolean readLine(byte[] cachedBytes, IoBuffer inBuffer, IoBuffer readBuffer) {
    	
    	// The method returns true with readBuffer holding one line without its CRLF. It returns
    	// false with readBuffer holding every byte seen so far, which the caller caches.
    	boolean isReadComplete = true;
    	
    	readBuffer.clear();
        byte b = 0x00;
        //将缓存的数据放入Buffer中，以便返回处理
        if (cachedBytes != null) {
        	for (int i = 0; i < cachedBytes.length; ++i) {
        		b = cachedBytes[i];
        		
        		// A '\r' that ends the cache is left out of the line but kept in b, so a CRLF
        		// split across two reads is still recognised below.
        		if (b == '\r' && i == cachedBytes.length - 1) {
        			break;
        		}
        		
        		readBuffer.put(b);
        	}
        }
        
        
        // With no new input the line cannot finish, so the cached bytes are handed back to be
        // cached again.
        if (!inBuffer.hasRemaining()) { //数据完毕
        	readBuffer.flip();
        	return isReadComplete = false;
        }

        int last = inBuffer.limit() - 1;
        // Example: the previous read ended with "Host: a\r" and this one starts with '\n'. The
        // '\n' is consumed and "Host: a" is returned as a complete line.
        int position = inBuffer.position(); //当前位置
        
        //缓存的最后一个字节为回车符，新的消息的第一个字节是换行符
        if (b == '\r' && inBuffer.get(position) == '\n') {
            inBuffer.position(position + 1);
            
            readBuffer.flip();
            return isReadComplete;
        }
        
        while (position <= last) {
            b = inBuffer.get();
            
            // A '\r' at the last position has no visible next byte, so it is stored and becomes
            // the last cached byte, which the next call handles.
            if (b == '\r' && position < last && inBuffer.get(position + 1) == '\n') {
                inBuffer.position(position + 2);
                
                readBuffer.flip();
                return isReadComplete;
            }
            
            readBuffer.put(b);
            position = inBuffer.position(); //当前位置
        }
        
        readBuffer.flip();
        return isReadComplete = false;
    }
    
    /**
     * 缓存当前的解析字节
     * @param readBuffer 解析的结果
     * @return 字节对象
     */
    private byte[] getReadBufferBytes(IoBuffer readBuffer) {
    	// The unread bytes are copied out and the scratch buffer is cleared for reuse.
    	byte[] cache = new byte[readBuffer.remaining()];
    	readBuffer.get(cache);
    	readBuffer.clear();
    	return cache;
    }
    
    /**
     * 获取Buffer中的字符串
     * @param readBuffer 解析的结果
     * @return 字符串
     */
    private String getReadBufferString(IoBuffer readBuffer) throws CharacterCodingException {
    	// Bytes are decoded with a fresh decoder for the configured charset; a
    	// CharacterCodingException for invalid bytes propagates out of decode.
    	String text = readBuffer.getString(charset.newDecoder());
    	readBuffer.clear();
    	return text;
    }
    
    /**
     * 判断Buffer中是否还有数据
     * @param readBuffer 解析的结果
     * @return 是否有数据
     */
    private boolean hasReadBufferRemaining(IoBuffer readBuffer) throws CharacterCodingException {
    	return readBuffer.hasRemaining();
    }

}
