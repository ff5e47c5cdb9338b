/*
 * Shows a web page with JavaScript on, keeps link navigation inside the view, and uses the back
 * key to step through the page history.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the web page of the "url" extra, titled by "title" or "platformName".
 */
public class WebBrowserAty extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_web_browser);
			findViewById(R.id.msg_back).setOnClickListener(this);
			String title = getIntent().getStringExtra("title");
			// The title falls back to platformName, then to an empty string.
			if (title == null) {
				title = getIntent().getStringExtra("platformName");
			}
			((TextView) findViewById(R.id.title)).setText(title == null ? "" : title);
			webView = (WebView) findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link in this view and returning true keeps navigation from
					// leaving the activity.
					view.loadUrl(url);
					return true;
				}
			});
			String url = getIntent().getStringExtra("url");
			// A null or empty url leaves the view blank.
			if (url != null && !"".equals(url)) {
				webView.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps back in the page history while there is any; otherwise the activity handles
		// it as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
