/*
 * Tests the billing library's BuyPageActivity and its resource names. The first test clicks
 * through the buy page's dialogs and follows which dialog is showing after each click. The second
 * test scans the library's main sources for ResourceLoader calls that use literal names, and
 * checks that each name resolves to a string or image.
 */
package com.renvevex.billing.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.renvevex.billing.android.dialog.InfoDialog;
import com.renvevex.billing.android.dialog.PurchaseDialog;
import com.renvevex.billing.android.dialog.RenvevexProgressDialog;
import com.renvevex.billing.android.util.Consts;
import com.renvevex.billing.android.util.ResourceLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyPageActivityTest {

	/**
	 * Advances the clock 150 ms, past the activity's 100 ms delay, then returns the latest dialog,
	 * which is the same one if nothing new opened.
	 */
	private static Dialog click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		// the activity moves on 100 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		return ShadowDialog.getLatestDialog();
	}

	// Purchase dialog; Info -> info dialog, then the purchase dialog again; Yes -> progress; No finishes
	@Test
	public void buyPageMovesBetweenItsDialogs() {
		Robolectric.buildActivity(BuyPageActivity.class).setup();
		Dialog purchase = ShadowDialog.getLatestDialog();
		assertTrue(purchase instanceof PurchaseDialog);
		assertTrue(purchase.isShowing());

		Dialog info = click(purchase, Consts.BUTTON_INFO_ID);
		assertTrue(info instanceof InfoDialog);
		assertTrue(info.isShowing());

		assertSame(purchase, click(info, Consts.BUTTON_OK_ID));
		assertFalse(info.isShowing());
		assertTrue(purchase.isShowing());

		Dialog progress = click(purchase, Consts.BUTTON_YES_ID);
		assertTrue(progress instanceof RenvevexProgressDialog);
		assertTrue(progress.isShowing());
		assertFalse(purchase.isShowing());

		// A second activity tests the No button, because the first one has moved on to the
		// progress dialog.
		Activity other = Robolectric.buildActivity(BuyPageActivity.class).setup().get();
		Dialog otherPurchase = ShadowDialog.getLatestDialog();
		assertFalse(other.isFinishing());
		click(otherPurchase, Consts.BUTTON_NO_ID);
		assertFalse(otherPurchase.isShowing());
		assertTrue(other.isFinishing());
	}

	// every name the library's code passes to ResourceLoader has a string / an image
	@Test
	public void everyLoadedStringAndImageExists() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Matches loadString or loadDrawable calls with any first argument and a literal word as
		// the name; group 1 gives the kind and group 2 the name, so names built at run time are
		// not checked.
		Pattern call = Pattern.compile("load(String|Drawable)\\(\\s*[^,;]+,\\s*\"(\\w+)\"\\)");
		TreeSet<String> strings = new TreeSet<String>(), images = new TreeSet<String>();
		// The path is relative to the working directory, so the test must run from the module
		// root.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java/com/renvevex"))) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Matcher m = call.matcher(new String(Files.readAllBytes(file), "UTF-8"));
				while (m.find())
					(m.group(1).equals("String") ? strings : images).add(m.group(2));
			}
		}
		// Lower bounds catch a regex or path that silently matches little or nothing.
		assertTrue(strings.size() > 30 && images.size() > 20);
		for (String name : strings)
			assertNotNull(name, ResourceLoader.loadString(activity, name));
		for (String name : images)
			assertNotNull(name, ResourceLoader.loadDrawable(activity, name));
		// An unknown name gives null, which is why a non-null result above shows the resource
		// exists.
		assertNull(ResourceLoader.loadDrawable(activity, "no_such_image"));
	}
}
