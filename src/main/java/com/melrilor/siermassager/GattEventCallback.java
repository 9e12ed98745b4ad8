package com.melrilor.siermassager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

final class GattEventCallback extends BluetoothGattCallback {
    private BluetoothLeService service;

    GattEventCallback(BluetoothLeService service2) {
        this.service = service2;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BluetoothLeService.broadcastCharacteristic(this.service, "com.melrilor.siermassager.ACTION_DATA_AVAILABLE", characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == 0) {
            BluetoothLeService.broadcastCharacteristic(this.service, "com.melrilor.siermassager.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == 2) {
            this.service.connectionState = 2;
            BluetoothLeService.broadcastAction(this.service, "com.melrilor.siermassager.ACTION_GATT_CONNECTED");
            Log.i(BluetoothLeService.TAG, "Connected to GATT server.");
            Log.i(BluetoothLeService.TAG, "Attempting to start service discovery:" + this.service.bluetoothGatt.discoverServices());
        } else if (newState == 0) {
            this.service.connectionState = 0;
            Log.i(BluetoothLeService.TAG, "Disconnected from GATT server.");
            BluetoothLeService.broadcastAction(this.service, "com.melrilor.siermassager.ACTION_GATT_DISCONNECTED");
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == 0) {
            BluetoothLeService.broadcastAction(this.service, "com.melrilor.siermassager.ACTION_GATT_SERVICES_DISCOVERED");
        } else {
            Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
        }
    }
}
