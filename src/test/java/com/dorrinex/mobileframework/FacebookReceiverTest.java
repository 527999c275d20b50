/*
 * Tests the Facebook connector through the native bridge's JSON entry under Robolectric. Each test
 * builds the game activity and sends facebook calls. For calls that open a login, it runs the
 * LoginActivity the game started, clicks allow or deny, and delivers the result back to the game.
 * A login with UI takes two screens, first read permissions and then publish_actions. Each check
 * reads the last recorded message, so it sees the reply to the call just made.
 */
package com.dorrinex.mobileframework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorrinex.ilestconcepigeon.ilestconcepigeon;
import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.LoginActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookReceiverTest {

	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(ilestconcepigeon.class).setup().get();
		AndroidNDKHelper.clearSentMessages();
	}

	private void fb(String method, String params) throws Exception {
		// The params are written with single quotes, which org.json's parser accepts; the method
		// name is added to them.
		JSONObject p = new JSONObject(params).put("method", method);
		AndroidNDKHelper.RecieveCppMessage(new JSONObject().put("calling_method_name", "facebook").put("calling_method_params", p));
		ShadowLooper.idleMainLooper();
	}

	/** The user answers the login screen the game started; its result comes back through the activity. */
	private Intent screen(boolean allow) {
		// getNextStartedActivity removes the intent it returns, so each screen call consumes one
		// started login screen.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertNotNull("login screen started", started);
		Activity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		// button1 allows and button2 denies on the login screen.
		login.findViewById(allow ? android.R.id.button1 : android.R.id.button2).performClick();
		// receiveResult delivers the login result under the request code the game used when it
		// started that intent.
		shadowOf(game).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return started;
	}

	private JSONObject last(String callback) {
		List<AndroidNDKHelper.Message> sent = AndroidNDKHelper.getSentMessages();
		assertFalse("no reply", sent.isEmpty());
		AndroidNDKHelper.Message m = sent.get(sent.size() - 1);
		assertEquals("AFFacebookConnector::" + callback, m.method);
		return m.parameters;
	}

	private String login() throws Exception {
		fb("loginWithUI", "{'isWithUI':true,'provenance':'menu'}");
		Intent first = screen(true);
		Intent publish = screen(true);
		// These are the app id and read permissions used by default; setActiveSessionUsesNewApp
		// shows they can be replaced.
		assertEquals("000000000000000", first.getStringExtra(LoginActivity.EXTRA_APP_ID));
		assertEquals(Arrays.asList("user_birthday", "email", "user_about_me"), Arrays.asList(first.getStringArrayExtra(LoginActivity.EXTRA_PERMISSIONS)));
		assertEquals("publish_actions", publish.getStringArrayExtra(LoginActivity.EXTRA_PERMISSIONS)[0]);
		JSONObject reply = last("loginCallback");
		assertTrue(reply.getBoolean("isSessionOpen"));
		assertEquals("menu", reply.getString("provenance"));
		return reply.getString("accessToken");
	}

	@Test
	public void loginWithUiThenKeptSessionWithoutUi() throws Exception {
		String token = login();
		// Both screens together produce one reply; loginCallback comes only after the publish
		// step.
		assertEquals(1, AndroidNDKHelper.getSentMessages().size());
		// Without UI the kept session is reused: no screen starts and the same token comes back.
		fb("loginWithUI", "{'isWithUI':false}");
		assertNull(shadowOf(game).getNextStartedActivity());
		JSONObject reply = last("loginCallback");
		assertTrue(reply.getBoolean("isSessionOpen"));
		assertEquals(token, reply.getString("accessToken"));
	}

	@Test
	public void loginCancelledAtPublishStep() throws Exception {
		fb("loginWithUI", "{'isWithUI':true}");
		screen(true);
		// Denying the publish step fails the whole login, and the reply carries no token.
		screen(false);
		JSONObject reply = last("loginCallback");
		assertFalse(reply.getBoolean("isSessionOpen"));
		assertFalse(reply.has("accessToken"));
	}

	@Test
	public void setActiveSessionUsesNewApp() throws Exception {
		// Sent before login, so the next login's first screen carries the new app id and
		// permissions.
		fb("setActiveSession", "{'appId':'4242','permissions':['email']}");
		fb("loginWithUI", "{'isWithUI':true}");
		Intent started = screen(true);
		assertEquals("4242", started.getStringExtra(LoginActivity.EXTRA_APP_ID));
		assertEquals(Arrays.asList("email"), Arrays.asList(started.getStringArrayExtra(LoginActivity.EXTRA_PERMISSIONS)));
	}

	@Test
	public void setActiveSessionWithMissingKeyKeepsConnector() throws Exception {
		String token = login();
		// With the permissions key missing, the existing connector is kept, so the earlier token
		// still validates.
		fb("setActiveSession", "{'appId':'4242'}");
		fb("validateToken", "{}");
		assertEquals(token, last("validateTokenCallback").getString("accessToken"));
	}

	@Test
	public void validateToken() throws Exception {
		String token = login();
		fb("validateToken", "{'provenance':'start'}");
		JSONObject reply = last("validateTokenCallback");
		assertTrue(reply.getBoolean("isValidationDone"));
		assertTrue(reply.getBoolean("isValid"));
		assertEquals(token, reply.getString("accessToken"));
		assertEquals("start", reply.getString("provenance"));
	}

	@Test
	public void logoutClearsSessionAndKeptToken() throws Exception {
		login();
		fb("logout", "{'provenance':'options'}");
		assertEquals("options", last("logoutCallback").getString("provenance"));
		fb("loginWithUI", "{'isWithUI':false}");
		// After logout, a login without UI finds no session and starts no screen.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(last("loginCallback").getBoolean("isSessionOpen"));
	}

	@Test
	public void validateAfterLogoutIsNotValid() throws Exception {
		login();
		fb("logout", "{}");
		fb("validateToken", "{}");
		JSONObject reply = last("validateTokenCallback");
		assertFalse(reply.getBoolean("isValid"));
		assertFalse(reply.has("accessToken"));
	}

	@Test
	public void sharePostsToFeed() throws Exception {
		login();
		fb("share", "{'link':'http://pigeon.example/score','caption':'New record'}");
		assertEquals("New record", last("shareCallback").getString("caption"));
		// The feed is read back to confirm the share; the posted link is its last entry, with an
		// empty picture because none was given.
		fb("request", "{'graphPath':'me/feed','httpMethod':'GET'}");
		JSONArray feed = new JSONObject(last("requestCallback").getString("result")).getJSONArray("data");
		JSONObject post = feed.getJSONObject(feed.length() - 1);
		assertEquals("http://pigeon.example/score", post.getString("link"));
		assertEquals("", post.getString("picture"));
	}

	@Test
	public void requestAnswersOrFailsSilently() throws Exception {
		login();
		fb("request", "{'graphPath':'me/permissions','httpMethod':'GET','parameters':{'limit':5}}");
		String result = last("requestCallback").getString("result");
		assertTrue(result, result.contains("user_about_me") && result.contains("publish_actions"));
		int replies = AndroidNDKHelper.getSentMessages().size();
		// An unknown graph path produces no reply, so the message count stays the same.
		fb("request", "{'graphPath':'me/nothing','httpMethod':'GET'}");
		assertEquals(replies, AndroidNDKHelper.getSentMessages().size());
	}

	@Test
	public void inviteCompletesOrCancels() throws Exception {
		login();
		fb("invite", "{'title':'Join','message':'Play pigeon','to':'11,12'}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Play pigeon", shadowOf(dialog).getMessage().toString());
		// The positive button reports success true; the negative button on the second invite
		// reports false.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(last("inviteCallback").getBoolean("success"));
		fb("invite", "{'title':'Join','message':'Again','to':'13'}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(last("inviteCallback").getBoolean("success"));
	}
}
