/*
 * Toggles the SlidingLayout menu: it passes the current opened flag to
 * DeviceControlActivity.updatePanel, then closes an open menu or opens a closed one.
 */
package com.melrilor.siermassager;

import android.view.View;

final class ToggleModeClickListener implements View.OnClickListener {
    private DeviceControlActivity activity;

    ToggleModeClickListener(DeviceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.slidingLayout.isOpened()) {
            // updatePanel gets the state from before the toggle, because opened changes only when
            // the animation finishes.
            DeviceControlActivity.updatePanel(this.activity, this.activity.slidingLayout.isOpened());
            this.activity.slidingLayout.close();
            return;
        }
        DeviceControlActivity.updatePanel(this.activity, this.activity.slidingLayout.isOpened());
        this.activity.slidingLayout.open();
    }
}
