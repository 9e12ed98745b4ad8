package com.melrilor.siermassager;

import android.content.Intent;
import android.view.View;

/**
 * 断开连接按钮监听器
 * 停止更新，断开蓝牙服务，删除已保存的名称，打开扫描界面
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
		// Updates are stopped and the Bluetooth service released before the saved names are deleted.
		activity.stopUpdates();
		activity.disconnectService();
		for (int i = 0; i < activity.savedNames.size(); i++) {
			DeviceControlActivity.deleteDevice(activity, (String) activity.savedNames.get(i));
		}
		// Returns to the scan screen; finish() takes this screen off the back stack.
		Intent intent = new Intent(activity, DeviceScanActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}
