/*
 * Feeds the control screen hand-made ACTION_DATA_AVAILABLE broadcasts, with no device in range, to
 * check how it reads frames. An 8-character status sets mode, timer and level, 55aa answers the
 * last pressed button, and an OFF status resets the screen. Any other value is stored but changes
 * nothing. on() brings a fresh screen to the powered state through the same path as a live link: a
 * first OFF status, then a 55aa reply.
 */
package com.melrilor.siermassager;

import static com.melrilor.siermassager.ControlScreenTest.click;
import static com.melrilor.siermassager.ControlScreenTest.idle;
import static com.melrilor.siermassager.ControlScreenTest.open;
import static com.melrilor.siermassager.ControlScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import stubs.Phone;

/**
 * The receiver's rules for frames the stand-in never sends (a device already on, a lone 55aa
 * reply, odd frames, an OFF status nobody asked for): no device is in range, the test broadcasts
 * the frames as BluetoothLeService does.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFrameRulesTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	/**
	 * The value goes in as hex text in a String extra, under the app's own action and extra names.
	 * null sends the intent with no extra. idle() lets the receiver run before this returns.
	 */
	private static void frame(DeviceControlActivity a, String value) {
		Intent i = new Intent("com.melrilor.siermassager.ACTION_DATA_AVAILABLE");
		if (value != null) {
			i.putExtra("com.melrilor.siermassager.EXTRA_DATA", value);
		}
		a.sendBroadcast(i);
		idle();
	}

	/** A press of the button (nothing is written, no device is connected) and the 55aa reply. */
	private static void reply(DeviceControlActivity a, int button) {
		click(a, button);
		frame(a, "55aa");
	}

	/** A fresh control screen on the work screen of startButton, switched on by its first OFF status. */
	private static DeviceControlActivity on(int startButton) {
		DeviceControlActivity a = open();
		click(a, startButton);
		frame(a, "4f4646db");
		assertFalse(a.firstRun);
		// Because the first status is OFF, the app sends a power command, which is recorded as the
		// last button.
		assertEquals(R.id.power_button, a.lastButtonId); // sendPowerCommand
		frame(a, "55aa");
		assertTrue(a.poweredOn);
		return a;
	}

	@Test
	public void firstStatusOfADeviceAlreadyOnSwitchesTheScreenOnOnce() {
		DeviceControlActivity a = open();
		click(a, R.id.start_button1);
		ShadowSoundPool sounds = shadowOf(a.soundPool);
		// A first status that is not OFF switches the screen on directly: firstRun clears, mode 01
		// shows tuina, and s01 plays once. The OFF that follows only disables the buttons, with no
		// power command and no second s01.
		frame(a, "01000506");
		assertFalse(a.firstRun);
		assertTrue(a.poweredOn);
		assertTrue(a.modeButton1.isEnabled());
		assertEquals("tuina", a.currentCode);
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.s01).size());
		frame(a, "4f4646db"); // no longer the first status: the app sends no power command
		assertTrue(a.lastButtonId != R.id.power_button);
		assertFalse(a.modeButton1.isEnabled());
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.s01).size());
	}

	@Test
	public void statusFramesGiveModeLevelAndTimer() {
		DeviceControlActivity a = on(R.id.start_button1);
		// The asserts show the frame layout. The first byte picks the mode by its index on this
		// screen, the second is the timer and the third the level, both shown in decimal. 010a0712
		// gives tuina, timer 0x0a = 10 and level 0x07 = 07; 050b1e2e gives guasha, timer 11 and
		// level 30.
		frame(a, "010a0712");
		assertEquals("tuina", a.currentCode);
		assertEquals("07", text(a, R.id.value_text));
		assertEquals("10", text(a, R.id.timer_text));
		frame(a, "050b1e2e");
		assertEquals("guasha", a.currentCode);
		assertEquals("30", text(a, R.id.value_text));
		assertEquals("11", text(a, R.id.timer_text));
		frame(a, "020A1024"); // level 0x10; an upper-case timer is no timer
		assertEquals("16", text(a, R.id.value_text));
		assertEquals("11", text(a, R.id.timer_text));
		frame(a, "09030511"); // no mode of this screen
		assertEquals("", a.currentCode);
		assertEquals("11", text(a, R.id.timer_text));
		frame(a, "0003050"); // not 8 characters: kept as the last value, the screen stays
		assertEquals("0003050", a.lastValue);
		assertEquals("05", text(a, R.id.value_text));
		assertTrue(a.modeButton5.isEnabled());
		frame(a, null); // no value: ignored
		assertEquals("0003050", a.lastValue);
	}

	@Test
	public void repliesStepLevelAndTimerWithinTheirBounds() {
		DeviceControlActivity a = on(R.id.start_button1);
		ShadowSoundPool sounds = shadowOf(a.soundPool);
		// Starting from level 30 and timer 11, mode_button1 wraps 30 to 05. mode_button2 wraps 05
		// to 30 and then steps to 25. mode_button3 at 11 stays there without the a3 sound, so 11
		// is the timer's top.
		frame(a, "000b1e29");
		reply(a, R.id.mode_button1);
		assertEquals("05", text(a, R.id.value_text)); // 30 wraps to 5
		reply(a, R.id.mode_button2);
		assertEquals("30", text(a, R.id.value_text)); // 5 wraps to 30
		reply(a, R.id.mode_button2);
		assertEquals("25", text(a, R.id.value_text));
		reply(a, R.id.mode_button3);
		assertEquals("11", text(a, R.id.timer_text));
		assertFalse(sounds.wasResourcePlayed(R.raw.a3));
		// From timer 0, mode_button4 stays at 0 with no click sound, while mode_button3 reaches 1
		// and plays a3.
		frame(a, "00001e1e");
		reply(a, R.id.mode_button4);
		assertEquals("0", text(a, R.id.timer_text));
		assertFalse(sounds.wasResourcePlayed(R.raw.click));
		reply(a, R.id.mode_button3);
		assertEquals("1", text(a, R.id.timer_text));
		assertTrue(sounds.wasResourcePlayed(R.raw.a3));
		frame(a, "55aa"); // a reply to no pressed button changes nothing
		assertEquals("1", text(a, R.id.timer_text));
		assertEquals("30", text(a, R.id.value_text));
	}

	@Test
	public void offStatusResetsThePresetAndSettingScreens() {
		// The OFF reset is checked on both the preset and setting screens, using a pair of each
		// screen's preset buttons.
		int[][] screens = {{R.id.start_button2, R.id.preset_button1, R.id.preset_button2},
				{R.id.start_button3, R.id.preset_button3, R.id.preset_button5}};
		for (int[] s : screens) {
			DeviceControlActivity a = on(s[0]);
			frame(a, "02000a0c");
			assertEquals("10", text(a, R.id.value_text));
			frame(a, "4f4646db");
			for (int id : new int[] {s[1], s[2], R.id.mode_button1, R.id.mode_button4}) {
				assertFalse(a.findViewById(id).isEnabled());
				assertFalse(a.findViewById(id).isSelected());
			}
			assertEquals("00", text(a, R.id.value_text));
			assertEquals("", a.currentCode);
		}
	}
}
