/*
 * Drives the control screen's side menu under Robolectric. Each test opens DeviceControlActivity
 * with ControlScreenTest's helpers, then clicks buttons or drags the content. It then checks
 * SlidingLayout's opened flag and menu margin, the Massager's on state, the latest toast or
 * dialog, or the activity that was started. setUp makes every slide finish inside the click that
 * starts it. It also puts a Massager at -60 in range, so every open() finds a device to connect
 * to. The last test seeds the sieranmoqi table and reads it back, to show that side_button4
 * deletes the saved device.
 */
package com.melrilor.siermassager;

import static com.melrilor.siermassager.ControlScreenTest.click;
import static com.melrilor.siermassager.ControlScreenTest.idle;
import static com.melrilor.siermassager.ControlScreenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.Massager;
import stubs.Phone;

/** The control screen's side menu against the massager stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	/**
	 * Built anew in every setUp. levelScreenSideButtonsStartAndStop reads its on state after each
	 * side button.
	 */
	private Massager m;

	@Before
	public void setUp() {
		// SlideAnimationTask runs on AsyncTask's threads: run it in place, so each slide has ended
		// when the click or touch returns (its margin updates still go through the main looper).
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Phone.setUp();
		m = new Massager(-60);
		m.comeIntoRange();
	}

	/**
	 * Sends a down, a move to the midpoint and an up, all at y 100 and 100 ms apart in event time.
	 * It then idles the main looper so the margin updates posted by the slide are applied before
	 * anything is asserted. For a layout 800 wide, drag(content, 5, 795) touches 5, then 400, then
	 * 795.
	 */
	private static void drag(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}

	/**
	 * Open means isOpened is true and leftMargin is 0. Closed means isOpened is false and
	 * leftMargin equals minLeftMargin, so a slide stopped halfway fails the margin check either
	 * way.
	 */
	private static void assertMenu(SlidingLayout s, boolean open) {
		assertEquals(open, s.isOpened());
		assertEquals(open ? 0 : s.minLeftMargin, s.menuParams.leftMargin);
	}

	@Test
	public void backButtonSideButton1AndDraggingOpenAndCloseTheMenu() {
		DeviceControlActivity a = open();
		// The menu is checked from the screen start_button1 leads to. There, back_button and
		// side_button1 each flip the menu, so the asserts alternate between closed and open.
		click(a, R.id.start_button1);
		SlidingLayout s = a.slidingLayout;
		assertMenu(s, false);
		click(a, R.id.back_button);
		assertMenu(s, true);
		click(a, R.id.side_button1);
		assertMenu(s, false);
		click(a, R.id.side_button1);
		assertMenu(s, true);
		click(a, R.id.back_button);
		assertMenu(s, false);
		// Child 1 of the layout gets the touches. A drag across nearly the whole width from the
		// left edge opens the menu, and the reverse drag closes it.
		View content = s.getChildAt(1);
		drag(content, 5, s.getWidth() - 5);
		assertMenu(s, true);
		drag(content, s.getWidth() - 5, 5);
		assertMenu(s, false);
	}

	@Test
	public void levelScreenSideButtonsStartAndStop() {
		DeviceControlActivity a = open();
		click(a, R.id.start_button1);
		// On this screen side_button2 stops the Massager and side_button3 starts it again, each
		// with its own toast.
		click(a, R.id.side_button2);
		assertFalse(m.isOn());
		assertEquals("Massager stopped", ShadowToast.getTextOfLatestToast());
		click(a, R.id.side_button3);
		assertTrue(m.isOn());
		assertEquals("Massager started", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherScreensSideButtonsToggleTheMenuAndShowTheirDialogs() {
		DeviceControlActivity a = open();
		// Read two per screen, side_button3 first and then side_button2. The home screen gives
		// Confirm and Tips, and the start_button2 and start_button3 screens each give Privacy and
		// Tips.
		String[] titles = {"Confirm", "Tips", "Privacy", "Tips", "Privacy", "Tips"};
		int n = 0;
		// 0 stands for the home screen, where no start button is clicked and no home_button press
		// follows.
		for (int screen : new int[] {0, R.id.start_button2, R.id.start_button3}) {
			if (screen != 0) {
				click(a, screen);
			}
			click(a, R.id.side_button1);
			assertMenu(a.slidingLayout, true);
			click(a, R.id.side_button1);
			assertMenu(a.slidingLayout, false);
			for (int button : new int[] {R.id.side_button3, R.id.side_button2}) {
				a.findViewById(button).performClick();
				Dialog d = ShadowDialog.getLatestDialog(); // shown in the click
				assertEquals(titles[n++], ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
				// The dialog's own button must dismiss it before the next side button is tried.
				d.findViewById(R.id.dialog_button).performClick();
				assertFalse(d.isShowing());
			}
			if (screen != 0) {
				click(a, R.id.home_button);
			}
		}
	}

	@Test
	public void sideButton4LeavesForTheScanScreenWhichDoesNotReconnect() throws Exception {
		// Seeds the saved-device table with the Massager's name and address, so the count of 0
		// later shows side_button4 deleted the row.
		SQLiteDatabase db = new DeviceDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("insert into sieranmoqi(name,address) values (?,?)", new Object[] {Massager.NAME, Massager.ADDRESS});
		DeviceControlActivity a = open();
		// Held because the activity clears its own field on leaving. The old service is then
		// checked for a released bluetoothGatt.
		BluetoothLeService service = a.bluetoothService;
		click(a, R.id.side_button4); // home: DisconnectClickListener
		assertTrue(a.updateManager.cancelled);
		assertNull(a.bluetoothService);
		assertNull(service.bluetoothGatt);
		assertEquals(0, db.rawQuery("select * from sieranmoqi", null).getCount());
		assertTrue(a.isFinishing());
		// Kept for the end of the test, where the scan screen is built from this same intent.
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
		// The work screens' side_button4 (ReturnToScan, BackToScan, ExitToScan) take the same steps.
		for (int screen : new int[] {R.id.start_button1, R.id.start_button2, R.id.start_button3}) {
			db.execSQL("insert into sieranmoqi(name,address) values (?,?)", new Object[] {Massager.NAME, Massager.ADDRESS});
			// Cleared so each screen's side_button4 has to set cancelled itself, not pass on the
			// value left by the previous press.
			a.updateManager.cancelled = false;
			click(a, screen);
			click(a, R.id.side_button4);
			assertTrue(a.updateManager.cancelled);
			assertEquals(0, db.rawQuery("select * from sieranmoqi", null).getCount());
			assertEquals(DeviceScanActivity.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			// Returning home lets the next pass click the next start button.
			click(a, R.id.home_button);
		}
		// Looper time is idled for 2 s, then real time passes for the Timer thread, then a last
		// idle handles what that thread posted.
		DeviceScanActivity s = Robolectric.buildActivity(DeviceScanActivity.class, scan).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(300); // its watch for saved devices runs every 100 ms on a Timer thread
		idle();
		// One list entry and no started activity mean the scan screen listed the Massager without
		// opening a control screen for it.
		assertEquals(1, ((ListView) s.findViewById(R.id.device_scan_list)).getAdapter().getCount());
		assertNull(shadowOf(s).getNextStartedActivity());
		assertNull(service.bluetoothGatt); // nothing reconnected the released link
	}
}
