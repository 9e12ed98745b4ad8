/*
 * Static helpers around GATT services. They provide a table from UUID strings to display names
 * with a fallback lookup, a pass over discovered services, and a parser from hex strings to bytes.
 * Shared static fields expose a characteristic UUID, a client configuration descriptor UUID and a
 * BluetoothLeService slot that other code can set.
 */
package com.melrilor.siermassager;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class GattServiceHelper {
    private static HashMap<String, String> uuidNames;
    public static String heartRateMeasurementUuid;
    public static BluetoothLeService bluetoothLeService;
    public static String clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";

    static {
        uuidNames = new HashMap<String, String>();
        heartRateMeasurementUuid = "0000c004-0000-1000-8000-00805f9b34fb";
        uuidNames.put("0000fff0-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        uuidNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        uuidNames.put(heartRateMeasurementUuid, "Heart Rate Measurement");
        uuidNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }


    /**
     * Matches by exact string equality against the lowercase keys, so "0000180A-…" in uppercase
     * misses; an unknown UUID passed with name "Unknown" returns "Unknown".
     */
    public static String lookup(String uuid, String name) {
        String nameInList = uuidNames.get(uuid);
        return nameInList != null ? nameInList : name;
    }

    /**
     * Walks services in list order and stops at the first whose UUID string does not start with
     * 00001000. In services that match, it visits each characteristic and reads getProperties for
     * those starting with 00001002. A null list does nothing.
     */
    public static void logServiceCharacteristics(List list) {
        if (list != null) {
            Iterator iterator = list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                BluetoothGattService service = (BluetoothGattService) iterator.next();
                if (service.getUuid().toString().startsWith("00001000")) {
                    Iterator it = service.getCharacteristics().iterator();
                    while (it.hasNext()) {
                        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) it.next();
                        if (!characteristic.getUuid().toString().startsWith("00001001") && characteristic.getUuid().toString().startsWith("00001002")) {
                            characteristic.getProperties();
                        }
                    }
                } else {
                    break;
                }
            }

        }
    }

    public static final byte[] parseHex(String hexString) {
        // An odd-length string gets a '0' inserted before its last digit.
        if (hexString.length() % 2 != 0) {
            // For example, "abc" becomes "ab0c", which parses to {(byte) 0xAB, 0x0C}.
            hexString = hexString.substring(0, hexString.length() - 1) + "0" + hexString.substring(hexString.length() - 1, hexString.length());
        }
        byte[] buffer = new byte[(hexString.length() / 2)];
        for (int i = 0; i < buffer.length; i++) {
            // Each digit pair becomes one byte, and the cast wraps values above 127, so "1aff"
            // gives {26, -1}; a non-hex character throws NumberFormatException.
            buffer[i] = (byte) Integer.parseInt(hexString.substring(i * 2, (i * 2) + 2), 16);
        }
        return buffer;
    }
}
