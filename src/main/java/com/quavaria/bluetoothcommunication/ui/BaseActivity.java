/*
 * Adds a shared disconnect listener to activities that extend it. The flag set in onResume lets
 * onDestroy tell whether there is a receiver to remove. The receiver compares the action string,
 * but its branch does nothing yet, so subclasses see no effect from a disconnect.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Registers a disconnect-broadcast receiver in onResume and unregisters it in onDestroy, if it was
 * registered.
 */
public class BaseActivity extends Activity {
	private Context mContext;
	/**
	 * Set to true on the first onResume and never cleared.
	 */
	private boolean mReceiverRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds this activity itself as its context.
		mContext = this;
	}

	@Override
	protected void onDestroy() {
		if (mReceiverRegistered) {
			unregisterReceiver(mGattUpdateReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		registerReceiver(mGattUpdateReceiver, intentFilter);
		mReceiverRegistered = true;
		super.onResume();
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Matches the same action string that onResume adds to the filter.
			if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
			}
		}
	};
}
