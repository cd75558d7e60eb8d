package com.tc.JapanBuyAgent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.os.Build;
import android.util.Base64;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * The URL the activity loads at start; tests compare the last loaded URL with it to show that
	 * nothing else was loaded.
	 */
	private static final String SHOP = "http://b2b.shop.example/tokyo/customer/prodcategory";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
	/**
	 * setup() runs create, start and resume, so the WebView is configured and the shop URL
	 * requested before any test body runs; the WeChat test rebuilds both fields after installing a
	 * package.
	 */
	private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
	private WebView webView = main.findViewById(R.id.webView1);

	/**
	 * Returns the client's own answer; the tests assert true or false case by case, next to what
	 * the client loaded.
	 */
	private boolean follow(String url) {
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/**
	 * The JSON is URL-encoded as UTF-8, then Base64-encoded with NO_WRAP so no newline lands in
	 * the URL. For example "[]" becomes "%5B%5D" and then "JTVCJTVE".
	 */
	private static String resultToApp(String json) throws Exception {
		return "tcapp://result.to.app/result&"
				+ Base64.encodeToString(URLEncoder.encode(json, "UTF-8").getBytes(), Base64.NO_WRAP);
	}

	@Test
	public void splashFromLauncherStartsMainAfterThreeSeconds() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		JPSplashActivity splash = Robolectric.buildActivity(JPSplashActivity.class, launch).setup().get();
		assertEquals("JapanBuyAgent", ((TextView) shadowOf(splash).getContentView()).getText().toString());
		// Idling to 2900 ms first makes the test fail if MainActivity starts early; the next 100
		// ms reach the 3000 ms mark, where it must start.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(new ComponentName(app, MainActivity.class), shadowOf(splash).getNextStartedActivity().getComponent());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startRecordsTheScreenView() {
		// The first GAv4 log entry is the hit sent while MainActivity started: the tracker config
		// name, then the hit map with its screen name and hit type.
		String hit = ShadowLog.getLogsForTag("GAv4").get(0).msg;
		assertTrue(hit, hit.startsWith("global_tracker ") && hit.contains("&cd=android-小米") && hit.contains("&t=screenview"));
	}

	@Test
	public void shopPageIsSetUpAndLoaded() {
		RoboWebSettings settings = (RoboWebSettings) webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.getDatabaseEnabled()
				&& settings.getGeolocationEnabled() && settings.getAllowFileAccess() && !settings.getBuiltInZoomControls());
		// getDir with mode 0 is a private app directory, so geolocation data stays inside the app.
		assertEquals(app.getDir("database", 0).getPath(), settings.getGeolocationDatabasePath());
		// The user agent is built from the device's Build fields, so the expected value is built
		// the same way instead of being fixed.
		assertEquals("SHOPPING/1.0 (" + Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE
				+ "; class/production; AppVendor/DeviceId; TCApp/Shopping)", settings.getUserAgentString());
		assertEquals(SHOP, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void geolocationPromptIsGrantedToTheShopOnly() {
		StringBuilder granted = new StringBuilder();
		// Each origin is prompted in turn, and the callback records what the client grants. Only
		// the shop origin is allowed, and neither origin is retained.
		for (String page : new String[] { "http://b2b.shop.example/", "http://other.example/" })
			shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(page,
					(origin, allow, retain) -> granted.append(origin + " " + allow + " " + retain + ";"));
		assertEquals("http://b2b.shop.example/ true false;http://other.example/ false false;", granted.toString());
	}

	@Test
	public void linkLoadsInTheSameWebView() {
		// A plain link counts as handled: the client loads it in the same WebView and returns
		// true.
		assertTrue(follow("http://b2b.shop.example/tokyo/item/1"));
		assertEquals("http://b2b.shop.example/tokyo/item/1", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void pageMessageFetchesTheMessages() {
		// This URL returns false, yet the activity still loads a javascript: URL that asks the
		// page for its messages.
		assertFalse(follow("tcapp://message.for.app"));
		assertEquals("javascript:TCJsBridge.fetchMessages();", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void copyToClipboardCopiesAndAnswersThePage() throws Exception {
		// The data holds a space and a plus, which URL-encoding turns into "+" and "%2B", so the
		// check shows both are decoded back exactly.
		assertTrue(follow(resultToApp("[{\"action\":\"copyToClipboard\",\"data\":\"東京 1+1\",\"callback\":\"done\"}]")));
		assertEquals("東京 1+1", clipboard.getPrimaryClip().getItemAt(0).getText());
		// The reply must match byte for byte, spacing included, because its URL-safe Base64 form
		// is compared as a string.
		String answer = "{\"action\":\"copyToClipboard\", \"callback\":\"done\", \"data\":\"true\"}";
		assertEquals("javascript:TCJsBridge.sendToWeb('" + Base64.encodeToString(answer.getBytes("UTF-8"),
				Base64.URL_SAFE | Base64.NO_WRAP) + "');", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void malformedPayloadAndUnknownHostDoNothing() throws Exception {
		// Both URLs are still consumed, but neither changes the clipboard or loads anything after
		// the shop page.
		assertTrue(follow(resultToApp("not json")));
		assertTrue(follow("tcapp://other.host/x"));
		assertFalse(clipboard.hasPrimaryClip());
		assertEquals(SHOP, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void startWeixinOpensWeChatThroughTheApi() throws Exception {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// The signature is read from the SDK's own constant so that its signature check accepts
		// the installed package.
		weChat.signatures = new Signature[] { new Signature((String) ReflectionHelpers.getStaticField(
				Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")) };
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.installPackage(weChat);
		ComponentName launcherUi = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		packages.addActivityIfNotPresent(launcherUi);
		// The launcher filter lets a launch intent for the package resolve to LauncherUI.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(launcherUi, launcher);
		// The activity is rebuilt after the install so that its start-up registration sees the
		// package; the first broadcast carries the app id.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = main.findViewById(R.id.webView1);
		assertTrue(shadowOf(app).getBroadcastIntents().get(0).getStringExtra("_mmessage_content").contains("YOUR_WECHAT_APP_ID"));

		// Two actions in one payload run in order: the copy first, then the toast and the start of
		// LauncherUI.
		assertTrue(follow(resultToApp("[{\"action\":\"copyToClipboard\",\"data\":\"shop\",\"callback\":\"c\"},{\"action\":\"startWeixin\"}]")));
		assertEquals("shop", clipboard.getPrimaryClip().getItemAt(0).getText());
		assertEquals("已成功复制微信公众号到剪贴板，请在搜索框中粘贴并关注我们", ShadowToast.getTextOfLatestToast());
		assertEquals(launcherUi, shadowOf(main).getNextStartedActivity().getComponent());
	}

	@Test
	public void backGoesBackThenCloses() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With two history entries, the first back press goes back and returns true. The second
		// finds no earlier entry, returns false and finishes the activity.
		shadowOf(webView).pushEntryToHistory(SHOP);
		shadowOf(webView).pushEntryToHistory("http://b2b.shop.example/tokyo/item/1");
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(main.isFinishing());
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuIsInflatedAndItemsConsumed() {
		// PopupMenu is used only to get a real Menu to inflate into.
		Menu menu = new PopupMenu(main, webView).getMenu();
		assertTrue(main.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
	}

	@Test
	public void pageCanCallTheBridge() {
		// The page reaches the bridge under this name; calling both methods shows they run without
		// throwing.
		Object bridge = shadowOf(webView).getJavascriptInterface("androidJavascriptBridge");
		((MainActivity.TCJavascriptInterface) bridge).pageRendered();
		((MainActivity.TCJavascriptInterface) bridge).showTimoutPage();
	}
}
