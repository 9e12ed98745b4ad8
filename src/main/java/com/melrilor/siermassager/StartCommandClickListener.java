package com.melrilor.siermassager;

import android.view.View;

/**
 * Sends the start command text and its info text, both read from string resources.
 */
final class StartCommandClickListener implements View.OnClickListener {

	// Start the massager motor upon clicking on the Start button.
	@Override
	public final void onClick(final View view) {
		// sendMsg takes the command first and the user-facing info text second.
		activity.sendMsg(activity.getText(R.string.command1).toString(),
				activity.getText(R.string.command_motor_start_info).toString());
	}

	StartCommandClickListener(final DeviceControlActivity a) {
		activity = a;
	}

	// Reference to the main activity
	private DeviceControlActivity activity;
}
