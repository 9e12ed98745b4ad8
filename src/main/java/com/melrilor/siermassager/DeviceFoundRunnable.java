package com.melrilor.siermassager;

import android.bluetooth.BluetoothDevice;

/**
 * Runs on the UI thread for each scan result and filters devices by name.
 */
final class DeviceFoundRunnable implements Runnable {

	// Add new device discovered to UI thread.
	@Override
	public final void run() {
		try {
			DeviceInfo devInfo = new DeviceInfo();

			// Add the device.
			String name = device.getName().replaceAll(" ", "");
			// Accepted names are exactly "BLESLAVER", or anything starting with "SHX" or "BLE#".
			if (name.equals("BLESLAVER") || name.startsWith("SHX")
					|| name.length() >= 4 && name.substring(0, 4).equals("BLE#")) {
				devInfo.address = device.getAddress();

				int count = 0;
				for (int i = 0; i < scanCallback.activity.devices.size(); i++) {
					if (devInfo.address
							.equals(((DeviceInfo) (scanCallback.activity.devices
									.get(i))).address))
						++count;
				}

				// devices keeps one DeviceInfo per address. The list adapter does its own
				// duplicate check.
				if (count == 0)
					scanCallback.activity.devices.add(devInfo);

				scanCallback.activity.deviceAdapter.addDevice(device);
				scanCallback.activity.deviceAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
		}
	}

	// Construct a runnable for the BLE device found.
	DeviceFoundRunnable(final ScanCallback c, final BluetoothDevice d) {
		super();
		scanCallback = c;
		device = d;
	}

	// Reference to the callback class
	private ScanCallback scanCallback;
	private final BluetoothDevice device;
}
