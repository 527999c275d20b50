/*
 * Stand-in for Google Analytics' EasyTracker (not rebuilt): records the activityStart/activityStop
 * calls and gives the Tracker that keeps every hit it is sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * activityStart and activityStop only record the activity; the library's EasyTracker also starts
 * and ends analytics sessions from these calls.
 */
public class EasyTracker {

	private static EasyTracker instance;

	private static Tracker tracker = new Tracker();

	private Context context;

	private final List<Activity> started = new ArrayList<Activity>();

	private final List<Activity> stopped = new ArrayList<Activity>();

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public synchronized void setContext(Context ctx) {
		context = ctx;
	}

	public synchronized void activityStart(Activity activity) {
		context = activity;
		started.add(activity);
	}

	public synchronized void activityStop(Activity activity) {
		stopped.add(activity);
	}

	public synchronized Context getContext() {
		return context;
	}

	/** The activities handed to activityStart, oldest first. */
	public synchronized List<Activity> getStartedActivities() {
		return new ArrayList<Activity>(started);
	}

	/** The activities handed to activityStop, oldest first. */
	public synchronized List<Activity> getStoppedActivities() {
		return new ArrayList<Activity>(stopped);
	}
}
