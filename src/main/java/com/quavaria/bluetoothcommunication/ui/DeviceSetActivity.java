/*
 * Drives the control screen for one BLE device whose address arrives in the launching intent. It
 * binds to BluetoothLeService and connects, then keeps one write characteristic and one notify
 * characteristic from the discovered GATT services, publishing both through static fields on
 * GattAttributes. A broadcast receiver, registered from onResume to onPause, tracks connection
 * state, collects received bytes as text and shows signal strength. Button and slider settings
 * live in shared AppContext lists: initDeviceComponent rebuilds them, then syncButton and
 * syncSeekBar overlay the rows stored for this address, and the grid adapter and slider listeners
 * read them. Slider moves are scaled to hex and sent through GattAttributes.sendMessage, and a
 * key-setting mode blinks the grid until the user saves it to the database.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.quavaria.bluetoothcommunication.AppContext;
import com.quavaria.bluetoothcommunication.R;
import com.quavaria.bluetoothcommunication.adapter.ButtonAdapter;
import com.quavaria.bluetoothcommunication.db.DatabaseManager;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.object.IntervalInfo;
import com.quavaria.bluetoothcommunication.service.BluetoothLeService;
import com.quavaria.bluetoothcommunication.time.BluetoothTimerTask;
import com.quavaria.bluetoothcommunication.util.GattAttributes;
import com.quavaria.bluetoothcommunication.util.IKeyPositionListener;
import com.quavaria.bluetoothcommunication.util.encodeUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Control screen for a connected BLE device: key grid, color sliders and
 * received data. The Activity communicates with {@code BluetoothLeService},
 * which in turn interacts with the Bluetooth LE API.
 */
