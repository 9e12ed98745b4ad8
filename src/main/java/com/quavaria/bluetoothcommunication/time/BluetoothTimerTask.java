/*
 * Runs on the Timer's own thread, not the main thread. How often it fires is set by whoever
 * schedules it, and the reading arrives later as a broadcast from the service.
 */
package com.quavaria.bluetoothcommunication.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quavaria.bluetoothcommunication.service.BluetoothLeService;

import java.util.TimerTask;

/**
 * Asks the service for the device's signal strength each time it runs; the
 * service broadcasts the reading as ACTION_GATT_RSSI.
 */
public class BluetoothTimerTask extends TimerTask {
	private BluetoothLeService mBluetoothLeService;

	// The characteristic is not needed to read the RSSI.
	public BluetoothTimerTask(BluetoothLeService service,
			BluetoothGattCharacteristic characteristic) {
		this.mBluetoothLeService = service;
	}

	@Override
	public void run() {
		// The service passed to the constructor must be non-null, as it is used without a check. A
		// false return, such as when no GATT client is held, is ignored, and the next run simply
		// tries again.
		mBluetoothLeService.readRemoteRssi();
	}
}
