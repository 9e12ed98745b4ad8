/*
 * Backs the scan screen's list with BluetoothDevice entries. DeviceFoundRunnable adds devices
 * through addDevice, the list view calls getCount and getView, and DeviceItemClickListener reads
 * the tapped row back with getDevice. Each row's title is picked from the device name's prefix.
 * Rows are inflated once and reused through a ViewHolder kept in the view's tag. clearDevices,
 * addDevice, getView and the constructor catch and drop any exception.
 */
package com.melrilor.siermassager;

import android.bluetooth.BluetoothDevice;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

final class DeviceListAdapter extends BaseAdapter {

	// Return the device under the index: postion in the list.
	public final BluetoothDevice getDevice(final int position) {
		// Positions follow insertion order; an index outside 0 to getCount() - 1 throws from
		// ArrayList.get.
		return (BluetoothDevice) devices.get(position);
	}

	// Clear the devices list.
	public final void clearDevices() {
		try {
			devices.clear();
		} catch (Exception ex) {

		}
	}

	// Add a new device.
	public final void addDevice(final BluetoothDevice device) {
		try {
			// contains compares with equals, so a device equal to one already listed is not added
			// again, and repeated scan results for it still show a single row.
			if (!devices.contains(device)) {
				devices.add(device);
			}
		} catch (Exception ex) {

		}
	}

	// Override methods.
	@Override
	public final int getCount() {
		return devices.size();
	}

	@Override
	public final Object getItem(final int i) {
		return devices.get(i);
	}

	@Override
	public final long getItemId(final int i) {
		// The position doubles as the id, so an id refers to a different device after clearDevices
		// and new additions.
		return i;
	}

	@Override
	public final View getView(final int i, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		try {
			// A recycled view already carries its ViewHolder, background and text sizes from when
			// it was inflated, so only the texts below are set for it.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.device_item, null);

				holder = new ViewHolder();
				holder.container = ((LinearLayout) convertView
						.findViewById(R.id.device_item_container));
				holder.addressText = ((TextView) convertView
						.findViewById(R.id.device_item_address));
				holder.titleText = ((TextView) convertView
						.findViewById(R.id.device_item_title));
				convertView.setTag(holder);

				int screenWidth = this.activity.getWindowManager()
						.getDefaultDisplay().getWidth();
				// The pixel text size scales with screen width in integer steps: for a 1080 px
				// wide screen, 1080 * 15 / 17 = 952, then 952 / 17 = 56 px.
				int defaultSize = screenWidth * 15 / 17 / 17;

				holder.container.setBackgroundResource(R.drawable.ban);
				holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						defaultSize);
				holder.addressText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						defaultSize);
			}

			final BluetoothDevice device = (BluetoothDevice) devices.get(i);
			final String name = device.getName();

			if (name != null && name.length() > 0) {
				// Names of 10 or more characters are the only ones tested for the 10-character
				// "BLE SLAVER" prefix.
				if (name.length() >= 10) {
					if (name.substring(0, 10).equals("BLE SLAVER")) {
						holder.titleText.setText("按摩器开发板");
						holder.addressText.setText(device.getAddress());
					} else if (name.substring(0, 3).equals("SHX")) {
						holder.titleText.setText(this.activity
								.getText(R.string.sier_massager));
						holder.addressText.setText(device.getAddress());
					} else if (name.substring(0, 4).equals("BLE#")) {
						holder.titleText.setText(this.activity
								.getText(R.string.sier_massager));
						holder.addressText.setText(device.getAddress());
					}
				} else if (name.length() >= 4) {
					// For names of 4 to 9 characters, such as "SHX01", only the SHX and BLE#
					// prefixes are tested.
					if (name.substring(0, 3).equals("SHX")) {
						holder.titleText.setText(this.activity
								.getText(R.string.sier_massager));
						holder.addressText.setText(device.getAddress());
					} else if (name.substring(0, 4).equals("BLE#")) {
						holder.titleText.setText(this.activity
								.getText(R.string.sier_massager));
						holder.addressText.setText(device.getAddress());
					}
				} else if (name.length() >= 3) {
					// A 3-character name can match only "SHX"; names shorter than 3 characters set
					// no text.
					if (name.substring(0, 3).equals("SHX")) {
						holder.titleText.setText(this.activity
								.getText(R.string.sier_massager));
						holder.addressText.setText(device.getAddress());
					}
				}
			}
		} catch (Exception ex) {

		}

		return convertView;
	}

	public DeviceListAdapter(final DeviceScanActivity a) {
		super();

		try {
			activity = a;
			devices = new ArrayList();
			inflater = a.getLayoutInflater();
		} catch (Exception ex) {

		}
	}

	/**
	 * Raw list of BluetoothDevice objects; getDevice and getView cast each item back.
	 */
	private ArrayList devices;
	private LayoutInflater inflater;
	private DeviceScanActivity activity;
}
