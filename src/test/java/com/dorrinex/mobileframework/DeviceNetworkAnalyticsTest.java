/*
 * Tests the device, network and Google Analytics modules of the native bridge under Robolectric.
 * Each test resets the two manager singletons and OpenUDID, and points the three reachability host
 * properties at a loopback port that was just closed. It also starts with no active network, so
 * every reachability flag is false unless a test opens a server. `launch` builds the game
 * activity, and `call` sends one JSON message and returns the single reply recorded under the
 * expected callback name. The connectivity test opens a real loopback ServerSocket and waits for
 * the second push that reports the host reachable.
 */
package com.dorrinex.mobileframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorrinex.ilestconcepigeon.ilestconcepigeon;
import com.dorrinex.lib.device.DeviceManager;
import com.dorrinex.lib.network.NetworkManager;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebSettings;

@RunWith(RobolectricTestRunner.class)
public class DeviceNetworkAnalyticsTest {

	/**
	 * System property names for the hosts NetworkManager checks, each set to a "host:port" string
	 * in these tests.
	 */
	private static final String[] HOSTS = { NetworkManager.GOOGLE_HOST_PROPERTY,
			NetworkManager.DORRINEX_WEBSERVICE_HOST_PROPERTY, NetworkManager.FACEBOOK_HOST_PROPERTY };

