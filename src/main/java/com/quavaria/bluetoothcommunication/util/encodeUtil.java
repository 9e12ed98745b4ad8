/*
 * Builds a masked packet from payload bytes and turns a received packet back into lower-case hex.
 * Byte 0 is 0x54, byte 1 is the length plus one XORed with it, and byte 2 is the key XORed with
 * it. Each payload byte is XORed with the key.
 */
package com.quavaria.bluetoothcommunication.util;

public class encodeUtil {

	public static byte[] encodeMessage(byte[] content) {
		/** The length of the content of the message */
		int dataLength = content.length;
		/** Re-assembled packets */
		byte[] reMessage = new byte[3 + dataLength];
		/** Call instructions */
		reMessage[0] = 0x54;
		/** Envelope length */
		reMessage[1] = (byte) dataLength;

		// For a 3-byte payload this gives 0x54 ^ 4 = 0x50; decodeMessage undoes it by XOR and then
		// subtracting 1.
		reMessage[1] = (byte) (reMessage[0] ^ (reMessage[1] + 1));

		double d = Math.random();

		// Math.random() returns a value in [0, 1), so the key is 0 to 9.
		int e = (int) (d * 10);
		System.out.printf("真是随机数：" + e);
		/** Key */
		reMessage[2] = (byte) (reMessage[0] ^ (e));

		for (int i = 0; i < content.length; i++) {
			reMessage[i + 3] = (byte) (content[i] ^ (e));
		}
		return reMessage;
	}

	public static final byte[] hexToBytes(String hexString) {
		String temp = "";
		// If odd length, insert a 0 before the last digit "AAA" -> "AA0A"
		if (hexString.length() % 2 != 0) {
			temp = hexString.substring(0, hexString.length() - 1) + "0"
					+ hexString.substring(hexString.length() - 1,
							hexString.length());
			hexString = temp;
		}
		byte[] result = new byte[hexString.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) Integer.parseInt(
					hexString.substring(2 * i, 2 * i + 2), 16);
		return result;
	}

	public static String decodeMessage(byte[] recBytes) {
		byte reMessage[];
		reMessage = recBytes;
		// Works on the caller's array in place; an array of fewer than 3 bytes throws
		// ArrayIndexOutOfBoundsException.
		reMessage[1] = (byte) ((reMessage[0] ^ reMessage[1]) - (1));
		reMessage[2] = (byte) (reMessage[0] ^ reMessage[2]);

		for (int i = 3; i < reMessage.length; i++) {
			reMessage[i] = (byte) (reMessage[i] ^ reMessage[2]);
		}
		String s = "";
		for (int j = 3; j < reMessage.length; j++) {
			int x = reMessage[j];
			// Maps negative bytes to 0..255 so each prints as two hex digits, e.g. -85 becomes
			// "ab".
			if (x < 0) {
				x = 256 + x;
				reMessage[j] = (byte) x;
			}

			String a = Integer.toHexString(x);
			if (a.length() == 1) {
				a = "0" + a;
			}
			s = s + a;
		}
		return s;

	}

}
