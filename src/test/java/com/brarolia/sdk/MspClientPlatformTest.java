/*
 * Runs MspClient against a PlatformServer on a free port through a whole session: passcode
 * request, signup, signin, binding a watch, and LetReport together with its NewPosition event. The
 * remaining tests check MspActionResult equality, MspMessage body parameters and token fields
 * without touching the server.
 */
package com.brarolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarolia.rpc.core.model.Message;
import com.brarolia.sdk.action.MspAction;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.base.MspMessage;
import com.brarolia.sdk.event.MspEvent;
import com.brarolia.sdk.utils.SecurityUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.platform.PlatformServer;

/**
 * MspClient against the platform server stand-in, on a free port.
 */
public class MspClientPlatformTest {
	/**
	 * Used both as the TermId of the calls and as the NAME in the report lines, so it is also the
	 * expected event origin.
	 */
	private static final String WATCH = "+6281300000001";

	private PlatformServer server;
	private MspClient client;

	@Before
	public void setUp() throws Exception {
		Path reports = Files.createTempFile("reports", ".txt");
		// Two report lines for the watch, numbered 1 and 2. The test later expects the line
		// numbered 2, the last one, in DynamicText and LatestLineNo.
		Files.write(reports, ("NAME:" + WATCH + ";TIME:20240101080000;GPS:A,E10682.7200,S617.5400;NO:1\n"
				+ "NAME:" + WATCH + ";TIME:20990101080000;GPS:A,E10682.8000,S617.6000;NO:2\n").getBytes());
		server = PlatformServer.start(0, 0, reports.toString());
		MspClientSetting setting = new MspClientSetting();
		setting.setServerAddr("localhost:" + server.getPort());
		// The client is started before any invote and is stopped in tearDown before the server.
		client = MspClient.createClient(setting);
		client.start();
	}

	@After
	public void tearDown() {
		client.stop();
		server.stop();
	}

	private MspActionResult call(String name, MspMessage.MsgType type, LoginInfo login, String... params) throws Exception {
		MspAction action = new MspAction();
		action.setActionName(name);
		action.setMsgType(type);
		action.setServiceCode("1000");
		action.setLoginInfo(login);
		// Parameters come as name and value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			action.getParameters().add(params[i], params[i + 1]);
		}
		CompletableFuture<MspActionResult> result = new CompletableFuture<>();
		// The callback completes the future. The ten-second get turns a missing answer into a
		// TimeoutException rather than a hang.
		client.invote(action, (seq, r) -> result.complete(r));
		return result.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void invotesActionsAndReceivesTheNewPositionOfLetReport() throws Exception {
		client.registerEventProcessor("Remind");
		CompletableFuture<MspEvent> event = new CompletableFuture<>();
		// Both listeners are in place before any action, so an event pushed during LetReport is
		// not missed.
		client.addEventListener("NewPosition", event::complete);

		LoginInfo login = new LoginInfo();
		login.setAccount("+6281111111");
		login.setAccountType("tel");
		// The password is sent as the MD5 digest of the plain text.
		login.setPassword(SecurityUtils.MD5.encrypt("secret"));
		assertEquals(0, call("GetPasscode", MspMessage.MsgType.SERVICE_REQ, null, "UserTel", "+6281111111").getResult().intValue());
		// passcodeOf reads back the passcode the server issued for GetPasscode, so Signup can
		// present it.
		call("Signup", MspMessage.MsgType.SIGNUP_REQ, login, "Passcode", server.passcodeOf("+6281111111"));
		MspActionResult signin = call("Signin", MspMessage.MsgType.SIGNIN_REQ, login);
		assertEquals(200, signin.getStatusCode().intValue());
		assertEquals(0, signin.getResult().intValue());
		// Copying the token and login id from the signin head into login makes the following
		// service calls carry them.
		login.setToken(signin.getHead().getToken().getValue());
		login.setLoginId(signin.getHead().getLoginId());
		assertEquals("1", call("Binding", MspMessage.MsgType.SERVICE_REQ, login, "TermId", WATCH).getParameters().getString("MainBinding"));

		MspActionResult report = call("LetReport", MspMessage.MsgType.SERVICE_REQ, login, "TermId", WATCH);
		assertTrue(report.getParameters().getString("DynamicText").endsWith("NO:2"));
		MspEvent position = event.get(10, TimeUnit.SECONDS);
		assertEquals(WATCH, position.getEventOrig());
		assertEquals(2, position.getParameters().getInt("LatestLineNo"));
		// The pushed event must carry the same text that the LetReport answer returned.
		assertEquals(report.getParameters().getString("DynamicText"), position.getParameters().getString("DynamicText"));
	}

	@Test
	public void resultsWithoutCodesHashAlikeAsTheyCompareEqual() {
		// Two results with no codes are equal, so by the equals and hashCode contract their hash
		// codes must match too.
		assertEquals(new MspActionResult(), new MspActionResult());
		assertEquals(new MspActionResult().hashCode(), new MspActionResult().hashCode());
	}

	@Test
	public void receivedParamsStayReadableAfterAnotherIsAdded() {
		Message received = new Message();
		received.setParams("TermId=" + WATCH);
		// The body is built from a received Message whose parameters are the text TermId=...;
		// adding Mode afterwards must not lose that parsed TermId.
		MspMessage message = MspMessage.createRequestMessage(received, MspMessage.MsgType.SERVICE_REQ);
		message.getBody().addParameter("Mode", "1");
		assertEquals(WATCH, message.getBody().getParameter("TermId"));
		assertEquals("1", message.getBody().getParameter("Mode"));
	}

	@Test
	public void tokenWithoutExpiryReadsBackWithoutOne() {
		MspMessage.Head head = MspMessage.createRequestMessage(MspMessage.MsgType.SERVICE_REQ).getHead();
		// Token is an inner class and needs a Head instance to create. Here it is given the value
		// 5 and a null expiry.
		head.setToken(head.new Token(5L, null));
		assertEquals(5L, head.getToken().getValue().longValue());
		assertNull(head.getToken().getExpires());
	}
}
