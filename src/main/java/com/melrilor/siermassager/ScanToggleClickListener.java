package com.melrilor.siermassager;

import android.view.View;

/**
 * The list is cleared only when a new scan starts, so stopping keeps the devices already found.
 */
final class ScanToggleClickListener implements View.OnClickListener {

	// Clear the list and start scanning or stop scanning according to whether
	// the system is scanning.
	@Override
	public final void onClick(final View v) {
		try {
			if (activity.scanning) {
				activity.deviceAdapter.notifyDataSetChanged();
				activity.scanLeDevice(false);
			} else {
				// Clearing first means the list shows only devices from the new scan.
				activity.deviceAdapter.clearDevices();
				activity.deviceAdapter.notifyDataSetChanged();
				activity.scanLeDevice(true);
			}
		} catch (Exception ex) {

		}
	}

	ScanToggleClickListener(final DeviceScanActivity a) {
		activity = a;
	}

	// Reference to the main activity
	private DeviceScanActivity activity;
}
