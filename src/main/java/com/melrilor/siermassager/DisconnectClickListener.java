package com.melrilor.siermassager;

import android.content.Intent;
import android.view.View;

/**
 * 断开连接按钮监听器
 * 停止定时器，关闭数据库，删除已保存的名称，打开扫描界面
 *
 *
 */
final class DisconnectClickListener implements View.OnClickListener {
	private DeviceControlActivity activity;

	DisconnectClickListener(DeviceControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		// The timer is stopped and the database closed before the saved names are deleted.
		activity.stopTimer();
		activity.closeDatabase();
		for (int i = 0; i < activity.savedNames.size(); i++) {
			activity.deleteSavedName(activity.savedNames.get(i));
		}
		// Returns to the scan screen; finish() takes this screen off the back stack.
		Intent intent = new Intent(activity, DeviceScanActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}
