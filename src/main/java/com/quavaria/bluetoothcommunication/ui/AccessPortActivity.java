/*
 * Test screen for the BLE link: the user types text and sends it once or on a repeating timer
 * through GattAttributes.sendMessage. Incoming data arrives as ACTION_DATA_AVAILABLE broadcasts,
 * is decoded by encodeUtil, appended to a display buffer and counted. The receiver is registered
 * in onResume and removed in onPause, so broadcasts are handled only while the screen is in front.
 * The timer thread and the UI thread share the send counters, and handler message 1000 redraws the
 * sent count on the UI thread.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavaria.bluetoothcommunication.R;
import com.quavaria.bluetoothcommunication.util.GattAttributes;
import com.quavaria.bluetoothcommunication.util.MyTextWatcher;
import com.quavaria.bluetoothcommunication.util.encodeUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 接口测试
 */
public class AccessPortActivity extends Activity implements OnClickListener {
	/**
	 * Set by connect and disconnect broadcasts received while the screen is resumed.
	 */
	boolean mConnected = false;
	// 接收消息区
	TextView reciveMsg;
	// 清除按钮
	private Button clean;
	// 发送输入输入框
	EditText inputMsg;
	TextView mTvRSSI;

	/**
	 * Decoded received text shown on screen; emptied by the clean button, or just before an append
	 * once it passes 500 characters.
	 */
	String dataString = "";

	// 发送区标题
	private TextView TX;

	private EditText intervalInput;

	// 用于显示蓝牙发送字节数
	TextView sentBytesText;

	TextView RX;

	// 用于存储蓝牙发送字节数
	int sentBytes = 0;

	/**
	 * Running count of received bytes, taken as half the decoded string length; it keeps growing
	 * when dataString is trimmed.
	 */
	int allCount = 0;

