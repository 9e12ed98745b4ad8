package com.melrilor.siermassager;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		DeviceScanActivity a = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.device_scan_list));
	}
}
