/*
 * Tests the update check that DeviceControlActivity starts when created, run against UpdateServer.
 * It covers when the update offer appears, and that accepting it downloads into the app's external
 * files folder with a ProgressDialog. It also checks that a failed download offers a retry and
 * that leaving for the scan screen cuts the download short. The check and the download run on
 * VersionCheckThread and ApkDownloadThread, so settle polls for those threads while idling the
 * main looper, and each assertion comes after a settle. stopServer runs after every test, so a
 * server started in one test never answers in the next.
 */
package com.melrilor.siermassager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.Massager;
import stubs.Phone;
import stubs.UpdateServer;

// The update check the control screen starts in onCreate, against the update-server stand-in.
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	// stubs/updates/app/massager/massager.apk, a file that is no package of this app
	static final int PACKAGE_BYTES = 20000;

	@Before
	public void setUp() {
		Phone.setUp();
		new Massager(-60).comeIntoRange();
	}

	@After
	public void stopServer() {
		UpdateServer.stop();
	}

	// the control screen as the scan screen opens it: its onCreate starts the update check
	static DeviceControlActivity open() throws InterruptedException {
		// The extras are keyed DEVICE_NAME and DEVICE_ADDRESS and carry the Massager made in
		// setUp.
		Intent i = new Intent().putExtra("DEVICE_NAME", Massager.NAME).putExtra("DEVICE_ADDRESS", Massager.ADDRESS);
		DeviceControlActivity a = Robolectric.buildActivity(DeviceControlActivity.class, i).setup().get();
		settle();
		return a;
	}

	// waits (5 s at most) for the update threads to end, handling what they post to the main looper
	static void settle() throws InterruptedException {
		// Up to 50 rounds of 100 ms each. The loop ends as soon as no thread of either class is
		// alive, and the last idle handles what a thread posted just before it ended.
		for (int n = 0; n < 50 && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t instanceof VersionCheckThread || t instanceof ApkDownloadThread); n++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AlertDialog dialog) {
		// The positive button both accepts the update offer and retries after a failure. The idle
		// afterwards runs what the click posted.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File download(DeviceControlActivity a) {
		// The file the download must produce. Tests compare its length with PACKAGE_BYTES or check
		// that it is absent.
		return new File(a.getExternalFilesDir(null), "SierMassager.apk");
	}

	static boolean installRefused() {
		// The install step is judged only by its log under the tag "update". A message containing
		// "does not match" means it refused the package.
		return ShadowLog.getLogsForTag("update").stream().anyMatch(l -> l.msg.contains("does not match"));
	}

	@Test
	public void updateDialogShowsNewerVersionOnly() throws Exception {
		// First open with no server running: the check gets no answer and no alert dialog appears.
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no server
		UpdateServer.start();
		open();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("New version 1.1 is available. Download it now?", shadowOf(d).getMessage().toString());
	}

	@Test
	public void versionListIsLookedUpByNameAndSameVersionIsNotNewer() throws Exception {
		// another app's entry and an incomplete one come first; this app's entry offers version 1
		UpdateServer.start("stubs/updates/current");
		DeviceControlActivity a = open();
		// The version name comes from this app's entry in the list. Because it is no newer,
		// updateAvailable stays false and no dialog is shown.
		assertEquals("1.0", a.updateManager.newVersionName);
		assertFalse(a.updateManager.updateAvailable);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateNowDownloadsIntoFilesFolderAndInstallRefusesForeignPackage() throws Exception {
		UpdateServer.start();
		DeviceControlActivity a = open();
		click(ShadowAlertDialog.getLatestAlertDialog());
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(p.isShowing());
		settle();
		// Both counts are in kilobytes. The 20000-byte file shows as 20, and progress reaching the
		// maximum means the whole file was read.
		assertEquals(20, p.getMax()); // kb
		assertEquals(20, p.getProgress());
		assertFalse(p.isShowing());
		assertEquals(PACKAGE_BYTES, download(a).length());
		assertTrue(installRefused());
		assertNull(shadowOf(a).getNextStartedActivity()); // no VIEW of the package
	}

	@Test
	public void failedDownloadShowsFailureDialogWhoseRetryDownloadsAgain() throws Exception {
		UpdateServer.start();
		DeviceControlActivity a = open();
		// The server is stopped after the offer is shown, so the download the click starts fails.
		UpdateServer.stop();
		click(ShadowAlertDialog.getLatestAlertDialog());
		settle();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(failed.isShowing());
		assertEquals("Update failed", shadowOf(failed).getTitle().toString());
		// A failed download leaves no file behind.
		assertFalse(download(a).exists());
		// The server is back before the retry, so the second download runs to the end.
		UpdateServer.start();
		click(failed);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertEquals(PACKAGE_BYTES, download(a).length());
		assertTrue(installRefused());
	}

	@Test
	public void returningToScanScreenCancelsDownload() throws Exception {
		UpdateServer.start();
		DeviceControlActivity a = open();
		click(ShadowAlertDialog.getLatestAlertDialog());
		// The click comes right after the download starts, before settle lets the thread run.
		a.findViewById(R.id.side_button4).performClick(); // back to the scan screen, mid-download
		settle();
		assertTrue(a.isFinishing());
		long got = download(a).length();
		// A length above 0 and below 20000 shows the download began and then stopped short.
		assertTrue("downloaded " + got, got > 0 && got < PACKAGE_BYTES);
		assertFalse(installRefused()); // the cut download never reached installApk
	}
}
