/*
 * On click, stops updates, disconnects the service and deletes each name in the activity's saved
 * list, then opens the scan screen and closes this one.
 */
package com.melrilor.siermassager;

import android.content.Intent;
import android.view.View;

final class ExitToScanClickListener implements View.OnClickListener {
    private DeviceControlActivity activity;

    ExitToScanClickListener(DeviceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.stopUpdates();
        this.activity.disconnectService();
        // Indexes savedNames directly and casts each entry to String for deleteDevice.
        for (int i = 0; i < this.activity.savedNames.size(); i++) {
            DeviceControlActivity.deleteDevice(this.activity, (String) this.activity.savedNames.get(i));
        }
        Intent intent = new Intent(this.activity, DeviceScanActivity.class);
        this.activity.startActivity(intent);
        // Finishing removes the control screen, so Back from the scan screen does not return to
        // it.
        this.activity.finish();
    }
}
