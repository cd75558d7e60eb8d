/*
 * Shows the splash layout for a three-second countdown, then opens MainActivity and finishes
 * itself so Back does not return here.
 */
package com.tc.JapanBuyAgent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

public class JPSplashActivity extends Activity {

	private CountDownTimer countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_spalsh);

		countdown = new CountDownTimer(3000, 100) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Intent intent = new Intent();
				intent.setClass(JPSplashActivity.this, MainActivity.class);
				JPSplashActivity.this.startActivity(intent);
				JPSplashActivity.this.finish();
			}
		};
		countdown.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onFinish from launching MainActivity if the splash is destroyed before
		// the three seconds pass.
		countdown.cancel();
	}

}
