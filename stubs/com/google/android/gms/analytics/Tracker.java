/* Stand-in for Google Analytics' Tracker (see GoogleAnalytics): logs each hit. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String config;
	private String screenName;

	Tracker(String config) {
		this.config = config;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		hit.put("&cd", screenName);
		Log.i("GAv4", config + " " + hit);
	}
}
