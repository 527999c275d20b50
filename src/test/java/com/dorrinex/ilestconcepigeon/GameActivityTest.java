/*
 * Robolectric tests that start the game activity ilestconcepigeon and check what its lifecycle
 * sets up: the native receivers registered with the bridge, the keep-screen-on flag, the ad bridge
 * and the tracker. One native call is also dispatched end to end.
 */
package com.dorrinex.ilestconcepigeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.dorrinex.mobileframework.NDKReceiverManager;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.wenbin.ChartboostX.ChartboostXBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void startBuildsReceiversKeepsScreenOnAndTracksLifecycle() {
		// The bridge's count is global to the process, so the test compares against the value read
		// before launch.
		int inits = ChartboostXBridge.getInitCount();
		// setup() runs create, start and resume, and makes the activity visible.
		ActivityController<ilestconcepigeon> controller = Robolectric.buildActivity(ilestconcepigeon.class).setup();
		ilestconcepigeon activity = controller.get();

		NDKReceiverManager manager = NDKReceiverManager.sharedManager();
		assertSame(manager, AndroidNDKHelper.getReceiver());
		assertNotNull(manager.getFacebookReceiver());
		assertNotNull(manager.getDeviceReceiver());
		assertNotNull(manager.getNetworkReceiver());
		assertNotNull(manager.getGoogleAnalyticsReceiver());
		assertNotNull(manager.getBillingReceiver());
		// The flag is one bit in the window attributes, so it is tested with a mask.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// onCreate and the first onResume each initialise the bridge.
		assertEquals(inits + 2, ChartboostXBridge.getInitCount());
		assertSame(activity, ChartboostXBridge.getActivity());
		assertTrue(EasyTracker.getInstance().getStartedActivities().contains(activity));

		// Pausing and then stopping reaches onStop, where the stop must show up in the tracker's
		// stopped list.
		controller.pause().stop();
		assertTrue(EasyTracker.getInstance().getStoppedActivities().contains(activity));
	}

	@Test
	public void nativeShowAlertShowsToast() throws Exception {
		// A second launch in the same process must still leave the manager as the bridge's receiver.
		Robolectric.buildActivity(ilestconcepigeon.class).setup();
		Robolectric.buildActivity(ilestconcepigeon.class).setup();
		// The message names the method to run and gives its params object, which is empty here.
		AndroidNDKHelper.RecieveCppMessage(new JSONObject().put("calling_method_name", "showAlert")
				.put("calling_method_params", new JSONObject()));
		// The toast is posted to the main looper, so it appears only after idling.
		ShadowLooper.idleMainLooper();
		assertEquals("Test C++ <-> Java", ShadowToast.getTextOfLatestToast());
	}
}
