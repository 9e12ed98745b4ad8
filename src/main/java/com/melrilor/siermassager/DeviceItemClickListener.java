package com.melrilor.siermassager;

import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import java.util.Timer;

/**
 * Stores the chosen device, then hands off to DeviceCheckTask to open the control screen.
 */
final class DeviceItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		final BluetoothDevice device = activity.deviceAdapter
				.getDevice(position);
		if (device == null) {
			return;
		}

		String name = device.getName(); // 获取蓝牙设备名称
		String address = device.getAddress(); // 获取蓝牙设备MAC地址

		try {
			// Save the device unless its address is already stored.
			String sql = "insert into sieranmoqi(name,address) values (?,?)";
			String sql2 = "select * from sieranmoqi where address=?";

			// The lookup comes first so the same address is never inserted twice from here.
			Cursor c = activity.database.rawQuery(sql2,
					new String[] { String.valueOf(address) });
			int count = c.getCount();
			c.close();
			if (count == 0) {
				// String.valueOf on a null name stores the text "null".
				activity.database.execSQL(sql, new Object[] {
						String.valueOf(name), String.valueOf(address) });
			}

			// DeviceCheckTask reads these fields to find the device.
			activity.deviceName = name;
			activity.deviceAddress = address;

			final Timer timer = new Timer();
			final DeviceCheckTask task = new DeviceCheckTask(activity, timer);
			// One-shot check after 1000 ms, run on the Timer's thread and not the UI thread; the
			// task cancels the Timer when it runs.
			timer.schedule(task, 1000);
		} catch (Exception ex) {

		}
	}

	DeviceItemClickListener(final DeviceScanActivity a) {
		super();
		activity = a;
	}

	// Reference to the main activity
	private DeviceScanActivity activity;
}
