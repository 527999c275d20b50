/*
 * Robolectric tests that walk through the SMS payment screens of DorrinexPixtel. Each step takes
 * the next started intent, checks its screen class, builds that screen and clicks its buttons. The
 * main looper's clock drives the timeouts, and the sent SMS and the listener reports are checked
 * at each stage.
 */
package com.dorrinex.lib.pixtel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.lib.R;
import com.dorrinex.lib.pixtel.core.*;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_handler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PixtelTest {
	private static final String UNLOCK_TITLE = "Débloquez la version complète du jeu pour 3,00 € !";
	/**
	 * The listener appends here, so a test can tell when a report arrives as well as which one.
	 */
	private final List<String> reports = new ArrayList<>();
	private Activity host;
	private DorrinexPixtel pixtel;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		pixtel = new DorrinexPixtel(host, "pub", "priv", new IPixtelListener() {
			public void onDemoUnlocked() { reports.add("unlocked"); }
			public void onPurchaseComplete(String inappStatus) { reports.add("purchase " + inappStatus); }
		});
	}

	private static Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// screen, or null when none was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds and shows the screen last started, which must be of the given class. */
	private static <T extends Activity> T next(Class<T> screen) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built from the started intent so that the screen gets the extras its caller set.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Buy screen (checked title) → Buy → Confirm → send screen. */
	private static void toSendScreen(String title) {
		PixtelBuyActivity buy = next(PixtelBuyActivity.class);
		assertEquals(title, text(buy, R.id.buy_titleText));
		buy.findViewById(R.id.buy_buyBtn).performClick();
		next(PixtelConfirmActivity.class).findViewById(R.id.confirm_confirmBtn).performClick();
		next(PixtelSendActivity.class);
	}

	private static String lastSms() {
		// Params of the latest SMS, or null when nothing was sent.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	@Test
	public void unlockDemoThroughTheScreens() {
		pixtel.unlockDemo("pigeon");
		toSendScreen(UNLOCK_TITLE);
		// The SMS text carries the public key given to DorrinexPixtel and the product.
		assertEquals("PX pub pigeon", lastSms());
		idle(2);
		// Still unconfirmed after 2 s: resuming the host starts nothing and reports nothing.
		pixtel.onResume();
		assertNull(started());
		assertTrue(reports.isEmpty());

		assertNotNull(Pxsmsunlock_handler.confirm_payment(host, "pub", "pigeon"));
		idle(1);
		next(PixtelPaymentValidatedActivity.class);
		assertTrue(reports.isEmpty());
		pixtel.onResume();
		// After confirmation the validated screen shows, but the unlock is reported only on the
		// host's next onResume.
		assertEquals(List.of("unlocked"), reports);
	}

	@Test
	public void purchasePackThroughTheScreens() {
		pixtel.purchase("pigeon:3");
		toSendScreen("Achetez le pack 3 pour 3,00 € !");
		assertEquals("PX pub pigeon:3", lastSms());

		Pxsmsunlock_handler.confirm_payment(host, "pub", "pigeon:3");
		idle(1);
		next(PixtelPaymentValidatedActivity.class);
		// A purchase is reported with its pack number as soon as the validated screen appears, and
		// the later onResume does not repeat it.
		assertEquals(List.of("purchase 3"), reports);
		pixtel.onResume();
		assertEquals(List.of("purchase 3"), reports);
	}

	@Test
	public void unconfirmedAfter45sOffersTheCodeScreenWhichRejectsAWrongCode() {
		pixtel.unlockDemo("pigeon");
		toSendScreen(UNLOCK_TITLE);
		// No screen has started at 44 s and one has by 46 s, so the timeout lies in between.
		idle(44);
		assertNull(started());
		idle(2);
		next(PixtelBuyWithCodeActivity.class).findViewById(R.id.buy_with_code_codeBtn).performClick();

		PixtelActivationCodeActivity code = next(PixtelActivationCodeActivity.class);
		EditText field = code.findViewById(R.id.codeText);
		field.setText("123456");
		code.findViewById(R.id.activation_validBtn).performClick();
		// A wrong code adds a warning in front of the title, empties the field and opens no
		// screen.
		assertEquals("Attention le code 123456 n'est pas valide !\n\n" + code.getString(R.string.activation_title),
				text(code, R.id.activation_titleText));
		assertEquals("", field.getText().toString());
		assertNull(started());
	}

	/** No SIM: the SMS can't be sent; then, with a SIM, the radio reports the send failed. */
	@Test
	public void sendImpossibleRetryGoesBackToConfirm() throws Exception {
		// With the SIM absent, the send screen goes straight to the impossible screen without
		// sending.
		shadowOf(host.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		pixtel.unlockDemo("pigeon");
		toSendScreen(UNLOCK_TITLE);
		PixtelSendImpossibleActivity impossible = next(PixtelSendImpossibleActivity.class);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		impossible.findViewById(R.id.send_impossible_retryBtn).performClick();

		// The SIM is made ready before the retry, so the second send reaches the radio.
		shadowOf(host.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
		next(PixtelConfirmActivity.class).findViewById(R.id.confirm_confirmBtn).performClick();
		next(PixtelSendActivity.class);
		// Firing the sent intent with a failure code plays back the radio's report, which brings
		// up the impossible screen again.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(host, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		idle(1);
		next(PixtelSendImpossibleActivity.class).findViewById(R.id.send_impossible_retryBtn).performClick();
		next(PixtelConfirmActivity.class);
	}

	@Test
	public void termsButtonOpensTheTermsPageInABrowser() {
		pixtel.unlockDemo("pigeon");
		next(PixtelBuyActivity.class).findViewById(R.id.buy_cgvBtn).performClick();
		next(PixtelCGVActivity.class);
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser is asked to view the terms page, with the key and extension as query
		// parameters.
		assertEquals("http://127.0.0.1/pxsmsunlock2/cgv?key=pub&extension=pigeon", browser.getDataString());
	}
}
