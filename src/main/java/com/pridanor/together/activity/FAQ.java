/*
 * Shows the FAQ page in an embedded WebView with JavaScript enabled, picking the page's language
 * parameter from the system locale. initViews, called from onCreate after the layout is set, finds
 * the views, keeps link navigation inside the WebView and starts the first load. The back key
 * walks back through the WebView's history before the activity's normal back handling runs.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pridanor.together.commons.CommonUtils;

import java.util.Locale;

public class FAQ extends BaseActivity{
	private WebView webView;
	private Handler handler = new Handler();
	private LinearLayout backLayout = null;

	private void initViews() {
		try {
			webView = (WebView) findViewById(R.id.webkitWebView1);
			webView.getSettings().setJavaScriptEnabled(true);
			// Loading the URL into the same view and returning true keeps tapped links inside this
			// WebView instead of handing them to another app.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			String str = CommonUtils.getLanguageTag();
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			// Only a Chinese system language sends the tag from CommonUtils.getLanguageTag();
			// every other language requests the page with the fixed "en" value.
			if ("zh".equalsIgnoreCase(language)) {
				webView.loadUrl("http://tracker.example/wap/faq?lang="+str);
			} else {
				webView.loadUrl("http://tracker.example/wap/faq?lang=en");
			}
			backLayout = (LinearLayout) findViewById(R.id.ll_back);
			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FAQ.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.faq);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first steps to the previous page in the WebView; only when there is no earlier page
		// does the press fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
