/*
 * Click listener that shows a confirmation dialog through the activity's showMessageDialog, using
 * the confirm title and message strings, and does nothing else.
 */
package com.melrilor.siermassager;

import android.view.View;

/**
 * 按钮监听器
 * 点击时弹出确认对话框
 *
 */
final class SendCommandClickListener implements View.OnClickListener {
	private DeviceControlActivity activity;

	SendCommandClickListener(DeviceControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		DeviceControlActivity.showMessageDialog(activity, activity.getText(R.string.confirm_title)
				.toString(), activity.getText(R.string.confirm_msg).toString());
	}
}
