/*
 * Robolectric tests of the device panel's key-setting mode and its sliders' maxima, run against
 * the Massager stub. The first test confirms set mode and samples the flashing keys. It then edits
 * key 0 on DeviceKeySetActivity and saves by leaving set mode. Next it checks that a second panel
 * restores the key and that pressing it switches the massager on. Last, a panel destroyed in set
 * mode must stop rewriting its keys. The second test sets hex maxima on SeekBarSetActivity and
 * checks the packet each slider position sends.
 */
package com.quavaria.bluetoothcommunication;

import static com.quavaria.bluetoothcommunication.DeviceSetActivityTest.idle;
import static com.quavaria.bluetoothcommunication.DeviceSetActivityTest.key;
import static com.quavaria.bluetoothcommunication.DeviceSetActivityTest.lastSent;
import static com.quavaria.bluetoothcommunication.DeviceSetActivityTest.open;
import static com.quavaria.bluetoothcommunication.DeviceSetActivityTest.text;
import static com.quavaria.bluetoothcommunication.DeviceSetActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.ui.DeviceKeySetActivity;
import com.quavaria.bluetoothcommunication.ui.DeviceSetActivity;
import com.quavaria.bluetoothcommunication.ui.SeekBarSetActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Massager;

/** The key setting and the slider setting of the key panel. */
@RunWith(RobolectricTestRunner.class)
public class KeySettingTest {

	@Before
	public void setUp() throws Exception {
		// Both tests use DeviceSetActivityTest's static helpers and shared state, so it is reset
		// before each one.
		DeviceSetActivityTest.reset();
	}

	@After
	public void tearDown() {
		DeviceSetActivityTest.close();
	}

	@Test
	public void setKeysAreSavedAndRestored() throws Exception {
		// The massager is in range before any panel opens; the key press near the end must reach
		// it for isOn to hold.
		Massager m = new Massager(-60);
		m.comeIntoRange();
		DeviceSetActivity a = open().get();
		a.findViewById(R.id.setting).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.btn_set_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the keys flash SET-n
		Set<Integer> colours = new HashSet<>();
		// Five samples over roughly 700 ms of wall time and 100 ms of looper time; the set only
		// has to catch both colours once.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(120);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			colours.add(((Button) key(a, 0)).getCurrentTextColor());
		}
		// Labels count from 1 while positions count from 0, so position 2 shows SET-3.
		assertEquals("SET-3", ((Button) key(a, 2)).getText().toString());
		assertTrue(colours.contains(a.getColor(R.color.CRBlue)) && colours.contains(a.getColor(R.color.CRGray)));
		// a tap on a key opens its setting, once
		touch(key(a, 0), MotionEvent.ACTION_DOWN);
		touch(key(a, 0), MotionEvent.ACTION_UP);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(DeviceKeySetActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(0, edit.getIntExtra("position", -1));
		// Down then up is one tap, so exactly one edit screen may have been started.
		assertNull(shadowOf(a).getNextStartedActivity());
		DeviceKeySetActivity k = Robolectric.buildActivity(DeviceKeySetActivity.class, edit).setup().get();
		((EditText) k.findViewById(R.id.et_press_data)).setText("ac53xz");
		// The tail "xz" isn't counted: four hex digits make 2.0 bytes, and the key comes back
		// later as "ac53".
		assertEquals("Press data: 2.0 Bytes", text(k, R.id.tv_press_data));
		((EditText) k.findViewById(R.id.et_up_data)).setText("ad52");
		k.findViewById(R.id.btn_ok).performClick();
		assertTrue(k.isFinishing());
		// save
		idle();
		// A second click leaves set mode and saves; the button's label returns to the device name.
		a.findViewById(R.id.setting).performClick();
		assertEquals(a.getString(R.string.devicename), text(a, R.id.setting));
		// a new panel restores the key, and it sends
		ActivityController<DeviceSetActivity> cb = open();
		DeviceSetActivity b = cb.get();
		ButtonInfo restored = (ButtonInfo) ((GridView) b.findViewById(R.id.gridview)).getAdapter().getItem(0);
		assertTrue(restored.ismIsSet());
		assertEquals("ac53", restored.getmPressData());
		assertEquals("ad52", restored.getmUpData());
		// The press data "ac53" switches the massager on; only the down is sent, since the up data
		// "ad52" would switch it off again.
		touch(key(b, 0), MotionEvent.ACTION_DOWN);
		assertTrue(m.isOn());
		// a panel closed in key-setting mode, unsaved, stops flashing its keys
		b.findViewById(R.id.setting).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Taken out of the shared list because the test destroys this panel itself rather than
		// leaving it to tearDown.
		DeviceSetActivityTest.opened.remove(cb);
		cb.pause().stop().destroy();
		idle(); // a flash already sent
		// A marker written into the restored key: any flash still running after destroy would
		// overwrite it within the 300 ms.
		restored.setTextContent("closed");
		Thread.sleep(300);
		idle();
		assertEquals("closed", restored.getTextContent());
	}

	/** Sets a slider's hex maximum on its setting screen. */
	static void setMax(DeviceSetActivity a, int button, String hex) {
		// The click starts SeekBarSetActivity, which is built from that same intent; its OK stores
		// the maximum, and the panel applies it only after a pause and resume.
		a.findViewById(button).performClick();
		SeekBarSetActivity s = Robolectric.buildActivity(SeekBarSetActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) s.findViewById(R.id.etMax)).setText(hex);
		s.findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void slidersWithAMaximumSendTheirScaledValue() throws Exception {
		new Massager(-60).comeIntoRange();
		ActivityController<DeviceSetActivity> c = open();
		DeviceSetActivity a = c.get();
		SeekBar red = (SeekBar) a.findViewById(R.id.sb_red);
		SeekBar green = (SeekBar) a.findViewById(R.id.sb_green);
		SeekBar blue = (SeekBar) a.findViewById(R.id.sb_blue);
		// A slider stays disabled until it has a maximum.
		assertFalse(red.isEnabled());
		setMax(a, R.id.allred, "ff");
		setMax(a, R.id.allgreen, "64");
		setMax(a, R.id.allblue, "a");
		c.pause().resume();
		assertTrue(red.isEnabled() && green.isEnabled() && blue.isEnabled());
		// Packets are "01", then 01, 02 or 03 for red, green or blue, then progress × maximum /
		// 100 in hex: 50 × 255 / 100 = 127.5, sent as 0x80.
		red.setProgress(50);
		assertEquals("010180", lastSent()); // 127.5 rounds up
		red.setProgress(100);
		assertEquals("0101ff", lastSent());
		red.setProgress(0);
		assertEquals("010100", lastSent());
		// Green's maximum 0x64 is 100, so progress 30 sends 30, that is 1e.
		green.setProgress(30);
		assertEquals("01021e", lastSent());
		// Blue's maximum 0xa is 10, so progress 100 sends 10.
		blue.setProgress(100);
		assertEquals("01030a", lastSent()); // odd length: a digit 0 goes in
		// an empty maximum deletes it: the slider is off and sends nothing
		setMax(a, R.id.allred, "");
		c.pause().resume();
		assertFalse(red.isEnabled());
		red.setProgress(20);
		// Still the blue packet: the disabled red slider sent nothing.
		assertEquals("01030a", lastSent());
		// a new panel takes the stored maxima
		DeviceSetActivity b = open().get();
		assertFalse(((SeekBar) b.findViewById(R.id.sb_red)).isEnabled());
		((SeekBar) b.findViewById(R.id.sb_green)).setProgress(50);
		assertEquals("010232", lastSent());
	}
}
