/*
 * Receives Bluetooth GATT events for a BluetoothLeService and turns them into broadcasts through
 * the service's static helpers. Characteristic changes and successful reads become
 * ACTION_DATA_AVAILABLE. Connects and disconnects become ACTION_GATT_CONNECTED and
 * ACTION_GATT_DISCONNECTED, and successful discovery becomes ACTION_GATT_SERVICES_DISCOVERED. It
 * also writes the service's connectionState field, which stays in step with these broadcasts.
 */
package com.melrilor.siermassager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

final class GattEventCallback extends BluetoothGattCallback {
    private BluetoothLeService service;

    GattEventCallback(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BluetoothLeService.broadcastCharacteristic(this.service, "com.melrilor.siermassager.ACTION_DATA_AVAILABLE", characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed read is dropped without any broadcast, so receivers never learn about it.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLeService.broadcastCharacteristic(this.service, "com.melrilor.siermassager.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The state is updated before broadcasting, so a receiver that reads connectionState
            // already sees it connected.
            this.service.connectionState = BluetoothProfile.STATE_CONNECTED;
            BluetoothLeService.broadcastAction(this.service, "com.melrilor.siermassager.ACTION_GATT_CONNECTED");
            Log.i(BluetoothLeService.TAG, "Connected to GATT server.");
            // Service discovery is requested only after a connection; the logged boolean tells
            // whether the request was started, and its result arrives later in
            // onServicesDiscovered.
            Log.i(BluetoothLeService.TAG, "Attempting to start service discovery:" + this.service.bluetoothGatt.discoverServices());
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            Log.i(BluetoothLeService.TAG, "Disconnected from GATT server.");
            BluetoothLeService.broadcastAction(this.service, "com.melrilor.siermassager.ACTION_GATT_DISCONNECTED");
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLeService.broadcastAction(this.service, "com.melrilor.siermassager.ACTION_GATT_SERVICES_DISCOVERED");
        } else {
            // Failed discovery is only logged, so listeners waiting for
            // ACTION_GATT_SERVICES_DISCOVERED receive nothing.
            Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
        }
    }
}
