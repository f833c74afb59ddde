/*
 * Base for the map screens' tests, with helpers built on ScreenTest's host. servers writes the
 * test's reports of WATCH to a temporary file and starts the platform server from it, then the
 * geocoding stub, then registers the saved account. A test then opens the main screen with
 * mainScreen, drives lists with row and press, waits with until or runFor, and reads what a screen
 * drew from its fields with field.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.SHBRegion;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * What the map screens' tests add: the platform server with the test's own reports of WATCH, the
 * geocoding service, and what a map screen keeps of what it draws.
 */
public abstract class MapScreenTest extends ScreenTest {
	/** Places of stubs/places.txt: {lat, lon}. */
	protected static final double[] MONAS = { -6.175392, 106.827153 };
	/**
	 * A second place of the same file, used where a test needs two distinct places.
	 */
	protected static final double[] GRAND_INDONESIA = { -6.195118, 106.820395 };

	/** The time minutes ago (negative: still to come). */
	protected static Date minutesAgo(int minutes) {
		// The long factor keeps the product from overflowing int; minutes beyond about 35,791
		// would overflow 60000 * minutes as int.
		return new Date(System.currentTimeMillis() - minutes * 60000L);
	}

	/** Today's midnight plus seconds (negative: yesterday). */
	protected static Date today(int seconds) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		// Seconds past 59 roll over through the lenient Calendar: 3600 gives 01:00:00 today, -60
		// gives 23:59:00 yesterday.
		c.set(Calendar.SECOND, seconds);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** A DynamicText line of WATCH made at that time at place, plus extra fields. */
	protected static String report(int no, Date at, double[] place, String extra) {
		// Formatted in the default time zone, as the time field of the line.
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(at);
		// Longitude and latitude are times 100, latitude negated: MONAS gives E10682.715300 and
		// S617.539200. Battery is 90 minus no, so report 1 has BAT:89.
		return String.format(Locale.US, "ID:1001;NAME:%s;TIME:%s;GPS:A,E%.6f,S%.6f,SP0,DI0,SAT7;BAT:%d;GSM:4;NO:%d%s",
				WATCH, time, place[1] * 100, -place[0] * 100, 90 - no, no, extra);
	}

	/** Starts the servers with these reports and registers the saved account bound to WATCH. */
	protected void servers(String... reports) throws Exception {
		Path file = Files.createTempFile("reports", ".txt");
		// One report per line in the file given to the server.
		Files.write(file, Arrays.asList(reports));
		startServer(file.toString());
		startGeocoder();
		// Registered only after the servers start.
		savedAccount(WATCH);
	}

	/** Adds a region to WATCH as the account's own client would. */
	protected void addRegion(String name, double[] place, int radius) throws Exception {
		SHBRegion region = new SHBRegion();
		region.setRegionName(name);
		region.setLat(place[0]);
		region.setLon(place[1]);
		region.setRadius(radius);
		asAccount(TEL, false, (client, loginInfo, listener) -> client.setMyRegion(loginInfo, "add", region, WATCH, listener));
	}

	/** Opens the main screen through the real start, on the Google maps variant if asked. */
	protected MainActivity mainScreen(boolean google) throws Exception {
		if (google) {
			// Set before launch so that the start picks the Google maps variant.
			DataManager.getInstance().getAppConfig().setMapType("Google");
		}
		host.launch();
		return (MainActivity) host.until(MainActivity.class);
	}

	/** Runs the app until done holds, failing when it does not within the host's time. */
	protected void until(BooleanSupplier done) throws Exception {
		host.run(done);
		// host.run returns on timeout as well, so the condition is checked again.
		assertTrue(done.getAsBoolean());
	}

	/** Runs the app for a while, for what must not happen. */
	protected void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Stops on time alone; there is no assertion, so the test checks afterwards that nothing
		// happened.
		host.run(() -> System.currentTimeMillis() > end);
	}

	/** The list's row at a position, laid out as the screen shows it. */
	protected static View row(AbsListView list, int position) {
		// A fixed 480 x 800 layout makes the list create its children. getChildAt is counted from
		// the first visible position and is null for a row not laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Presses the list's row at a position with a finger for the time (a tap or a long press) and lifts it. */
	protected static void press(AbsListView list, int position, long millis) {
		View row = row(list, position);
		// The touch goes to the center of the row.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper's clock by the time the finger is held decides between a tap
		// and a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Idles a second after lifting so that the click or long-click handlers run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A field of the app's own object: what a map screen draws is kept there, as no map is drawn. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object target, String name) {
		// getDeclaredField finds only fields declared on that class, so the search climbs the
		// superclasses.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(target);
			} catch (NoSuchFieldException e) {
				// Declared higher up.
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// No class in the chain declares the field.
		throw new IllegalArgumentException(name);
	}
}
