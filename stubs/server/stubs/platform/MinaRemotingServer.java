/*
 * Stand-in for the watch platform's server: its RPC endpoint. The server half of the first commit's
 * rpc layer (RemotingServer on MinaRemotingAbstract, configured by MinaConfigServer): a MINA
 * NioSocketAcceptor with the same codec filters as MinaRemotingClient (HTTP framing, then SOAP),
 * requests dispatched to the registered processors, and requests to a connected client (events)
 * matched to their replies by Seq.
 */
package stubs.platform;

import com.brarolia.rpc.core.RemotingServer;
import com.brarolia.rpc.core.codec.CodecFactory;
import com.brarolia.rpc.core.common.Pair;
import com.brarolia.rpc.core.common.RemotingHelper;
import com.brarolia.rpc.core.exception.RemotingConnectException;
import com.brarolia.rpc.core.exception.RemotingSendRequestException;
import com.brarolia.rpc.core.exception.RemotingTimeoutException;
import com.brarolia.rpc.core.exception.RemotingTooMuchRequestException;
import com.brarolia.rpc.core.executor.InvokeCallback;
import com.brarolia.rpc.core.executor.RequestProcessor;
import com.brarolia.rpc.core.executor.SessionEventListener;
import com.brarolia.rpc.core.mina.MinaConfigServer;
import com.brarolia.rpc.core.mina.MinaRemotingAbstract;
import com.brarolia.rpc.core.model.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinaRemotingServer extends MinaRemotingAbstract implements RemotingServer {
	private static final Logger logger = LoggerFactory.getLogger("RPCLog");

	private final Timer timer = new Timer("ServerScanResponseTableService", true);
	private final MinaConfigServer serverConfig;
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final ExecutorService ioExecutor = Executors.newCachedThreadPool();
	private final ExecutorService callbackExecutor;

	public MinaRemotingServer(MinaConfigServer serverConfig) {
		super(serverConfig.getOnewaySemaphoreValue(), serverConfig.getAsyncSemaphoreValue());
		this.serverConfig = serverConfig;
		this.callbackExecutor = Executors.newFixedThreadPool(serverConfig.getCallbackExecutorThreads());
	}

	/**
	 * Binds the listen port (0 takes a free one, see getLocalPort) and starts the timeout scan of
	 * the requests sent to clients.
	 */
	@Override
	public void start() throws IOException {
		DefaultIoFilterChainBuilder filterChain = acceptor.getFilterChain();
		filterChain.addLast("transCodec", CodecFactory.getTransportFilter(serverConfig));
		filterChain.addLast("dataCodec", CodecFactory.getDataFilter(serverConfig));
		filterChain.addLast("threadPool", new ExecutorFilter(ioExecutor));
		acceptor.getSessionConfig().setReadBufferSize(serverConfig.getReadBufferSize());
		acceptor.setReuseAddress(true);
		acceptor.setHandler(new MinaServerHandler());
		acceptor.bind(new InetSocketAddress(serverConfig.getListenPort()));

		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					scanResponseTable();
				} catch (Exception e) {
					logger.error("scanResponseTable exception", e);
				}
			}
		}, 1000, 100);
		logger.info("MINA server listening on port " + getLocalPort());
	}

	public int getLocalPort() {
		return acceptor.getLocalAddress().getPort();
	}

	@Override
	public void shutdown() {
		timer.cancel();
		acceptor.unbind();
		acceptor.dispose();
		ioExecutor.shutdown();
		callbackExecutor.shutdown();
	}

	@Override
	public void registerProcessor(String cmd, RequestProcessor processor, ExecutorService executor) {
		processorTable.put(cmd, new Pair<RequestProcessor, ExecutorService>(processor, executor == null ? callbackExecutor : executor));
	}

	@Override
	public void registerDefaultProcessor(RequestProcessor processor, ExecutorService executor) {
		defaultRequestProcessor = new Pair<RequestProcessor, ExecutorService>(processor, executor == null ? callbackExecutor : executor);
	}

	@Override
	public Message invokeSync(IoSession session, Message request, long timeoutMillis) throws InterruptedException,
			RemotingConnectException, RemotingSendRequestException, RemotingTimeoutException {
		checkConnected(session);
		return invokeSyncImpl(session, request, timeoutMillis);
	}

	@Override
	public void invokeAsync(IoSession session, Message request, long timeoutMillis, InvokeCallback invokeCallback)
			throws InterruptedException, RemotingConnectException, RemotingTooMuchRequestException,
			RemotingTimeoutException, RemotingSendRequestException {
		checkConnected(session);
		invokeAsyncImpl(session, request, timeoutMillis, invokeCallback);
	}

	@Override
	public void invokeOneway(IoSession session, Message request, long timeoutMillis) throws InterruptedException,
			RemotingConnectException, RemotingTooMuchRequestException, RemotingTimeoutException,
			RemotingSendRequestException {
		checkConnected(session);
		invokeOnewayImpl(session, request, timeoutMillis);
	}

	private void checkConnected(IoSession session) throws RemotingConnectException {
		if (session == null || !session.isConnected()) {
			throw new RemotingConnectException(session == null ? null : RemotingHelper.parseSessionRemoteAddr(session));
		}
	}

	@Override
	public ExecutorService getCallbackExecutor() {
		return callbackExecutor;
	}

	/**
	 * The server keeps no session event listener.
	 */
	@Override
	public SessionEventListener getSessionEventListener() {
		return null;
	}

	class MinaServerHandler extends IoHandlerAdapter {

		@Override
		public void messageReceived(IoSession session, Object obj) throws Exception {
			if (obj instanceof Message) {
				processMessageReceived(session, (Message) obj);
			} else {
				logger.error("Server received message is invalid! [" + obj + "]");
			}
		}

		/**
		 * A message the codecs cannot read ends its connection; the client reconnects on its next
		 * call.
		 */
		@Override
		public void exceptionCaught(IoSession session, Throwable cause) {
			logger.error("MINA SERVER PIPELINE: exceptionCaught " + RemotingHelper.parseSessionRemoteAddr(session), cause);
			session.closeNow();
		}
	}
}
