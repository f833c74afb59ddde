/*
 * Exercises the day-track screens against MapScreenTest's stubbed server. Reports spread over
 * yesterday and today are served, the track screen is opened from the main screen, and the seek
 * bar's max and progress show how many points of the selected day were loaded and where the track
 * starts. pickDay drives the calendar popup between days. The last test uses TrackService directly
 * to check the per-day mark in the local store.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.ui.service.TrackService;
import com.brarolia.wecare.indonesia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The day track: today's points from the server, another day picked in the calendar, stepping
 * through it, points or line, a past day read again from the local store alone, and the day's
 * mark in that store.
 */
public class TrackActivityTest extends MapScreenTest {
	/**
	 * A third point, distinct from MONAS and GRAND_INDONESIA, so one step along yesterday's track
	 * moves the marker somewhere checkable.
	 */
	private static final double[] ISTIQLAL = { -6.170174, 106.831389 };

	/**
	 * Steps back one calendar day from today(0), so month and year roll over as Calendar does; on
	 * the first of a month this gives the last day of the month before.
	 */
	private static Date yesterday() {
		Calendar day = Calendar.getInstance();
		day.setTime(today(0));
		day.add(Calendar.DAY_OF_MONTH, -1);
		return day.getTime();
	}

	/** Reports of yesterday (three) and of today (two). */
	private void twoDays() throws Exception {
		// Report numbers 1 to 5 follow time order, and yesterday's middle point is ISTIQLAL, which
		// the step check below relies on.
		servers(report(1, today(-50000), MONAS, ""), report(2, today(-46400), ISTIQLAL, ""),
				report(3, today(-42800), GRAND_INDONESIA, ""), report(4, today(5), MONAS, ""),
				report(5, today(10), ISTIQLAL, ""));
	}

	/** Picks day in the track's calendar, a month back if it is not in the month shown. */
	private void pickDay(Activity track, Date day) {
		track.findViewById(R.id.navbar_calendar_btn).performClick();
		View calendar = shadowOf(app).getLatestPopupWindow().getContentView();
		// A null cell means the day is not in the month shown, as with yesterday on the first of a
		// month, so the popup's "<" is tapped once and the search repeated.
		View cell = find(calendar, day);
		if (cell == null) {
			find(calendar, "<").performClick();
			cell = find(calendar, day);
		}
		cell.performClick();
	}

	@Test
	public void showsTodayAndAPastDay() throws Exception {
		twoDays();
		mainScreen(false).findViewById(R.id.navbar_right_btn).performClick();
		TrackActivity track = (TrackActivity) host.until(TrackActivity.class);
		SeekBar bar = track.findViewById(R.id.seekbar_track);
		// Today has two reports, so the bar runs from 0 to 1 and today opens on its last point
		// (progress 1).
		until(() -> bar.getMax() == 1 && bar.getProgress() == 1);

		pickDay(track, yesterday());
		// A past day opens on its first point: three points give max 2 and progress 0.
		until(() -> bar.getMax() == 2 && bar.getProgress() == 0);
		// One step from the first point (MONAS) moves the baby marker to report 2 at ISTIQLAL,
		// read by reflection from the map service.
		track.findViewById(R.id.baby_home_track_next).performClick();
		Marker baby = field(field(track, "mapViewService"), "babyMarker");
		assertEquals(ISTIQLAL[0], baby.getPosition().latitude, 1e-6);
		TextView pointLine = track.findViewById(R.id.text_swpointline);
		// The switch shows the pointer text and stores the mode as ISPOINTER in shb_config.
		pointLine.performClick();
		assertEquals(app.getString(R.string.text_pointer), pointLine.getText().toString());
		assertTrue(app.getSharedPreferences("shb_config", Context.MODE_PRIVATE).getBoolean("ISPOINTER", false));

		// The past day is complete once loaded: with the server gone it still shows, from the store.
		pickDay(track, today(0));
		// Back on today first, so picking yesterday again is a fresh load rather than the day
		// already shown.
		until(() -> bar.getMax() == 1);
		// Pending work is given time to finish before the server is stopped.
		runFor(1000);
		server.stop();
		server = null;
		// The toast count before the pick; an unchanged count afterwards shows that no load error
		// was reported while yesterday came from the store.
		int toasts = ShadowToast.shownToastCount();
		pickDay(track, yesterday());
		until(() -> bar.getMax() == 2);
		runFor(1500);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void showsTodayOnGoogleMaps() throws Exception {
		twoDays();
		// mainScreen(true) takes the Google map variant, whose track screen is
		// TrackGoogleActivity.
		mainScreen(true).findViewById(R.id.navbar_right_btn).performClick();
		SeekBar bar = host.until(TrackGoogleActivity.class).findViewById(R.id.seekbar_track);
		until(() -> bar.getMax() == 1 && bar.getProgress() == 1);

		// Zoom tapped and a day picked before the map is ready: the day shows once it is.
		TrackGoogleActivity early = Robolectric.buildActivity(TrackGoogleActivity.class).create().start().resume().get();
		early.findViewById(R.id.btn_zoomout).performClick();
		pickDay(early, yesterday());
		SeekBar earlyBar = early.findViewById(R.id.seekbar_track);
		// The early screen's own bar, not the first screen's, must reach yesterday's three points
		// on its first point.
		until(() -> earlyBar.getMax() == 2 && earlyBar.getProgress() == 0);
	}

	/** The day's mark keeps the highest sequence stored when a save fails or brings nothing new. */
	@Test
	public void markKeepsTheStoredSequence() throws Exception {
		// A TrackService over the application context alone; no screen or server takes part.
		TrackService store = new TrackService(app);
		Date day = yesterday();
		// Points 1 and 2 are saved, then points 2 and 3 with the flag set true; the mark still
		// reads 2, not 3, and the day is not complete.
		store.saveTrackList(WATCH, day, points(day, 1, 2), false);
		store.saveTrackList(WATCH, day, points(day, 2, 3), true);
		assertEquals(2, store.getTrackMark(WATCH, day).getMaxSeq());
		assertFalse(store.getTrackMark(WATCH, day).isComplete());
		// An empty batch, even flagged true, leaves the sequence at 2.
		store.saveTrackList(WATCH, day, points(day), true);
		assertEquals(2, store.getTrackMark(WATCH, day).getMaxSeq());
	}

	/**
	 * Builds one status per number, each carrying report no timed no minutes after day; for
	 * example, no 3 lies 180000 ms after day.
	 */
	private static List<SHBStatus> points(Date day, int... nos) {
		List<SHBStatus> points = new ArrayList<SHBStatus>();
		for (int no : nos) {
			SHBStatus point = new SHBStatus();
			point.setDynamicText(report(no, new Date(day.getTime() + no * 60000L), MONAS, ""));
			points.add(point);
		}
		return points;
	}
}
