/*
 * Checks Code.toHex on one- and two-digit hex text built with substring at run time. For example,
 * "A" gives 10 and "1F" gives 31.
 */
package com.quavaria.bluetoothcommunication;

import static org.junit.Assert.assertEquals;

import com.quavaria.bluetoothcommunication.util.Code;

import org.junit.Test;

public class CodeTest {

	@Test
	public void toHexReadsOneAndTwoDigitHexMadeAtRunTime() {
		assertEquals(10, Code.toHex("BA".substring(1)));
		assertEquals(5, Code.toHex("5"));
		assertEquals(0xAB, Code.toHex("xAB".substring(1)));
		assertEquals(0x1F, Code.toHex("1F"));
	}
}
