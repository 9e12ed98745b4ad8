package com.melrilor.siermassager;

import android.content.Intent;
import android.view.View;

final class ReturnToScanClickListener implements View.OnClickListener {

	// Leave the control screen and return to the scan activity upon
	// clicking on the return to scan button.
	@Override
	public final void onClick(final View view) {
		// Updates stop and the service is released before the saved names are unsubscribed and the
		// scan screen opens.
		activity.stopUpdates();
		activity.disconnectService();

		// savedNames holds Strings, and each one is passed to deleteDevice separately.
		for (int i = 0; i < activity.savedNames.size(); ++i) {
			DeviceControlActivity.deleteDevice(activity, (String) activity.savedNames.get(i));
		}

		Intent i = new Intent(activity, DeviceScanActivity.class);
		activity.startActivity(i);
		// Finishing removes the control screen, so Back from the scan screen does not return to
		// it.
		activity.finish();
	}

	ReturnToScanClickListener(final DeviceControlActivity a) {
		activity = a;
	}

	// Reference to the main activity
	private DeviceControlActivity activity;
}
