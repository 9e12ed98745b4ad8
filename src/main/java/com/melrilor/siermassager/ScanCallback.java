/*
 * Relays LE scan results to the UI thread, where DeviceFoundRunnable filters them into the
 * activity's lists.
 */
package com.melrilor.siermassager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class ScanCallback implements BluetoothAdapter.LeScanCallback {

	// Hands each discovered device over to the UI thread.
	@Override
	public final void onLeScan(final BluetoothDevice device, final int rssi,
			final byte[] scanRecord) {
		activity.runOnUiThread(new DeviceFoundRunnable(this, device));
	}

	ScanCallback(final DeviceScanActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Read by DeviceFoundRunnable to reach devices and deviceAdapter.
	 */
	DeviceScanActivity activity;
}
