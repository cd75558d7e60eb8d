package com.tc.JapanBuyAgent;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tc.TCTrackAgent;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private WebView webview;
	private IWXAPI api;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public JPwebViewClient webClient = new JPwebViewClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TCTrackAgent.initGoogleAgent(getApplicationContext(),
				R.xml.global_tracker);
		TCTrackAgent.onGoogleAgentScreen("android-小米");

		setContentView(R.layout.activity_main);

		webview = findViewById(R.id.webView1);

		WebSettings webSettings = this.webview.getSettings();

		// 启用数据库
		webSettings.setDatabaseEnabled(true);
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE)
				.getPath();

		// 启用地理定位
		webSettings.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		webSettings.setGeolocationDatabasePath(dir);

		// 开启localStorage
		webSettings.setDomStorageEnabled(true);
		this.webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants location only when the requesting origin's host equals the shop host
				// exactly; the false argument stops the decision being remembered, so every later
				// request is asked again.
				callback.invoke(origin,
						"b2b.shop.example".equals(URI.create(origin).getHost()), false);
			}

		});

		webSettings.setJavaScriptEnabled(true);
		// Page scripts reach pageRendered and showTimoutPage as window.androidJavascriptBridge;
		// both bodies are empty.
		webview.addJavascriptInterface(new TCJavascriptInterface(webview),
				"androidJavascriptBridge");

		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);

		// Fields in order are app name, version, manufacturer, model, Android release,
		// environment, vendor id and package label, e.g. SHOPPING/1.2 (Maker X1; Android 13;
		// class/production; AppVendor/DeviceId; TCApp/Shopping).
		final String USER_AGENT_FORMAT = "%1$s/%2$s (%3$s %4$s; Android %5$s; class/%6$s; AppVendor/%7$s; TCApp/%8$s)";
		String applicationName = "SHOPPING";
		String applicationVersionName = "";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			applicationVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails the version stays empty, so the agent starts with SHOPPING/
			// followed directly by the space.
			e.printStackTrace();
		}
		String environmentClass = "production";
		String aDeviceID = "DeviceId";
		String apkName = "Shopping";
		String userAgent = String.format(USER_AGENT_FORMAT, applicationName,
				applicationVersionName, Build.MANUFACTURER, Build.MODEL,
				Build.VERSION.RELEASE, environmentClass, aDeviceID, apkName);
		webSettings.setUserAgentString(userAgent);

		webview.setWebViewClient(webClient);
		webview.loadUrl("http://b2b.shop.example/tokyo/customer/prodcategory");

		api = WXAPIFactory.createWXAPI(this, APP_ID, true);

		api.registerApp(APP_ID);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history; only when there is none does it close the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return false;

	}
	
	
	private class JPwebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			boolean override = false;
			// Page messages arrive as tcapp://<host>/<name>&<base64 payload>
			if (url.startsWith("tcapp://")) {
				URI messageURI = URI.create(url);
				String messageName = messageURI.getHost();
				// For message.for.app the navigation is not cancelled and the page's queued
				// messages are requested by running TCJsBridge.fetchMessages.
				if (messageName
						.equalsIgnoreCase("message.for.app")) {
					override = false;
					webview.loadUrl("javascript:TCJsBridge.fetchMessages();");

				} else if (messageName
						.equalsIgnoreCase("result.to.app")) {
					override = true;
					// The path after its leading slash is name&payload and only parts[1] is read,
					// so a path without '&' throws ArrayIndexOutOfBoundsException, which is not
					// among the caught exceptions.
					String param = messageURI.getPath().substring(1);

					String parts[] = param.split("&");
					try {
						String encodedMessage = parts[1];
						// The payload is decoded twice: Base64 to UTF-8 text, then URL-decoding of
						// that text to the JSON array.
						byte[] base64Messages = Base64.decode(encodedMessage,
								Base64.DEFAULT);
						String messages = new String(base64Messages, "UTF-8");
						String jsonMessages = URLDecoder.decode(messages,
								"UTF-8");

						JSONArray jsonArray = new JSONArray(jsonMessages);

						// Each element needs an action key, and copyToClipboard also needs data
						// and callback; any missing key throws JSONException, which abandons the
						// remaining elements.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							String action = json.getString("action");
							if ("copyToClipboard"
									.equalsIgnoreCase(action)) {
								String content = json.getString("data");
								String callBackFunction = json
										.getString("callback");

								ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setPrimaryClip(ClipData.newPlainText(
										"text", content));
								StringBuilder message = new StringBuilder();

								message.append("{");
								message.append("\"action\":\"copyToClipboard\", ");
								message.append("\"callback\":\"").append(
										callBackFunction).append("\", ");
								message.append("\"data\":\"true\"}");

								String datajson = message.toString();
								String encodedJson;

								try {
									// URL_SAFE with NO_WRAP gives one line using - and _ instead
									// of + and /, so the text sits inside the single-quoted
									// javascript: call without line breaks.
									byte[] base64Json = Base64.encode(
											datajson.getBytes("UTF-8"),
											Base64.URL_SAFE | Base64.NO_WRAP);
									encodedJson = new String(base64Json, "UTF-8");
									message = new StringBuilder();
									message.append(
											"javascript:TCJsBridge.sendToWeb")
											.append("('")
											.append(encodedJson)
											.append("');");

									webview.loadUrl(message.toString());

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

							}
							// Shows a long toast, then asks the WXAPI client to open its app;
							// actions matching neither name are skipped.
							if ("startWeixin"
									.equalsIgnoreCase(action)) {
								Toast.makeText(MainActivity.this,
										"已成功复制微信公众号到剪贴板，请在搜索框中粘贴并关注我们",
										Toast.LENGTH_LONG).show();
								api.openWXApp();
							}

						}
					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
					} catch (JSONException e) {

						e.printStackTrace();
					}

				} else {
					// Returning true cancels navigation for any other tcapp host.
					override = true;
				}
			} else {
				// Other URLs are loaded through loadUrl in this same WebView, and returning true
				// cancels the original request, so the page loads only once.
				webview.loadUrl(url);
				override = true;

			}

			return override;
		}
	}
	
	public static class TCJavascriptInterface {
		private WebView webView;

		public TCJavascriptInterface(WebView webView) {
			this.webView = webView;
		}

		@JavascriptInterface
		public void pageRendered() {
		}

		@JavascriptInterface
		public void showTimoutPage() {
		}

	}

}
