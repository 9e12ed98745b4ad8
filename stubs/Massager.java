// Stand-in for the Bluetooth LE massager "SHX-01", which can't be had here. It works on Robolectric's
// Bluetooth shadows: it advertises to the app's LE scans, accepts connectGatt (an attempt made while it
// is out of range stays pending until it comes back, unless the app closes it), offers its service for
// discovery, hears the packets the app writes, acts on them and answers by notification.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import com.quavaria.bluetoothcommunication.util.encodeUtil;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class Massager {
	public static final String NAME = "SHX-01";
	public static final String ADDRESS = "00:11:22:33:44:55";
	static final UUID SERVICE = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
	static final UUID NOTIFY = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
	static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** How often it advertises while in range. */
	static final long ADVERTISING_INTERVAL_MS = 1000;

	private final int rssi;
	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Runnable advertise = this::advertise;
	private boolean inRange;
	private Link link; // the latest connection
	private Link pending; // the latest connection asked for while out of range

	private boolean on;
	private int mode;
	private int level = 5;
	private int timer;

	/** Makes the massager, off, with this signal strength (dBm). Make it inside each test. */
	public Massager(int rssi) {
		this.rssi = rssi;
		// The adapter caches devices by address, so the app's getRemoteDevice(ADDRESS) gets this instance.
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadow = shadowOf(device);
		shadow.setName(NAME);
		shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadow.setGattConnectionInterceptor(this::accept);
	}

	/**
	 * Starts advertising: answers the scans running now, and then every second those then running;
	 * completes the connection asked for while it was away.
	 */
	public void comeIntoRange() {
		if (!inRange) {
			inRange = true;
			advertise();
			if (pending != null) {
				connect(pending);
				pending = null;
			}
		}
	}

	/** Stops advertising and loses the connection (the app gets STATE_DISCONNECTED). */
	public void goOutOfRange() {
		inRange = false;
		main.removeCallbacks(advertise);
		if (link != null && link.shadow.isConnected()) {
			link.shadow.notifyDisconnection(ADDRESS);
		}
	}

	public synchronized boolean isOn() {
		return on;
	}

	public synchronized int getMode() {
		return mode;
	}

	public synchronized int getLevel() {
		return level;
	}

	public synchronized int getTimer() {
		return timer;
	}

	private void advertise() {
		if (!inRange) {
			return;
		}
		byte[] scanRecord = {2, 0x01, 0x06, 7, 0x09, 'S', 'H', 'X', '-', '0', '1'};
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			scan.onLeScan(device, rssi, scanRecord.clone());
		}
		main.postDelayed(advertise, ADVERTISING_INTERVAL_MS);
	}

	/** Robolectric calls this inside connectGatt, with the app's callback already set on the gatt. */
	private void accept(BluetoothGatt gatt) {
		Link l = new Link(gatt);
		if (!inRange) {
			pending = l; // kept, as a phone's Bluetooth stack keeps a direct connection attempt
			return;
		}
		connect(l);
	}

	/** Reports the connection later, on the main looper, unless the app has closed it meanwhile. */
	private void connect(Link l) {
		main.post(() -> {
			if (!l.shadow.isClosed()) {
				link = l;
				l.shadow.notifyConnection(ADDRESS); // onConnectionStateChange(GATT_SUCCESS, STATE_CONNECTED)
			}
		});
	}

	/** Acts on one command; returns the answers (payload hex). */
	private synchronized String[] act(String command) {
		if (command.equals("a15e") || command.equals("ac53") || command.equals("ad52")) {
			on = command.equals("a15e") ? !on : command.equals("ac53");
		} else if (on && command.matches("a25d|a35c|a45b|a55a|a659|a758")) {
			mode = Integer.parseInt(command.substring(0, 2), 16) - 0xa2;
		} else if (on && command.equals("a857")) {
			level = level >= 30 ? 5 : (level / 5 + 1) * 5;
		} else if (on && command.equals("a956")) {
			level = level <= 5 ? 30 : (level - 1) / 5 * 5;
		} else if (on && command.equals("aa55")) {
			timer = Math.min(11, timer + 1);
		} else if (on && command.equals("ab54")) {
			timer = Math.max(0, timer - 1);
		}
		return new String[] {"55aa", status()};
	}

	private synchronized String status() {
		if (!on) {
			return "4f4646db";
		}
		return String.format("%02x%02x%02x%02x", mode, timer, level, (mode + timer + level) & 0xff);
	}

	/** One GATT connection: the massager's side of it, between Robolectric and the app's callback. */
	private final class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final ShadowBluetoothGatt shadow;
		final BluetoothGattCallback app;
		final BluetoothGattCharacteristic notify =
				new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

		Link(BluetoothGatt gatt) {
			this.gatt = gatt;
			shadow = shadowOf(gatt);
			app = shadow.getGattCallback();
			// Every callback Robolectric makes now comes here first, and only the methods
			// overridden below pass it on to the app. Others, such as onMtuChanged or
			// onDescriptorRead, end in BluetoothGattCallback's empty defaults, so the app never
			// gets them. On a real connection its own callback would receive them.
			shadow.setGattCallback(this);
			BluetoothGattService service =
					new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(
					new BluetoothGattCharacteristic(
							WRITE,
							BluetoothGattCharacteristic.PROPERTY_WRITE
									| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
							BluetoothGattCharacteristic.PERMISSION_WRITE));
			notify.addDescriptor(
					new BluetoothGattDescriptor(
							CLIENT_CONFIG,
							BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(notify);
			shadow.addDiscoverableService(service);
			shadow.allowCharacteristicNotification(notify);
			shadow.setRssi(rssi);
		}

		/** Sends one notification on 00001002, later on the main looper, while connected. */
		void send(String payloadHex) {
			main.post(() -> {
				if (shadow.isConnected() && !shadow.isClosed()) {
					byte[] value = encodeUtil.encodeMessage(encodeUtil.hexToBytes(payloadHex));
					notify.setValue(value);
					// As Android 13+ does; the default 3-argument form calls the 2-argument one.
					app.onCharacteristicChanged(gatt, notify, value.clone());
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] value = c.getValue();
			if (shadow.isConnected() && WRITE.equals(c.getUuid()) && value != null && value.length >= 3) {
				for (String answer : act(encodeUtil.decodeMessage(value.clone()))) {
					send(answer);
				}
			}
			app.onCharacteristicWrite(g, c, status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
			send(status());
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicRead(g, c, status);
		}

		@Override
		public void onCharacteristicRead(
				BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			app.onCharacteristicRead(g, c, value, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			app.onReadRemoteRssi(g, rssi, status);
		}
	}
}