	private Application app;
	private Locale locale;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Saved because one test changes the default locale; tearDown restores it.
		locale = Locale.getDefault();
		// The managers are per-process singletons: start each test as a fresh process would.
		for (Class<?> c : new Class<?>[] { DeviceManager.class, NetworkManager.class }) {
			// Clears the static `_sharedManager` by reflection; if the field is renamed, setUp
			// throws NoSuchFieldException.
			java.lang.reflect.Field f = c.getDeclaredField("_sharedManager");
			f.setAccessible(true);
			f.set(null, null);
		}
		OpenUDID_manager.reset();
		// The port was bound and released, so nothing listens there and connections are refused,
		// making canReach* false.
		int closed = closedPort();
		for (String h : HOSTS) {
			System.setProperty(h, "127.0.0.1:" + closed);
		}
		// -1 leaves no active network info at all.
		setNetwork(-1);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		for (String h : HOSTS) {
			System.clearProperty(h);
		}
	}

	@Test
	public void deviceUpdateRepliesWithTheDeviceIdentifiers() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		ShadowWebSettings.setDefaultUserAgent("TestAgent/1.0");
		Locale.setDefault(Locale.FRANCE);
		launch();

		// The tag is echoed in the reply so the native caller can match it to its request.
		JSONObject reply = call("device", new JSONObject().put("method", "update").put("tag", 7), "AFDevice::updateCallback");
		assertEquals(7, reply.getInt("tag"));
		assertEquals("356938035643809", reply.getString("deviceIdentifier"));
		assertEquals("TestAgent/1.0", reply.getString("userAgent"));
		assertEquals("fr_FR", reply.getString("locale"));
		// The expected ODIN is fixed by the ANDROID_ID set above; changing either one breaks this
		// assert.
		assertEquals("41e29575c7361b2924f701502ca6d932b45b9e51", reply.getString("ODIN"));
		assertEquals(app.getSharedPreferences(OpenUDID_manager.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(OpenUDID_manager.PREF_KEY, null), reply.getString("openUDID"));
	}

	@Test
	public void odinIsEmptyWithoutAndroidId() throws Exception {
		// With no ANDROID_ID the reply still has the ODIN key, holding an empty string.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		launch();
		assertEquals("", call("device", new JSONObject().put("method", "update"), "AFDevice::updateCallback").getString("ODIN"));
	}

	@Test
	public void connectorCallbackNamesTheReply() throws Exception {
		launch();
		// A connectorCallback value becomes the method name of the reply, in place of the module's
		// default callback.
		assertTrue(call("device", new JSONObject().put("method", "update").put("connectorCallback", "Game::onDevice"),
				"Game::onDevice").has("openUDID"));
		assertTrue(call("network", new JSONObject().put("method", "update").put("connectorCallback", "Game::onNet"),
				"Game::onNet").has("isConnectedToNetwork"));
		// A message naming no method, or an unknown one, is printed and dropped.
		for (JSONObject bad : new JSONObject[] { new JSONObject(), new JSONObject().put("method", "nosuch") }) {
			// `bad.put` mutates the array element; passing a null callback makes call return after
			// idling, and call clears messages first, so isEmpty checks only this message.
			call("device", bad.put("connectorCallback", "Game::onDevice"), null);
			assertTrue(AndroidNDKHelper.getSentMessages().isEmpty());
		}
	}

	@Test
	public void networkUpdateRepliesWithTheSixFlags() throws Exception {
		// The network is set before launch here; mobileAndNoNetwork sets it after launch, which
		// shows that each update reads the current state.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		launch();
		JSONObject reply = call("network", new JSONObject().put("method", "update"), "AFNetworkManager::updateCallback");
		assertEquals("update", reply.getString("method"));
		assertTrue(reply.getBoolean("isConnectedToNetwork"));
		assertTrue(reply.getBoolean("isConnectedToNetworkViaWIFI"));
		assertFalse(reply.getBoolean("isConnectedToNetworkViaWWAN"));
		// All three hosts point at the closed port, so none is reachable.
		assertFalse(reply.getBoolean("canReachGoogleHost"));
		assertFalse(reply.getBoolean("canReachDorrinexWebServiceHost"));
		assertFalse(reply.getBoolean("canReachFacebookHost"));
	}

	@Test
	public void mobileAndNoNetwork() throws Exception {
		launch();
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		JSONObject mobile = call("network", new JSONObject().put("method", "update"), "AFNetworkManager::updateCallback");
		assertTrue(mobile.getBoolean("isConnectedToNetwork"));
		assertFalse(mobile.getBoolean("isConnectedToNetworkViaWIFI"));
		assertTrue(mobile.getBoolean("isConnectedToNetworkViaWWAN"));
		setNetwork(-1);
		JSONObject none = call("network", new JSONObject().put("method", "update"), "AFNetworkManager::updateCallback");
		assertFalse(none.getBoolean("isConnectedToNetwork"));
		assertFalse(none.getBoolean("isConnectedToNetworkViaWIFI"));
		assertFalse(none.getBoolean("isConnectedToNetworkViaWWAN"));
	}

	@Test
	public void analyticsHitsReachTheTracker() throws Exception {
		launch();
		Tracker tracker = EasyTracker.getTracker();
		// Hits are indexed from the count taken before the calls, so hits the tracker already
		// holds don't shift them.
		int before = tracker.getSentHits().size();
		call("googleanalytics", new JSONObject().put("method", "sendView").put("screen", "Menu"), null);
		call("googleanalytics", new JSONObject().put("method", "sendEvent").put("category", "level")
				.put("action", "won").put("label", "3").put("value", 120), null);
		List<Tracker.Hit> hits = tracker.getSentHits();
		assertEquals(before + 2, hits.size());
		assertEquals("Menu", hits.get(before).screen);
		Tracker.Hit event = hits.get(before + 1);
		// Joins the four event fields so one assert checks them; value 120 was sent as an int.
		assertEquals("level/won/3/120", event.category + "/" + event.action + "/" + event.label + "/" + event.value);
	}

	@Test
	public void openUDIDArrivalPushesADeviceUpdate() throws Exception {
		// setUp does not clear messages, so clearing here before launch makes the count include
		// only the push sent when the OpenUDID arrives.
		AndroidNDKHelper.clearSentMessages();
		launch();
		List<JSONObject> pushes = sent("AFDevice::updateCallback");
		assertEquals(1, pushes.size());
		// A push has no `method` key, which tells it apart from a reply to an update request.
		assertFalse(pushes.get(0).has("method"));
		assertNotNull(OpenUDID_manager.getOpenUDID());
		assertEquals(OpenUDID_manager.getOpenUDID(), pushes.get(0).getString("openUDID"));
	}

	@Test
	public void connectivityChangePushesANetworkUpdate() throws Exception {
		launch();
		AndroidNDKHelper.clearSentMessages();
		// A listening socket with backlog 5 completes TCP connects without accept() being called,
		// so Google becomes reachable.
		try (ServerSocket google = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
			System.setProperty(NetworkManager.GOOGLE_HOST_PROPERTY, "127.0.0.1:" + google.getLocalPort());
			setNetwork(ConnectivityManager.TYPE_WIFI);
			// The broadcast triggers an immediate push carrying the connection flags; reachability
			// arrives in a later push.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			ShadowLooper.idleMainLooper();
			List<JSONObject> pushes = sent("AFNetworkManager::updateCallback");
			assertTrue(pushes.get(0).getBoolean("isConnectedToNetworkViaWIFI"));
			// The reachability check runs apart and pushes again once Google answers.
			long end = System.currentTimeMillis() + 10000;
			// Polls for up to 10 s, idling the main looper each time so pushes posted there are
			// delivered.
			while (!pushes.get(pushes.size() - 1).getBoolean("canReachGoogleHost") && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
				pushes = sent("AFNetworkManager::updateCallback");
			}
			assertTrue(pushes.get(pushes.size() - 1).getBoolean("canReachGoogleHost"));
			// Facebook still points at the closed port, so only Google is reachable.
			assertFalse(pushes.get(pushes.size() - 1).getBoolean("canReachFacebookHost"));
		}
	}

	private void launch() {
		Robolectric.buildActivity(ilestconcepigeon.class).setup();
		ShadowLooper.idleMainLooper();
	}

	/** Sends a native call through the bridge's entry; returns the single reply named callback. */
	private JSONObject call(String module, JSONObject params, String callback) throws Exception {
		// Cleared first so only this call's replies are searched.
		AndroidNDKHelper.clearSentMessages();
		AndroidNDKHelper.RecieveCppMessage(new JSONObject().put("calling_method_name", module).put("calling_method_params", params));
		ShadowLooper.idleMainLooper();
		if (callback == null) {
			return null;
		}
		List<JSONObject> replies = sent(callback);
		assertEquals(1, replies.size());
		return replies.get(0);
	}

	private static List<JSONObject> sent(String method) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (AndroidNDKHelper.Message m : AndroidNDKHelper.getSentMessages()) {
			if (m.method.equals(method)) {
				found.add(m.parameters);
			}
		}
		return found;
	}

	/** Sets the active network: a ConnectivityManager type, or -1 for none. */
	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments are detailed state, type, subtype 0, available and state; -1 sets no network
		// info.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static int closedPort() throws Exception {
		// Port 0 lets the system choose a free port; try-with-resources closes the socket before
		// returning.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}
}
