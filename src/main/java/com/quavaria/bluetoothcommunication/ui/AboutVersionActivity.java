/*
 * Shows a bundled HTML page in a WebView, picked by the "flag" int extra of the starting intent: 1
 * loads about.html and 2 loads guild.html. Any other value, including the default 0 when the extra
 * is missing, sets the layout but loads no page.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.quavaria.bluetoothcommunication.R;

/**
 * 关于帮助
 */
public class AboutVersionActivity extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_version);
		Intent intent = getIntent();
		int flag_aboutorhelp = intent.getIntExtra("flag", 0);
		Log.v("liujw", "##############flag " + flag_aboutorhelp);

		if (flag_aboutorhelp == 1) {

			mWebView = (WebView) findViewById(R.id.aboutweb);
			String url = "file:///android_res/raw/about.html";
			mWebView.loadUrl(url);
		} else if (flag_aboutorhelp == 2) {
			mWebView = (WebView) findViewById(R.id.aboutweb);
			String url = "file:///android_res/raw/guild.html";
			mWebView.loadUrl(url);
		}
	}
}
