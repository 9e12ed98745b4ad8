/*
 * Each test opens the control screen on a connected Massager, presses buttons, and checks both the
 * Massager's own state and the views. The helpers are static so DeviceFrameRulesTest can reuse
 * them. Every click is followed by idle(), so the device's reply has been handled before the
 * asserts read anything.
 */
package com.melrilor.siermassager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import stubs.Massager;
import stubs.Phone;

/** The control screen's screens, power, modes, level, timer and sound against the massager. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {
	private Massager m;

	/**
	 * Runs only the messages already due on the main looper, without moving its clock; delayed
	 * work stays pending.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the control screen for the stand-in and lets it connect. */
	static DeviceControlActivity open() {
		Intent i = new Intent().putExtra("DEVICE_NAME", Massager.NAME).putExtra("DEVICE_ADDRESS", Massager.ADDRESS);
		// setup() takes the activity through create, start and resume. The idle() after it lets
		// the connection finish before the caller asserts.
		DeviceControlActivity a = Robolectric.buildActivity(DeviceControlActivity.class, i).setup().get();
		idle();
		return a;
	}

	@Before
	public void setUp() {
		Phone.setUp();
		m = new Massager(-60);
		m.comeIntoRange();
	}

	@Test
	public void homeOpensTheThreeScreensAndHomeAndBackReturn() {
		DeviceControlActivity a = open();
		// start_button1 opens the level screen (mode_button10), start_button2 the preset screen
		// and start_button3 the setting screen. Both home_button and back return to the home
		// layout.
		click(a, R.id.start_button1);
		assertNotNull(a.findViewById(R.id.mode_button10));
		click(a, R.id.home_button);
		assertNotNull(a.findViewById(R.id.start_button1));
		click(a, R.id.start_button2);
		assertNotNull(a.findViewById(R.id.preset_button2));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(a.findViewById(R.id.start_button3));
		click(a, R.id.start_button3);
		assertNotNull(a.findViewById(R.id.preset_button5));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(R.layout.main_home, a.currentLayoutId);
	}

	@Test
	public void firstOffStatusSwitchesOnThenPowerFollowsTheReply() {
		DeviceControlActivity a = open();
		// The app's first write has already switched the Massager on and cleared firstRun, so the
		// screen opens powered on.
		assertTrue(m.isOn());
		assertFalse(a.firstRun);
		assertTrue(a.poweredOn); // the on state (showPowerOn)
		click(a, R.id.start_button1);
		// Each power press toggles the Massager, and the mode buttons follow the device's reply:
		// disabled while it is off, enabled again once it is on.
		click(a, R.id.power_button);
		assertFalse(m.isOn());
		assertFalse(a.modeButton6.isEnabled());
		assertFalse(a.modeButton1.isEnabled());
		click(a, R.id.power_button);
		assertTrue(m.isOn());
		assertTrue(a.modeButton6.isEnabled());
		assertTrue(a.modeButton1.isEnabled());
	}

	@Test
	public void levelScreenModesLevelAndTimer() {
		DeviceControlActivity a = open();
		click(a, R.id.start_button1);
		int[] ids = {R.id.mode_button5, R.id.mode_button6, R.id.mode_button7, R.id.mode_button8,
				R.id.mode_button9, R.id.mode_button10};
		String[] codes = {"chuiji", "tuina", "anmo", "zhenjiu", "huoguan", "guasha"};
		// Mode k on this screen is device mode k: mode_button5 is mode 0 (chuiji), through to
		// mode_button10, mode 5 (guasha). The running mode's button is disabled, and every mode
		// change sets the level back to 05.
		for (int k = 0; k < ids.length; k++) {
			click(a, ids[k]);
			assertEquals(k, m.getMode());
			assertEquals(codes[k], a.currentCode);
			for (int id : ids) {
				assertEquals(id != ids[k], a.findViewById(id).isEnabled()); // the running mode's is off
			}
			assertEquals("05", text(a, R.id.value_text));
		}
		// mode_button1 raises the level by 5, from 05 to 10. Two presses of mode_button2 go from
		// 10 to 05 and then wrap to 30. mode_button3 adds one to the timer, reaching 2 after two
		// presses, and mode_button4 takes one off. The level is shown with two digits, the timer
		// without padding.
		click(a, R.id.mode_button1);
		assertEquals(10, m.getLevel());
		assertEquals("10", text(a, R.id.value_text));
		click(a, R.id.mode_button2);
		click(a, R.id.mode_button2);
		assertEquals(30, m.getLevel());
		assertEquals("30", text(a, R.id.value_text));
		click(a, R.id.mode_button3);
		click(a, R.id.mode_button3);
		assertEquals("2", text(a, R.id.timer_text));
		click(a, R.id.mode_button4);
		assertEquals(1, m.getTimer());
		assertEquals("1", text(a, R.id.timer_text));
	}

	@Test
	public void presetAndSettingScreenModes() {
		DeviceControlActivity a = open();
		click(a, R.id.start_button2);
		// Preset buttons map to device modes out of order: preset_button1 is mode 2 (ranzhi) and
		// preset_button2 is mode 1 (sushen). On the setting screen, preset_button3 to 5 are modes
		// 0 to 2.
		click(a, R.id.preset_button1);
		assertEquals(2, m.getMode());
		assertEquals("ranzhi", a.currentCode);
		assertFalse(a.presetButton1.isEnabled());
		assertTrue(a.presetButton2.isEnabled());
		click(a, R.id.preset_button2);
		assertEquals(1, m.getMode());
		assertEquals("sushen", a.currentCode);
		assertTrue(a.presetButton1.isEnabled());
		assertFalse(a.presetButton2.isEnabled());
		assertEquals("05", text(a, R.id.value_text));
		click(a, R.id.home_button);
		click(a, R.id.start_button3);
		int[] ids = {R.id.preset_button3, R.id.preset_button4, R.id.preset_button5};
		String[] codes = {"paida", "roucuo", "anya"};
		for (int k = 0; k < ids.length; k++) {
			click(a, ids[k]);
			assertEquals(k, m.getMode());
			assertEquals(codes[k], a.currentCode);
			for (int id : ids) {
				assertEquals(id != ids[k], a.findViewById(id).isEnabled());
			}
		}
		assertEquals("05", text(a, R.id.value_text));
	}

	@Test
	public void offStatusResetsTheWorkScreen() {
		DeviceControlActivity a = open();
		click(a, R.id.start_button1);
		click(a, R.id.mode_button7);
		click(a, R.id.mode_button1);
		assertEquals("10", text(a, R.id.value_text));
		click(a, R.id.side_button2); // stop (ad52): the device goes off and sends only its OFF status
		assertFalse(m.isOn());
		assertEquals("4f4646db", a.lastValue);
		// After the OFF status every work-screen button is disabled and deselected, the level
		// reads 00 and no mode code is held.
		for (int id : new int[] {R.id.mode_button1, R.id.mode_button4, R.id.mode_button5, R.id.mode_button7,
				R.id.mode_button10}) {
			assertFalse(a.findViewById(id).isEnabled());
			assertFalse(a.findViewById(id).isSelected());
		}
		assertEquals("00", text(a, R.id.value_text));
		assertEquals("", a.currentCode);
	}

	@Test
	public void voiceButtonTurnsSoundsOffAndOn() {
		DeviceControlActivity a = open();
		// s01 was already played for the power-on reply during open(). The voice button then turns
		// isSound off in the "sound" preferences.
		ShadowSoundPool sounds = shadowOf(a.soundPool);
		assertTrue(sounds.wasResourcePlayed(R.raw.s01)); // the power-on reply
		click(a, R.id.voice_button);
		assertFalse(a.getSharedPreferences("sound", 0).getBoolean("isSound", true));
		// With sound off, a full off-and-on cycle plays neither the power sound nor s01. Once
		// sound is back on, the next power press plays pulsation.
		sounds.clearPlayed();
		click(a, R.id.power_button);
		click(a, R.id.power_button);
		assertTrue(m.isOn());
		assertFalse(sounds.wasResourcePlayed(R.raw.pulsation));
		assertFalse(sounds.wasResourcePlayed(R.raw.s01));
		click(a, R.id.voice_button);
		assertTrue(a.getSharedPreferences("sound", 0).getBoolean("isSound", false));
		click(a, R.id.power_button);
		assertTrue(sounds.wasResourcePlayed(R.raw.pulsation));
	}
}
