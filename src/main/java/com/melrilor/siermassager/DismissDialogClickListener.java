/*
 * Closes the given dialog when the clicked view fires, then asks the runtime to run garbage
 * collection.
 */
package com.melrilor.siermassager;

import android.app.AlertDialog;
import android.view.View;

/**
 * 点击后关闭对话框
 */
final class DismissDialogClickListener implements View.OnClickListener {
	private final AlertDialog dialog;

	DismissDialogClickListener(DeviceControlActivity activity,
			AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View arg0) {
		dialog.dismiss();
		System.gc();
	}
}
