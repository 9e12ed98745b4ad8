package com.melrilor.siermassager;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavaria.bluetoothcommunication.util.encodeUtil;

import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {
	static final String TAG = BluetoothLeService.class.getSimpleName();

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private String bluetoothDeviceAddress;
	BluetoothGatt bluetoothGatt;
	private BluetoothDevice bluetoothDevice;
	/**
	 * This starts disconnected. connect(String) sets it to connecting as soon as a GATT connection
	 * has been requested, before any callback arrives.
	 */
	int connectionState = BluetoothProfile.STATE_DISCONNECTED;
	static UUID heartRateUuid = UUID
			.fromString(GattServiceHelper.heartRateMeasurementUuid);
	/**
	 * One callback instance per service, passed to every connectGatt call below.
	 */
	private final BluetoothGattCallback gattCallback = new GattEventCallback(this);

	private final IBinder binder = new LocalBinder(this);

	// Sends a broadcast that carries only the given action.
	static void broadcastAction(final BluetoothLeService service,
			final String action) {
		service.sendBroadcast(new Intent(action));
	}

	// Sends a broadcast with the characteristic value attached as extra data.
	static void broadcastCharacteristic(final BluetoothLeService service,
			final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		if (heartRateUuid.equals(characteristic.getUuid())) {
			int format;
			// Bit 0 of the value's leading flags byte picks a 16-bit reading, otherwise an 8-bit
			// one.
			if ((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 1) != 0) {
				format = BluetoothGattCharacteristic.FORMAT_UINT16;
				Log.d(TAG, "Heart rate format UINT16.");
			} else {
				format = BluetoothGattCharacteristic.FORMAT_UINT8;
				Log.d(TAG, "Heart rate format UINT8.");
			}
			// Either way the value is read at offset 1, skipping the leading byte.
			final int heartRate = characteristic.getIntValue(format, 1);
			Log.d(TAG, String.format("Received heart rate: %d", heartRate));
			intent.putExtra("com.melrilor.siermassager.EXTRA_DATA",
					String.valueOf(heartRate));
		} else {
			final byte[] data = characteristic.getValue();
			// A null or empty value still gets broadcast, just without EXTRA_DATA.
			if (data != null && data.length > 0) {
				intent.putExtra("com.melrilor.siermassager.EXTRA_DATA",
						encodeUtil.decodeMessage(data));
			}
		}
		// Every call sends exactly one broadcast, whichever branch ran.
		service.sendBroadcast(intent);
	}

	public final int getConnectionState() {
		return connectionState;
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to read from.
	 */
	public final void readCharacteristic(
			final BluetoothGattCharacteristic characteristic) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	public final void setCharacteristicNotification(
			final BluetoothGattCharacteristic characteristic,
			final boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		// The heart rate characteristic also needs its client configuration
		// descriptor written to enable notifications.
		if (heartRateUuid.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(UUID
							.fromString(GattServiceHelper.clientConfigUuid));
			// The descriptor value must be set before writeDescriptor sends it: the enable value, or
			// the disable value when enabled is false.
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			bluetoothGatt.writeDescriptor(descriptor);
		}
	}

	// Either reconnects the existing GATT client or opens a new one to the
	// remembered device.
	public final void connect(final boolean reconnect) {
		// With reconnect true, bluetoothGatt must already exist, because it is used here without a
		// check.
		if (reconnect) {
			bluetoothGatt.connect();
		} else {
			// A remembered device is reused. Otherwise it is resolved from the address saved by
			// connect(String).
			if (bluetoothDevice != null) {
				if (bluetoothGatt != null) {
					// The old client is disconnected and closed first, so only one GATT client is
					// held at a time.
					bluetoothGatt.disconnect();
					close();
				}
				bluetoothGatt = bluetoothDevice.connectGatt(this, false,
						gattCallback);
				// This path leaves connectionState and bluetoothDeviceAddress unchanged.
				return;
			}
			bluetoothDevice = bluetoothAdapter
					.getRemoteDevice(bluetoothDeviceAddress);
			if (bluetoothDevice == null) {
				Log.w(TAG, "Device not found.  Unable to connect.");
				return;
			}
			if (bluetoothGatt != null) {
				bluetoothGatt.disconnect();
				close();
			}
			bluetoothGatt = bluetoothDevice.connectGatt(this, false,
					gattCallback);
		}
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param address
	 *            The device address of the destination device.
	 * 
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public final boolean connect(final String address) {
		// A null adapter means initialize() has not been called or has failed.
		if (bluetoothAdapter == null || address == null) {
			Log.w(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
		if (bluetoothDevice == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// Connect directly to the device, so the autoConnect parameter is
		// false.
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
			close();
		}
		bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		// Saved for connect(false), which resolves the device from this address.
		bluetoothDeviceAddress = address;
		connectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public final boolean initialize() {
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (bluetoothManager == null) {
			// The manager is cached after the first success. The adapter is fetched again on every
			// call.
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * Counts writeCharacteristic calls that passed the guard. It is only used for logging.
	 */
	private int writeCount;

	/**
	 * Request a write on a given {@code BluetoothGattCharacteristic}. The write
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to write to.
	 */
	public final boolean writeCharacteristic(
			final BluetoothGattCharacteristic characteristic) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		// The count goes up before the request is issued, whatever the write's outcome.
		++writeCount;
		Log.w("qh", "qh:+count:" + writeCount); // 计数写入操作是否正确
		// True only means the request was handed to the GATT client, false that the client refused
		// it. The write result arrives later through the callback.
		return bluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public final void disconnect() {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// The client stays open after this, and close() is still needed to release it.
		bluetoothGatt.disconnect();
	}

	/**
	 * Closes the GATT client so its resources are released.
	 */
	public final void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			// Clearing the field makes the null guards in the other methods return early until a
			// new connect.
			bluetoothGatt = null;
		}

	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 * 
	 * @return A {@code List} of supported services.
	 */
	public final List getSupportedGattServices() {
		// This returns null, not an empty list, when there is no client.
		if (bluetoothGatt == null)
			return null;

		return bluetoothGatt.getServices();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		// Close the GATT client when the UI unbinds from the service.
		close();
		return super.onUnbind(intent);
	}
}
