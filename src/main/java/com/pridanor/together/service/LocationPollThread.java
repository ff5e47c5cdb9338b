package com.pridanor.together.service;

import android.os.Handler;
import android.os.Message;

/**
 * Posts message 11 (with obj) to the handler every interval until running is cleared; once stops
 * it after the first post.
 */
public class LocationPollThread extends Thread {
	public volatile boolean running = true;
	private Object obj;
	private boolean once;
	private long interval;
	private Handler handler;

	public LocationPollThread(Object obj, boolean once, long interval, Handler handler) {
		this.obj = obj;
		this.once = once;
		// 0 means the default of 500 ms.
		this.interval = interval > 0 ? interval : 500L;
		this.handler = handler;
	}

	@Override
	public void run() {
		while (running) {
			if (handler != null)
				handler.sendMessage(Message.obtain(handler, 11, obj));
			if (once)
				break;
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
