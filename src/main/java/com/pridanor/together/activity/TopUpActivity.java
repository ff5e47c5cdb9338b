package com.pridanor.together.activity;

import com.pridanor.together.api.request.RequestFactory;

/**
 * Shows the recharge page of the device "fid" (the signed pay URL) in a web view.
 */
public class TopUpActivity extends QuerytrafficActivity {

	@Override
	protected String buildUrl(int fid) throws Exception {
		return RequestFactory.buildSignedUrl(fid);
	}

	@Override
	protected int titleRes() {
		return R.string.sys_recharge;
	}
}
