/*
 * Click handler that shows a message dialog on the given DeviceControlActivity, titled with the
 * tips string resource and filled with the tips_content string resource.
 */
package com.melrilor.siermassager;

import android.view.View;

final class HelpDialogClickListener implements View.OnClickListener {
    private DeviceControlActivity activity;

    HelpDialogClickListener(DeviceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DeviceControlActivity.showMessageDialog(this.activity, this.activity.getText(R.string.tips).toString(), this.activity.getText(R.string.tips_content).toString());
    }
}
