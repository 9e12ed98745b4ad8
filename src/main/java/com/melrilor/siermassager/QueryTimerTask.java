package com.melrilor.siermassager;

import android.database.Cursor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 查找指定名称任务
 *
 */
final class QueryTimerTask extends TimerTask {
	QueryTimerTask(DeviceControlActivity activity, Timer timer) {
		this.activity = activity;
		this.timer = timer;
	}

	private DeviceControlActivity activity;
	// the one-shot Timer that runs this task; cancelled as it runs, so its thread ends
	private final Timer timer;

	@Override
	public final void run() {
		timer.cancel();
		// The name is passed as a bound argument; a null deletedName is sent as the text "null".
		String query = "select * from sieranmoqi where name=?";
		Cursor cursor = activity.database.rawQuery(query,
				new String[] { String.valueOf(activity.deletedName) });
		// The deletion runs only while a matching row exists.
		if (cursor.getCount() != 0)
			DeviceControlActivity.deleteDevice(activity, activity.deletedName);
		cursor.close();
	}
}
