/*
 * Robolectric tests of the two ad wrappers, driven through shown dialogs, the main looper's
 * controlled clock and a network that can be switched off. Each test records listener callbacks as
 * strings in one list and compares their order with the expected sequence.
 */
package com.dorrinex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dorrinex.lib.chartboost.DorrinexChartBoost;
import com.dorrinex.lib.chartboost.IChartBoostInterstitialsListener;
import com.dorrinex.lib.util.ChartBoostConsts;
import com.dorrinex.lib.vungle.DorrinexVungle;
import com.dorrinex.lib.vungle.IVungleListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private Activity activity;
	private NetworkInfo network;
	/**
	 * Both listeners append here, so one assertion covers the order of callbacks across both.
	 */
	private final List<String> events = new ArrayList<String>();

	private final IChartBoostInterstitialsListener cbListener = new IChartBoostInterstitialsListener() {
		public void onInterstitialAppear(String l) { events.add("appear " + l); }
		public void onInterstitialDisappear(String l) { events.add("disappear " + l); }
		public void onInterstitialLoadingFailure(String l) { events.add("failure " + l); }
	};

	private final IVungleListener vListener = new IVungleListener() {
		public void onNoVideoAvailable() { events.add("none"); }
		public void onVideoStart() { events.add("start"); }
		public void onVideoEnd() { events.add("end"); }
		public void onVideoWatched(boolean w) { events.add("watched " + w); }
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Kept so that a test which went offline can restore the same connection.
		network = connectivity().getActiveNetworkInfo();
	}

	@After
	public void tearDown() {
		// Both are global to the process and would otherwise leak into the next test.
		ChartBoostConsts.AUTO_RECACHING_INTERSTITIALS = false;
		System.clearProperty("vungle.videoLength");
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void offline() {
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	private void idle(int seconds) {
		// Advances the main looper's clock, running the tasks that fall due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void closeScreen() {
		ShadowDialog.getLatestDialog().dismiss();
		// Runs the callbacks posted by the dismissal, such as the disappear report.
		idle(0);
	}

	private DorrinexChartBoost chartBoost() {
		DorrinexChartBoost cb = new DorrinexChartBoost(activity, "app", "signature");
		cb.onStart();
		cb.addInterstitialsListener(cbListener);
		return cb;
	}

	@Test
	public void chartBoostShowsCachedInterstitialAndReportsFailure() {
		DorrinexChartBoost cb = chartBoost();
		cb.cacheInterstitial("home");
		cb.showInterstitial("home");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Back closes the visible ad and returns true; once the dismissal has run there is nothing
		// left to close, so it returns false.
		assertTrue(cb.onBackPressed());
		idle(0);
		assertFalse(cb.onBackPressed());
		offline();
		// "level" was never cached, so with no network it fails.
		cb.showInterstitial("level");
		cb.onStop();
		cb.onDestroy();
		assertEquals(Arrays.asList("appear home", "disappear home", "failure level"), events);
	}

	@Test
	public void chartBoostRecachesDismissedLocationOnlyWhenOn() {
		for (boolean on : new boolean[] { true, false }) {
			ChartBoostConsts.AUTO_RECACHING_INTERSTITIALS = on;
			// Each pass ends offline, so the saved connection is restored first.
			shadowOf(connectivity()).setActiveNetworkInfo(network);
			events.clear();
			DorrinexChartBoost cb = chartBoost();
			cb.showInterstitial("home");
			closeScreen();
			offline();
			// Only a cached ad can still be shown without a connection.
			cb.showInterstitial("home");
			assertEquals(Arrays.asList("appear home", "disappear home", on ? "appear home" : "failure home"), events);
			cb.onDestroy();
		}
	}

	@Test
	public void vungleGetVideoPlaysOrTellsNoVideo() {
		DorrinexVungle v = new DorrinexVungle(activity, "app", vListener);
		v.getVideo();
		// "start" is reported at once; "watched" and "end" come only when the screen is closed
		// after 30 s of play.
		assertEquals(Arrays.asList("start"), events);
		idle(30);
		closeScreen();
		offline();
		// With no network there is no video, so only "none" is added.
		v.getVideo();
		assertEquals(Arrays.asList("start", "watched true", "end", "none"), events);
	}

	@Test
	public void vungleWatchedRatioAgainstMinLength() {
		// length, seconds before a pause, seconds after it, expected
		int[][] cases = { { 30, 27, 0, 1 }, { 30, 20, 6, 0 }, { 30, 29, 0, 1 }, { 0, 0, 0, 0 }, { 0, 5, 0, 1 } };
		for (int[] c : cases) {
			System.setProperty("vungle.videoLength", String.valueOf(c[0]));
			events.clear();
			DorrinexVungle v = new DorrinexVungle(activity, "app", vListener);
			v.getVideo();
			idle(c[1]);
			v.onPause();
			idle(60);
			v.onResume();
			idle(c[2]);
			closeScreen();
			// The case array is the failure message, naming which row failed.
			assertEquals(Arrays.toString(c), Arrays.asList("start", "watched " + (c[3] == 1), "end"), events);
		}
	}
}
