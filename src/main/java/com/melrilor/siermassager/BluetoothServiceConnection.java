/*
 * Binds the activity to the Bluetooth service. On connect, it takes the service from the
 * LocalBinder and stores it both in the activity and in GattServiceHelper's static field. It then
 * initializes the service and connects to the activity's deviceAddress. On disconnect, it clears
 * only the activity's reference.
 */
package com.melrilor.siermassager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * 连接蓝牙服务
 * @see android.content.ServiceConnection
 *
 */
final class BluetoothServiceConnection implements ServiceConnection {
	private DeviceControlActivity activity;

	BluetoothServiceConnection(DeviceControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName,
			IBinder service) {
		// The binder must be a LocalBinder; any other IBinder makes this cast throw
		// ClassCastException.
		activity.bluetoothService = ((LocalBinder) service).getService();
		GattServiceHelper.bluetoothLeService = activity.bluetoothService;
		if (!activity.bluetoothService.initialize()) {
			Log.e(DeviceControlActivity.TAG, "Unable to initialize Bluetooth");
			activity.finish();
		}
		activity.bluetoothService.connect(activity.deviceAddress);
		Log.i(DeviceControlActivity.TAG,
				"mBluetoothLeService = " + (activity.bluetoothService));
	}

/**
 * 断开蓝牙服务
 *  @see android.content.ServiceConnection
 */
	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// GattServiceHelper.bluetoothLeService is left as it was; only the activity's field
		// becomes null.
		activity.bluetoothService = null;
	}
}
