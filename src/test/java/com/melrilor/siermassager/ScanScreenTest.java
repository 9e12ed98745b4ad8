/*
 * Checks the scan screen with the adapter and the Massager that Phone sets up. It covers which
 * advertised names are listed and under which titles, that a scan ends after 10 s, and that the
 * button restarts or stops it. It also covers the enable request when Bluetooth is off, the exit
 * when LE is missing, and the double-back exit. advertise() feeds devices straight into the
 * screen's registered LeScanCallbacks, so an empty callback list shows that scanning has stopped.
 */
package com.melrilor.siermassager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.Massager;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	@Before
	public void setUp() {
		Phone.setUp();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Shows a device named name at address to the app's running scans. */
	private void advertise(String address, String name) {
		// The device is reported with RSSI -70 and an empty scan record to every callback
		// registered at that moment. With none registered, nothing is shown.
		BluetoothDevice d = adapter.getRemoteDevice(address);
		shadowOf(d).setName(name);
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			scan.onLeScan(d, -70, new byte[0]);
		}
	}

	/** The rows the list shows, as "title address". */
	private static String rows(DeviceScanActivity scan) {
		// Each row is built with the list adapter's own getView, so this reads what the screen
		// would draw.
		ListView list = (ListView) scan.findViewById(R.id.device_scan_list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.device_item_title)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.device_item_address)).getText()).append(';');
		}
		return s.toString();
	}

	@Test
	public void scanListsFilteredDevicesStopsAfter10sAndToggles() {
		Massager m = new Massager(-60);
		m.comeIntoRange();
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		advertise("AA:00:00:00:00:01", "BLE SLAVER");
		advertise("AA:00:00:00:00:02", "BLE#7");
		advertise("AA:00:00:00:00:03", "Mi Band");
		advertise("AA:00:00:00:00:04", "BLE");
		advertise("AA:00:00:00:00:05", null);
		// Only accepted names are listed: the first gets the board title and the second the
		// massager title. The other name, the plain name and the unnamed device are left out. The
		// Massager advertises again during the 1.5 s idle and still appears only once.
		idle(1500); // the massager advertises again: listed once
		assertEquals("按摩器开发板 AA:00:00:00:00:01;Sier Massager AA:00:00:00:00:02;"
				+ "Sier Massager 00:11:22:33:44:55;", rows(scan));
		assertEquals("Scanning…", ((TextView) scan.findViewById(R.id.device_scan_status)).getText().toString());

		// 1.5 s plus 9 s passes the 10 s limit: the callbacks are removed, scanning is false and
		// the status text is cleared.
		idle(9000); // 10 s after the start
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertFalse(scan.scanning);
		assertEquals("", ((TextView) scan.findViewById(R.id.device_scan_status)).getText().toString());

		View button = scan.findViewById(R.id.device_scan_scan_button);
		button.performClick(); // restarts with an empty list
		assertTrue(scan.scanning);
		assertEquals("", rows(scan));
		// After a restart the list fills only from devices that advertise again, here just the
		// Massager within 1 s.
		idle(1000);
		assertEquals("Sier Massager 00:11:22:33:44:55;", rows(scan));
		button.performClick(); // stops, keeping the list
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertEquals("Sier Massager 00:11:22:33:44:55;", rows(scan));
	}

	@Test
	public void bluetoothOffAsksToEnableAndDecliningCloses() {
		// With Bluetooth off, the screen asks to enable it instead of scanning, and a cancelled
		// result closes it.
		shadowOf(adapter).setEnabled(false);
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		IntentForResult ask = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertFalse(scan.isFinishing());
		shadowOf(scan).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void withoutBluetoothLeToastsAndCloses() {
		// Without the LE feature, the screen shows a toast and finishes at once.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		assertEquals("Bluetooth LE is not supported on this device", ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void backOnceHintsTwiceWithin2sLeaves() throws InterruptedException {
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A back press outside the 2 s window shows the hint. The third press, right after the
		// second, falls inside the window, so it finishes the screen and kills the process.
		scan.dispatchKeyEvent(back);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the app reads the real clock: too late, the hint again
		scan.dispatchKeyEvent(back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(scan.isFinishing());
		scan.dispatchKeyEvent(back);
		assertTrue(scan.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
