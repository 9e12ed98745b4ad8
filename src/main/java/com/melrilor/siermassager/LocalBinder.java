/*
 * Binder handed to bound clients so they can reach the BluetoothLeService it was constructed with,
 * through getService.
 */
package com.melrilor.siermassager;

import android.os.Binder;

public final class LocalBinder extends Binder {
    private BluetoothLeService service;

    public LocalBinder(BluetoothLeService service) {
        this.service = service;
    }

    public final BluetoothLeService getService() {
        return this.service;
    }
}
