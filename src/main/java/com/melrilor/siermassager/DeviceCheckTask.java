package com.melrilor.siermassager;

import android.content.Intent;
import android.database.Cursor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on a Timer thread, and cancels that Timer as it runs. Each retry creates a new Timer and checks
 * again 1000 ms later, until the row exists or an exception ends the retries.
 */
final class DeviceCheckTask extends TimerTask {

	// Opens the control activity once the selected device is stored;
	// otherwise saves it again and checks later.
	@Override
	public final void run() {
		timer.cancel();
		String sql2 = "select * from sieranmoqi where address=?";
		Cursor c2 = activity.database.rawQuery(sql2,
				new String[] { String.valueOf(activity.deviceAddress) });
		int count = c2.getCount();
		c2.close();
		// No stored row yet: insert it if it is still missing, then schedule another check.
		if (count == 0) {
			String name = activity.deviceName;
			String address = activity.deviceAddress;

			try {
				String sql = "insert into sieranmoqi(name,address) values (?,?)";
				String sql22 = "select * from sieranmoqi where address=?";

				Cursor cc = activity.database.rawQuery(sql22,
						new String[] { String.valueOf(address) });
				int stored = cc.getCount();
				cc.close();
				if (stored == 0) {
					activity.database.execSQL(sql, new Object[] {
							String.valueOf(name), String.valueOf(address) });
				}

				activity.deviceName = name;
				activity.deviceAddress = address;

				final Timer timer = new Timer();
				final DeviceCheckTask task = new DeviceCheckTask(
						activity, timer);
				timer.schedule(task, 1000);
			} catch (Exception ex) {
			}
		} else if (!activity.isFinishing()) {
			// Once a check (of an earlier tap) has left for the control screen, later ones stop here.
			Intent i = new Intent(activity, DeviceControlActivity.class);
			i.putExtra("DEVICE_NAME", activity.deviceName);
			i.putExtra("DEVICE_ADDRESS", activity.deviceAddress);
			// The scan is stopped before leaving, so scan results no longer reach the finishing
			// activity.
			if (activity.scanning) {
				activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
				activity.scanning = false;
			}
			// The control activity receives the name and address that were stored on the activity
			// when the device was chosen.
			activity.startActivity(i);
			activity.finish();
		}
	}

	DeviceCheckTask(final DeviceScanActivity a, final Timer t) {
		super();
		activity = a;
		timer = t;
	}

	private DeviceScanActivity activity;
	private final Timer timer;
}
