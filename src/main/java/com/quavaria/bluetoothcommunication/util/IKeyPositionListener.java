/*
 * A single-method callback type that hands an int key index to whatever implements it.
 */
package com.quavaria.bluetoothcommunication.util;

/**
 * Told the position of the key being set.
 */
public interface IKeyPositionListener {
	void getKeyPosition(int position);
}
