/*
 * Coordinates the in-app update. checkForUpdate starts VersionCheckThread, which resolves apkUrl
 * and versionUrl, fills newVersionCode, newVersionName and updateAvailable, and then posts code 1.
 * downloadApk starts ApkDownloadThread, which fills totalBytes and downloadedBytes and posts 2, 3
 * or 4, and UpdateHandler turns these codes into ProgressCallback calls. installApk opens the
 * package installer only when the downloaded file's package name and signing certificates match
 * the running app. The worker threads write the package-private fields, and the handler reads
 * them.
 */
package com.melrilor.siermassager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public final class UpdateManager {
	ProgressCallback callback;
	public String apkUrl;
	Boolean cancelled;
	int currentVersionCode;
	String downloadDir;
	int downloadedBytes;
	Handler handler;
	int newVersionCode;
	String newVersionName;
	Boolean updateAvailable;
	public String versionUrl;
	private Context context;
	int totalBytes;

	public UpdateManager(Context context, ProgressCallback callback, final String downloadDir) {
		this.apkUrl = "http://www.updates.example/app/massager/massager.apk";
		this.versionUrl = "http://www.updates.example/app/massager/massager_version.txt";
		// A Handler built here binds to the constructing thread's looper, so callbacks run there
		// and that thread must have a looper.
		this.handler = new UpdateHandler(this);
		this.downloadDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			this.downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		this.context = context;
		this.callback = callback;
		this.cancelled = false;
		// The caller's directory is the one kept; ApkDownloadThread writes into it and installApk
		// reads from it.
		this.downloadDir = downloadDir;
		try {
			final PackageInfo pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			this.currentVersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("update", e.getMessage());
			// If the app's own package info cannot be found, a fixed fallback code is used for the
			// version comparison.
			this.currentVersionCode = 111000;
		}
	}

	public final void checkForUpdate() {
		// Resetting before the thread starts stops a true value from an earlier check from
		// carrying into this one.
		this.updateAvailable = false;
		new VersionCheckThread(this).start();
	}

	public final void downloadApk() {
		new ApkDownloadThread(this).start();
	}

	public final void installApk() {
		final File apk = new File(this.downloadDir, "SierMassager.apk");
		// On a mismatch it only logs, so the callback hears nothing and no installer opens.
		if (!isSignedLikeThisApp(apk)) {
			Log.e("update", "Downloaded package does not match this app");
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		this.context.startActivity(intent);
	}

	private boolean isSignedLikeThisApp(File apk) {
		final PackageManager pm = this.context.getPackageManager();
		final PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an archive that cannot be parsed, has no signatures, or declares a different
		// package name.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !this.context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			final PackageInfo installed = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNATURES);
			// The certificate sets are compared, so order does not matter, but one extra or
			// missing certificate on either side fails the check.
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
