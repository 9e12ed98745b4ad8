/*
 * Scans for BLE devices, lists them, and moves on to DeviceControlActivity when the user picks a
 * device or when a device already stored in the sieranmoqi table is seen again. onCreate checks
 * BLE support and wires the scan button. The first onResume with Bluetooth on opens the database
 * and loads the stored names and addresses. It then builds the list adapter, starts a 10 s scan
 * and starts KnownDeviceWatchTask. Scan results reach devices and deviceAdapter through
 * ScanCallback and DeviceFoundRunnable on the UI thread, while the watch and check tasks read the
 * same fields from Timer threads.
 */
package com.melrilor.siermassager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Activity for scanning and displaying available Bluetooth LE devices.
 */
public class DeviceScanActivity extends Activity {
	DeviceListAdapter deviceAdapter;
	boolean scanning;
	/**
	 * onCreate replaces this ScanHandler with a plain Handler, so afterwards it only runs the
	 * StopScanRunnable that scanLeDevice posts.
	 */
	private Handler handler = new ScanHandler(this);
	private ListView deviceListView;
	BluetoothAdapter bluetoothAdapter;
	TextView statusText;
	Button scanButton;
	String deviceName, deviceAddress;

	SQLiteDatabase database = null;
	/**
	 * loadDeviceNames fills these two lists in step, so index j of each describes the same stored
	 * row; both stay null until the first onResume with Bluetooth on.
	 */
	List names, addresses;
	private boolean firstResume = true;

	// Stops scanning after 10 seconds.
	private static final long SCAN_PERIOD = 10000;

	/**
	 * Decodes a raw resource into an ARGB_8888 bitmap and wraps it in a drawable; if anything
	 * throws, it returns null and the caller's setBackground receives null.
	 */
	static Drawable loadDrawable(final Context context, final int res) {
		BitmapDrawable b = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;
			InputStream is = context.getResources().openRawResource(res);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			b = new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception ex) {

		}
		return b;
	}

	private void loadDeviceNames() {
		try {
			String sql = "SELECT * FROM sieranmoqi";
			Cursor cursor = database.rawQuery(sql, null); // 执行查询语句
			if (cursor != null) {
				while (cursor.moveToNext()) {
					names.add(cursor.getString(cursor.getColumnIndex("name")));
					addresses.add(cursor.getString(cursor
							.getColumnIndex("address")));
				}
				cursor.close();
			}
		} catch (Exception ex) {

		}
	}

	final void scanLeDevice(final boolean enable) {
		try {
			if (enable) {
				// The stop runnable is queued before the scan starts and fires after 10000 ms,
				// even if the scan was stopped earlier. Each call with true replaces the one queued
				// before, so an earlier scan's stop does not end this one.
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new StopScanRunnable(this), SCAN_PERIOD);
				scanning = true;
				bluetoothAdapter.startLeScan(leScanCallback);
				statusText.setText(R.string.scanning_text);
				scanButton.setBackground(loadDrawable(this, R.drawable.stop));
			} else {
				scanning = false;
				bluetoothAdapter.stopLeScan(leScanCallback);
				scanButton.setBackground(loadDrawable(
						getApplicationContext(), R.drawable.scan));
				statusText.setText("");
			}
			invalidateOptionsMenu();
		} catch (Exception ex) {

		}
	}

	// Scan callback; onLeScan is invoked for each discovered device.
	BluetoothAdapter.LeScanCallback leScanCallback = new ScanCallback(this);
	/**
	 * DeviceInfo entries, one per address, added by DeviceFoundRunnable and searched by
	 * KnownDeviceWatchTask; onPause empties deviceAdapter but not this list.
	 */
	List devices = new ArrayList();

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Request code 1 is the enable-Bluetooth request sent from onResume; declining it closes
		// this activity.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			try {
				finish();
				return;
			} catch (Exception ex) {

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Activity create callback, check to make sure Bluetooth Le is supported.
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.device_scan);
			handler = new Handler();
			deviceListView = (ListView) this
					.findViewById(R.id.device_scan_list);
			if (!getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				Toast.makeText(this, R.string.ble_not_supported,
						Toast.LENGTH_SHORT).show();
				finish();
			}

			// finish() does not end this method, so the adapter lookup below still runs after the
			// unsupported-feature toast.
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null) {
				Toast.makeText(this, R.string.bluetooth_not_found,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				statusText = (TextView) findViewById(R.id.device_scan_status);
				scanButton = (Button) findViewById(R.id.device_scan_scan_button);

				// Set the listener callback for the scan button.
				scanButton.setOnClickListener(new ScanToggleClickListener(this));
			}
		} catch (Exception ex) {

		}

	}

	private long lastBackPressTime = 0L;

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back must be pressed twice within 2000 ms. A press at time t shows the toast and
			// stores t. A second press at t + 1500 finishes and kills the process, while one at t
			// + 2500 only shows the toast again and stores the new time.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(),
						getText(R.string.press_twice_to_exit).toString(),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
				return true;
			}
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// Clean up on exit.
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The scan is stopped and the visible list emptied only when Bluetooth is on.
			// firstResume is already false by then, so the next onResume does not start a new
			// scan.
			if (bluetoothAdapter.isEnabled()) {
				scanLeDevice(false);
				deviceAdapter.clearDevices();
				deviceAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {

		}
	}

	// Main resume entry, start to scan if the Bluetooth is enabled.
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Make sure Bluetooth adapter is enabled.
			if (!bluetoothAdapter.isEnabled()) {
				if (!bluetoothAdapter.isEnabled()) {
					final Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1);
				}
			} else {
				// Setup runs once, on the first resume with Bluetooth on. While Bluetooth is off,
				// firstResume stays true, so setup waits for a resume after the user has enabled
				// it.
				if (firstResume) {
					firstResume = false;
					names = new ArrayList();
					addresses = new ArrayList();

					try {
						database = new DeviceDbHelper(this)
								.getReadableDatabase(); // 获得可读数据库
					} catch (Exception ex) {

					}

					// Stored devices are loaded before scanning starts, so KnownDeviceWatchTask
					// can compare against them from its first run.
					loadDeviceNames();

					try {
						int screenWidth = this.getWindowManager()
								.getDefaultDisplay().getWidth();
						// For example, on a 1080 px wide screen, 1080 * 22 = 23760, / 29 = 819, /
						// 17 = 48 px status text.
						int defaultSize = screenWidth * 22 / 29 / 17;

						statusText.setText("");
						statusText.setGravity(Gravity.CENTER);
						statusText.setTextSize(
								TypedValue.COMPLEX_UNIT_PX, defaultSize);
					} catch (Exception ex) {
					}

					deviceAdapter = new DeviceListAdapter(this);
					deviceListView.setAdapter(deviceAdapter);
					deviceListView
							.setOnItemClickListener(new DeviceItemClickListener(
									this));
					scanLeDevice(true);

					try {
						final Timer timer = new Timer();
						// First run after 10 ms, then every 100 ms on the Timer thread, until the
						// task cancels the Timer on a match.
						timer.schedule(new KnownDeviceWatchTask(this, timer),
								10, 100);
					} catch (Exception ex) {

					}
				}
			}
		} catch (Exception ex) {

		}
	}

}
