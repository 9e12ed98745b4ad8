package com.melrilor.siermassager;

/**
 * Posted by scanLeDevice(true) with a 10000 ms delay. It runs even if the scan was already
 * stopped, unless a new scan has replaced it.
 */
final class StopScanRunnable implements Runnable {

	// Stops the scan once the scan period is over and resets the UI elements.
	@Override
	public final void run() {
		// The flag is cleared first, so DeviceCheckTask and KnownDeviceWatchTask do not stop the
		// scan a second time.
		activity.scanning = false;
		activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
		activity.statusText.setText("");
		activity.scanButton.setBackground(DeviceScanActivity
				.loadDrawable(activity.getApplicationContext(),
						R.drawable.scan));
		activity.invalidateOptionsMenu();
	}

	StopScanRunnable(final DeviceScanActivity a) {
		activity = a;
	}

	// Reference to the scan activity
	private DeviceScanActivity activity;
}
