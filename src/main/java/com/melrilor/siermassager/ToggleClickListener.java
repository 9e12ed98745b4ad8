package com.melrilor.siermassager;

import android.view.View;

/**
 * The button reflects the layout state before the toggle: it gets true when the layout is about to
 * close.
 */
final class ToggleClickListener implements View.OnClickListener {

	// Open or close the sliding layout upon pressing the toggle button.
	@Override
	public final void onClick(final View v) {
		// updatePanel receives isOpened() before open() or close() runs, so it sees the old
		// state.
		if (activity.slidingLayout.isOpened()) {
			DeviceControlActivity
					.updatePanel(activity, activity.slidingLayout.isOpened());
			activity.slidingLayout.close();
		} else {
			DeviceControlActivity
					.updatePanel(activity, activity.slidingLayout.isOpened());
			activity.slidingLayout.open();
		}
	}

	ToggleClickListener(final DeviceControlActivity a) {
		super();
		activity = a;
	}

	// The reference to the main activity
	private DeviceControlActivity activity;
}
