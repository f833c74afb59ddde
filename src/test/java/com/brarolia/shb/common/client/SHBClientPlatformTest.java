package com.brarolia.shb.common.client;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.model.SHBBinding;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.platform.PlatformServer;

/**
 * SHBClient, as SHBClientFactory makes it, against the platform server stand-in: register, log in,
 * bind a watch and list it; a wrong password refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SHBClientPlatformTest {
	private static final String TEL = "+6281234567890";
	private static final String WATCH = "+6281300000001";

	private PlatformServer server;
	private SHBClient client;

	@Before
	public void setUp() throws Exception {
		Path reports = Files.createTempFile("reports", ".txt");
		Files.write(reports, ("NAME:" + WATCH + ";TIME:20240101080000;GPS:A,E10682.7200,S617.5400;NO:1\n").getBytes());
		server = PlatformServer.start(0, 0, reports.toString());
		client = SHBClientFactory.createMspClient("localhost:" + server.getPort(), RuntimeEnvironment.getApplication());
		SHBClientFactory.start();
	}

	@After
	public void tearDown() {
		SHBClientFactory.stop();
		server.stop();
	}

	private interface Call {
		void run(CompletableFuture<MspActionResult> result) throws Exception;
	}

	private static MspActionResult await(Call call) throws Exception {
		CompletableFuture<MspActionResult> result = new CompletableFuture<>();
		call.run(result);
		return result.get(10, TimeUnit.SECONDS);
	}

	private static LoginInfo account(String password) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setAccount(TEL);
		loginInfo.setAccountType("tel");
		loginInfo.setPassword(SecurityUtils.MD5.encrypt(password));
		loginInfo.setContactTel(TEL);
		return loginInfo;
	}

	@Test
	public void registersLogsInAndListsTheBoundWatch() throws Exception {
		assertEquals(0, await(r -> client.getPasscode(null, "en", TEL, (seq, res) -> r.complete(res))).getResult().intValue());
		String passcode = server.passcodeOf(TEL);
		assertEquals(0, await(r -> client.register(account("secret"), passcode, (seq, res) -> r.complete(res))).getResult().intValue());

		LoginInfo loginInfo = account("secret");
		MspActionResult signin = await(r -> client.login(loginInfo, "en", (seq, res) -> r.complete(res)));
		assertEquals(0, signin.getResult().intValue());
		ResponseParser.parseLoginInfo(loginInfo, signin);

		SHBBinding binding = new SHBBinding();
		binding.setTermId(WATCH);
		binding.setPhone(WATCH);
		binding.setRealation("Mother");
		binding.getBaby().setNickname("Budi");
		MspActionResult bound = await(r -> client.binding(loginInfo, binding, (seq, res) -> r.complete(res)));
		assertEquals("1", bound.getParameters().getString("MainBinding"));

		MspActionResult list = await(r -> client.getMyBindingList(loginInfo, (seq, res) -> r.complete(res)));
		List<SHBBinding> bindings = ResponseParser.parseBindingList(list.getParameters());
		assertEquals(1, bindings.size());
		assertEquals(WATCH, bindings.get(0).getTermId());
		assertEquals(TEL, bindings.get(0).getMainAccount());
		assertEquals("Mother", bindings.get(0).getRealation());
		assertEquals("Budi", bindings.get(0).getBaby().getNickname());
	}

	@Test
	public void wrongPasswordIsRefusedWithItsText() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ResultMsgParser.init(context);
		await(r -> client.getPasscode(null, "en", TEL, (seq, res) -> r.complete(res)));
		String passcode = server.passcodeOf(TEL);
		await(r -> client.register(account("secret"), passcode, (seq, res) -> r.complete(res)));

		MspActionResult signin = await(r -> client.login(account("wrong"), "en", (seq, res) -> r.complete(res)));
		assertEquals(context.getString(com.brarolia.wecare.indonesia.R.string.msg_parsesigninresult_c),
				ResultMsgParser.parseSigninResult(signin.getStatusCode(), signin.getResult()));
	}
}
