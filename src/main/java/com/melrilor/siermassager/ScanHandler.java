package com.melrilor.siermassager;

import android.os.Handler;
import android.os.Message;

/**
 * Keeps a reference to the scan activity and reads its statusText and scanButton directly.
 */
final class ScanHandler extends Handler {

	// A message with arg1 0 clears the status text and resets the scan button.
	@Override
	public final void handleMessage(final Message message) {
		// Messages with any other arg1 value are ignored.
		switch (message.arg1) {
		case 0:
			activity.statusText.setText("");
			activity.scanButton.setBackground(DeviceScanActivity.loadDrawable(
					activity.getApplicationContext(), R.drawable.scan));
			break;
		default:
			break;
		}
	}

	ScanHandler(final DeviceScanActivity a) {
		super();
		activity = a;
	}

	// Reference to the main activity
	private DeviceScanActivity activity;
}
