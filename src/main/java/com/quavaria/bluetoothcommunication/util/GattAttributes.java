/*
 * Keeps the shared Bluetooth LE state used to talk to the device: the outgoing and notifying
 * characteristics and the service that performs writes, along with helpers that turn hex text into
 * sized byte data. initGattCharacteristic must run on the discovered services, and
 * mBluetoothLeService must be set, before sendMessage can write; until then it returns false.
 * sendMessage turns hex text into bytes, masks them with encodeUtil.encodeMessage and writes
 * without waiting for a response.
 */
package com.quavaria.bluetoothcommunication.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.quavaria.bluetoothcommunication.service.BluetoothLeService;

import java.util.HashMap;
import java.util.List;

public class GattAttributes {
	public static BluetoothGattCharacteristic mobileToEquipmentCharacteristic;

	public static BluetoothGattCharacteristic equipmentToMobileCharacteristic;

	public static BluetoothLeService mBluetoothLeService;

	/**
	 * Maps UUID strings to display names for lookup; it is filled once by the static block below.
	 */
	private static HashMap attributes = new HashMap();
	public static String HEART_RATE_MEASUREMENT = "0000c004-0000-1000-8000-00805f9b34fb";
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	static {
		// Sample Services.
		attributes.put("0000fff0-0000-1000-8000-00805f9b34fb",
				"Heart Rate Service");
		attributes.put("0000180a-0000-1000-8000-00805f9b34fb",
				"Device Information Service");
		// Sample Characteristics.
		attributes.put(HEART_RATE_MEASUREMENT, "Heart Rate Measurement");
		attributes.put("00002a29-0000-1000-8000-00805f9b34fb",
				"Manufacturer Name String");
	}

	public static String lookup(String uuid, String defaultName) {
		String name = (String) attributes.get(uuid);
		return name == null ? defaultName : name;
	}

	/**
	 * Length of the message parameter, padded to two digits
	 */
	public static String dataLength(int l) {
		String var = "";
		if (l < 10) {
			// Pads single digits only: 7 gives "07", while 123 gives "123".
			var = "0" + l;
		} else {
			var = "" + l;
		}
		return var;
	}

	/**
	 * Calculate the byte length of sent hex characters
	 */
	public static int getLength(int length) {
		// Rounds up, since an odd count of hex characters still needs a final byte: 5 characters
		// give 3.
		int len = 0;
		if (length % 2 == 0) {
			len = length / 2;
		} else {
			len = length / 2 + 1;
		}
		return len;
	}

	/**
	 * Hexadecimal binary conversion
	 */

	public static final byte[] hexToBytes(String hexString) {
		String temp = "";
		// If odd length, insert a 0 before the last digit "AAA" -> "AA0A"
		if (hexString.length() % 2 != 0) {
			temp = hexString.substring(0, hexString.length() - 1) + "0"
					+ hexString.substring(hexString.length() - 1,
							hexString.length());
			hexString = temp;
		}
		byte[] result = new byte[hexString.length() / 2];
		// Non-hex characters throw NumberFormatException; an empty string gives an empty array.
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) Integer.parseInt(
					hexString.substring(2 * i, 2 * i + 2), 16);
		return result;
	}

	public static void initGattCharacteristic(
			List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		for (BluetoothGattService gattService : gattServices) {
			// Matches by UUID prefix. Characteristics are never cleared here, so ones found
			// earlier stay set, and the last match wins.
			if (gattService.getUuid().toString().startsWith("00001000")) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					if (gattCharacteristic.getUuid().toString()
							.startsWith("00001001")) {
						GattAttributes.mobileToEquipmentCharacteristic = gattCharacteristic;
					}
					if (gattCharacteristic.getUuid().toString()
							.startsWith("00001002")) {
						// The incoming characteristic is kept only when it supports notifications.
						int properties = gattCharacteristic.getProperties()
								& BluetoothGattCharacteristic.PROPERTY_NOTIFY;
						if (properties > 0) {
							GattAttributes.equipmentToMobileCharacteristic = gattCharacteristic;
						}
					}
				}
			}
		}

	}

	public static boolean sendMessage(String message) {
		boolean result = false;
		if (mBluetoothLeService != null
				&& mobileToEquipmentCharacteristic != null) {
			if (message != null && message.length() > 0) {
				Log.v("qh", "message:" + message);
				byte[] data = encodeUtil.encodeMessage(hexToBytes(message));
				mobileToEquipmentCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mobileToEquipmentCharacteristic.setValue(data);
				// The result is whatever the service reports for the write request.
				result = mBluetoothLeService
						.writeCharacteristic(mobileToEquipmentCharacteristic);
			}
		}
		return result;
	}

}
