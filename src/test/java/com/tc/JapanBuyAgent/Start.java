/*
 * Launches the app as its launcher would under Robolectric: it resolves the package's launch
 * intent, builds that activity and idles the main looper three seconds so the splash starts its
 * next activity. It then builds that activity too and prints its class name, the URL its WebView
 * last loaded and its user agent.
 */
package com.tc.JapanBuyAgent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/** The start, not a test: launches the app as its launcher does under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Builds whichever class the intent names, so the chain follows the manifest and the splash's
	 * own intent, not fixed classes.
	 */
	private static Activity launch(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity splash = launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.tc.JapanBuyAgent"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Activity screen = launch(shadowOf(splash).getNextStartedActivity());
		WebView webView = screen.findViewById(R.id.webView1);
		System.out.println(screen.getLocalClassName() + " shows " + shadowOf(webView).getLastLoadedUrl()
				+ "\nUser agent: " + webView.getSettings().getUserAgentString());
	}
}
