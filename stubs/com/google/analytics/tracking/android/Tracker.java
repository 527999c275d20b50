/*
 * Stand-in for Google Analytics' Tracker (not rebuilt): keeps every view and event hit it is sent.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	/** One hit: type "appview" with screen, or "event" with category, action, label, value. */
	public static class Hit {
		public final String type;
		public final String screen;
		public final String category;
		public final String action;
		public final String label;
		public final Long value;

		Hit(String type, String screen, String category, String action, String label, Long value) {
			this.type = type;
			this.screen = screen;
			this.category = category;
			this.action = action;
			this.label = label;
			this.value = value;
		}
	}

	/**
	 * Hits are only kept in this list and never dispatched, where the library's Tracker queues
	 * them to be sent to Google Analytics.
	 */
	private final List<Hit> hits = new ArrayList<Hit>();

	public synchronized void sendView(String screen) {
		hits.add(new Hit("appview", screen, null, null, null, null));
	}

	public synchronized void sendEvent(String category, String action, String label, Long value) {
		hits.add(new Hit("event", null, category, action, label, value));
	}

	/** The hits sent, oldest first. */
	public synchronized List<Hit> getSentHits() {
		return new ArrayList<Hit>(hits);
	}
}
