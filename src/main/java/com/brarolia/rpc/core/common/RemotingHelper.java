/*
 * Static helpers for a one-shot synchronous call over a blocking socket, plus formatting of
 * addresses and exceptions. invokeSync encodes the request by running the data encoder and then
 * the transport encoder on a standalone ProtocolCodecSession, and writes the bytes. It reads until
 * a fresh run of the transport decoder over everything received yields output, then decodes with
 * the transport decoder followed by the data decoder. Each codec run builds its own session and
 * config, so no state carries between calls, and each call closes its connection at the end.
 */
package com.brarolia.rpc.core.common;

import com.brarolia.rpc.core.codec.CodecFactory;
import com.brarolia.rpc.core.exception.RemotingCommandException;
import com.brarolia.rpc.core.exception.RemotingConnectException;
import com.brarolia.rpc.core.exception.RemotingSendRequestException;
import com.brarolia.rpc.core.exception.RemotingTimeoutException;
import com.brarolia.rpc.core.mina.MinaConfigAbstract;
import com.brarolia.rpc.core.model.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class RemotingHelper {
	/**
	 * 打印异常信息。只打印异常本身和第一个堆栈元素。
	 * @param e 异常信息
	 * @return 打印内容
	 */
	public static String exceptionSimpleDesc(final Throwable e) {
        // A null argument gives an empty string; otherwise the result is the exception text plus
        // its top stack frame, for example "java.io.IOException: reset, Foo.bar(Foo.java:10)".
        StringBuffer sb = new StringBuffer();
        if (e != null) {
            sb.append(e.toString());

            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace != null && stackTrace.length > 0) {
                StackTraceElement elment = stackTrace[0];
                sb.append(", ");
                sb.append(elment.toString());
            }
        }

        return sb.toString();
    }
	
	/**
	 * 将通信端地址解析成SocketAddress对象。
	 * @param addr 通信端地址。（例如：127.0.0.1:80）
	 * @return SocketAddress对象
	 */
	public static SocketAddress string2SocketAddress(final String addr) {
        // "host:8080" gives port 8080, while a bare "host" falls back to port 80; a non-numeric
        // port throws NumberFormatException.
        String[] parts = addr.split(":");
        InetSocketAddress isa;
        if (parts.length > 1) {
        	isa = new InetSocketAddress(parts[0], Integer.valueOf(parts[1]));
        } else {
        	isa = new InetSocketAddress(parts[0], 80);
        }
        return isa;
    }
	
	/**
	 * 对Message进行编码
	 * @param socketAddress 通信端地址
	 * @param request Message对象
	 * @return 字节缓冲对象
	 * @throws Exception 异常信息
	 */
	private static IoBuffer encodeMessage(SocketAddress socketAddress, Message request) throws Exception {
		//创建ProtocolCodecSession对象
		ProtocolCodecSession session = new ProtocolCodecSession();
		// ProtocolCodecSession collects encoder output in a queue instead of sending it, which
		// lets the encoders run without a live connection.
		session.setRemoteAddress(socketAddress);
		
		//获取编码对象列表
		List<ProtocolEncoder> encoderList = new ArrayList<ProtocolEncoder>();
		MinaConfigAbstract config = new MinaConfigAbstract();
		// Keep-alive is off because invokeSync closes its connection after a single exchange.
		config.setKeepAlive(false);
		encoderList.add(CodecFactory.getDataFactory(config).getEncoder(session));
		encoderList.add(CodecFactory.getTransportFactory(config).getEncoder(session));
		
		//对request进行编码
		Object current = request;
		// The first queued output of each encoder becomes the input of the next, and the final
		// object must be a byte buffer ready to write.
		for (ProtocolEncoder encoder : encoderList) {
			if(encoder == null || current == null) {
				throw new RemotingCommandException("Parameter is invalid for encoding message!");
			}
			
			encoder.encode(session, current, session.getEncoderOutput());
			Queue<Object> queue = session.getEncoderOutputQueue();
			if(queue.isEmpty()) {
				throw new RemotingCommandException("Encode message failed! Cannot find encoded message!");
			}
		
			current = queue.remove();
		}
		
		if (!(current instanceof IoBuffer)) {
			throw new RemotingCommandException("Decode message's type is invalid!");
		}
		
		return (IoBuffer)current;
	}

	/**
	 * 对字节缓冲进行解码
	 * @param socketAddress 通信端地址
	 * @param buffer 字节缓冲对象
	 * @return Message对象
	 * @throws Exception 异常信息
	 */
	private static Message decodeMessage(SocketAddress socketAddress, IoBuffer buffer) throws Exception {
		//创建ProtocolCodecSession对象
		ProtocolCodecSession session = new ProtocolCodecSession();
		session.setRemoteAddress(socketAddress);
		
		//获取解码对象列表
		List<ProtocolDecoder> decoderList = new ArrayList<ProtocolDecoder>();
		MinaConfigAbstract config = new MinaConfigAbstract();
		config.setKeepAlive(false);
		// Decoders run in the reverse order of encoding: the transport decoder first, then the
		// data decoder.
		decoderList.add(CodecFactory.getTransportFactory(config).getDecoder(session));
		decoderList.add(CodecFactory.getDataFactory(config).getDecoder(session));
		
		//对buffer进行解码
		Object current = null;
		for (ProtocolDecoder decoder : decoderList) {
			if(decoder == null || buffer == null) {
				throw new RemotingCommandException("Parameter is invalid for decoding message!");
			}

			decoder.decode(session, buffer, session.getDecoderOutput());
			Queue<Object> queue = session.getDecoderOutputQueue();
			if(queue.isEmpty()) {
				throw new RemotingCommandException("Decode message failed! Cannot find decoded message!");
			}
			current = queue.remove();
			// A buffer output replaces the input of the next decoder; any other output is kept
			// only as the candidate result.
			if (current instanceof IoBuffer) {
				buffer = (IoBuffer)current;
			}
		}
		
		if (!(current instanceof Message)) {
			throw new RemotingCommandException("Decode message's type is invalid!");
		}
		return (Message)current;
	}
	
	/**
	 * 判断已读取的字节是否构成完整的HTTP消息（响应可能分多次到达）
	 * @param socketAddress 通信端地址
	 * @param buffer 已读取的字节缓冲对象（写入位置）
	 * @return 是否完整
	 * @throws Exception 消息格式不正确
	 */
	private static boolean isHttpMessageComplete(SocketAddress socketAddress, IoBuffer buffer) throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		session.setRemoteAddress(socketAddress);
		MinaConfigAbstract config = new MinaConfigAbstract();
		config.setKeepAlive(false);
		// A fresh session makes the transport decoder start from the first received byte on every
		// check. The duplicate is flipped so the decoder reads from byte 0 up to the write
		// position, while the original buffer keeps its position for further appends.
		CodecFactory.getTransportFactory(config).getDecoder(session).decode(session, buffer.duplicate().flip(), session.getDecoderOutput());
		// Any output means a whole message has arrived; a malformed header throws instead.
		return !session.getDecoderOutputQueue().isEmpty();
	}
	
	/**
	 * 同步调用一个请求
	 * @param addr 通信端地址
	 * @param request 发送的请求
	 * @param timeoutMillis 超时时间
	 * @return 返回的请求
	 * @throws InterruptedException 线程中断异常
	 * @throws RemotingConnectException 连接异常
	 * @throws RemotingSendRequestException 发送请求异常
	 * @throws RemotingTimeoutException 超时异常
	 */
	public static Message invokeSync(String addr, Message request, 
	        long timeoutMillis)  throws InterruptedException, 
	        RemotingConnectException, RemotingSendRequestException, 
	        RemotingTimeoutException {
        // One time budget covers both writing and reading, and elapsed time is measured from this
        // point.
        long beginTime = System.currentTimeMillis();
        SocketAddress socketAddress = RemotingUtil.string2SocketAddress(addr);
        SocketChannel socketChannel = RemotingUtil.connect(socketAddress);
        if (socketChannel != null) {
            boolean sendRequestOK = false;
            
            try {
                socketChannel.configureBlocking(true); //设置阻塞模式
                // SoTimeout limits each blocking read on the socket's input stream; the long
                // timeout is narrowed with an int cast.
                socketChannel.socket().setSoTimeout((int)timeoutMillis);
                
                //发送请求信息
                IoBuffer byteBufferRequest = encodeMessage(socketAddress, request);
                while(byteBufferRequest.hasRemaining()) {
                	// write may send only part of the buffer, so it is repeated until nothing
                	// remains; a write of zero or fewer bytes fails the send.
                	int length = socketChannel.write(byteBufferRequest.buf());
                	if (length <= 0) {
                		throw new RemotingSendRequestException(addr);
                	}
                	
                	if (byteBufferRequest.hasRemaining()) {
                		if ((System.currentTimeMillis() - beginTime) > timeoutMillis) {
                            throw new RemotingSendRequestException(addr);
                        }
                	}
                	
                	Thread.sleep(1);
                }
                // From here on, any failure is reported as a timeout rather than as a send
                // failure.
                sendRequestOK = true;
                
                //读取响应消息
                int readBufferSize = 1024;
                IoBuffer buffer = IoBuffer.allocate(readBufferSize).setAutoExpand(true);
                ByteBuffer byteBuffer = ByteBuffer.allocate(readBufferSize);
                //经由Socket的输入流读取，通道的read不理会SoTimeout
                ReadableByteChannel in = Channels.newChannel(socketChannel.socket().getInputStream());
                
                // clear restores full capacity after each incomplete read, so this condition stays
                // true and the loop ends only through break or an exception.
                while (byteBuffer.hasRemaining()) {
                	int length = in.read(byteBuffer);
                	
                	// End of stream, where read returns -1, before the message is whole is
                	// reported as a timeout.
                	if (length <= 0) {
                		throw new RemotingTimeoutException(addr, timeoutMillis);
                    }
                	
                	byteBuffer.flip();
                	buffer.put(byteBuffer);
                	
                	// Each check parses again every byte received so far.
                	if (isHttpMessageComplete(socketAddress, buffer)) {
                		break;
                	} else {
                		if (System.currentTimeMillis() - beginTime > timeoutMillis) {
                			throw new RemotingTimeoutException(addr, timeoutMillis);
                		}
                		
                		byteBuffer.clear();
                		Thread.sleep(1);
                	}
                }
                byteBuffer.flip();
                
                // The buffer is flipped so decodeMessage reads from the first received byte to the
                // last.
                buffer.flip();
                return decodeMessage(socketAddress, buffer);
            }
            catch (Exception e) {
                e.printStackTrace();
                // Every exception raised in the try, including decoding errors and interrupted
                // sleeps, becomes one of these two exceptions, depending on whether the request
                // was fully sent.
                if (sendRequestOK) {
                	throw new RemotingTimeoutException(addr, timeoutMillis);
                }
                else {
                	throw new RemotingSendRequestException(addr);
                }
            } finally {
                try {
                	// The channel is closed on every path, whether the call succeeds or fails.
                	socketChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
        	// A null channel from connect is reported as a connection failure.
        	throw new RemotingConnectException(addr);
        }
    }
	
	/**
	 * 获取远程通信端字符串
	 * @param session MINA会话
	 * @return 远程通信端字符串
	 */
	public static String parseSessionRemoteAddr(final IoSession session) {
		String addr;
		if (session == null) {
			addr = "";
		} else {
			SocketAddress remote = session.getRemoteAddress();
            if (remote != null) {
            	addr = remote.toString();
            } else {
            	addr = "";
            }
            
            if (addr.length() > 0) {
                int index = addr.lastIndexOf("/");
                if (index >= 0) {
                	addr = addr.substring(index + 1);
                }
            } else {
            	addr = "";
            }
		}
        
        return addr;
	}
	
	/**
	 * 获取远程通信端主机字符串
	 * @param session MINA会话
	 * @return 远程通信端主机字符串
	 */
	public static String parseSessionRemoteName(final IoSession session) {
		String addr;
		if (session == null) {
			addr = "";
		} else {
			SocketAddress socketAddress = session.getRemoteAddress();
	        if (socketAddress != null) {
	        	addr = socketAddress.toString();
	        } else {
	        	addr = "";
	        }
	        
	        if (addr.length() > 0) {
	            int index = addr.lastIndexOf("/");
	            if (index >= 0) {
	                addr = addr.substring(index + 1);
	            }
	            
	            index = addr.indexOf(":");
	            if (index >= 0) {
	                addr = addr.substring(0, index);
	            }
	        } else {
	        	addr = "";
	        }
		}
		
		return addr;
	}
	
	/**
	 * 获取远程通信端字符串
	 * @param socketAddress 远程通信端地址
	 * @return 远程通信端字符串
	 */
	public static String parseSocketAddressAddr(final SocketAddress socketAddress) {
		if (socketAddress != null) {
            final String addr = socketAddress.toString();

            if (addr.length() > 0) {
                return addr.substring(1);
            }
        }
        return "";
	}
	
	/**
	 * 获取远程通信端主机名称字符串
	 * @param socketAddress 远程通信端地址
	 * @return 远程通信端主机名称字符串
	 */
	public static String parseSocketAddressName(final SocketAddress socketAddress) {
		// The argument must be an InetSocketAddress or the cast throws. A null argument gives an
		// empty string, and getHostName may perform a reverse name lookup.
		InetSocketAddress addrs = (InetSocketAddress) socketAddress;
        if (addrs != null) {
            return addrs.getAddress().getHostName();
        }
        return "";
	}
}
