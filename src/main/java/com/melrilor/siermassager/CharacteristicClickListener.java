/*
 * Handles taps on characteristic rows of an expandable list. It finds the tapped characteristic in
 * the activity's characteristicLists by group and child position. It reads the characteristic if
 * it is readable, and subscribes to it if it can notify. The subscribed one is kept in
 * activity.characteristic.
 */
package com.melrilor.siermassager;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 监听特征
 *
 */
final class CharacteristicClickListener implements ExpandableListView.OnChildClickListener {
	private DeviceControlActivity activity;

	CharacteristicClickListener(DeviceControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (activity.characteristicLists != null) {
			final BluetoothGattCharacteristic characteristic = activity.characteristicLists
					.get(groupPosition).get(childPosition);
			final int charaProp = characteristic.getProperties();
			Log.i("dbg", "characteristic.getProperties():" + charaProp);
			// Before a read, notifications on the previously kept characteristic are turned off.
			// For example, properties 0x12 (READ 0x02 | NOTIFY 0x10) take both branches, so the
			// new one is read and then subscribed.
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {// 当前特征可读
				if (activity.characteristic != null) {
					activity.bluetoothService.setCharacteristicNotification(activity.characteristic, false);
					activity.characteristic = null;
				}
				activity.bluetoothService.readCharacteristic(characteristic);
			}
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				activity.characteristic = characteristic;
				activity.bluetoothService.setCharacteristicNotification(characteristic, true);
			}
			// True marks the click as handled; false is returned while the lists are still null.
			return true;
		}
		return false;
	}
}
