/*
 * Keeps one shared Analytics tracker in a static field: initGoogleAgent must run before
 * onGoogleAgentScreen, which names the screen and then sends a screen-view hit.
 */
package com.tc;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TCTrackAgent {

	private static Tracker tracker;

	public static void initGoogleAgent(Context context, int configResId) {
		tracker = GoogleAnalytics.getInstance(context).newTracker(configResId);
	}

	public static void onGoogleAgentScreen(String screenName) {
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