public class DeviceSetActivity extends Activity implements OnClickListener,
		IKeyPositionListener {
	private final static String TAG = "qh";

	/**
	 * Intent extra keys read in onCreate; the address picks both the device to connect to and the
	 * database rows to load.
	 */
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";


	private String mDeviceName;
	String mDeviceAddress;
	/**
	 * Rebuilt by displayGattServices as one list of characteristics per matching service.
	 */
	private ArrayList mGattCharacteristics = new ArrayList();

	boolean mConnected = false;
	private BluetoothGattCharacteristic mNotifyCharacteristic;

	/**
	 * Keys for the name/UUID maps that displayGattServices builds per service and per
	 * characteristic.
	 */
	private final String LIST_NAME = "NAME";
	private final String LIST_UUID = "UUID";

	// 保存红色滑动条
	private SeekBar mSbRed;
	// 保存蓝色滑动条
	private SeekBar mSbBlue;
	// 保存绿色滑动条
	private SeekBar mSbGreen;

	private GridView mGridView;

	// 设备序列号列表
	private TextView equipmentlist;
	// 按键设置
	TextView keysetting;

	// 保存按钮列表区间信息
	List mInterList = null;

	private Context mContext;

	/**
	 * True once startTimer has run; it stops the polling task from being scheduled twice, and it
	 * is cleared wherever mTimer is cancelled.
	 */
	boolean isRun = false;

	/**
	 * Runs BluetoothTimerTask. A cancelled java.util.Timer can't accept new tasks, so every cancel
	 * also nulls this field and startTimer then builds a fresh one.
	 */
	Timer mTimer;

	/**
	 * Write and notify characteristics found in displayGattServices; the same objects are also
	 * stored in GattAttributes for code outside this screen.
	 */
	BluetoothGattCharacteristic mobileToEquipmentCharacteristic;
	BluetoothGattCharacteristic equipmentToMobileCharacteristic;

	private Button garage;

	TextView resciveMsg;
	TextView RX;

	TextView mTvRSSI;

	// Code to manage Service lifecycle.
	BluetoothLeService mBluetoothLeService;
	/**
	 * Binding completes asynchronously, so mBluetoothLeService stays null until onServiceConnected
	 * runs; that is why the receiver, startTimer and onResume check it.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// Shared through a static field so GattAttributes.sendMessage can reach the service
			// without a reference to this activity.
			GattAttributes.mBluetoothLeService = mBluetoothLeService;
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}
			// Automatically connects to the device upon successful start-up
			// initialization.
			mBluetoothLeService.connect(mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e(TAG, "Unable to initialize Bluetooth");
			mBluetoothLeService = null;
			// The static copy is cleared as well, so nothing keeps calling a service that is gone.
			GattAttributes.mBluetoothLeService = null;
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * Received data shown as text. It is emptied before the next append once it passes 40
	 * characters, so the display holds a bounded window.
	 */
	String dataString = "";

	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device. This can be a
	// result of read
	// or notification operations.
	// ACTION_GATT_RSSI: signal strength of the device.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// These action strings must match the ones listed in makeGattUpdateIntentFilter and
			// broadcast by the service, or the branch never fires.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				mConnected = false;
				// On disconnect, the shared characteristics are cleared and polling stops. The
				// task is dropped too, because a TimerTask that has been scheduled can't be
				// scheduled again, so the next service discovery must build a new one.
				GattAttributes.equipmentToMobileCharacteristic = null;
				GattAttributes.mobileToEquipmentCharacteristic = null;
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
					mBluetoothTimerTask = null;
					isRun = false;
				}

			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Pick up the device's characteristics.
				if (mBluetoothLeService != null) {
					displayGattServices(mBluetoothLeService
							.getSupportedGattServices());
				}

			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				Log.v(TAG, "dataString:"+dataString.length());
				// For example, at 42 characters the next packet starts the text from empty.
				if(dataString.length()>40){
					dataString = "";
				}
				byte[] data = intent
						.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");

				if (data != null) {
					// RX counts two characters per byte with integer division: 42 characters show
					// as 21 followed by ".0bytes".
					String si = encodeUtil.decodeMessage(data);
					dataString += si;
					resciveMsg.setText(dataString + "");
					RX.setText(getString(R.string.rx)
							+ dataString.length() /2 + ".0bytes");
				}

			} else if ("com.example.bluetooth.le.ACTION_GATT_RSSI".equals(action)) {

				// The value falls back to 0 when the extra is absent.
				int extraData = intent.getIntExtra(
						"com.example.bluetooth.le.EXTRA_DATA", 0);
				mTvRSSI.setText(String.valueOf(extraData) + " dBm");
			} 
		}
	};
	/**
	 * currentColor counts blink ticks, and the modulo picks the colors in turn: tick 0 is CRBlue,
	 * tick 1 CRGray, tick 2 CRBlue again.
	 */
	int currentColor=0;
	final int[] colors=new int[]{R.color.CRBlue,R.color.CRGray};
	/**
	 * 按钮设置闪烁处理
	 */
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		// The handler is created on the main thread, so it runs there even though mBtnTimer sends
		// from its own thread. Views may only be changed from the UI thread.
		public void handleMessage(Message msg) { 
			mButtonAdapter.updateDataSet("SET-",colors[currentColor%colors.length]);
			currentColor++;
			super.handleMessage(msg);
		}
	};

	Timer mBtnTimer = null;

	private AppContext mAppContext;

	ButtonAdapter mButtonAdapter;

	private List mButtonInfoList;

	// 数据库操作对象
	private DatabaseManager mDatabaseManager;

	/**
	 * 实情化按钮布局
	 */
	private void syncButton() {
		// Requires initDeviceComponent first. It walks the 24 default buttons and overlays any
		// database row with the same id; buttons with no stored row keep their defaults.
		int lengthButton = AppContext.mButtonInfoList.size();
		// 从数据库取得所有配置按钮信息
		ArrayList buttonInfoList = mDatabaseManager
				.selectButtonInfo(mDeviceAddress);
		for (int i = 0; i < lengthButton; i++) {
			ButtonInfo button = (ButtonInfo) AppContext.mButtonInfoList.get(i);
			for (int j = 0; j < buttonInfoList.size(); j++) {
				ButtonInfo buttonInfo = (ButtonInfo) buttonInfoList.get(j);
				if (button.getId() == buttonInfo.getId()) {
					// 从数据库取得的按钮信息，设置界面
					String upData = buttonInfo.getmUpData();
					String pressData = buttonInfo.getmPressData();

					// The stored up and press data are copied into both the data fields and the
					// message fields.
					button.setmPressData(buttonInfo.getmPressData());
					button.setmUpData(buttonInfo.getmUpData());
					button.setmUpMessage(upData);
					button.setmPressMessage(pressData);
					button.setRocker(buttonInfo.isRocker());
					button.setmIsSet(buttonInfo.ismIsSet());
				}
			}
		}
		// The adapter wraps the shared list itself, so later changes to AppContext.mButtonInfoList
		// appear after notifyDataSetChanged.
		mButtonAdapter = new ButtonAdapter(DeviceSetActivity.this,
				AppContext.mButtonInfoList, mDeviceAddress);
		mGridView.setAdapter(mButtonAdapter);
	}

	/**
	 * 实情化滑杆设置
	 */
	private void syncSeekBar() {
		// Overlays stored max hex values, matched by id, onto the three shared interval entries.
		// The same stored value goes into both maxHex and max, and max is what generationHexData
		// reads.
		ArrayList originIntervalList = mDatabaseManager
				.selectSeekbarInfo(mDeviceAddress);
		List mIntervalInfo = AppContext.mIntervalList;
		for (int i = 0; i < mIntervalInfo.size(); i++) {
			IntervalInfo intervalInfo = (IntervalInfo) mIntervalInfo.get(i);
			for (int j = 0; j < originIntervalList.size(); j++) {

				IntervalInfo originInterval = (IntervalInfo) originIntervalList
						.get(j);
				if (intervalInfo.getId() == originInterval.getId()) {
					intervalInfo.setMaxHex(originInterval.getMaxHex());
					intervalInfo.setMax(originInterval.getMaxHex());
				}
			}
		}
		int lengthItem = mIntervalInfo.size();
		for (int i = 0; i < lengthItem; i++) {
			int id = 0;
			String maxHex = null;
			IntervalInfo intervalInfo = (IntervalInfo) mIntervalInfo.get(i);
			// 模块信息的id
			id = intervalInfo.getId();
			// 模块信息的16进数值
			maxHex = intervalInfo.getMaxHex();
			// Ids map 0 to red, 1 to green and 2 to blue. With no stored max, the slider is reset
			// to 0 and disabled; otherwise it is enabled and keeps its current progress.
			if (maxHex == null || maxHex.equals("")) {
				if (id == 0) {
					mSbRed.setProgress(0);
					mSbRed.setEnabled(false);
				} else if (id == 1) {
					mSbGreen.setProgress(0);
					mSbGreen.setEnabled(false);
				} else if (id == 2) {
					mSbBlue.setProgress(0);
					mSbBlue.setEnabled(false);
				}
			} else {
				if (maxHex != null && !maxHex.equals("")) {
					if (intervalInfo.getId() == 0) {
						mSbRed.setEnabled(true);
					} else if (intervalInfo.getId() == 1) {
						mSbGreen.setEnabled(true);
					} else if (intervalInfo.getId() == 2) {
						mSbBlue.setEnabled(true);
					}
				}
			}
		}
	}

	// Iterates through the supported GATT Services/Characteristics and keeps
	// the characteristics used for sending and receiving.
	@SuppressWarnings("unchecked")
	final void displayGattServices(List<BluetoothGattService> gattServices) {
		// Returns without changing anything when the service has no list.
		if (gattServices == null)
			return;
		String uuid = null;
		String unknownServiceString = getResources().getString(
				R.string.unknown_service);
		String unknownCharaString = getResources().getString(
				R.string.unknown_characteristic);
		ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

		// Loops through available GATT Services.
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString();
			// Only services whose UUID begins with "00001000" are examined; the rest are skipped
			// entirely.
			if (uuid.startsWith("00001000")) {
				HashMap<String, String> currentServiceData = new HashMap<String, String>();
				uuid = gattService.getUuid().toString();
				currentServiceData.put(LIST_NAME,
						GattAttributes.lookup(uuid, unknownServiceString));
				currentServiceData.put(LIST_UUID, uuid);
				gattServiceData.add(currentServiceData);

				ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
				// Loops through available Characteristics.
				for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					charas.add(gattCharacteristic);
					HashMap<String, String> currentCharaData = new HashMap<String, String>();
					uuid = gattCharacteristic.getUuid().toString();
					currentCharaData.put(LIST_NAME, GattAttributes.lookup(uuid,
							unknownCharaString));
					currentCharaData.put(LIST_UUID, uuid);
					gattCharacteristicGroupData.add(currentCharaData);
					// A "00001001" characteristic becomes the write target. A "00001002"
					// characteristic becomes the notify source, and has notifications enabled,
					// only when it has the notify property.
					if (gattCharacteristic.getUuid().toString()
							.startsWith("00001001")) {
						mobileToEquipmentCharacteristic = gattCharacteristic;

						GattAttributes.mobileToEquipmentCharacteristic = mobileToEquipmentCharacteristic;
						Log.v(TAG, "得到mobileToEquipmentCharacteristic！");
					} else if (gattCharacteristic.getUuid().toString()
							.startsWith("00001002")) {
						int charaProp = gattCharacteristic.getProperties();
						System.out.println("charaProp = " + charaProp
								+ ",UUID = "
								+ gattCharacteristic.getUuid().toString());
						if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
							mNotifyCharacteristic = gattCharacteristic;
							equipmentToMobileCharacteristic = gattCharacteristic;

							GattAttributes.equipmentToMobileCharacteristic = equipmentToMobileCharacteristic;
							Log.v(TAG, "得到equipmentToMobileCharacteristic！");
							mNotifyCharacteristic = gattCharacteristic;
							mBluetoothLeService
									.setCharacteristicNotification(
											mNotifyCharacteristic, true);
						}
						// Polling starts whenever a "00001002" characteristic is seen, whether or
						// not it supports notify; repeated calls are absorbed by isRun.
						startTimer();
					}
				}
				mGattCharacteristics.add(charas);

				gattCharacteristicData.add(gattCharacteristicGroupData);
			}
		}
	}

	/**
	 * 根据传递的参数生成滑杆的HEX
	 * 
	 * @param mCurrentValues
	 *            当前滑杆的数值
	 * @param intervalInfo
	 *            当前的滑杆信息，top_hex
	 * @return 最终生成的字符串（16进）
	 */
	final String generationHexData(int mCurrentValues, IntervalInfo intervalInfo) {
		// Treats progress as a percent of max: max/100 × progress, rounded half up, returned as
		// lowercase hex with no padding. With max "FF" (255) and progress 50, 2.55 × 50 = 127.50,
		// which rounds to 128 and returns "80". Progress 2 gives 5.10, so 5 and "5". Returns null
		// when max is null, and callers then send nothing.
		String topResult = null;
		String maxResult = intervalInfo.getMax();
		if (maxResult != null) {
			BigInteger max = new BigInteger(maxResult, 16);
			BigDecimal bigDecimalMax = new BigDecimal(max.toString());
			// Dividing by 100 always terminates, so divide without a rounding mode can't throw
			// here. A max string that isn't valid hex throws NumberFormatException from the
			// BigInteger constructor.
			BigDecimal maxPercent = bigDecimalMax.divide(new BigDecimal("100"));
			BigDecimal maxResultPre = maxPercent
					.multiply(new BigDecimal(String.valueOf(mCurrentValues)));

			BigDecimal resultTop = maxResultPre.setScale(0, BigDecimal.ROUND_HALF_UP);
			BigInteger topMax = new BigInteger(resultTop.toString());
			topResult = topMax.toString(16);
		}
		return topResult;
	}

	private void initDeviceComponent() {
		// Replaces both shared lists with fresh ones. The old lists are cleared first, so any
		// other holder of them sees them empty.
		if (AppContext.mButtonInfoList != null) {
			AppContext.mButtonInfoList.clear();
			AppContext.mButtonInfoList = null;
		}
		AppContext.mButtonInfoList = new ArrayList<ButtonInfo>();
		if (AppContext.mIntervalList != null) {
			AppContext.mIntervalList.clear();
			AppContext.mIntervalList = null;
		}
		AppContext.mIntervalList = new ArrayList<IntervalInfo>();
		// Defaults are 24 keys with ids 0–23, labels "OFF-1" to "OFF-24" and data "00", plus three
		// interval entries with ids 0–2 that match the slider ids.
		for (int i = 0; i < 24; i++) {
			String up = "OFF-" + (i + 1);
			ButtonInfo button = new ButtonInfo(i, false, "00", up, false);
			AppContext.mButtonInfoList.add(button);
		}
		for (int i = 0; i < 3; i++) {
			IntervalInfo interval = new IntervalInfo(null, "0", null, i);
			AppContext.mIntervalList.add(interval);
		}
	}

	/**
	 * Must list every action the receiver compares; an action left out here is never delivered.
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

	/**
	 * Must run before syncButton and syncSeekBar, which use the grid and sliders found here.
	 */
	private void setViewUP() {
		RX = (TextView) findViewById(R.id.RX);
		mTvRSSI = (TextView) findViewById(R.id.equipmentInfo);
		mBtnRed = (Button) findViewById(R.id.allred);
		mBtnBlue = (Button) findViewById(R.id.allblue);
		mBtnGreen = (Button) findViewById(R.id.allgreen);
		mGridView = (GridView) findViewById(R.id.gridview);

		equipmentlist = (TextView) findViewById(R.id.equipmentlist);
		mSbBlue = (SeekBar) findViewById(R.id.sb_blue);
		mSbRed = (SeekBar) findViewById(R.id.sb_red);
		mSbGreen = (SeekBar) findViewById(R.id.sb_green);

		equipmentlist.setOnClickListener(this);

		keysetting = (TextView) findViewById(R.id.setting);
		keysetting.setOnClickListener(this);

		resciveMsg = (TextView) findViewById(R.id.resciveMsg);

		garage = (Button) findViewById(R.id.garage);
		garage.setOnClickListener(this);

		mBtnRed.setOnClickListener(this);
		mBtnBlue.setOnClickListener(this);
		mBtnGreen.setOnClickListener(this);
	}

	private BluetoothTimerTask mBluetoothTimerTask;

	/**
	 * Reuses an existing Timer and task. It schedules only when isRun is false, first running
	 * after 1 s and then every 1 s, and the task can't be built until the service is bound.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mBluetoothTimerTask == null && mBluetoothLeService != null) {
			mBluetoothTimerTask = new BluetoothTimerTask(mBluetoothLeService,
					equipmentToMobileCharacteristic);
		}
		if (null != mTimer && null != mBluetoothTimerTask
				&& mBluetoothLeService != null && isRun==false) {
			mTimer.schedule(mBluetoothTimerTask, 1000, 1000); // 1s后启动任务，之后每隔1秒执行一次
		}
		isRun = true;
	}

	@Override
	public void getKeyPosition(int position) {
		mPosition = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// garage opens AccessPortActivity and equipmentlist closes this screen. The three color
		// buttons open SeekBarSetActivity with id 0, 1 or 2 and the address; these are the same
		// ids syncSeekBar uses.
		case R.id.garage:
			Intent intent = new Intent(DeviceSetActivity.this,
					AccessPortActivity.class);
			startActivity(intent);
			break;
		case R.id.equipmentlist:
			finish();
			break;
		case R.id.allred:
			Intent intentred = new Intent(DeviceSetActivity.this,
					SeekBarSetActivity.class);
			intentred.putExtra("id", 0);
			intentred.putExtra("address", mDeviceAddress);
			startActivity(intentred);
			break;
		case R.id.allgreen:
			Intent intentgreen = new Intent(DeviceSetActivity.this,
					SeekBarSetActivity.class);
			intentgreen.putExtra("id", 1);
			intentgreen.putExtra("address", mDeviceAddress);
			startActivity(intentgreen);
			break;
		case R.id.allblue:
			Intent intentblue = new Intent(DeviceSetActivity.this,
					SeekBarSetActivity.class);
			intentblue.putExtra("id", 2);
			intentblue.putExtra("address", mDeviceAddress);
			startActivity(intentblue);
			break;
		case R.id.setting:
			// The label doubles as the mode flag: "保存" means blink-edit mode is on. Saving stops
			// the blink timer, restores the label and the gray "OFF-" look, clears every button's
			// san flag, and writes the whole list to the database under this address.
			if(keysetting.getText().equals("保存")){
				mBtnTimer.cancel();
				mBtnTimer = null;
				keysetting.setText(mContext.getText(R.string.devicename));
				mButtonAdapter.updateDataSet("OFF-",R.color.CRGray);
				
				for(int i = 0;i<AppContext.mButtonInfoList.size();i++){
					ButtonInfo button = (ButtonInfo) AppContext.mButtonInfoList.get(i);
					button.setmIsSan(false);
				}
				mDatabaseManager.commitTransDatabase(AppContext.mButtonInfoList , mDeviceAddress);
			}else{
				// Otherwise a confirmation dialog appears. Confirming sets the flag on every
				// button, switches the label to "保存", and starts the blink timer, which fires at
				// once and then every 200 ms.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getString(R.string.btn_set_confirm));
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								for(int i = 0;i<AppContext.mButtonInfoList.size();i++){
									ButtonInfo button = (ButtonInfo) AppContext.mButtonInfoList.get(i);
									button.setmIsSan(true);
								}
								keysetting.setText("保存");
								
								mBtnTimer = new Timer();
								// 每200毫秒发送一次消息，切换按钮颜色
								mBtnTimer.schedule(new TimerTask() {
									public void run() {
										handler.sendEmptyMessage(0);
									}
								}, 0, 200);
								
								dialog.dismiss();
							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dlg = builder.create();
				dlg.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				builder.show();
			}
			break;
		}
	}

	private Button mBtnRed;

	private Button mBtnBlue;

	private Button mBtnGreen;

	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views first, then the default lists, then the database overlay and
		// adapter, and only then the service binding. The sliders are synced later, in onResume.
		setContentView(R.layout.activity_devicecomment);
		mContext = this;

		final Intent intent = getIntent();
		mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
		mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);

		mDatabaseManager = DatabaseManager.getInstance(mContext);
		setViewUP();
		initDeviceComponent();

		syncButton();
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// On finger lift, cancels the adapter's send timer and refreshes the grid.
				// Returning false lets the grid's own touch handling still run.
				switch (e.getAction()) {
				case MotionEvent.ACTION_UP:
					Timer mSendMessageTimer = mButtonAdapter
							.getmSendMessageTimer();
					if (mSendMessageTimer != null) {
						mSendMessageTimer.cancel();
						mButtonAdapter.setmSendMessageTimer(null);
					}
					mButtonAdapter.notifyDataSetChanged();
					break;
				}
				return false;
			}
		});
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// BIND_AUTO_CREATE starts the service if needed; the actual connect happens in
		// onServiceConnected.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

		mSbRed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The red slider uses interval 0 and prefix "0101", green uses interval 1 and
				// "0102", blue uses interval 2 and "0103". For example, red at 50 with max "FF"
				// sends "010180".
				IntervalInfo intervalInfo = (IntervalInfo) mInterList.get(0);
				// 根据拖动的高度，一级高度，修改输出hex值
				String topHex = generationHexData(progress, intervalInfo);
				if (topHex != null) {
					String msg = "0101" + topHex.toUpperCase();
					GattAttributes.sendMessage(msg);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

		});

		mSbBlue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				IntervalInfo intervalInfo = (IntervalInfo) mInterList.get(2);
				// 根据拖动的高度，一级高度，修改输出hex值
				String topHex = generationHexData(progress, intervalInfo);
				if (topHex != null) {
					String msg = "0103" + topHex.toUpperCase();
					GattAttributes.sendMessage(msg);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

		});

		mSbGreen.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				IntervalInfo intervalInfo = (IntervalInfo) mInterList.get(1);
				// 根据拖动的高度，一级高度，修改输出hex值
				String topHex = generationHexData(progress, intervalInfo);
				if (topHex != null) {
					String msg = "0102" + topHex.toUpperCase();
					GattAttributes.sendMessage(msg);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the bindService call from onCreate. Both timers are cancelled, so neither keeps
		// posting work after the activity is gone.
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
		GattAttributes.mBluetoothLeService = null;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			isRun = false;

		}
		if (mBtnTimer != null) {
			mBtnTimer.cancel();
			mBtnTimer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume, so no broadcasts are handled while the screen
		// is paused.
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		Log.v(TAG, "Connect request result=");
		if (mBluetoothLeService != null) {
			// Reconnects on return when the service is already bound. On the first resume the
			// binding may not have completed yet, and onServiceConnected connects instead.
			final boolean result = mBluetoothLeService.connect(mDeviceAddress);
			Log.v(TAG, "Connect request result=" + result);
		}
		// The refresh picks up changes made to the shared button list while this screen was away.
		mButtonAdapter.notifyDataSetChanged();
		// Must be assigned before syncSeekBar, because its setProgress calls can trigger the
		// slider listeners that read mInterList.
		mInterList = AppContext.mIntervalList;
		syncSeekBar();
	}


}
