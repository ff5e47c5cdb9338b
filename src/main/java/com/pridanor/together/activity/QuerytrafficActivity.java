/*
 * Loads a URL built from the "fid" extra into a web view. buildUrl and titleRes are protected, so
 * a subclass can show another page with this same screen.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pridanor.together.api.request.RequestFactory;

/**
 * Shows the data-traffic page of the device "fid" (the flow URL) in a web view.
 */
public class QuerytrafficActivity extends BaseActivity {

	protected String buildUrl(int fid) throws Exception {
		return RequestFactory.buildQueryUrl(fid);
	}

	protected int titleRes() {
		return R.string.sys_flow;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_querytraffic);
			setTitleText(titleRes());
			findViewById(R.id.msg_back).setOnClickListener(this);
			WebView webView = (WebView) findViewById(R.id.web_view);
			// With a WebViewClient set, pages and their links load inside the view instead of
			// opening a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(buildUrl(getIntent().getIntExtra("fid", 0)));
		} catch (Exception e) {
			// Any failure, including building the URL, ends in this toast.
			e.printStackTrace();
			Toast.makeText(this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
