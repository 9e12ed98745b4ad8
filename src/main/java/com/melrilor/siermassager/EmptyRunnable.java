/*
 * Runnable whose run method does nothing when executed.
 */
package com.melrilor.siermassager;

/**
 * 空体任务
 *
 */
final class EmptyRunnable implements Runnable {
	EmptyRunnable(DeviceControlActivity activity) {
	}

	@Override
	public final void run() {
	}
}
