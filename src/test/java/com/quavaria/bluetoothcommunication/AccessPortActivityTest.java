/*
 * Tests the port test screen, AccessPortActivity, and the about page, AboutVersionActivity. It
 * reuses DeviceSetActivityTest's reset, open, idle and text helpers and its opened list, so every
 * screen built here is destroyed in tearDown and its timers stop before the next test. The main
 * test reaches the port screen through the key panel's garage button, sends hex typed by hand, and
 * reads the reply and the RSSI. It then runs timed sending and stops it. Another test checks which
 * intervals the interval field accepts.
 */
package com.quavaria.bluetoothcommunication;

import static com.quavaria.bluetoothcommunication.DeviceSetActivityTest.idle;
import static com.quavaria.bluetoothcommunication.DeviceSetActivityTest.open;
import static com.quavaria.bluetoothcommunication.DeviceSetActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.quavaria.bluetoothcommunication.ui.AboutVersionActivity;
import com.quavaria.bluetoothcommunication.ui.AccessPortActivity;
import com.quavaria.bluetoothcommunication.ui.DeviceSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.Massager;

/** The port test screen, and the about page. */
@RunWith(RobolectricTestRunner.class)
public class AccessPortActivityTest {

	@Before
	public void setUp() throws Exception {
		DeviceSetActivityTest.reset();
	}

	@After
	public void tearDown() {
		DeviceSetActivityTest.close();
	}

	static AccessPortActivity port(Intent i) {
		ActivityController<AccessPortActivity> c = Robolectric.buildActivity(AccessPortActivity.class, i).setup();
		// Added to the shared list so close() destroys this screen after the test.
		DeviceSetActivityTest.opened.add(c);
		return c.get();
	}

	static int sent(AccessPortActivity p) {
		// Keeps only the digits of the access_sendbytes label and reads them as the number of
		// bytes sent.
		return Integer.parseInt(text(p, R.id.access_sendbytes).replaceAll("\\D", ""));
	}

	/** Types an interval and presses the timed-sending button. */
	static void timed(AccessPortActivity p, String ms) {
		EditText time = (EditText) p.findViewById(R.id.access_time);
		shadowOf(p).setCurrentFocus(time); // as a tap on it gives (Robolectric does not track it)
		time.setText(ms);
		p.findViewById(R.id.access_sendtiming).performClick();
	}

	@Test
	public void portTestSendsReceivesAndSendsOnATimer() throws Exception {
		Massager m = new Massager(-60);
		m.comeIntoRange();
		ActivityController<DeviceSetActivity> c = open();
		DeviceSetActivity a = c.get();
		a.findViewById(R.id.garage).performClick();
		// The key panel is paused before the port screen is built, as happens when that screen
		// comes to the front.
		c.pause(); // the port screen comes in front
		AccessPortActivity p = port(shadowOf(a).getNextStartedActivity());
		((EditText) p.findViewById(R.id.access_editText)).setText("a15e");
		// Four hex characters count as two bytes.
		assertEquals("TX: 2.0 Bytes", text(p, R.id.TX));
		p.findViewById(R.id.access_send).performClick();
		idle();
		assertTrue(m.isOn());
		assertEquals(2, sent(p));
		assertEquals("55aa00000505", text(p, R.id.access_reciveMsg));
		assertEquals("RX: 6.0bytes", text(p, R.id.RX));
		// The RSSI label only changes after about a second, so real time passes before the main
		// looper is idled.
		Thread.sleep(1100);
		idle();
		assertEquals("-60 dBm", text(p, R.id.access_rssi));
		// timed sending every 100 ms, on and off
		timed(p, "100");
		assertFalse(p.findViewById(R.id.access_time).isEnabled());
		Thread.sleep(350);
		p.findViewById(R.id.access_sendtiming).performClick();
		assertTrue(p.findViewById(R.id.access_time).isEnabled());
		idle();
		int after = sent(p);
		// Within 350 ms at 100 ms a send, at least three more 2-byte sends follow the first one.
		// That gives 2 + 3 * 2 = 8 as the lowest count.
		assertTrue(after >= 2 + 3 * 2);
		Thread.sleep(250);
		idle();
		// No change 250 ms after the stop shows the timer really ended.
		assertEquals(after, sent(p));
		// clear, then the back view
		p.findViewById(R.id.access_clean).performClick();
		idle();
		assertEquals("", text(p, R.id.access_reciveMsg));
		// The clean button resets the received text, the sent count and the RX label together.
		assertEquals(0, sent(p));
		assertEquals("RX: 0.0bytes", text(p, R.id.RX));
		p.findViewById(R.id.activity_back).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void timedSendingTakesIntervalsFrom10To5000Ms() {
		AccessPortActivity p = port(new Intent());
		View time = p.findViewById(R.id.access_time);
		// An empty field and an out-of-range value each get their own toast, and the field stays
		// enabled. 10 and 5000 are the accepted limits.
		timed(p, "");
		assertEquals("please input the data for ms!", ShadowToast.getTextOfLatestToast());
		for (String wrong : new String[] {"9", "5001"}) {
			timed(p, wrong);
			assertEquals("the data inputed is wrong!", ShadowToast.getTextOfLatestToast());
			assertTrue(time.isEnabled());
		}
		for (String right : new String[] {"10", "5000"}) {
			timed(p, right);
			assertFalse(time.isEnabled());
			p.findViewById(R.id.access_send).performClick(); // refused while it runs
			assertEquals("数据已经在发送！", ShadowToast.getTextOfLatestToast());
			p.findViewById(R.id.access_sendtiming).performClick();
			assertTrue(time.isEnabled());
		}
	}

	@Test
	public void aboutPageShowsAboutOrGuide() {
		// pages is indexed by flag - 1, so flag 1 loads about.html and flag 2 loads guild.html.
		String[] pages = {"about", "guild"};
		for (int flag = 1; flag <= 2; flag++) {
			AboutVersionActivity v = Robolectric.buildActivity(AboutVersionActivity.class,
					new Intent().putExtra("flag", flag)).setup().get();
			assertEquals("file:///android_res/raw/" + pages[flag - 1] + ".html",
					shadowOf((WebView) v.findViewById(R.id.aboutweb)).getLastLoadedUrl());
		}
	}
}
