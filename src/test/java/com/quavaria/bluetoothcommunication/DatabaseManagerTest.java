/*
 * Exercises DatabaseManager under the Massager's address, with a new singleton for each test
 * because reset clears the stored instance. One test covers key rows written by
 * commitTransDatabase, including a commit that fails and leaves the table as it was. The other
 * inserts a slider maximum, updates it and deletes it.
 */
package com.quavaria.bluetoothcommunication;

import static com.quavaria.bluetoothcommunication.DeviceSetActivityTest.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavaria.bluetoothcommunication.db.DatabaseManager;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.object.IntervalInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Massager;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
	private DatabaseManager db;

	@Before
	public void setUp() throws Exception {
		DeviceSetActivityTest.reset();
		db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void commitWritesSetKeysOnceAndUpdatesThem() {
		ButtonInfo key = info(0, "ac53", "ad52", false);
		ButtonInfo unset = info(1, "a15e", null, false);
		// Cleared so neither commit stores this key; only key 0 ends up in the table.
		unset.setmIsSet(false);
		db.commitTransDatabase(Arrays.asList(key, unset), Massager.ADDRESS);
		key.setmPressData("a15e");
		key.setRocker(true);
		// Committing the same id again updates the row instead of adding one. Press data and
		// rocker change, and release data ad52 stays.
		db.commitTransDatabase(Arrays.asList(key, unset), Massager.ADDRESS);
		List<?> rows = db.selectButtonInfo(Massager.ADDRESS);
		assertEquals(1, rows.size());
		ButtonInfo row = (ButtonInfo) rows.get(0);
		assertEquals(0, row.getId());
		assertEquals("a15e", row.getmPressData());
		assertEquals("ad52", row.getmUpData());
		assertTrue(row.ismIsSet() && row.isRocker());
		// one entry that is no key rolls the whole commit back
		db.commitTransDatabase(Arrays.asList(info(2, "aa55", null, false), "x"), Massager.ADDRESS);
		assertEquals(1, db.selectButtonInfo(Massager.ADDRESS).size());
	}

	@Test
	public void sliderMaximumIsInsertedUpdatedAndDeleted() {
		IntervalInfo red = new IntervalInfo("ff", "0", "ff", 0);
		assertFalse(db.hasIntervalInfoRecord(Massager.ADDRESS, red));
		db.insertIntervalInfo(red, Massager.ADDRESS);
		assertTrue(db.hasIntervalInfoRecord(Massager.ADDRESS, red));
		// Only the maximum changes. The updated row keeps id 0, and the table still holds a single
		// row for the address.
		red.setMaxHex("7f");
		db.updateSeekBarInfo(red, Massager.ADDRESS);
		List<?> rows = db.selectSeekbarInfo(Massager.ADDRESS);
		assertEquals(1, rows.size());
		assertEquals(0, ((IntervalInfo) rows.get(0)).getId());
		assertEquals("7f", ((IntervalInfo) rows.get(0)).getMaxHex());
		db.deleteSeekBarInfo(red, Massager.ADDRESS);
		assertFalse(db.hasIntervalInfoRecord(Massager.ADDRESS, red));
	}
}
