/*
 * Stand-in for the watch platform's server: its HTTP side (the HTTP-Proxy of GetAppProfile). It
 * takes the photos the app POSTs to the upload paths (PhotoDialog: a JPEG body, a reply body
 * holding the result code), serves them back at the head-image URLs the server then reports, and
 * serves the small web pages the app opens (user guide, service terms, feedback, voucher centre,
 * download page).
 */
package stubs.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class PlatformHttp {
	private static final Map<String, String[]> PAGES = new HashMap<>();

	static {
		PAGES.put("/MPS/view/userguide/appUserGuide.html", new String[] { "User guide",
				"Log in with your phone number, then bind your child's watch by its number. The map shows where"
						+ " the watch last reported; Locate asks it to report now. Family numbers, regions, the"
						+ " locate rate and short messages are set from the baby's page." });
		PAGES.put("/MPS/view/serviceterms/serviceTerms.html", new String[] { "Service terms",
				"This is a stand-in of the watch platform, running on this machine for tests. No service terms apply." });
		PAGES.put("/MPS/view/voucher/voucherCenter.html", new String[] { "Voucher centre",
				"The stand-in has no vouchers." });
		PAGES.put("/download/", new String[] { "Download", "The stand-in offers no newer build of the app." });
	}

	private static final String FEEDBACK_PAGE = "/MPS/view/feedback/feedback.html";

	private final HttpServer server;

	PlatformHttp(PlatformServer platform, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/upload/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod())) {
				int result = platform.upload(path, exchange.getRequestBody().readAllBytes());
				reply(exchange, 200, "text/plain", String.valueOf(result));
			} else {
				byte[] photo = platform.image(path);
				if (photo == null) {
					reply(exchange, 404, "text/plain", "Not found");
				} else {
					reply(exchange, 200, "image/jpeg", photo);
				}
			}
		});
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String[] page = PAGES.get(path);
			if (FEEDBACK_PAGE.equals(path)) {
				reply(exchange, 200, "text/html; charset=UTF-8", feedback(query(exchange.getRequestURI().getRawQuery())));
			} else if (page != null) {
				reply(exchange, 200, "text/html; charset=UTF-8", html(page[0], "<p>" + page[1] + "</p>"));
			} else {
				reply(exchange, 404, "text/plain", "Not found");
			}
		});
		server.start();
	}

	int getPort() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	/** The feedback page: a form, or the thanks once a text was sent (printed on the console). */
	private static String feedback(Map<String, String> query) {
		String account = query.getOrDefault("account", "");
		String content = query.get("content");
		if (content != null && !content.isEmpty()) {
			System.out.println("[feedback from " + account + "] " + content);
			return html("Feedback", "<p>Thank you, your feedback was received.</p>");
		}
		return html("Feedback", "<form method=\"get\"><input type=\"hidden\" name=\"account\" value=\"" + escape(account)
				+ "\"><textarea name=\"content\" rows=\"6\" cols=\"30\"></textarea><br><button>Send</button></form>");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
		reply(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
