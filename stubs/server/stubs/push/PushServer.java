/*
 * Stand-in for the push server that the app's UDP push client (com.brarolia.push: UDPClientBase,
 * PushService) talks to. It keeps each client's address from its heartbeats (by token) and answers
 * each heartbeat with a heartbeat, keeps the aliases that clients set (cmd 3) and delete (cmd 5),
 * and sends a push (cmd 33) to an alias on request. Its command handlers are registered with the
 * app's own ProcessorManager; packets are read and written with the app's own CodecUtil.
 * Run alone: java stubs.push.PushServer [port], then type
 *   push <alias> <appKeyHex> <packageName> <alert text>
 */
package stubs.push;

import com.brarolia.push.core.bean.Message;
import com.brarolia.push.core.server.processor.ProcessorManager;
import com.brarolia.push.util.CodecUtil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements Runnable {

	public static final int DEFAULT_PORT = 9966;

	private final DatagramSocket socket;
	/** client token (hex) -> address of its last heartbeat */
	private final Map<String, SocketAddress> clients = new ConcurrentHashMap<>();
	/** alias -> tokens (hex) of the clients that set it */
	private final Map<String, Set<String>> aliases = new ConcurrentHashMap<>();
	/** sender of the datagram being handled (one receive thread) */
	private SocketAddress sender;

	private PushServer(int port) throws IOException {
		socket = new DatagramSocket(port);
		ProcessorManager manager = ProcessorManager.getInstance();
		manager.registerProcessor(0, msg -> {
			clients.put(hex(msg.getToken()), sender);
			return msg;
		});
		manager.registerProcessor(3, msg -> {
			JSONObject p = params(msg);
			aliases.computeIfAbsent(p.optString("alias"), k -> ConcurrentHashMap.newKeySet()).add(hex(msg.getToken()));
			System.out.println("[push] alias set: " + p + " app " + msg.getAppKeyHexString());
			return null;
		});
		manager.registerProcessor(5, msg -> {
			JSONObject p = params(msg);
			Set<String> tokens = aliases.get(p.optString("alias"));
			if (tokens != null) {
				tokens.remove(hex(msg.getToken()));
			}
			System.out.println("[push] alias deleted: " + p);
			return null;
		});
	}

	/**
	 * Starts a server on the port (0: any free port) in its own thread.
	 */
	public static PushServer start(int port) throws IOException {
		PushServer server = new PushServer(port);
		new Thread(server, "PushServer").start();
		System.out.println("[push] push server on UDP port " + server.getPort());
		return server;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		socket.close();
	}

	/**
	 * Sends the alert (badge 1, default sound) to every client that set the alias and has beaten;
	 * returns how many were sent.
	 */
	public int push(String alias, String appKeyHex, String packageName, String alert) throws IOException {
		Set<String> tokens = aliases.get(alias);
		int sent = 0;
		if (tokens == null) {
			return sent;
		}
		String json = "{\"packageName\":" + JSONObject.quote(packageName) + ",\"payload\":{\"alert\":"
				+ JSONObject.quote(alert) + ",\"badge\":1,\"sound\":\"default\"}}";
		byte[] params = json.getBytes(StandardCharsets.UTF_8);
		for (String token : tokens) {
			SocketAddress address = clients.get(token);
			if (address != null) {
				Message msg = new Message();
				msg.setVersion(1);
				msg.setCmd(33);
				msg.setType(1);
				msg.setToken(HexFormat.of().parseHex(token));
				msg.setAppKey(appKeyHex);
				msg.setParamsLength(params.length);
				msg.setParams(params);
				byte[] data = CodecUtil.encodeMessage(msg);
				socket.send(new DatagramPacket(data, data.length, address));
				sent++;
			}
		}
		return sent;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[65535];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				sender = packet.getSocketAddress();
				Message reply = ProcessorManager.getInstance().executeProcessor(
						CodecUtil.decodeMessage(Arrays.copyOf(packet.getData(), packet.getLength())));
				if (reply != null) {
					byte[] data = CodecUtil.encodeMessage(reply);
					socket.send(new DatagramPacket(data, data.length, sender));
				}
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private static JSONObject params(Message msg) throws Exception {
		return new JSONObject(new String(msg.getParams(), StandardCharsets.UTF_8));
	}

	private static String hex(byte[] data) {
		return HexFormat.of().formatHex(data);
	}

	public static void main(String[] args) throws IOException {
		PushServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] cmd = line.trim().split("\\s+", 5);
			if (cmd.length == 5 && cmd[0].equals("push")) {
				System.out.println("[push] sent to " + server.push(cmd[1], cmd[2], cmd[3], cmd[4]) + " client(s)");
			} else if (!line.trim().isEmpty()) {
				System.out.println("usage: push <alias> <appKeyHex> <packageName> <alert text>");
			}
		}
	}
}
