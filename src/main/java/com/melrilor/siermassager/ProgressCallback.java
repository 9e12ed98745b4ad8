/*
 * Listener that UpdateHandler notifies with update-check results, downloaded and total byte
 * counts, and the outcome of a download.
 */
package com.melrilor.siermassager;

public interface ProgressCallback {
	void onDownloadFinished(Boolean success);
	void onDownloadProgress(int downloaded, int total);
	void onUpdateChecked(Boolean updateAvailable, CharSequence newVersion);
}
