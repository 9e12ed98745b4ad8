/*
 * Drives the scan and control screens against the Massager to check connecting. Picking a device
 * stores it once and opens the control screen after a check, and a stored device seen again opens
 * it without a tap. The control screen binds the service, takes its two characteristics and
 * reconnects after a lost link, and a double back leaves. idle() advances only the main looper's
 * clock, but the app's Timer work runs on real threads, so several tests also sleep.
 */
package com.melrilor.siermassager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.Massager;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private Massager m;

	@Before
	public void setUp() {
		// Every test starts from Phone.setUp() with the Massager already in range.
		Phone.setUp();
		m = new Massager(-60);
		m.comeIntoRange();
	}

	/**
	 * Moves the looper clock 1.5 s ahead, running every message posted within that span. It has no
	 * effect on Timer threads.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/**
	 * Counts sieranmoqi rows for the address. The address is passed as a bind argument, so it is
	 * matched literally.
	 */
	private static int stored(SQLiteDatabase db, String address) {
		return db.rawQuery("select * from sieranmoqi where address=?", new String[] {address}).getCount();
	}

	private static void assertOpensControl(DeviceScanActivity scan, String name) throws InterruptedException {
		// Polls up to 30 times at 100 ms, three seconds in all. It then checks the started
		// intent's two extras and that the scan callback was removed, so scanning has stopped once
		// a device is picked.
		for (int i = 0; i < 30 && !scan.isFinishing(); i++) { // the app checks on a Timer thread
			Thread.sleep(100);
		}
		Intent next = shadowOf(scan).getNextStartedActivity();
		assertEquals(DeviceControlActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(name, next.getStringExtra("DEVICE_NAME"));
		assertEquals(Massager.ADDRESS, next.getStringExtra("DEVICE_ADDRESS"));
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(scan.leScanCallback));
	}

	@Test
	public void pickingStoresOnceAndOpensControlAfterCheck() throws InterruptedException {
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		idle();
		ListView list = (ListView) scan.findViewById(R.id.device_scan_list);
		// Two taps 200 ms apart must give a single stored row. About 800 ms after the first tap
		// the screen must still be open, and after the check exactly one control screen is
		// started.
		list.performItemClick(null, 0, 0);
		Thread.sleep(200);
		list.performItemClick(null, 0, 0); // a double tap
		assertEquals(1, stored(scan.database, Massager.ADDRESS));
		Thread.sleep(600); // not before the 1 s check
		assertFalse(scan.isFinishing());
		assertOpensControl(scan, Massager.NAME);
		Thread.sleep(300);
		assertNull(shadowOf(scan).getNextStartedActivity()); // one control screen for the two taps
	}

	@Test
	public void storedDeviceSeenAgainOpensControlByItself() throws InterruptedException {
		SQLiteDatabase db = new DeviceDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		String insert = "insert into sieranmoqi(name,address) values (?,?)";
		// Two devices are stored. The Massager is taken out of range first, so the scan finds
		// neither and the screen stays open for the first 300 ms.
		db.execSQL(insert, new Object[] {"BLE#7", "AA:00:00:00:00:07"});
		db.execSQL(insert, new Object[] {"Sier", Massager.ADDRESS});
		m.goOutOfRange();
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		Thread.sleep(300); // nothing in range: stays
		assertFalse(scan.isFinishing());
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:00:00:00:00:07");
		shadowOf(other).setName("BLE#7");
		// The Massager comes into range before the other device is reported by hand, so it is the
		// first stored device found and the only one opened.
		m.comeIntoRange(); // both stored devices come into range together
		scan.leScanCallback.onLeScan(other, -70, new byte[0]);
		idle();
		assertOpensControl(scan, "Sier");
		Thread.sleep(200);
		assertNull(shadowOf(scan).getNextStartedActivity()); // one control screen, for the first found
	}

	@Test
	public void controlBindsConnectsTakesCharacteristicsAndReconnects() {
		Intent i = new Intent().putExtra("DEVICE_NAME", Massager.NAME).putExtra("DEVICE_ADDRESS", Massager.ADDRESS);
		DeviceControlActivity a = Robolectric.buildActivity(DeviceControlActivity.class, i).setup().get();
		idle();
		BluetoothLeService service = a.bluetoothService;
		// 2 is BluetoothProfile.STATE_CONNECTED.
		assertEquals(2, service.getConnectionState());
		assertTrue(a.connected);
		assertEquals("connected", ShadowToast.getTextOfLatestToast());
		// Both characteristics are matched by full UUID. They must both be found before the first
		// write switches the Massager on.
		assertEquals("00001001-0000-1000-8000-00805f9b34fb", a.writeCharacteristic.getUuid().toString());
		assertEquals("00001002-0000-1000-8000-00805f9b34fb", a.characteristic.getUuid().toString());
		assertTrue(m.isOn()); // it heard the app's first write

		BluetoothGatt first = service.bluetoothGatt;
		// Within 5 s of looper time, the lost link must close the old client and leave a new
		// pending one. When the Massager returns, that one connects without any tap.
		m.goOutOfRange(); // the link is lost; the app asks again at once, while the massager is away
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shadowOf(first).isClosed());
		assertNotSame(first, service.bluetoothGatt);
		assertFalse(a.connected);
		m.comeIntoRange(); // back: the pending attempt completes with no tap
		idle();
		assertTrue(a.connected);
		assertEquals(2, service.getConnectionState());
		assertEquals("connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnHomeOnceHintsTwiceLeaves() {
		Intent i = new Intent().putExtra("DEVICE_NAME", Massager.NAME).putExtra("DEVICE_ADDRESS", Massager.ADDRESS);
		DeviceControlActivity a = Robolectric.buildActivity(DeviceControlActivity.class, i).setup().get();
		idle();
		BluetoothGatt gatt = a.bluetoothService.bluetoothGatt;
		// The first back only shows the hint. A second back, with the looper clock not moved,
		// finishes the screen, kills the process and closes the GATT client held before.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(back);
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(shadowOf(gatt).isClosed());
	}
}
