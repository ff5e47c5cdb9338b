/*
 * Shows whether background running is on (bgState 1) and whether the two background services are
 * running. The optimize button starts whichever of them is not running, then redraws the status.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.service.CoreService;
import com.pridanor.together.service.NotifyService;

/**
 * 后台运行优化：显示后台设置与两个后台服务的状态，并启动未运行的服务
 */
public class Optimization extends BaseActivity {
	/**
	 * Fully qualified names of the two service classes started in onClick, given to
	 * CommonUtils.isServiceRunning.
	 */
	private static final String CORE_SERVICE = "com.pridanor.together.service.CoreService";
	private static final String NOTIFY_SERVICE = "com.pridanor.together.service.NotifyService";

	private String state(boolean on) {
		return getString(on ? R.string.optimization_on : R.string.optimization_off);
	}

	/**
	 * The status string takes three on/off labels, in this order: background setting, CoreService,
	 * NotifyService.
	 */
	private void showStatus() {
		((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.optimization_status,
				state(ToroApplication.bgState == 1),
				state(CommonUtils.isServiceRunning(this, CORE_SERVICE)),
				state(CommonUtils.isServiceRunning(this, NOTIFY_SERVICE))));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_optimize) {
			if (!CommonUtils.isServiceRunning(this, CORE_SERVICE))
				startService(new Intent(this, CoreService.class));
			if (!CommonUtils.isServiceRunning(this, NOTIFY_SERVICE))
				startService(new Intent(this, NotifyService.class));
			showStatus();
			Toast.makeText(this, R.string.optimization_done, Toast.LENGTH_SHORT).show();
		} else {
			// Every other click, such as back, goes to the base activity.
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_optimization);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.bt_optimize).setOnClickListener(this);
			showStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
