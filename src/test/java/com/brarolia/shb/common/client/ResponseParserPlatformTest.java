package com.brarolia.shb.common.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseArray;

import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.model.SHBBaby;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.model.SHBUser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.GregorianCalendar;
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
 * ResponseParser over the platform server stand-in's replies, for an account bound to two watches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseParserPlatformTest {
	private static final String TEL = "+6281234567890";
	private static final String WATCH1 = "+6281300000001";
	private static final String WATCH2 = "+6281300000002";

	private PlatformServer server;
	private SHBClient client;
	private final LoginInfo loginInfo = new LoginInfo();

	private interface Call {
		void run(SHBClient client, com.brarolia.sdk.action.MspActionListener listener) throws Exception;
	}

	private MspActionResult call(Call call) throws Exception {
		CompletableFuture<MspActionResult> result = new CompletableFuture<>();
		call.run(client, (seq, res) -> result.complete(res));
		MspActionResult res = result.get(10, TimeUnit.SECONDS);
		assertEquals(0, res.getResult().intValue());
		return res;
	}

	@Before
	public void setUp() throws Exception {
		Path reports = Files.createTempFile("reports", ".txt");
		Files.write(reports, ("NAME:" + WATCH1 + ";TIME:20240101080000;GPS:A,E10682.7200,S617.5400;NO:1\n"
				+ "NAME:" + WATCH1 + ";TIME:20240101090000;GPS:A,E10682.8000,S617.6000;NO:2;ALM:T6,SOS\n"
				+ "NAME:" + WATCH1 + ";TIME:20240102080000;GPS:A,E10682.9000,S617.7000;NO:3\n"
				+ "NAME:" + WATCH2 + ";TIME:20240101100000;GPS:A,E10681.0000,S626.0000;NO:4\n").getBytes());
		server = PlatformServer.start(0, 0, reports.toString());
		client = SHBClientFactory.createMspClient("localhost:" + server.getPort(), RuntimeEnvironment.getApplication());
		SHBClientFactory.start();

		loginInfo.setAccount(TEL);
		loginInfo.setAccountType("tel");
		loginInfo.setPassword(SecurityUtils.MD5.encrypt("secret"));
		call((c, l) -> c.getPasscode(null, "en", TEL, l));
		call((c, l) -> c.register(loginInfo, server.passcodeOf(TEL), l));
		ResponseParser.parseLoginInfo(loginInfo, call((c, l) -> c.login(loginInfo, "en", l)));
		for (String watch : new String[] { WATCH1, WATCH2 }) {
			SHBBinding binding = new SHBBinding();
			binding.setTermId(watch);
			binding.setPhone(watch);
			binding.setRealation("Mother");
			call((c, l) -> c.binding(loginInfo, binding, l));
		}
	}

	@After
	public void tearDown() {
		SHBClientFactory.stop();
		server.stop();
	}

	@Test
	public void bindingListAndBabyInfo() throws Exception {
		List<SHBBinding> bindings = ResponseParser.parseBindingList(call((c, l) -> c.getMyBindingList(loginInfo, l)).getParameters());
		assertEquals(2, bindings.size());
		assertEquals(WATCH1, bindings.get(0).getTermId());
		assertEquals(WATCH2, bindings.get(1).getPhone());

		SHBBaby baby = new SHBBaby();
		baby.setNickname("Budi");
		baby.setGender("1");
		baby.setBirthday("2015-06-01");
		baby.setHeight("1205");
		baby.setRelationship("Father");
		call((c, l) -> c.setBabyInfo(loginInfo, WATCH2, baby, l));
		SHBBaby read = ResponseParser.parseBabyInfo(call((c, l) -> c.getBabyInfo(loginInfo, WATCH2, 0, l)).getParameters());
		assertEquals("Budi", read.getNickname());
		assertEquals("2015-06-01", read.getBirthday());
		assertEquals("1205", read.getHeight());
		assertEquals("Father", read.getRelationship());
	}

	@Test
	public void regionListAndStatusLists() throws Exception {
		for (String name : new String[] { "Home", "School" }) {
			SHBRegion region = new SHBRegion();
			region.setRegionName(name);
			region.setLat(-6.2146);
			region.setLon(106.8297);
			region.setRadius(300);
			call((c, l) -> c.setMyRegion(loginInfo, "add", region, WATCH1, l));
		}
		List<SHBRegion> regions = ResponseParser.parseRegionList(call((c, l) -> c.getMyRegionList(loginInfo, WATCH1, l)).getParameters());
		call((c, l) -> c.setMyRegion(loginInfo, "delete", regions.get(0), WATCH1, l));
		List<SHBRegion> left = ResponseParser.parseRegionList(call((c, l) -> c.getMyRegionList(loginInfo, WATCH1, l)).getParameters());
		assertEquals(1, left.size());
		assertEquals("School", left.get(0).getRegionName());
		assertEquals(-6.2146, left.get(0).getLat(), 0);
		assertEquals(106.8297, left.get(0).getLon(), 0);

		List<SHBStatus> day = ResponseParser.parseStatusList(call((c, l) -> c.getPositionListByDay(loginInfo, WATCH1,
				new GregorianCalendar(2024, 0, 1).getTime(), 0, l)).getParameters(), true);
		assertEquals(2, day.size());
		assertEquals(2, day.get(0).getSeq());
		assertEquals(-6.176, day.get(0).getLat(), 0);

		List<SHBStatus> reminds = ResponseParser.parseStatusList(call((c, l) -> c.getRemindList(loginInfo, 0, l)).getParameters(), false);
		assertEquals(1, reminds.size());
		assertEquals(6, reminds.get(0).getAlarmType());
		assertEquals(WATCH1, reminds.get(0).getName());
	}

	@Test
	public void familyNumbersAndUserInfo() throws Exception {
		String sosDial = ResponseParser.encodeSkinShip("81234567890:Mother:,81299999999:Father:661", -1, null, null);
		call((c, l) -> c.setTermParams(loginInfo, WATCH1, "", sosDial, l));
		MspActionResult params = call((c, l) -> c.getTermParams(loginInfo, WATCH1, l));
		assertEquals(TEL, params.getParameters().getString("BindingAccounts"));
		SparseArray<String[]> family = ResponseParser.decodeSkinShip(params.getParameters(), new String[] { "81234567890", "Mother" });
		assertArrayEquals(new String[] { "81234567890", "Mother", "" }, family.get(0));
		assertArrayEquals(new String[] { "81299999999", "Father", "661" }, family.get(1));

		SHBUser user = new SHBUser();
		user.setName("Ani");
		user.setMail("ani@example.com");
		user.setQq("");
		user.setAddress("Jakarta");
		user.setGender(1);
		call((c, l) -> c.modifyUserInfo(loginInfo, user, l));
		SHBUser read = ResponseParser.parseUserInfo(call((c, l) -> c.getUserInfo(loginInfo, l)).getParameters());
		assertEquals("Ani", read.getName());
		assertEquals("Jakarta", read.getAddress());
		assertEquals(1, read.getGender());
		assertTrue(read.getHeadImageUrl().isEmpty());
	}
}
