/*
 * Polls on DeviceScanActivity's Timer thread for a scanned device whose address is already stored.
 * On the first match it stops the scan and opens DeviceControlActivity with the stored name and
 * address.
 */
package com.melrilor.siermassager;

import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

// Auto hook up with the known devices.
final class KnownDeviceWatchTask extends TimerTask {

	@Override
	public final void run() {
		// With no stored devices it returns at once, but the Timer keeps firing.
		if (activity.names.size() == 0) {
			return;
		}

		for (int i = 0; i < activity.devices.size(); i++) {
			for (int j = 0; j < activity.names.size(); j++) {
				DeviceInfo f = (DeviceInfo) activity.devices.get(i);
				// Index j selects the same stored row in names and addresses.
				if (f.address.equals(activity.addresses.get(j))) {

					// Stop polling once a known device has been found.
					timer.cancel();

					Intent intent = new Intent(activity,
							DeviceControlActivity.class);
					intent.putExtra("DEVICE_NAME",
							(String) activity.names.get(j));
					intent.putExtra("DEVICE_ADDRESS",
							(String) activity.addresses.get(j));

					if (activity.scanning) {
						activity.bluetoothAdapter
								.stopLeScan(activity.leScanCallback);
						activity.scanning = false;
					}
					activity.startActivity(intent);
					activity.finish();
					return;
				}
			}
		}
	}

	private final Timer timer;
	private DeviceScanActivity activity;

	KnownDeviceWatchTask(final DeviceScanActivity a, final Timer t) {
		super();
		activity = a;
		timer = t;
	}
}
