/*
 * Loads drawables and strings that ship with the library instead of through Android resource IDs.
 * Images come from the class path under a density-specific "/res/drawable-…/" folder. Strings are
 * read from "strings.xml" assets chosen by the device language and parsed with XmlPullParser. Both
 * kinds are cached in static maps keyed by name and shared by every caller. The string cache and
 * the list of string files are rebuilt whenever the device locale differs from the one seen last.
 */
package com.renvevex.billing.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResourceLoader {

	private static final String TAG = "ResourceLoader";

	private static final String XML_NAME_ATTRIBUTE = "name";
	private static final String XML_STRING_TAG = "string";

	/**
	 * WeakHashMap holds its keys weakly, so an entry can vanish once nothing else strongly
	 * references the name string, and the next lookup then loads it again.
	 */
	private static WeakHashMap<String, Drawable> m_drawables = new WeakHashMap<String, Drawable>();
	private static WeakHashMap<String, String> m_strings = new WeakHashMap<String, String>();
	/**
	 * Null until the first loadString, so the first call always builds the location list.
	 */
	private static Locale m_locale;
	/**
	 * Asset paths that opened for m_locale, in lookup order: the language-specific file first,
	 * then the default one.
	 */
	private static List<String> m_resourceLocations = new ArrayList<String>();

	public static Drawable loadDrawable(Context context, String name) {
		Drawable drawable = m_drawables.get(name);

		if (drawable == null) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			// The metrics are given to setTargetDensity so the bitmap is scaled for this screen.
			display.getMetrics(metrics);

			Bitmap bitmap = getBitmap(context, name);
			// No image under that name for this density, or an empty name.
			if (bitmap == null) {
				return null;
			}

			byte[] chunk = bitmap.getNinePatchChunk();
			// A bitmap decoded from a .9.png carries a nine-patch chunk, and its deserialized
			// paddings become the drawable's padding.
			if (NinePatch.isNinePatchChunk(chunk)) {
				NinePatchChunk ninePatchChunk = NinePatchChunk
						.deserialize(chunk);

				drawable = new NinePatchDrawable(context.getResources(), bitmap,
						chunk, ninePatchChunk.mPaddings, null);

				((NinePatchDrawable) drawable).setTargetDensity(metrics);
			} else {
				drawable = new BitmapDrawable(bitmap);
				((BitmapDrawable) drawable).setTargetDensity(metrics);
			}

			// Only non-null drawables reach this line, so a missing image is searched for again on
			// every call.
			m_drawables.put(name, drawable);
		}

		return drawable;
	}

	/**
	 * For a French locale the candidates are "values-fr/strings.xml" and then
	 * "values/strings.xml". If only the second exists in the assets, the list holds just that one.
	 */
	public static String loadString(Context context, String name) {
		// determine device's locale
		Locale locale = context.getResources().getConfiguration().locale;
		AssetManager assetManager = context.getAssets();

		// device's locale changed - set locator list up again and clear string
		// cache
		if (!locale.equals(m_locale)) {
			m_strings.clear();
			m_locale = locale;

			m_resourceLocations.clear();

			List<String> resLocations = new ArrayList<String>();

			// put locations to deal with in order
			resLocations.add("values-" + locale.getLanguage() + "/strings.xml");
			resLocations.add("values/strings.xml");

			// iterate over locations to add valid ones to final list
			Iterator<String> iter = resLocations.iterator();
			while (iter.hasNext()) {
				String resourceLocation = iter.next();
				try {
					// Opening the file only probes whether it exists; a missing file throws
					// IOException and is left out of the list.
					InputStream resourceStream = assetManager.open(resourceLocation);
					if (resourceStream != null) {
						m_resourceLocations.add(resourceLocation);
						resourceStream.close();
					}
				} catch (IOException ioe) {
				}
			}
		}

		// load value from cache or fetch from valid location
		String value = m_strings.get(name);
		// Files are searched in list order and the first one that defines the name wins, so a
		// language file overrides the default. The result is null if no file has the name.
		if (value == null) {
			Iterator<String> iter = m_resourceLocations.iterator();
			while (iter.hasNext()) {
				String resourceLocation = iter.next();
				try {
					InputStream resourceStream = assetManager.open(resourceLocation);
					value = getStringFromXml(resourceStream, name);
					if (value != null) {
						m_strings.put(name, value);
						break;
					} else {
						Log.e(TAG, "String resource not found!");
					}
				} catch (IOException ioe) {
				}
			}
		}

		return value;
	}

	/**
	 * On an hdpi screen the name "button" is tried as "/res/drawable-hdpi/button.png" and then as
	 * "/res/drawable-hdpi/button.9.png". Both are looked up on the class path, not in the assets.
	 * The result is null for an empty name or when neither file exists.
	 */
	private static Bitmap getBitmap(Context context, String name) {
		Bitmap bitmap = null;

		if (!TextUtils.isEmpty(name)) {

			String resource = "/res/" + getDrawableLocation(context, null)
					+ name + ".png";
			InputStream inputStream = ResourceLoader.class
					.getResourceAsStream(resource);

			if (inputStream == null) {
				resource = "/res/" + getDrawableLocation(context, null) + name
						+ ".9.png";
				inputStream = ResourceLoader.class.getResourceAsStream(resource);
			}

			if (inputStream != null) {

				bitmap = BitmapFactory.decodeStream(inputStream);

				try {
					inputStream.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				}
			} else {
				Log.e(TAG, "Image resource not found!");
			}

		} else {
			Log.e(TAG,
					"Non empty name must be passed to the getBitmap function");
		}

		return bitmap;
	}

	/**
	 * Matches a start tag "string" that has exactly one attribute, named "name" in any letter
	 * case, whose value equals name. It returns the first TEXT event that follows. It closes the
	 * source after a normal parse, and returns null on a parse or read error.
	 */
	private static String getStringFromXml(InputStream source, String name) {
		String value = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(source, "UTF-8");

			boolean foundSpecifiedStringTag = false;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equals(XML_STRING_TAG)) {
					if (parser.getAttributeCount() == 1
							&& parser.getAttributeName(0).equalsIgnoreCase(
									XML_NAME_ATTRIBUTE)
							&& parser.getAttributeValue(0).equals(name)) {
						foundSpecifiedStringTag = true;
					}
				}

				if (foundSpecifiedStringTag
						&& eventType == XmlPullParser.TEXT) {
					value = parser.getText();
					break;
				}

				eventType = parser.next();
			}
			
			source.close();

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Only exact matches for xhigh, high and low are kept; any other dpi falls to medium. For
	 * example, 240 dpi gives "drawable-hdpi/" and 480 gives "drawable-mdpi/". A non-empty
	 * folderParameter is inserted before the density, as in "drawable-land-hdpi/".
	 */
	private static String getDrawableLocation(Context context,
			String folderParameter) {
		String location = "drawable";
		if (!TextUtils.isEmpty(folderParameter)) {
			location += "-" + folderParameter;
		}

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		try {
			int density = DisplayMetrics.DENSITY_HIGH;

			if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				density = DisplayMetrics.DENSITY_XHIGH;
			} else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
				density = DisplayMetrics.DENSITY_HIGH;
			} else if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
				density = DisplayMetrics.DENSITY_LOW;
			} else {
				density = DisplayMetrics.DENSITY_MEDIUM;
			}

			if (density == DisplayMetrics.DENSITY_LOW) {
				location += "-ldpi/";
			} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
				location += "-mdpi/";
			} else if (density == DisplayMetrics.DENSITY_HIGH) {
				location += "-hdpi/";
			} else if (density == DisplayMetrics.DENSITY_XHIGH) {
				location += "-xhdpi/";
			}
		} catch (Exception e) {
			e.printStackTrace();
			location += "-mdpi/";
		}

		return location;
	}

}
