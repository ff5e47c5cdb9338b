/*
 * onCreate creates the API with the app id resource, hands it the launch intent, then sends an
 * authorisation request. A send that fails or throws finishes at once with code -1. WeChat's reply
 * comes back as a new intent, which onNewIntent passes to the API, and the API then calls onResp.
 */
package com.pridanor.together.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pridanor.together.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: asks WeChat for authorisation and returns RESULT_OK with "access_token" and
 * "openid", or RESULT_CANCELED with "err_code".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.toro_id));
			wxApi.handleIntent(getIntent(), this);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "together_login";
			if (!wxApi.sendReq(req)) {
				finishWithError(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finishWithError(-1);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Success needs error code 0, an auth response and an open id; anything else finishes with
		// the response's own error code.
		if (resp.errCode == 0 && resp instanceof SendAuth.Resp && resp.openId != null) {
			Intent data = new Intent();
			// The "access_token" extra carries the auth response's code field.
			data.putExtra("access_token", ((SendAuth.Resp) resp).code);
			data.putExtra("openid", resp.openId);
			setResult(RESULT_OK, data);
			finish();
		} else {
			finishWithError(resp.errCode);
		}
	}

	private void finishWithError(int errCode) {
		Intent data = new Intent();
		data.putExtra("err_code", errCode);
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
