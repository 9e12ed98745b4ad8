/*
 * Tests DeviceSetActivity, the key panel. It covers connecting to the Massager, the received bytes
 * and RSSI, a 24-key grid filled from saved rows, and what happens when the link drops or returns.
 * The static helpers here (reset, open, close, idle, text, info) and the opened list are shared
 * with the other test classes in this package. reset must run before each test because
 * DatabaseManager's singleton and GattAttributes' fields outlive a test. close destroys every
 * opened screen afterwards, so no timer runs on into the next test. Timing checks mix real sleeps,
 * for timer threads, with looper idling, for what those threads post.
 */
package com.quavaria.bluetoothcommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavaria.bluetoothcommunication.db.DatabaseManager;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.ui.BaseActivity;
import com.quavaria.bluetoothcommunication.ui.DeviceSetActivity;
import com.quavaria.bluetoothcommunication.util.GattAttributes;
import com.quavaria.bluetoothcommunication.util.encodeUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Massager;
import stubs.Phone;

/** The key panel: connection, received data and RSSI, the key grid, a disconnect. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetActivityTest {

	/** A fresh phone: the statics the screens share are left over from the previous test. */
	static void reset() throws Exception {
		// Reflection clears the private static instance, so the next getInstance builds a database
		// manager for this test's application.
		Field db = DatabaseManager.class.getDeclaredField("mInstance");
		db.setAccessible(true);
		db.set(null, null);
		// The connected service and both characteristics are cleared, so null and non-null checks
		// reflect only this test's connection.
		GattAttributes.mBluetoothLeService = null;
		GattAttributes.mobileToEquipmentCharacteristic = null;
		GattAttributes.equipmentToMobileCharacteristic = null;
		Phone.setUp();
	}

	/**
	 * Static, so AccessPortActivityTest adds its screens to the same list and they are destroyed
	 * by the same close().
	 */
	static final List<ActivityController<?>> opened = new ArrayList<>();

	/** Ends the screens a test opened, and so their timers. */
	@After
	public void tearDown() {
		close();
	}

	static void close() {
		for (ActivityController<?> c : opened) {
			// Destroying each screen ends its timers before the next test's reset.
			c.destroy();
		}
		opened.clear();
	}

	/** Starts the key panel for the massager as a caller does, and lets it connect. */
	static ActivityController<DeviceSetActivity> open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceSetActivity.class)
				.putExtra("DEVICE_NAME", Massager.NAME).putExtra("DEVICE_ADDRESS", Massager.ADDRESS);
		// setup() takes the screen through create, start and resume. The idle that follows handles
		// the connection callbacks posted to the main looper.
		ActivityController<DeviceSetActivity> c = Robolectric.buildActivity(DeviceSetActivity.class, i).setup();
		opened.add(c);
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** What the app wrote last to the massager, decoded. */
	static String lastSent() {
		// The newest gatt in the list is read, so after a reconnect the current link is the one
		// decoded.
		List<BluetoothGatt> g = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Massager.ADDRESS))
				.getBluetoothGatts();
		byte[] b = shadowOf(g.get(g.size() - 1)).getLatestWrittenBytes();
		// decodeMessage gets a copy, leaving the bytes the shadow recorded as they were.
		return encodeUtil.decodeMessage(b.clone());
	}

	static void touch(View v, int action) {
		// Touches the point (1, 1) inside the view.
		touch(v, action, 1, 1);
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now, so a long press comes from looper time passing
		// between calls, not from the event times.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void connectsShowsReceivedDataAndRssi() throws Exception {
		new Massager(-60).comeIntoRange();
		DeviceSetActivity a = open().get();
		// The writable and the notifying characteristic found on connect are told apart by the
		// start of their UUIDs.
		assertTrue(GattAttributes.mobileToEquipmentCharacteristic.getUuid().toString().startsWith("00001001"));
		assertTrue(GattAttributes.equipmentToMobileCharacteristic.getUuid().toString().startsWith("00001002"));
		// Eight hex characters on connect count as 4 bytes in the RX label.
		assertEquals("4f4646db", text(a, R.id.resciveMsg));
		assertEquals("RX: 4.0bytes", text(a, R.id.RX));
		Thread.sleep(1100);
		idle();
		assertEquals("-60 dBm", text(a, R.id.equipmentInfo));
	}

	/** The key at this position as the grid shows it. */
	static View key(DeviceSetActivity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// getChildAt counts the grid's children on screen, so a position works here only while its
		// key is laid out.
		return grid.getChildAt(position).findViewById(R.id.messageButton);
	}

	@Test
	public void keyGridSendsSetKeysAndHintsUnsetOnes() throws Exception {
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		// Key 0 is a plain key, key 1 a rocker and key 2 a key with no release data. Position 3
		// has no row, so it counts as unset.
		db.insertButtonInfo(info(0, "ac53", "ad52", false), Massager.ADDRESS);
		db.insertButtonInfo(info(1, "ac53", "ad52", true), Massager.ADDRESS);
		db.insertButtonInfo(info(2, "aa55", null, false), Massager.ADDRESS);
		Massager m = new Massager(-60);
		m.comeIntoRange();
		DeviceSetActivity a = open().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// The grid always holds 24 keys, and one with no row is labelled OFF- with its position
		// plus one, so position 23 shows OFF-24.
		assertEquals(24, grid.getAdapter().getCount());
		assertEquals("OFF-24", ((ButtonInfo) grid.getAdapter().getItem(23)).getTextContent());
		assertEquals("OFF-1", ((TextView) key(a, 0)).getText().toString());
		// an unset key: the hint
		touch(key(a, 3), MotionEvent.ACTION_DOWN);
		assertEquals(a.getString(R.string.unset_key),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The dialog took the touch, so the key gets a cancel instead of a release.
		touch(key(a, 3), MotionEvent.ACTION_CANCEL); // the dialog takes the touch
		// a set key: press data on touch down, release data on release
		touch(key(a, 0), MotionEvent.ACTION_DOWN);
		assertTrue(m.isOn());
		touch(key(a, 0), MotionEvent.ACTION_UP);
		assertFalse(m.isOn());
		// a rocker: press data and release data on alternate presses, with its colours
		View rocker = key(a, 1);
		// The first full tap turns the Massager on and shows the red colour. The next down turns
		// it off and shows green, so the state flips on each press.
		touch(rocker, MotionEvent.ACTION_DOWN);
		touch(rocker, MotionEvent.ACTION_UP);
		assertTrue(m.isOn());
		assertEquals(Color.parseColor("#e60a0a"), ((ColorDrawable) rocker.getBackground()).getColor());
		touch(rocker, MotionEvent.ACTION_DOWN);
		assertFalse(m.isOn());
		assertEquals(Color.parseColor("#2f8a47"), ((ColorDrawable) rocker.getBackground()).getColor());
		touch(rocker, MotionEvent.ACTION_UP);
		touch(rocker, MotionEvent.ACTION_DOWN); // on again, for the next key
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the taps' pressed states end
		// a long press whose finger slides: the grid takes the gesture (the key gets ACTION_CANCEL) and its release
		View first = grid.getChildAt(0);
		// The centre of key 0's cell, in the grid's coordinates. After a 1 s hold, the 40 px slide
		// makes the grid take the touch.
		float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		touch(grid, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(grid, MotionEvent.ACTION_MOVE, x, y + 40);
		touch(grid, MotionEvent.ACTION_UP, x, y + 40);
		idle();
		// The Massager is on again after the slide; that state is what the test checks here.
		assertTrue(m.isOn());
		// the next long press repeats the press data (timer up) every 200 ms until release
		View repeat = key(a, 2);
		touch(repeat, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The Massager's timer count goes up with each repeat. Over 500 ms at 200 ms a repeat, the
		// count must grow by at least 2 and by no more than elapsed / 200 + 1; for example, 520 ms
		// allows up to 3.
		int t0 = m.getTimer();
		long start = System.currentTimeMillis();
		Thread.sleep(500);
		int t1 = m.getTimer();
		assertTrue(t1 - t0 >= 2 && t1 - t0 <= (System.currentTimeMillis() - start) / 200 + 1);
		touch(repeat, MotionEvent.ACTION_UP);
		Thread.sleep(50); // a run under way ends
		t1 = m.getTimer();
		Thread.sleep(450);
		// An unchanged count 450 ms after the release shows the repeating ended.
		assertEquals(t1, m.getTimer());
		// a long press whose touch is cancelled, with no release, stops repeating too
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(repeat, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(repeat, MotionEvent.ACTION_CANCEL);
		Thread.sleep(50);
		// A higher count than before shows the repeat was running when the cancel came.
		assertTrue(m.getTimer() > t1);
		t1 = m.getTimer();
		Thread.sleep(450);
		assertEquals(t1, m.getTimer());
	}

	@Test
	public void disconnectClearsCharacteristicsAndStopsRssiTimerAndReturningReconnects() throws Exception {
		Massager m = new Massager(-60);
		m.comeIntoRange();
		ActivityController<DeviceSetActivity> c = open();
		assertNotNull(GattAttributes.mobileToEquipmentCharacteristic);
		m.goOutOfRange();
		idle();
		// Going out of range clears both characteristics once the main looper has handled the
		// disconnect.
		assertNull(GattAttributes.mobileToEquipmentCharacteristic);
		assertNull(GattAttributes.equipmentToMobileCharacteristic);
		Thread.sleep(1100);
		idle();
		// No broadcast whose action ends in RSSI, a second after the drop, means the RSSI timer
		// stopped with the link.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse(i.getAction().endsWith("RSSI"));
		}
		// back in range, the user returns to the screen: it connects again, and the RSSI shows again
		m.comeIntoRange();
		// Pausing and resuming the same screen is what makes it connect again.
		c.pause().resume();
		idle();
		assertNotNull(GattAttributes.mobileToEquipmentCharacteristic);
		Thread.sleep(1100);
		idle();
		assertEquals("-60 dBm", text(c.get(), R.id.equipmentInfo));
	}

	@Test
	public void screenFinishedBeforeItResumesIsDestroyedCleanly() {
		// The screen is created and destroyed without ever resuming; the test passes if destroy
		// throws nothing.
		Robolectric.buildActivity(BaseActivity.class).create().destroy();
	}

	static ButtonInfo info(int id, String press, String up, boolean rocker) {
		// The key starts set, as DatabaseManagerTest's ismIsSet check shows, until a caller clears
		// it. The press data, release data and rocker flag are set from the arguments.
		ButtonInfo b = new ButtonInfo(id, false, "00", "", true);
		b.setmPressData(press);
		b.setmUpData(up);
		b.setRocker(rocker);
		return b;
	}
}
