/*
 * Runs the client end of a UDP push link on one daemon thread. That thread sends a heartbeat once
 * the interval has passed, then waits up to a second for a datagram, over and over. Subclasses
 * supply the network check, the sleep handling and message delivery. start must run before the
 * loop can send or receive, because it creates the socket. reset may run on another thread and
 * swap the socket under the loop, which is why the socket and the heartbeat time are volatile.
 */
package com.brarolia.push.core.client.appuser;

import com.brarolia.push.core.bean.Message;
import com.brarolia.push.util.CodecUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * The app's end of the UDP push link. One thread sends a heartbeat (cmd 0, carrying the token)
 * every interval, by which the server learns the client's address, and receives datagrams: the
 * server answers a heartbeat with a heartbeat, after which the device may sleep again; any other
 * message goes to onPushMessage.
 */
public abstract class UDPClientBase implements Runnable {

	protected int version = 1;
	protected int type;
	protected byte[] uuid;

	private String ip;
	private int port;
	private int heartbeatInterval = 30;
	private volatile DatagramSocket socket;
	private volatile long lastHeartbeat;
	private Thread worker;

	public UDPClientBase(byte[] uuid, int type, String ip, int port) throws Exception {
		this.uuid = uuid;
		this.type = type;
		this.ip = ip;
		this.port = port;
	}

	public abstract boolean hasNetworkConnection();

	/**
	 * Called when the device need not stay awake for the link (heartbeat answered, or no network).
	 */
	public abstract void trySystemSleep();

	public abstract void onPushMessage(Message message);

	/**
	 * Seconds between two heartbeats.
	 */
	public void setHeartbeatInterval(int seconds) {
		this.heartbeatInterval = seconds;
	}

	/**
	 * Opens the socket and starts the heartbeat and receive thread.
	 */
	public synchronized void start() throws Exception {
		reset();
		// Later calls only replace the socket; one worker thread serves every socket in turn.
		if (worker == null) {
			worker = new Thread(this, "UDPClientBase");
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * Replaces the socket (after a network change) and sends a heartbeat at once.
	 */
	public synchronized void reset() throws Exception {
		DatagramSocket old = socket;
		DatagramSocket s = new DatagramSocket();
		// The one-second receive timeout brings the loop back to check the heartbeat time even
		// when nothing arrives.
		s.setSoTimeout(1000);
		socket = s;
		// Zero makes the next loop pass treat the interval as over and send a heartbeat on the new
		// socket.
		lastHeartbeat = 0;
		// The old socket is closed only after the new one is in place, so a receive blocked on it
		// fails and the next pass uses the new socket.
		if (old != null) {
			old.close();
		}
	}

	public void send(byte[] data) throws Exception {
		socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
	}

	@Override
	public void run() {
		// Large enough for any UDP datagram, so no packet is cut short.
		byte[] buffer = new byte[65535];
		while (true) {
			try {
				// The 1000L makes the product a long; for example, 30 seconds gives 30000 ms.
				if (System.currentTimeMillis() - lastHeartbeat >= heartbeatInterval * 1000L) {
					// The time is taken before sending, so a heartbeat that fails or is skipped
					// for lack of network still waits a whole interval before the next try.
					lastHeartbeat = System.currentTimeMillis();
					heartbeat();
				}
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				// Only the received length is decoded, not the rest of the shared buffer.
				Message message = CodecUtil.decodeMessage(Arrays.copyOf(packet.getData(), packet.getLength()));
				if (message.getCmd() == 0) {
					trySystemSleep();
				} else {
					onPushMessage(message);
				}
			} catch (SocketTimeoutException e) {
				// nothing received within a second: time to look at the heartbeat again
			} catch (Exception e) {
				// a socket closed by reset(), a failed send or a short datagram: the loop goes on
				System.out.println("[UPush-Message]: " + e);
			}
		}
	}

	private void heartbeat() throws Exception {
		if (!hasNetworkConnection()) {
			trySystemSleep();
			return;
		}
		Message msg = new Message();
		msg.setVersion(version);
		msg.setCmd(0);
		msg.setType(type);
		msg.setToken(uuid);
		send(CodecUtil.encodeMessage(msg));
	}
}
