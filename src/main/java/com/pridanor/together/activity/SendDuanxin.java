package com.pridanor.together.activity;

/**
 * SendSMSActivity for the device "deviceId", with no number given.
 */
public class SendDuanxin extends SendSMSActivity {

	@Override
	protected int readDeviceId() {
		return getIntent().getIntExtra("deviceId", 0);
	}
}
