/*
 * Runs one GATT client for a BLE device and reports what it hears as app-wide broadcasts. A bound
 * caller first calls initialize() to get the adapter, then connect(address). The connection
 * callback marks the link connected and starts service discovery, and the screens learn each step
 * from the ACTION_* intents. Notifications, once switched on with setCharacteristicNotification,
 * arrive as ACTION_DATA_AVAILABLE with a copy of the bytes, and readRemoteRssi answers through
 * ACTION_GATT_RSSI. mBluetoothGatt, mConnectionState and mBluetoothDeviceAddress are shared
 * between the public methods and the framework's GATT callback.
 */
package com.quavaria.bluetoothcommunication.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quavaria.bluetoothcommunication.util.GattAttributes;

import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Receivers must register for these exact strings. The intents go out through sendBroadcast to
	 * every registered receiver.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String ACTION_GATT_RSSI = "com.example.bluetooth.le.ACTION_GATT_RSSI";
	// Raw value bytes for ACTION_DATA_AVAILABLE, an int for ACTION_GATT_RSSI.
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Together with mConnectionState, this lets connect() keep an existing link to the same
	 * address instead of opening another.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * connect() sets this to CONNECTING, and only the GATT callback sets CONNECTED or
	 * DISCONNECTED. close() does not reset it.
	 */
	private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

	// Implements callback methods for GATT events that the app cares about.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// Only CONNECTED and DISCONNECTED change state; other new states are ignored. Discovery
		// starts after ACTION_GATT_CONNECTED has been sent, so ACTION_GATT_SERVICES_DISCOVERED can
		// only come after it.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = BluetoothProfile.STATE_CONNECTED;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				Log.i(TAG, "Connected to GATT server.");
				// Attempts to discover services after successful connection.
				Log.i(TAG, "Attempting to start service discovery:"
						+ gatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
				Log.i(TAG, "Disconnected from GATT server.");
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		// A failed discovery is only logged, so receivers waiting for
		// ACTION_GATT_SERVICES_DISCOVERED hear nothing in that case.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// A null value still sends the intent, just without EXTRA_DATA, so receivers must
			// allow for the extra being absent.
			final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			final byte[] data = characteristic.getValue();
			// The screens decode the packet in place, so they get a copy.
			if (data != null) {
				intent.putExtra(EXTRA_DATA, data.clone());
			}
			sendBroadcast(intent);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// Readings with a failed status are dropped, with no broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				final Intent intent = new Intent(ACTION_GATT_RSSI);
				intent.putExtra(EXTRA_DATA, rssi);
				sendBroadcast(intent);
			}
		}
	};

	/**
	 * Sends the action alone, with no extras.
	 */
	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * Binding is in-process only. A caller casts the IBinder from onBind to LocalBinder and calls
	 * getService() to use the service's methods directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * close() sets mBluetoothGatt to null. After unbinding, writeCharacteristic, readRemoteRssi
	 * and setCharacteristicNotification therefore do nothing until connect() runs again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Close the GATT client when the UI unbinds from the service.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// The manager is looked up once and kept, but the adapter is fetched again on every call.
		// connect() returns false until this has succeeded.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device. A
	 * connection to the same device that is open or being opened is kept.
	 * 
	 * @param address
	 *            The device address of the destination device.
	 * 
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// The link is kept when the address is the same, a client exists, and the state is
		// CONNECTING or CONNECTED. Example: calling connect(a) twice while the first attempt is
		// still pending returns true the second time without making a second client. After
		// close(), mBluetoothGatt is null, so a new client is made even if mConnectionState still
		// says CONNECTED.
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null
				&& mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
			return true;
		}

		// getRemoteDevice throws IllegalArgumentException for a malformed address; the null check
		// above is the only guard on the input.
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// The previous client, whatever its address, is disconnected and closed first, so at most
		// one client is ever held.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			close();
		}
		// Connect directly to the device, so the autoConnect parameter is false.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		// The address and the CONNECTING state are recorded before the callback reports the
		// outcome. This lets an immediate second connect(address) keep the pending link.
		mBluetoothDeviceAddress = address;
		mConnectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	/**
	 * Closes the GATT client so its resources are released.
	 */
	public void close() {
		// When no client is held this does nothing. The stored address and mConnectionState stay
		// as they are.
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	/**
	 * Request a write on a given {@code BluetoothGattCharacteristic}. The write
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @return true if the write was handed to the GATT client.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// The caller sets the value on the characteristic before calling. This returns false when
		// there is no client or the client refuses the request. A true result says nothing about
		// delivery, which the write callback reports.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Requests the signal strength of the connected device. The reading is
	 * broadcast as ACTION_GATT_RSSI.
	 */
	public boolean readRemoteRssi() {
		// Returns false without a client. A true result only means the request was started.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		return mBluetoothGatt.readRemoteRssi();
	}

	/**
	 * Enables or disables notification on a give characteristic, and writes
	 * its client configuration descriptor so that the device sends them.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// This local call only routes the device's notifications to onCharacteristicChanged. The
		// device starts sending them only after its client configuration descriptor is written
		// below. A characteristic without that descriptor gets just the local part, and the result
		// of writeDescriptor is not checked.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
				.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 * 
	 * @return A {@code List} of supported services, or null without a client.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		// Even with a client present, the list is empty until discovery has finished.
		if (mBluetoothGatt == null)
			return null;

		return mBluetoothGatt.getServices();
	}
}
