/* Stand-in for Google Analytics' HitBuilders (see GoogleAnalytics). */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			return new HashMap<>(Map.of("&t", "screenview"));
		}
	}
}
