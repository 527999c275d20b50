/*
 * Robolectric tests of push registration, push messages and the tracker hit, run against a
 * DorrinexWebserviceServer that records on its own threads what it receives. Registration goes
 * through GCMRegistrar and its stored id, and messages reach whichever intent service the package
 * manager declares. Static architecture settings are checked to stay untouched when construction
 * fails.
 */
package com.dorrinex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.dorrinex.lib.device.DeviceManager;
import com.dorrinex.lib.notif.DorrinexGCM;
import com.dorrinex.lib.notif.DorrinexGCMIntentService;
import com.dorrinex.lib.tracker.DorrinexTracker;
import com.dorrinex.lib.util.AdServerConsts;
import com.dorrinex.lib.util.GCMConsts;
import com.dorrinex.lib.util.TrackerConsts;
import com.dorrinex.lib.webservice.DorrinexWebservice;
import com.dorrinex.webservice.DorrinexWebserviceServer;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GcmTrackerTest {

	/** The app's own service: sets class, icon and name, and records unregistrations. */
	public static class GameGCMIntentService extends DorrinexGCMIntentService {
		/**
		 * Static so the test can read what any service instance recorded; setUp clears it before
		 * each test.
		 */
		static final List<String> unregistered = new ArrayList<>();
		@Override public void initialize(Context context) {
			// Set in initialize so the notification test can check the wake class, small icon and
			// title.
			_classToWake = Activity.class;
			_applicationIcon = android.R.drawable.stat_notify_chat;
			_applicationName = "Pigeon";
		}
		@Override protected void onUnregistered(Context context, String regId) {
			// super runs first, keeping the base class's unregistration behaviour; the id is
			// recorded only after it returns.
			super.onUnregistered(context, regId);
			unregistered.add(regId);
		}
	}

	private DorrinexWebserviceServer server;
	private DorrinexWebservice ws;
	private Activity activity;

	@Before public void setUp() throws Exception {
		// A new server for each test keeps recorded ids and hits from one test out of the next;
		// tearDown stops it.
		server = new DorrinexWebserviceServer();
		ws = new DorrinexWebservice(server.getAddress());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// register() checks that the issued id begins with this sender followed by a colon.
		GCMConsts.SENDER = "4815162342";
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = GCMRegistrar.GSF_PACKAGE;
		// Installs a package under GCMRegistrar.GSF_PACKAGE so that the registrar finds it on the
		// device.
		shadowOf(activity.getPackageManager()).installPackage(gsf);
		GameGCMIntentService.unregistered.clear();
	}

	@After public void tearDown() { server.stop(); }

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about 5 s, for work done on the server's threads; if the
		// condition never held, the final check fails the test.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(done.getAsBoolean());
	}

	private void declareGameService() {
		// Swaps the base service for GameGCMIntentService in the package manager so that messages
		// reach the subclass; without this, the base service receives them.
		shadowOf(activity.getPackageManager()).removeService(new ComponentName(activity, DorrinexGCMIntentService.class));
		ServiceInfo service = new ServiceInfo();
		service.packageName = activity.getPackageName();
		service.name = GameGCMIntentService.class.getName();
		shadowOf(activity.getPackageManager()).addOrUpdateService(service);
	}

	private String register(DorrinexGCM gcm) throws InterruptedException {
		gcm.registerToGCM();
		// The registration result is delivered on the main looper, so the id is stored only after
		// idling.
		ShadowLooper.idleMainLooper();
		String id = GCMRegistrar.getRegistrationId(activity);
		assertTrue(id, id.startsWith("4815162342:"));
		return id;
	}

	@Test public void registerWithoutIdHandsIssuedIdToWebservice() throws Exception {
		String id = register(new DorrinexGCM(activity, ws, GCMConsts.GCMArchitecture.PROD_DEBUG)); // checks the manifest too
		// Exactly one id reached the server, and it is the one the registrar stored.
		await(() -> server.getRegistrationIds().equals(Arrays.asList(id)));
	}

	@Test public void keptIdIsSentAtOnceAndUnregisterNeedsAnId() throws Exception {
		declareGameService();
		DorrinexGCM gcm = new DorrinexGCM(activity, ws);
		// With no stored id there is nothing to unregister, so the service records nothing.
		gcm.unregisterFromGCM();
		ShadowLooper.idleMainLooper();
		assertTrue(GameGCMIntentService.unregistered.isEmpty());

		String id = register(gcm);
		gcm.registerToGCM(); // kept id: sent without a round trip through the push service
		// The server has now seen the id twice, once from the first registration and once from
		// this one.
		await(() -> server.getRegistrationIds().equals(Arrays.asList(id, id)));
		assertEquals(id, GCMRegistrar.getRegistrationId(activity));

		gcm.unregisterFromGCM();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(id), GameGCMIntentService.unregistered);
		// Unregistering clears the stored id to the empty string.
		assertEquals("", GCMRegistrar.getRegistrationId(activity));
	}

	private NotificationManager pushMessage() throws InterruptedException {
		String id = register(new DorrinexGCM(activity, ws));
		Bundle data = new Bundle();
		data.putString("msg", "Nouveau niveau !");
		// msg becomes the notification text, and msgType becomes the "provenance" extra of the
		// wake intent.
		data.putString("msgType", "push42");
		assertTrue(GCMRegistrar.sendMessage(activity, id, data));
		ShadowLooper.idleMainLooper();
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test public void messageToGameServiceShowsNotification1002() throws Exception {
		declareGameService();
		NotificationManager nm = pushMessage();
		// One notification under id 1002, with its title, text, icon and click target taken from
		// the game service and the message.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getNotification(1002);
		assertEquals("Pigeon", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Nouveau niveau !", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(android.R.drawable.stat_notify_chat, n.getSmallIcon().getResId());
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent wake = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), wake.getComponent().getClassName());
		assertEquals("push42", wake.getStringExtra("provenance"));
	}

	@Test public void baseServiceDropsMessage() throws Exception {
		// Without declareGameService, the base service receives the message and no notification is
		// posted.
		assertEquals(0, shadowOf(pushMessage()).size());
	}

	@Test public void trackerSendsOneHit() throws Exception {
		// Building the tracker is enough to send a hit; nothing else is called.
		new DorrinexTracker(activity, ws, "app42", "push");
		ShadowLooper.idleMainLooper(); // the OpenUDID arrives
		await(() -> server.getHits().size() == 1);
		Map<String, String> hit = server.getHits().get(0);
		DeviceManager device = DeviceManager.getDeviceManager();
		assertEquals("app42", hit.get("appId"));
		assertEquals("push", hit.get("provenance"));
		assertEquals(device.getOdin1(), hit.get("odin1"));
		assertEquals(device.getOpenUDID(), hit.get("openUDID"));
		// A null device id is sent as an empty string.
		assertEquals(device.getDeviceId() == null ? "" : device.getDeviceId(), hit.get("deviceId"));
	}

	@Test public void nullWebserviceThrowsBeforeAnySetting() {
		TrackerConsts.ARCH = TrackerConsts.TArchitecture.PROD;
		GCMConsts.ARCH = GCMConsts.GCMArchitecture.PROD;
		// Each constructor rejects the null webservice before applying its architecture, so the
		// static values set just above stay PROD.
		assertThrows(NullPointerException.class, () -> new DorrinexTracker(activity, null, "app42", "push", TrackerConsts.TArchitecture.DEV));
		assertThrows(NullPointerException.class, () -> new DorrinexGCM(activity, null, GCMConsts.GCMArchitecture.DEV));
		assertEquals(TrackerConsts.TArchitecture.PROD, TrackerConsts.ARCH);
		assertEquals(GCMConsts.GCMArchitecture.PROD, GCMConsts.ARCH);
		// No hit reached the server either.
		assertTrue(server.getHits().isEmpty());
	}

	@Test public void adServerUrisPerArchitecture() {
		String[][] expected = {
			{"DEV", "http://dev.dorrinex.com/dorrinex-account/public/adserver/"},
			{"PREPROD", "http://adserver-pp.dorrinex.com/"},
			{"PROD_DEBUG", "http://adserver.dorrinex.com/"},
			{"PROD", "http://adserver.dorrinex.com/"}};
		for (String[] e : expected) {
			AdServerConsts.ARCH = AdServerConsts.ASArchitecture.valueOf(e[0]);
			// Each architecture's base gets the service suffix for both the ad URI and the
			// cross-selling URI; PROD_DEBUG shares the base of PROD.
			assertEquals(e[1] + "mobileadservice", AdServerConsts.baseURI());
			assertEquals(e[1] + "mobilecsadservice", AdServerConsts.crossSellingBaseURI());
		}
		// ARCH is static, so it is set back to PROD for the tests that follow.
		AdServerConsts.ARCH = AdServerConsts.ASArchitecture.PROD;
	}
}