	/**
	 * Created on the UI thread. The timer thread posts message 1000 here so that sentBytesText is
	 * only touched on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				sentBytesText.setText("发送bytes：" + sentBytes);
				break;

			default:
				break;
			}
		};
	};

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.access_send:
			// While timed sending runs, timedSending is true and manual sends are refused with a
			// toast.
			if (!timedSending) {
				String msg = inputMsg.getText().toString() + "";
				// Counted before the send and whatever its result, using GattAttributes.getLength
				// of the character count.
				sentBytes += GattAttributes.getLength(msg.length());
				GattAttributes.sendMessage(msg);
				Message msg1 = new Message();
				msg1.what = 1000;
				mHandler.sendMessage(msg1);
			} else {
				Toast.makeText(this, "数据已经在发送！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.access_clean:
			dataString = "";
			reciveMsg.setText("");
			sentBytes = 0;
			allCount = 0;
			Message msg2 = new Message();
			msg2.what = 1000;
			mHandler.sendMessage(msg2);
			// dataString was just emptied, so the label always reads 0.0bytes here.
			RX.setText("" + getString(R.string.rx_t)
					+ (dataString.length() / 2) + ".0bytes");
			break;
		case R.id.access_sendtiming:
			if (!timedSending) {
				String intervalText = intervalInput.getText().toString();
				int time = 0;
				if (intervalText != null && !intervalText.equals("")) {
					time = Integer.parseInt(intervalText);
				}
				if (intervalText == null || intervalText.equals("")) {
					Toast.makeText(this, "please input the data for ms!",
							Toast.LENGTH_LONG).show();
					break;
				} else if ((!(time >= 10 && time <= 5000))) {
					Toast.makeText(this, "the data inputed is wrong!",
							Toast.LENGTH_LONG).show();
					break;
				}
				if (time >= 10 && time <= 5000) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The button acts as a toggle. Pressing it again with timedSending true takes
					// the else branch and cancels the timer.
					timedSending = true;
					tasksend.setText("定时发送开");
					intervalInput.setEnabled(false);
					intervalInput.setTextColor(Color.GRAY);
					// Kept in a field so the TimerTask can use it as the repeat period.
					interval = time;
					mSendTimer = new Timer();
					// The first send runs immediately (delay 0) and then repeats every interval
					// ms on the Timer's own thread, not the UI thread.
					mSendTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							// Each tick re-reads the input box, so edits made while the timer runs
							// change what is sent.
							String msg = inputMsg.getText().toString() + "";
							boolean f = GattAttributes.sendMessage(msg);
							Message m = new Message();
							m.what = 1000;
							if (f)
								byteCount++;
							Log.e("liujw", "###############cout :    " + byteCount);
							// sentBytes grows on every attempt, while byteCount counts only sends
							// that returned true.
							sentBytes += GattAttributes.getLength(msg.length());
							mHandler.sendMessage(m);
						}

					}, 0, interval);

				}
				break;
			} else {
				// Stopping keeps the counters as they are; only the timer, the flag and the input
				// box state are reset.
				if (mSendTimer != null) {
					mSendTimer.cancel();
					mSendTimer = null;
					timedSending = false;
					tasksend.setText("定时发送关");
					intervalInput.setEnabled(true);
					intervalInput.setTextColor(Color.BLACK);
				}
			}
			break;
		case R.id.activity_back:
			finish();
			break;
		}
	}

	private Button send, tasksend;
	int interval;
	boolean timedSending;

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				mConnected = false;
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// 处理接收的字符串
				Log.v("qh", "dataString:" + dataString.length());
				// The reset happens before appending, so the buffer can briefly exceed 500
				// characters by one message.
				if (dataString.length() > 500) {
					dataString = "";
				}
				byte[] b = intent
						.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
				for (int i = 0; b != null && i < b.length; i++) {
					Log.v("ww", b[i] + "");
				}
				if (b != null) {
					String s = encodeUtil.decodeMessage(b);
					dataString += s;
					reciveMsg.setText(dataString + "");
					// Example: a decoded string of 6 characters adds 3 to the received count.
					allCount += (s.length() / 2);
					RX.setText("" + getString(R.string.rx_t) + allCount
							+ ".0bytes");
				}

			} else if ("com.example.bluetooth.le.ACTION_GATT_RSSI".equals(action)) {
				// The RSSI uses the same extra key as data but as an int; 0 is shown if the extra
				// is missing.
				int rssi = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", 0);
				mTvRSSI.setText(String.valueOf(rssi) + " dBm");
			}
		}
	};

	Timer mSendTimer = null;
	int byteCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessport);

		reciveMsg = (TextView) findViewById(R.id.access_reciveMsg);
		mTvRSSI = (TextView) findViewById(R.id.access_rssi);
		send = (Button) findViewById(R.id.access_send);
		tasksend = (Button) findViewById(R.id.access_sendtiming);
		clean = (Button) findViewById(R.id.access_clean);
		TX = (TextView) this.findViewById(R.id.TX);
		RX = (TextView) this.findViewById(R.id.RX);
		intervalInput = (EditText) findViewById(R.id.access_time);// 定时发送间隔(ms)编辑框
		sentBytesText = (TextView) findViewById(R.id.access_sendbytes);// 已发送字节数
		inputMsg = (EditText) findViewById(R.id.access_editText);// 输入框

		MyTextWatcher myTextWatcher = new MyTextWatcher(inputMsg,
				"0123456789ABCDEFabcdef", TX, "is_tx_t", this);
		inputMsg.addTextChangedListener(myTextWatcher);

		tasksend.setOnClickListener(this);
		send.setOnClickListener(this);
		clean.setOnClickListener(this);
		findViewById(R.id.activity_back).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Stops a running timer so sends do not go on after the activity is gone, and posts one
		// last redraw with the count reset to zero.
		if (mSendTimer != null) {
			mSendTimer.cancel();
			mSendTimer = null;
			timedSending = false;
			sentBytes = 0;
			Message msg2 = new Message();
			msg2.what = 1000;
			mHandler.sendMessage(msg2);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume, since unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	/**
	 * Lists the five actions the receiver handles; its action strings must match the ones compared
	 * in onReceive.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_RSSI");
		return intentFilter;
	}
}
