/*
 * Click handler that shows a message dialog on the given DeviceControlActivity, titled with the
 * title_privacy string resource and filled with the privacy_content string resource.
 */
package com.melrilor.siermassager;

import android.view.View;

final class AboutDialogClickListener implements View.OnClickListener {
    private DeviceControlActivity activity;

    AboutDialogClickListener(DeviceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DeviceControlActivity.showMessageDialog(this.activity, this.activity.getText(R.string.title_privacy).toString(), this.activity.getText(R.string.privacy_content).toString());
    }
}
