package com.melrilor.siermassager;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Dialog button handler. It reaches the activity, its progressDialog field and updateManager only
 * through the ProgressCallbackImpl it is given.
 */
final class ConnectDialogClickListener implements
		DialogInterface.OnClickListener {

	// Show a horizontal progress dialog, then start the download through the update manager.
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// This replaces the activity's progressDialog reference, so anything that updates that
		// field afterwards drives this new dialog.
		holder.activity.progressDialog = new ProgressDialog(holder.activity);
		holder.activity.progressDialog.setCanceledOnTouchOutside(false);
		holder.activity.progressDialog
				.setMessage(holder.activity.getText(R.string.info_progress));
		holder.activity.progressDialog.setIndeterminate(false);
		holder.activity.progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		holder.activity.progressDialog
				.setProgressNumberFormat("%1d kb/%2d kb");
		holder.activity.progressDialog.setIndeterminate(false);
		holder.activity.progressDialog.setProgress(0);
		holder.activity.progressDialog.show();
		// The download is started only after the dialog is already showing.
		holder.activity.updateManager.downloadApk();
	}

	ConnectDialogClickListener(final ProgressCallbackImpl p) {
		holder = p;
	}

	// The callback that holds the activity reference
	private ProgressCallbackImpl holder;
}
