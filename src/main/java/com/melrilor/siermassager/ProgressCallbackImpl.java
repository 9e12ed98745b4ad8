package com.melrilor.siermassager;

import android.app.AlertDialog;

/**
 * 升级回调进度
 */
final class ProgressCallbackImpl implements ProgressCallback {
	ProgressCallbackImpl(DeviceControlActivity activity) {
		this.activity = activity;
	}

	final DeviceControlActivity activity;

	@Override
	public final void onDownloadProgress(int downloaded, int total) {
		// Updates are dropped while no dialog is showing.
		if (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
			return;
		} else {
			// Both values use integer division by 1000, e.g. 2500 of 10000 shows as 2 of 10.
			activity.progressDialog.setProgress(downloaded / 1000);
			activity.progressDialog.setMax(total / 1000);
			return;
		}
	}

	@Override
	public final void onDownloadFinished(Boolean success) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();

		// success is unboxed here, so a null value throws NullPointerException.
		if (success) {
			// On success the apk is installed; on failure a non-cancelable dialog offers
			// reconnect or cancel.
			activity.updateManager.installApk();
		} else {
			new AlertDialog.Builder(
					activity).setCancelable(false).setTitle(R.string.dialog_upgrade_failed_title)
					.setMessage(R.string.dialog_upgrade_failed_msg)
					.setPositiveButton(R.string.reconnect,
							new ConnectDialogClickListener(this))
					.setNegativeButton(R.string.cancle_reconnect, null)
					.show();
		}
	}

	@Override
	public final void onUpdateChecked(Boolean updateAvailable, CharSequence newVersion) {
		// Only an available update shows a dialog, with the success text, then newVersion, then the
		// count text.
		if (updateAvailable) {
			new AlertDialog.Builder(activity)
					.setCancelable(false).setTitle(R.string.upgrade_result_title)
					.setMessage(activity.getText(R.string.upgrade_success_msg)
							.toString()
							+ newVersion
							+ activity.getText(R.string.upgrade_count_msg)
									.toString())
					.setPositiveButton(activity.getText(R.string.buy_now),
							new ProgressDialogClickListener(this))
					.setNegativeButton(activity.getText(R.string.perhaps_later),
							null).show();
		}
	}
}
