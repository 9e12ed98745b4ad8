/*
 * Static helpers that convert decimal text to upper-case hex digits, hex digits back to numbers,
 * and characters to their hex codes for building hex message strings. changeToTen and toTenString
 * give the same result, e.g. "255" gives "FF", with no padding. toHex reads one or two upper-case
 * digits through conversionT.
 */
package com.quavaria.bluetoothcommunication.util;

import java.util.Vector;

public class Code {
	/**
	 * Each character code becomes at least two lower-case hex digits preceded by a space, so "AB"
	 * gives " 41 42" with a leading space; empty or null input gives "".
	 */
	public static String toHexString(String line) {
		String var = "";
		if (line != null && line.length() > 0) {
			for (int i = 0; i < line.length(); i++) {
				String str = Integer.toHexString(line.charAt(i));
				if (str.length() == 1) {
					str = "0" + str;
				}
				var = var + " " + str;
			}
		}
		return var;
	}

	public static String changeToTen(String line) {
		int v = Integer.parseInt(line);
		int w = 0;
		int j = 1;
		StringBuffer str = new StringBuffer();
		v = Integer.parseInt(line);
		// Counts hex digits by dividing until the quotient is zero: for 300, j goes 1, 2, 3, and
		// the next loop stores 12, 2, 1 least significant first, which prints in reverse as "12C".
		for (int i = 0; i < j; i++) {
			if (v / 16 > 0) {
				j++;
				v = v / 16;
			}
		}
		int num[] = new int[j];
		v = Integer.parseInt(line);
		for (int i = 0; i < j; i++) {
			w = v % 16;
			num[i] = w;
			if (v / 16 > 0) {
				v = v / 16;
			}
		}
		for (int i = j - 1; i >= 0; i--) {
			switch (num[i]) {
			case 10:
				str.append("A");
				break;
			case 11:
				str.append("B");
				break;
			case 12:
				str.append("C");
				break;
			case 13:
				str.append("D");
				break;
			case 14:
				str.append("E");
				break;
			case 15:
				str.append("F");
				break;
			default:
				str.append(num[i]);
				break;
			}
		}
		return str.toString();
	}

	public static String toTenString(String line) {
		int v = Integer.parseInt(line);
		int w = 0;
		@SuppressWarnings("rawtypes")
		Vector b = new Vector();
		// Remainders are collected least significant first, and the final v below 16 is the
		// leading digit, so 0 gives "0".
		while (v >= 16) {
			w = v / 16;
			b.addElement("" + (v - w * 16));
			v = w;
		}
		String s = "";
		for (int i = b.size() - 1; i >= 0; i--) {
			s += conversion((String) b.elementAt(i));
		}
		return conversion("" + v) + s;

	}

	private static String conversion(String line) {
		if (Integer.parseInt(line) == 10) {
			line = "A";
		} else if (Integer.parseInt(line) == 11) {
			line = "B";
		} else if (Integer.parseInt(line) == 12) {
			line = "C";
		} else if (Integer.parseInt(line) == 13) {
			line = "D";
		} else if (Integer.parseInt(line) == 14) {
			line = "E";
		} else if (Integer.parseInt(line) == 15) {
			line = "F";
		}
		return line;
	}

	/**
	 * Only upper-case letters and single decimal digits are accepted; anything else, including
	 * lower case, yields 16.
	 */
	private static int conversionT(String line) {
		int l = 0;
		if ("A".equals(line)) {
			l = 10;
		} else if ("B".equals(line)) {
			l = 11;
		} else if ("C".equals(line)) {
			l = 12;
		} else if ("D".equals(line)) {
			l = 13;
		} else if ("E".equals(line)) {
			l = 14;
		} else if ("F".equals(line)) {
			l = 15;
		} else if (line.length() == 1 && Character.isDigit(line.charAt(0))) {
			l = Integer.parseInt(line);
		} else {
			l = 16;
		}
		return l;
	}

	public static int toHex(String line) {
		int b = 0;
		if (line.length() == 1) {
			b = conversionT(line);
		} else if (line.length() == 2) {
			String a = line.substring(0, 1);
			// High digit times 16 plus low digit, e.g. "2F" gives 47; input of any other length
			// gives 0.
			b = conversionT(a) * 16 + conversionT(line.substring(1));
		}
		return b;
	}

	/**
	 * Converts each digit to its ASCII hex code ("3" + digit), separated by spaces
	 */
	public static String brightnessToHex(String brightness) {
		String s = "";
		for (int i = 0; i < brightness.length(); i++) {
			if (i == 0) {
				s = "3" + brightness.charAt(i);
			} else {
				s += " 3" + brightness.charAt(i);
			}
		}
		return s;
	}

}
