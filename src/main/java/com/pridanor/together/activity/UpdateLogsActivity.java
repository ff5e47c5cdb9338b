/*
 * Shows a web page of update notes inside a WebView and handles going back. onCreate sets the
 * layout and calls initWebView. initWebView loads the page with the app's language tag when the
 * system language is Chinese, or with en otherwise, and makes the back row finish. onKeyDown makes
 * the Back key step back through web history before leaving the screen.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.Locale;

public class UpdateLogsActivity  extends BaseActivity{
	private WebView webView;
	private Handler handler = new Handler();
	private LinearLayout backLayout = null;

	private void initWebView() {
        try {
            webView = (WebView) findViewById(R.id.webkitWebView1);

            webView.getSettings().setJavaScriptEnabled(true);
            // Loading the URL in the same view and returning true keeps link taps inside this
            // WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean  shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);

                    return true;
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            // 获取本地语言
            String tag = com.pridanor.together.commons.CommonUtils.getLanguageTag();
            String language = Locale.getDefault().getLanguage();
            // Only a zh system language sends the tag from CommonUtils. Every other language
            // requests the en page.
            if ("zh".equalsIgnoreCase(language)) {
                webView.loadUrl("http://app.example/android/updateLog.html?lang=" +
                        tag);
            } else {
                webView.loadUrl("http://app.example/android/updateLog.html?lang=en");
            }

            backLayout = (LinearLayout) findViewById(R.id.ll_back);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.update_logs);
            initWebView();
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back returns to the previous web page while one exists, and otherwise falls through
            // to the superclass handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();

                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

		return super.onKeyDown(keyCode, event);
	}
}
