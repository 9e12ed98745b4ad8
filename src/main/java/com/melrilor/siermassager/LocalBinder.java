package com.melrilor.siermassager;

import android.os.Binder;

public final class LocalBinder extends Binder {
    private BluetoothLeService service;

    public LocalBinder(BluetoothLeService service2) {
        this.service = service2;
    }

    public final BluetoothLeService getService() {
        return this.service;
    }
}
