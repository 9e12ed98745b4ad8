/*
 * Flips the activity's sound flag on each click. It stores the new value under "isSound" in the
 * private "sound" preferences and sets the button background.
 */
package com.melrilor.siermassager;

import android.view.View;
import android.widget.Button;

/**
 * 声音按钮监听器
 *
 *
 */
final class SoundToggleClickListener implements View.OnClickListener {

	private final Button button;
	private DeviceControlActivity activity;

	SoundToggleClickListener(DeviceControlActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	/**
	 * 保存取反后的提示音状态，根据原状态选择按钮图标，然后将提示音状态取反
	 */
	@Override
	public final void onClick(View arg0) {
		// Both branches store the inverted flag and differ only in the icon: if sound was on
		// before the click, the button gets sound_on, otherwise sound_off.
		if (activity.soundEnabled) {
			activity.getSharedPreferences("sound", DeviceControlActivity.MODE_PRIVATE).edit()
					.putBoolean("isSound", !activity.soundEnabled).commit();
			button.setBackground(activity.loadDrawable(activity,
					R.drawable.sound_on));
		} else {
			activity.getSharedPreferences("sound", DeviceControlActivity.MODE_PRIVATE).edit()
					.putBoolean("isSound", !activity.soundEnabled).commit();
			button.setBackground(activity.loadDrawable(activity,
					R.drawable.sound_off));
		}
		// The in-memory flag flips after commit has written the same inverted value, so both agree
		// once the click ends.
		activity.soundEnabled = !activity.soundEnabled;
	}
}
