/*
 * Stand-in for Google Analytics' Android SDK, which no registry here serves: only the members
 * that com.tc.TCTrackAgent calls. It sends nothing anywhere; Tracker logs each hit under "GAv4".
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics(context);
	}

	public Tracker newTracker(int configResId) {
		return new Tracker(context.getResources().getResourceEntryName(configResId));
	}
}
