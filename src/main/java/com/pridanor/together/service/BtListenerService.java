/*
 * Each start that carries an address opens one GATT connection with autoConnect on and keeps it in
 * the static connections map, keyed by address. A repeat start for an address already in the map
 * opens nothing. The shared callback forwards state to the single static handler set by
 * setHandler, so that handler cannot tell which device changed. disconnect and onDestroy take
 * connections out of the map and close them.
 */
package com.pridanor.together.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Bluetooth anti-loss: keeps a connection to the device at the extra "address" and tells the
 * handler 4 when it is connected and 10 when the link is lost.
 */
public class BtListenerService extends Service {
	/**
	 * Bluetooth address per member device id.
	 */
	public static Map<Integer, String> deviceAddressMap = new HashMap<Integer, String>();

	private static Handler handler;
	private static Map<String, BluetoothGatt> connections = new HashMap<String, BluetoothGatt>();

	public static void setHandler(Handler h) {
		handler = h;
	}

	public static void disconnect(String address) {
		BluetoothGatt gatt = connections.remove(address);
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// With no handler set, state changes are dropped and not replayed later.
			if (handler == null)
				return;
			if (newState == BluetoothProfile.STATE_CONNECTED)
				handler.sendEmptyMessage(4);
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
				handler.sendEmptyMessage(10);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			String address = intent == null ? null : intent.getStringExtra("address");
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Nothing is opened without an address or an adapter, or for an address already
			// connected.
			if (address != null && adapter != null && !connections.containsKey(address)) {
				connections.put(address, adapter.getRemoteDevice(address).connectGatt(this, true, callback));
			}
		} catch (Exception e) {
			// An invalid address makes getRemoteDevice throw; it is caught and logged here, and
			// the service still returns START_STICKY.
			e.printStackTrace();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The keys are copied first because disconnect removes entries from the map during the
		// loop.
		for (String address : connections.keySet().toArray(new String[0])) {
			disconnect(address);
		}
		super.onDestroy();
	}
}
