package com.melrilor.siermassager;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class ProgressDialogClickListener implements
		DialogInterface.OnClickListener {

	/**
	 * Same steps as ConnectDialogClickListener: show a horizontal progress dialog that touches
	 * outside it cannot cancel, then ask the update manager to download.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		holder.activity.progressDialog = new ProgressDialog(holder.activity);
		holder.activity.progressDialog.setCanceledOnTouchOutside(false);
		holder.activity.progressDialog
				.setMessage(holder.activity.getText(R.string.info_progress));
		holder.activity.progressDialog.setIndeterminate(false);
		holder.activity.progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Current and maximum progress both print as kb, e.g. "120 kb/512 kb".
		holder.activity.progressDialog
				.setProgressNumberFormat("%1d kb/%2d kb");
		holder.activity.progressDialog.setIndeterminate(false);

		holder.activity.progressDialog.setProgress(0);
		holder.activity.progressDialog.show();
		// This runs after show(), so the dialog is on screen before the download starts.
		holder.activity.updateManager.downloadApk();
	}

	ProgressDialogClickListener(final ProgressCallbackImpl p) {
		holder = p;
	}

	// The callback that holds the activity reference
	private ProgressCallbackImpl holder;
}
