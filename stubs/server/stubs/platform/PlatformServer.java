/*
 * Stand-in for the watch platform's server: the server every screen of the app talks to. It
 * commands the watches, so it is not rebuilt. It speaks the first commit's own protocol through
 * MinaRemotingServer (replies built with MspMessage) and answers every action SHBClient sends from
 * in-memory state built only from the requests: accounts and passcodes (a passcode it issues is
 * printed on its console, as the SMS would bring it), logins, user info, bindings, babies,
 * relationships, family numbers, regions and locate modes. What it would send to a watch is
 * printed on its console. The watches' reports come from a text file (WatchReports); the photos
 * and web pages are served by its HTTP side (PlatformHttp).
 * Run: PlatformServer [port, default 5080] [HTTP port, default 5082] [reports file, default stubs/reports.txt]
 */
package stubs.platform;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.rpc.core.executor.RequestProcessor;
import com.brarolia.rpc.core.mina.MinaConfigServer;
import com.brarolia.rpc.core.model.Message;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.sdk.base.MspMessage;

import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class PlatformServer implements RequestProcessor {
	public static final int DEFAULT_PORT = 5080;
	public static final int DEFAULT_HTTP_PORT = 5082;
	private static final String BABY_ICON_PATH = "/upload/baby/";
	private static final String USER_ICON_PATH = "/upload/user/";
	private static final int MAX_IMAGE_BYTES = 1024 * 1024;

	/** Actions answered without a login. */
	private static final List<String> PUBLIC_ACTIONS = Arrays.asList("GetAppProfile", "GetPasscode", "Signup", "Signin");
	/** Actions on a watch; every other one is the account's own. */
	private static final List<String> WATCH_ACTIONS = Arrays.asList("Unbinding", "ForceBinding", "GetBabyInfo",
			"SetBabyInfo", "GetBabyRelationship", "SetBabyRelationship", "GetTermParams", "SetTermParams",
			"GetLocateMode", "SetLocateMode", "ShowText", "Tracing", "LetDial", "LetReport", "GetLatestPosition",
			"GetPositionListByDay", "GetMyRegionList", "SetMyRegion");
	private static final List<String> ACCOUNT_ACTIONS = Arrays.asList("GetAppProfile", "GetPasscode", "Signup",
			"Signin", "Signout", "ResetPassword", "GetUserInfo", "ModifyUserInfo", "Binding", "GetMyBindingList",
			"GetRemindList");
	private static final String[] USER_KEYS = { "NickName", "HomeMail", "QQ", "HomeAddress", "Gender" };
	private static final String[] BABY_KEYS = { "BabyNickname", "BabyGender", "BabyBirthDay", "BabySchool",
			"BabyClassroom", "BabySchoolAddress", "BabyHeight", "BabyWeight" };

	/** A registered account. */
	static class Account {
		final String tel;
		final long id;
		String password;
		final Map<String, String> info = new LinkedHashMap<>();
		String iconUrl = "";

		Account(String tel, long id, String password) {
			this.tel = tel;
			this.id = id;
			this.password = password;
			for (String key : USER_KEYS) {
				info.put(key, "");
			}
			info.put("Gender", "0");
		}
	}

	/** A watch of the reports file and what its accounts have set. */
	static class Watch {
		final String termId;
		final long mvdId;
		final long babyId;
		String phone;
		/** account -> its relation to the baby, in binding order: the first is the main account */
		final Map<String, String> relations = new LinkedHashMap<>();
		final Map<String, String> baby = new LinkedHashMap<>();
		String headImageUrl = "";
		String sosDial = "";
		String mode = "2";
		String freq = "10";
		final List<Map<String, String>> regions = new ArrayList<>();

		Watch(String termId, long mvdId, long babyId) {
			this.termId = termId;
			this.mvdId = mvdId;
			this.babyId = babyId;
			this.phone = termId;
			for (String key : BABY_KEYS) {
				baby.put(key, "");
			}
		}

		String main() {
			return relations.isEmpty() ? "" : relations.keySet().iterator().next();
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final WatchReports reports;
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String> passcodes = new HashMap<>();
	private final Map<Long, String> tokens = new HashMap<>();
	private final Map<String, Watch> watches = new LinkedHashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private long nextAccountId = 10001;
	private int nextLoginId = 1;
	private long nextRegionId = 1;
	private int imageVersion;
	private int newVersionId = 1;
	private MinaRemotingServer remoting;
	private PlatformHttp http;
	private String httpProxy;

	private PlatformServer(WatchReports reports) {
		this.reports = reports;
		long id = 1000;
		for (String termId : reports.watches()) {
			id++;
			watches.put(termId, new Watch(termId, reports.idOf(termId) > 0 ? reports.idOf(termId) : id, 2000 + id % 1000));
		}
	}

	/**
	 * Starts the server on port and its HTTP side on httpPort (0 takes a free port) with the
	 * watches' reports from reportsFile.
	 */
	public static PlatformServer start(int port, int httpPort, String reportsFile) throws Exception {
		PlatformServer server = new PlatformServer(new WatchReports(Paths.get(reportsFile)));
		server.http = new PlatformHttp(server, httpPort);
		server.httpProxy = "http://localhost:" + server.http.getPort();
		MinaConfigServer config = new MinaConfigServer();
		config.setListenPort(port);
		server.remoting = new MinaRemotingServer(config);
		server.remoting.registerDefaultProcessor(server, null);
		server.remoting.start();
		return server;
	}

	public void stop() {
		remoting.shutdown();
		http.stop();
	}

	public int getPort() {
		return remoting.getLocalPort();
	}

	public int getHttpPort() {
		return http.getPort();
	}

	/** Announces versionId as the newest build of the app (GetAppProfile's NewVersionId). */
	public synchronized void publishVersion(int versionId) {
		newVersionId = versionId;
	}

	/** The passcode last issued to tel and not used yet, as the SMS brought it. */
	public synchronized String passcodeOf(String tel) {
		return passcodes.get(tel);
	}

	/**
	 * Answers a request: Result 0 or an error code, StatusCode 200, or 401 with Result -1 for an
	 * action that needs a login without one (501 for an unknown action).
	 */
	@Override
	public Message processRequest(IoSession session, Message request) {
		String type = request.getHeaderValue("MessageType");
		MspMessage reply = MspMessage.createResponseMessage(request,
				MspMessage.MsgType.getMsgType(StringUtils.isNotEmpty(type) ? Integer.parseInt(type) : 0));
		MspCollection in = reply.getBody().getParameters();
		MspCollection out = new MspCollection();
		String action = request.getAction();
		int status = 200;
		int result;
		synchronized (this) {
			MspMessage.Head.Token token = reply.getHead().getToken();
			String tel = token == null ? null : tokens.get(token.getValue());
			Account me = tel != null && tel.equals(reply.getHead().getFrom().getAccount()) ? accounts.get(tel) : null;
			if (!WATCH_ACTIONS.contains(action) && !ACCOUNT_ACTIONS.contains(action)) {
				status = 501;
				result = -1;
			} else if (me == null && !PUBLIC_ACTIONS.contains(action)
					&& !("ResetPassword".equals(action) && in.getString("Passcode") != null)) {
				status = 401;
				result = -1;
			} else if (ACCOUNT_ACTIONS.contains(action)) {
				result = answerAccount(action, reply.getHead(), me, in, out);
			} else {
				Watch w = watches.get(in.getString("TermId"));
				result = w == null || !w.relations.containsKey(me.tel) ? notBound(action, in.getString("TermId"))
						: answerWatch(action, session, me, w, in, out);
			}
		}
		reply.getHead().setStatusCode(status);
		reply.getBody().setResult(result);
		reply.getBody().setParameters(out);
		return reply.getMessage();
	}

	private int answerAccount(String action, MspMessage.Head head, Account me, MspCollection in, MspCollection out) {
		String from = head.getFrom().getAccount();
		switch (action) {
		case "GetAppProfile":
			out.add("AppId", in.getString("AppId"));
			out.add("MAppId", "1020");
			out.add("DevelopeBy", "Watch app developer stand-in");
			out.add("OperateBy", "Watch platform stand-in");
			out.add("HTTP-Proxy", httpProxy);
			out.add("LisenceUrl", "/MPS/view/serviceterms/serviceTerms.html");
			out.add("NewVersionId", newVersionId);
			out.add("SplashUrl", "");
			out.add("UploadBabyIconUrl", BABY_ICON_PATH);
			out.add("UploadUserIconUrl", USER_ICON_PATH);
			out.add("DownloadPageUrl", httpProxy + "/download/");
			out.add("DownloadUrl", "/download/");
			out.add("FeedbackUrl", httpProxy);
			return 0;
		case "GetPasscode": {
			String tel = in.getString("UserTel");
			if (StringUtils.isEmpty(tel)) {
				return 1;
			}
			String code = String.format("%06d", random.nextInt(1000000));
			passcodes.put(tel, code);
			System.out.println("[SMS to " + tel + "] Your passcode is " + code);
			return 0;
		}
		case "Signup": {
			String code = passcodes.get(from);
			if (accounts.containsKey(from)) {
				return 13;
			} else if (code == null) {
				return 17;
			} else if (!code.equals(in.getString("Passcode"))) {
				return 11;
			} else if (StringUtils.isEmpty(head.getPassword())) {
				return 15;
			}
			passcodes.remove(from);
			accounts.put(from, new Account(from, nextAccountId++, head.getPassword()));
			return 0;
		}
		case "Signin": {
			Account a = accounts.get(from);
			if (a == null) {
				return 11;
			} else if (!a.password.equals(head.getPassword())) {
				return 12;
			}
			long now = System.currentTimeMillis();
			long token = random.nextLong() & Long.MAX_VALUE;
			tokens.put(token, a.tel);
			head.setToken(token, now / 1000 + 7 * 24 * 3600);
			head.setLoginId(nextLoginId++);
			out.add("AccountId", a.id);
			out.add("AAA-Clock-Sec", now / 1000);
			out.add("AAA-Clock-USec", now % 1000 * 1000);
			out.add("HTTP-Proxy", httpProxy);
			return 0;
		}
		case "Signout":
			tokens.remove(head.getToken().getValue());
			return 0;
		case "ResetPassword":
			if (in.getString("Passcode") != null) {
				String tel = in.getString("UserTel");
				String code = passcodes.get(tel);
				if (!accounts.containsKey(tel)) {
					return 1;
				} else if (code == null || !code.equals(in.getString("Passcode"))) {
					return 2;
				}
				passcodes.remove(tel);
				accounts.get(tel).password = in.getString("NewPassword");
			} else if (!me.password.equals(head.getPassword())) {
				return 2;
			} else {
				me.password = in.getString("NewPassword");
			}
			return 0;
		case "GetUserInfo":
			for (Map.Entry<String, String> e : me.info.entrySet()) {
				out.add(e.getKey(), e.getValue());
			}
			out.add("IconUrl", me.iconUrl);
			return 0;
		case "ModifyUserInfo":
			for (String key : USER_KEYS) {
				if (in.getString(key) != null) {
					me.info.put(key, in.getString(key));
				}
			}
			return 0;
		case "Binding": {
			Watch w = watches.get(in.getString("TermId"));
			if (StringUtils.isEmpty(in.getString("TermId"))) {
				return 2;
			} else if (w == null) {
				return 4;
			}
			if (w.relations.isEmpty()) {
				if (StringUtils.isNotEmpty(in.getString("PhoneNum"))) {
					w.phone = in.getString("PhoneNum");
				}
				if (in.getString("SOSDial") != null) {
					w.sosDial = in.getString("SOSDial");
				}
				for (String key : BABY_KEYS) {
					if (StringUtils.isNotEmpty(in.getString(key))) {
						w.baby.put(key, in.getString(key));
					}
				}
			}
			if (!w.relations.containsKey(me.tel)) {
				w.relations.put(me.tel, in.getString("BabyParent") == null ? "" : in.getString("BabyParent"));
			}
			out.add("MainBinding", me.tel.equals(w.main()) ? "1" : "0");
			return 0;
		}
		case "GetMyBindingList": {
			List<Map<String, String>> items = new ArrayList<>();
			for (Watch w : watches.values()) {
				if (w.relations.containsKey(me.tel)) {
					Map<String, String> item = new LinkedHashMap<>();
					item.put("MvdId", String.valueOf(w.mvdId));
					item.put("TermId", w.termId);
					item.put("IMEI", w.termId);
					item.put("IMSI", "");
					item.put("Phone", w.phone);
					item.put("SOSDial", w.sosDial);
					item.put("BabyParent", w.relations.get(me.tel));
					item.put("MainAccount", w.main());
					item.put("MainRelation", w.relations.get(w.main()));
					item.put("BabyId", String.valueOf(w.babyId));
					item.putAll(w.baby);
					item.put("HeadImageUrl", w.headImageUrl);
					items.add(item);
				}
			}
			addList(out, items);
			return 0;
		}
		default: { // GetRemindList
			List<WatchReports.Report> alarms = new ArrayList<>();
			for (Watch w : watches.values()) {
				if (w.relations.containsKey(me.tel)) {
					for (WatchReports.Report r : reports.made(w.termId)) {
						if (r.isAlarm() && r.no > in.getLong("MaxSeq")) {
							alarms.add(r);
						}
					}
				}
			}
			alarms.sort(Comparator.comparingLong(r -> r.no));
			addReports(out, alarms);
			return 0;
		}
		}
	}

	/** The code for a request on a watch that does not exist or that the caller is not bound to. */
	private int notBound(String action, String termId) {
		switch (action) {
		case "Unbinding":
		case "ForceBinding":
		case "ShowText":
		case "GetLocateMode":
		case "SetLocateMode":
			return StringUtils.isEmpty(termId) ? 2 : watches.containsKey(termId) ? 5 : 4;
		case "SetMyRegion":
			return 2;
		default:
			return 1;
		}
	}

	private int answerWatch(String action, IoSession session, Account me, Watch w, MspCollection in, MspCollection out) {
		switch (action) {
		case "Unbinding":
			w.relations.remove(me.tel);
			if (w.relations.isEmpty()) {
				watches.put(w.termId, new Watch(w.termId, w.mvdId, w.babyId));
			}
			return 0;
		case "ForceBinding":
			toWatch(w, "moved to a new watch; family numbers " + w.sosDial + ", locate mode " + w.mode + "/" + w.freq);
			return 0;
		case "GetBabyInfo":
			out.add("BabyId", w.babyId);
			for (Map.Entry<String, String> e : w.baby.entrySet()) {
				out.add(e.getKey(), e.getValue());
			}
			out.add("HeadImageUrl", w.headImageUrl);
			out.add("BabyParent", w.relations.get(me.tel));
			return 0;
		case "SetBabyInfo":
			for (String key : BABY_KEYS) {
				if (in.getString(key) != null) {
					w.baby.put(key, in.getString(key));
				}
			}
			if (StringUtils.isNotEmpty(in.getString("BabyParent"))) {
				w.relations.put(me.tel, in.getString("BabyParent"));
			}
			return 0;
		case "GetBabyRelationship":
			out.add("RelationshipName", w.relations.get(me.tel));
			return 0;
		case "SetBabyRelationship":
			w.relations.put(me.tel, in.getString("RelationshipName"));
			return 0;
		case "GetTermParams":
			out.add("BindingAccounts", String.join(",", w.relations.keySet()));
			out.add("SOSDial", w.sosDial);
			return 0;
		case "SetTermParams": {
			String delete = in.getString("Delete");
			if (StringUtils.isNotEmpty(delete)) {
				String main = w.main();
				w.relations.keySet().removeIf(a -> !a.equals(main) && a.endsWith(delete));
			}
			if (in.getString("SOSDial") != null) {
				w.sosDial = in.getString("SOSDial");
			}
			toWatch(w, "family numbers " + w.sosDial);
			return 0;
		}
		case "GetLocateMode":
			out.add("Mode", w.mode);
			out.add("Freq", w.freq);
			return 0;
		case "SetLocateMode":
			w.mode = in.getString("Mode");
			w.freq = in.getString("Freq");
			toWatch(w, "locate mode " + w.mode + ", every " + w.freq + " min");
			return 0;
		case "ShowText":
			toWatch(w, "show text: " + in.getString("Text"));
			return 0;
		case "Tracing":
			toWatch(w, "trace " + ("1".equals(in.getString("Trace")) ? "fast" : "normal"));
			return 0;
		case "LetDial":
			toWatch(w, "dial " + me.tel);
			return 0;
		case "LetReport": {
			WatchReports.Report r = reports.takeNext(w.termId);
			out.add("DynamicText", r.text());
			sendNewPosition(session, w, r);
			return 0;
		}
		case "GetLatestPosition": {
			List<WatchReports.Report> made = reports.made(w.termId);
			if (made.isEmpty()) {
				return 2;
			}
			out.add("DynamicText", made.stream().max(Comparator.comparing(r -> r.time)).get().text());
			return 0;
		}
		case "GetPositionListByDay": {
			List<WatchReports.Report> day = new ArrayList<>();
			Calendar c = Calendar.getInstance();
			for (WatchReports.Report r : reports.made(w.termId)) {
				c.setTime(r.time);
				if (c.get(Calendar.YEAR) == in.getInt("Year") && c.get(Calendar.MONTH) + 1 == in.getInt("Month")
						&& c.get(Calendar.DAY_OF_MONTH) == in.getInt("Day") && r.no > in.getLong("MaxSeq")) {
					day.add(r);
				}
			}
			day.sort(Comparator.comparing(r -> r.time));
			addReports(out, day);
			return 0;
		}
		case "GetMyRegionList":
			addList(out, w.regions);
			return 0;
		default: { // SetMyRegion
			String op = in.getString("OP");
			Map<String, String> region = null;
			for (Map<String, String> r : w.regions) {
				if (r.get("MspId").equals(in.getString("RegionId"))) {
					region = r;
				}
			}
			if (!"add".equals(op) && !"modify".equals(op) && !"delete".equals(op)) {
				return 3;
			} else if (!"add".equals(op) && region == null) {
				return 2;
			} else if ("delete".equals(op)) {
				w.regions.remove(region);
				return 0;
			} else if (StringUtils.isEmpty(in.getString("Name"))) {
				return 1;
			} else if ("add".equals(op)) {
				region = new LinkedHashMap<>();
				region.put("MspId", String.valueOf(nextRegionId++));
				region.put("AccountId", String.valueOf(me.id));
				region.put("MvdId", String.valueOf(w.mvdId));
				region.put("Maker", me.tel);
				w.regions.add(region);
			}
			region.put("RegionName", in.getString("Name"));
			region.put("Lat", in.getString("LAT"));
			region.put("Lon", in.getString("LON"));
			region.put("R", in.getString("R"));
			region.put("AlarmMethod", in.getString("AlarmMethod"));
			return 0;
		}
		}
	}

	/** What the platform would send to the watch. */
	private void toWatch(Watch w, String command) {
		System.out.println("[to watch " + w.termId + "] " + command);
	}

	/** Sends a report to the client as the Remind event NewPosition, on that client's connection. */
	private void sendNewPosition(IoSession session, Watch w, WatchReports.Report r) {
		MspMessage event = MspMessage.createRequestMessage(MspMessage.MsgType.NOTIFY_REQ);
		event.getHead().newSeq();
		event.getHead().setEvent("NewPosition", w.termId, MspMessage.WhoType.ACCT_TYPE_VE, w.termId);
		event.getBody().setAction("Remind");
		MspCollection params = new MspCollection();
		params.add("Total", reports.made(w.termId).size());
		params.add("Alarm", r.isAlarm() ? 1 : 0);
		params.add("LatestLineNo", r.no);
		params.add("DynamicText", r.text());
		event.getBody().setParameters(params);
		try {
			remoting.invokeAsync(session, event.getMessage(), 30000, future -> {
				if (future.getResponseMessage() == null) {
					System.out.println("NewPosition of " + w.termId + " not answered");
				}
			});
		} catch (Exception e) {
			System.out.println("NewPosition of " + w.termId + " not sent: " + e);
		}
	}

	/** Reports as a list of DynamicText and LineNo. */
	private static void addReports(MspCollection out, List<WatchReports.Report> list) {
		List<Map<String, String>> items = new ArrayList<>();
		for (WatchReports.Report r : list) {
			Map<String, String> item = new LinkedHashMap<>();
			item.put("DynamicText", r.text());
			item.put("LineNo", String.valueOf(r.no));
			items.add(item);
		}
		addList(out, items);
	}

	/** The list convention: count, and the keys suffixed 0..count-1 when there is more than one. */
	private static void addList(MspCollection out, List<Map<String, String>> items) {
		out.add("count", items.size());
		for (int i = 0; i < items.size(); i++) {
			for (Map.Entry<String, String> e : items.get(i).entrySet()) {
				out.add(e.getKey() + (items.size() > 1 ? String.valueOf(i) : ""), e.getValue());
			}
		}
	}

	/**
	 * Takes a photo POSTed to the baby's or the user's upload path and answers the code the app
	 * reads: 0 stored, 1 too large, 2 not a JPEG, 3 no such watch or account.
	 */
	synchronized int upload(String path, byte[] photo) {
		if (photo.length > MAX_IMAGE_BYTES) {
			return 1;
		} else if (photo.length < 2 || (photo[0] & 0xff) != 0xff || (photo[1] & 0xff) != 0xd8) {
			return 2;
		}
		String id = path.substring(path.lastIndexOf('/') + 1);
		String url = path + "?v=" + (++imageVersion);
		if (path.equals(BABY_ICON_PATH + id) && watches.containsKey(id)) {
			watches.get(id).headImageUrl = url;
		} else {
			Account account = accounts.values().stream().filter(a -> path.equals(USER_ICON_PATH + a.id)).findFirst().orElse(null);
			if (account == null) {
				return 3;
			}
			account.iconUrl = url;
		}
		images.put(path, photo);
		return 0;
	}

	/** The photo stored at path, null when none. */
	synchronized byte[] image(String path) {
		return images.get(path);
	}

	public static void main(String[] args) throws Exception {
		PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
				args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT,
				args.length > 2 ? args[2] : "stubs/reports.txt");
		System.out.println("Watch platform stand-in on port " + server.getPort() + ", HTTP side " + server.httpProxy
				+ ", watches " + server.watches.keySet());
	}
}
