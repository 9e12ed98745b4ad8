/*
 * Message handler for DeviceControlActivity whose constructor keeps no reference to it and whose
 * handleMessage ignores every message.
 */
package com.melrilor.siermassager;

import android.os.Handler;
import android.os.Message;

final class DeviceControlHandler extends Handler {
    DeviceControlHandler(DeviceControlActivity activity) {
    }

    @Override
    public final void handleMessage(Message msg) {
    }
}
