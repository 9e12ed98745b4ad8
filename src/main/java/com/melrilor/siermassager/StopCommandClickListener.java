package com.melrilor.siermassager;

import android.view.View;

/**
 * Sends the stop command text and its info text, both read from string resources.
 */
final class StopCommandClickListener implements View.OnClickListener {

	// Stop the massager motor upon clicking on the Stop button.
	@Override
	public final void onClick(final View view) {
		// sendMsg takes the command first and the user-facing info text second.
		activity.sendMsg(activity.getText(R.string.command_stop).toString(),
				activity.getText(R.string.command_motor_stop_info).toString());
	}

	StopCommandClickListener(final DeviceControlActivity a) {
		activity = a;
	}

	// Reference to the main activity
	private DeviceControlActivity activity;
}
