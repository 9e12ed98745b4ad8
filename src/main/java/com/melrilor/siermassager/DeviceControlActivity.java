/*
 * Drives a Bluetooth LE device from one activity that swaps among a home screen and three work
 * screens with setContentView, keeping the active layout in currentLayoutId. After every swap
 * setupViews binds that layout's views into shared fields, sizes their text from the display width
 * and wires listeners; showPowerOn, showPowerOff and onClick then branch on currentLayoutId and
 * touch only the fields bound for that layout. A command click encodes a fixed hex code with
 * encodeUtil, writes it without response to writeCharacteristic through bluetoothService, and
 * calls notifyDeviceReady while connected is false. The service is bound in onCreate and released
 * in onDestroy or on the back-key exit. GATT broadcasts reach gattReceiver only between onResume
 * and onPause, and a local database supplies the stored device names and addresses.
 */
package com.melrilor.siermassager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quavaria.bluetoothcommunication.util.encodeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

// 蓝牙设备连接 属性活动
public class DeviceControlActivity extends Activity implements View.OnClickListener {
	/**
	 * Log tag built from the simple class name.
	 */
	static final String TAG = DeviceControlActivity.class
			.getSimpleName();

	/**
	 * Set to null after disconnect and close in onDestroy, disconnectService and the back-key
	 * exit; onResume checks it for null, while the command writes rely on their surrounding try
	 * block to catch failures.
	 */
	BluetoothLeService bluetoothService;
	/**
	 * writeCharacteristic is the target of every command write in this class, and each write site
	 * checks it for null first and skips the write when it is.
	 */
	BluetoothGattCharacteristic characteristic, writeCharacteristic;

	/**
	 * Home-screen title texts, bound and sized only when setupViews runs for main_home.
	 */
	private TextView titleText1, titleText2, titleText3;
	/**
	 * These view fields hold whatever setupViews found in the layout bound last; after a swap,
	 * fields belonging to another layout keep their old references, so only the branch matching
	 * currentLayoutId should use them.
	 */
	TextView levelText1, levelText2, levelText3, levelText4,
			levelText5, levelText6;
	/**
	 * labelText4 and labelText5 belong to the preset screen and labelText1 to labelText3 to the
	 * setting screen; timerText and valueText are bound on all three work screens but not on home.
	 */
	TextView labelText1, labelText2, labelText3, labelText4, labelText5, timerText,
			valueText;

	/**
	 * menuButton1 to menuButton3 exist only on the home screen and switch to the level, preset and
	 * setting screens in onClick.
	 */
	private Button menuButton1, menuButton2, menuButton3;
	/**
	 * modeButton1 to modeButton4 are bound on every work screen; modeButton5 to modeButton10 only
	 * on the level screen, so code touching them must first check currentLayoutId is main_level.
	 */
	Button modeButton1, modeButton2, modeButton3, modeButton4,
			modeButton5, modeButton6, modeButton7, modeButton8, modeButton9,
			modeButton10;

	/**
	 * presetButton1 and presetButton2 are bound on the preset screen, presetButton3 to
	 * presetButton5 on the setting screen.
	 */
	Button presetButton1, presetButton2, presetButton3, presetButton4,
			presetButton5;

	private Button backButton, powerButton, homeButton;
	/**
	 * Each sound field holds the ID that SoundPool.load returned in onCreate, which is the handle
	 * a play call needs, not a raw resource ID.
	 */
	SoundPool soundPool;
	int idleSoundId, chuijiSoundId, tuinaSoundId, anmoSoundId, zhenjiuSoundId, huoguanSoundId,
			guashaSoundId, paidaSoundId, roucuoSoundId, anyaSoundId, plusSoundId;
	int lengthSoundId, sweepSoundId, pulseSoundId, beatSoundId,
			tapSoundId, clickSoundId;
	/**
	 * Each ID is 0 until onCreate loads its sample into soundPool.
	 */
	ProgressDialog progressDialog;

	/**
	 * Read from the "DEVICE_ADDRESS" intent extra in onCreate; getStringExtra gives null when the
	 * extra is absent.
	 */
	String deviceAddress;
	/**
	 * Replaced, not appended, by showServices, so outer index i matches service i and inner index
	 * j matches characteristic j of the last list shown.
	 */
	ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicLists = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	/**
	 * onResume sets this from the service's connection state; while it is false, every command
	 * click also calls notifyDeviceReady to start a connection.
	 */
	boolean connected = false;
	/**
	 * On work screens the power click recomputes this from a reference button; showPowerOn and
	 * showPowerOff set it directly.
	 */
	boolean poweredOn;
	UpdateManager updateManager;
	SQLiteDatabase database = null;
	SlidingLayout slidingLayout;
	/**
	 * Loaded from the "sound" preferences key "isSound" on every setupViews call, defaulting to
	 * true; on home it picks which voice button image is drawn.
	 */
	boolean soundEnabled = true;
	String lastValue = "";
	/**
	 * Starts at 2015; onClick stores the clicked view's ID when the side menu is closed,
	 * sendPowerCommand stores power_button, and resetLastButtonId restores 2015.
	 */
	int lastButtonId = 2015;
	/**
	 * Cleared by markFirstRunDone whatever value is passed to it.
	 */
	boolean firstRun = true;
	boolean modeSelected = false;
	boolean paused = false;
	/**
	 * Name of the row most recently removed by deleteDevice, set only after the delete statement
	 * has run without throwing.
	 */
	String deletedName;
	/**
	 * savedNames and savedAddresses are filled row by row in the same loop, so entry i of one
	 * belongs with entry i of the other.
	 */
	List savedNames;
	List savedAddresses;
	/**
	 * Starts at "05"; showPowerOn and showPowerOff set "00" on the work screens and leave it
	 * unchanged on home.
	 */
	String currentLevel = "05";
	String currentCode = "";
	/**
	 * -1 until onCreate sets main_home; every branch on it compares against the four layout
	 * resource IDs, so any other value matches no branch.
	 */
	int currentLayoutId = -1;
	/**
	 * Set only by the three start buttons to the work screen they open; the home button and the
	 * back key leave it unchanged.
	 */
	int previousLayoutId = -1;
	int pendingLayoutId = -1;

	/**
	 * Static, so one toast is shared by every instance and showToast can cancel the one still
	 * showing.
	 */
	private static Toast toast;

	/**
	 * Created in the constructor so bindService in onCreate and unbindService in onDestroy use the
	 * same object.
	 */
	private final ServiceConnection serviceConnection;
	/* 接收蓝牙传输数据 */
	private final BroadcastReceiver gattReceiver;

	/**
	 * Starting at 0 makes the first back press on home always show the exit toast, since the
	 * elapsed time far exceeds 2000 ms.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Handed to UpdateManager in onCreate along with the external files directory.
	 */
	private ProgressCallback progressCallback;

	/**
	 * Runs before onCreate, so the final connection and receiver objects exist before bindService
	 * and registerReceiver need them; each helper gets this activity as its reference back.
	 */
	public DeviceControlActivity() {
		new DeviceControlHandler(this);
		serviceConnection = new BluetoothServiceConnection(this);
		gattReceiver = new DeviceEventReceiver(this);
		new CharacteristicClickListener(this);
		progressCallback = new ProgressCallbackImpl(this);
	}

	// puts the current screen into the switched-off state
	static void showPowerOff(DeviceControlActivity activity) {
		// Relies on setupViews having bound the fields for the current layout; the level branch
		// touches modeButton5 to modeButton10, which exist only there, so the layout check must
		// come first.
		if (activity.currentLayoutId == R.layout.main_level) {
			// Clears the selected state of buttons 5 to 10 and then disables all ten, so a click
			// on any mode button is ignored until showPowerOn enables them again.
			activity.modeButton7.setSelected(false);
			activity.modeButton5.setSelected(false);
			activity.modeButton8.setSelected(false);
			activity.modeButton9.setSelected(false);
			activity.modeButton10.setSelected(false);
			activity.modeButton6.setSelected(false);
			activity.modeButton1.setEnabled(false);
			activity.modeButton2.setEnabled(false);
			activity.modeButton3.setEnabled(false);
			activity.modeButton4.setEnabled(false);
			activity.modeButton5.setEnabled(false);
			activity.modeButton6.setEnabled(false);
			activity.modeButton7.setEnabled(false);
			activity.modeButton8.setEnabled(false);
			activity.modeButton9.setEnabled(false);
			activity.modeButton10.setEnabled(false);
			// Text colour changes are wrapped so a failure there cannot stop the power image and
			// flags below from being reset.
			try {
				activity.levelText4.setTextColor(Color.parseColor("#FFFFFF"));
				activity.levelText5.setTextColor(Color.parseColor("#FFFFFF"));
				activity.levelText6.setTextColor(Color.parseColor("#FFFFFF"));
				activity.levelText1.setTextColor(Color.parseColor("#FFFFFF"));
				activity.levelText2.setTextColor(Color.parseColor("#FFFFFF"));
				activity.levelText3.setTextColor(Color.parseColor("#FFFFFF"));
			} catch (Exception e) {
			}
			((Button) activity.findViewById(R.id.power_button)).setBackground(loadDrawable(activity, R.drawable.power_disabled));
			// Resets the shown value to "00" and the timer to "0", matching the reset in
			// showPowerOn, so both states start from zero on screen.
			activity.valueText.setText("00");
			activity.timerText.setText("0");
			activity.currentLevel = "00";
			activity.poweredOn = false;
			activity.currentCode = "";
		} else if (activity.currentLayoutId == R.layout.main_preset) {
			// On the preset screen the two preset buttons lose selection and are disabled together
			// with modeButton1 to modeButton4.
			activity.presetButton1.setSelected(false);
			activity.presetButton2.setSelected(false);
			activity.modeButton1.setEnabled(false);
			activity.modeButton2.setEnabled(false);
			activity.modeButton3.setEnabled(false);
			activity.modeButton4.setEnabled(false);
			activity.presetButton1.setEnabled(false);
			activity.presetButton2.setEnabled(false);
			try {
				activity.labelText5.setTextColor(Color.parseColor("#FFFFFF"));
				activity.labelText4.setTextColor(Color.parseColor("#FFFFFF"));
			} catch (Exception e) {
			}
			((Button) activity.findViewById(R.id.power_button)).setBackground(loadDrawable(activity, R.drawable.power_disabled));
			activity.valueText.setText("00");
			activity.timerText.setText("0");
			activity.currentLevel = "00";
			activity.poweredOn = false;
			activity.currentCode = "";
		} else if (activity.currentLayoutId == R.layout.main_setting) {
			// On the setting screen the three preset buttons are deselected and disabled together
			// with modeButton1 to modeButton4.
			activity.presetButton5.setSelected(false);
			activity.presetButton3.setSelected(false);
			activity.presetButton4.setSelected(false);
			activity.modeButton1.setEnabled(false);
			activity.modeButton2.setEnabled(false);
			activity.modeButton3.setEnabled(false);
			activity.modeButton4.setEnabled(false);
			activity.presetButton3.setEnabled(false);
			activity.presetButton4.setEnabled(false);
			activity.presetButton5.setEnabled(false);
			try {
				activity.labelText1.setTextColor(Color.parseColor("#FFFFFF"));
				activity.labelText2.setTextColor(Color.parseColor("#FFFFFF"));
				activity.labelText3.setTextColor(Color.parseColor("#FFFFFF"));
			} catch (Exception e) {
			}
			((Button) activity.findViewById(R.id.power_button)).setBackground(loadDrawable(activity, R.drawable.power_disabled));
			activity.valueText.setText("00");
			activity.timerText.setText("0");
			activity.currentLevel = "00";
			activity.poweredOn = false;
			activity.currentCode = "";
		} else if (activity.currentLayoutId == R.layout.main_home) {
			((Button) activity.findViewById(R.id.power_button)).setBackground(loadDrawable(activity, R.drawable.power_disabled));
			// Home has no work-screen views bound, so only the power image and the two flags
			// change here; valueText, timerText and currentLevel keep their values.
			activity.poweredOn = false;
			activity.currentCode = "";
		}
	}

	/**
	 * Decodes a raw resource stream into a bitmap and wraps it in a BitmapDrawable using the
	 * context's resources, so the drawable carries the resources' display density.
	 */
	static Drawable loadDrawable(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving memory for
		// these full-screen backgrounds at the cost of any alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Asks for a purgeable bitmap whose pixel memory the system may reclaim and rebuild from
		// the shared input.
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		// A failure to close the stream is only printed; the decoded drawable is still returned to
		// the caller.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);

		return drawable;
	}

	static Drawable loadDrawableFor(DeviceControlActivity activity, Context context, int resId) {
		return loadDrawable(context, resId);
	}

	/**
	 * Cancels any toast still showing before making a new one, so rapid clicks replace the message
	 * at once instead of queueing several long toasts.
	 */
	public static void showToast(Context context, String message, int duration) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		// Always true at this point because the block above nulls any previous toast.
		if (null == toast) {
			toast = Toast.makeText(context, message, duration);
		}

		toast.show();
	}

	/**
	 * Posts an EmptyRunnable built with the activity onto the UI thread, so a caller on another
	 * thread can hand work to it.
	 */
	static void refreshOnUiThread(DeviceControlActivity activity, int value) {
		activity.runOnUiThread(new EmptyRunnable(activity));
	}

	static void showMessageDialog(DeviceControlActivity activity, String title, String message) {
		// Inflates the message_dialog layout through the application context and fills its title
		// and message views before the dialog exists.
		View view = ((LayoutInflater) activity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.message_dialog, null);
		((TextView) view.findViewById(R.id.dialog_message)).setText(message);
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		Button button = (Button) view.findViewById(R.id.dialog_button);
		// setCancelable(false) stops the back key and outside touches from closing the dialog,
		// leaving the layout's own button as the way out.
		AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
		dialog.setOnCancelListener(new EmptyCancelListener(activity));
		dialog.show();
		// setContentView on the window runs after show(), when the dialog window is built, so the
		// inflated view replaces the builder's default content.
		dialog.getWindow().setContentView(view);
		// The button listener receives the dialog so its click can act on this exact dialog
		// instance.
		button.setOnClickListener(new DismissDialogClickListener(activity, dialog));
	}

	/**
	 * The flag passed in is the side menu's state before a toggle: true tints the title bar, hides
	 * the content panel and shows the overlay, and false reverses all three.
	 */
	private void setPanelVisible(boolean sliding) {
		// Any exception, such as a missing view in the current layout, is swallowed, so the panel
		// may simply stay as it was.
		try {
			if (sliding) {
				LinearLayout layout1 = (LinearLayout) findViewById(R.id.titlebar);
				layout1.setBackgroundColor(Color.parseColor("#538579"));
				View panel = findViewById(R.id.content);
				panel.setVisibility(View.INVISIBLE);
				findViewById(R.id.overlay_view).setVisibility(View.VISIBLE);
			} else {
				LinearLayout layout1 = (LinearLayout) findViewById(R.id.titlebar);
				layout1.setBackgroundColor(Color.TRANSPARENT);
				View panel = findViewById(R.id.content);
				panel.setVisibility(View.VISIBLE);
				findViewById(R.id.overlay_view).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the device database through DeviceDbHelper and starts both lists empty; on an
	 * exception the database and lists keep their earlier values, null on the first call.
	 */
	static void openDatabase(DeviceControlActivity activity) {
		try {
			activity.database = new DeviceDbHelper(activity).getReadableDatabase();
			activity.savedNames = new ArrayList<>();
			activity.savedAddresses = new ArrayList<>();
		} catch (Exception e) {
		}
	}

	// reads the stored device names and addresses
	static void loadSavedDevices(DeviceControlActivity activity) {
		// Appends every row of the device table, so calling this twice without openDatabase lists
		// each device twice; a null database or list throws into the empty catch and leaves the
		// lists as they are.
		try {
			Cursor cursor = activity.database.rawQuery("SELECT * FROM sieranmoqi", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Columns are looked up by the names "name" and "address" on each row, and
					// both values are added in the same step to keep the two lists aligned.
					activity.savedNames.add(cursor.getString(cursor.getColumnIndex("name")));
					activity.savedAddresses.add(cursor.getString(cursor.getColumnIndex("address")));
				}
				cursor.close();
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Must run right after setContentView: it looks up views in the new layout, reloads the sound
	 * setting, sets backgrounds, sizes text in pixels from the display width, and attaches the
	 * side-menu listeners for currentLayoutId.
	 */
	private void setupViews() {
		// Text size in pixels derived from the display width; it stays 0 only if currentLayoutId
		// matches none of the four layouts.
		int textWidth = 0;

		// Each branch binds only the views its layout contains and registers this activity as
		// their click listener, so onClick sees every button click.
		if (currentLayoutId == R.layout.main_level) {
			levelText4 = (TextView) findViewById(R.id.level_text4);
			levelText5 = (TextView) findViewById(R.id.level_text5);
			levelText6 = (TextView) findViewById(R.id.level_text6);

			levelText1 = (TextView) findViewById(R.id.level_text1);
			levelText2 = (TextView) findViewById(R.id.level_text2);
			levelText3 = (TextView) findViewById(R.id.level_text3);

			// Every layout has a slidingLayout, which onClick and onKeyDown read first, so it must
			// be bound on each screen.
			slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);

			homeButton = (Button) findViewById(R.id.home_button);
			homeButton.setOnClickListener(this);

			backButton = (Button) findViewById(R.id.back_button);
			backButton.setOnClickListener(this);

			powerButton = (Button) findViewById(R.id.power_button);
			powerButton.setOnClickListener(this);

			modeButton1 = (Button) findViewById(R.id.mode_button1);
			modeButton1.setOnClickListener(this);

			modeButton2 = (Button) findViewById(R.id.mode_button2);
			modeButton2.setOnClickListener(this);

			modeButton3 = (Button) findViewById(R.id.mode_button3);
			modeButton3.setOnClickListener(this);

			modeButton4 = (Button) findViewById(R.id.mode_button4);
			modeButton4.setOnClickListener(this);

			modeButton5 = (Button) findViewById(R.id.mode_button5);
			modeButton5.setOnClickListener(this);

			modeButton6 = (Button) findViewById(R.id.mode_button6);
			modeButton6.setOnClickListener(this);

			modeButton7 = (Button) findViewById(R.id.mode_button7);
			modeButton7.setOnClickListener(this);

			modeButton8 = (Button) findViewById(R.id.mode_button8);
			modeButton8.setOnClickListener(this);

			modeButton9 = (Button) findViewById(R.id.mode_button9);
			modeButton9.setOnClickListener(this);

			modeButton10 = (Button) findViewById(R.id.mode_button10);
			modeButton10.setOnClickListener(this);

			timerText = (TextView) findViewById(R.id.timer_text);
			valueText = (TextView) findViewById(R.id.value_text);
		} else if (currentLayoutId == R.layout.main_preset) {

			labelText5 = (TextView) findViewById(R.id.label_text5);
			labelText4 = (TextView) findViewById(R.id.label_text4);

			slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);

			homeButton = (Button) findViewById(R.id.home_button);
			homeButton.setOnClickListener(this);

			backButton = (Button) findViewById(R.id.back_button);
			backButton.setOnClickListener(this);

			powerButton = (Button) findViewById(R.id.power_button);
			powerButton.setOnClickListener(this);

			modeButton1 = (Button) findViewById(R.id.mode_button1);
			modeButton1.setOnClickListener(this);

			modeButton2 = (Button) findViewById(R.id.mode_button2);
			modeButton2.setOnClickListener(this);

			modeButton3 = (Button) findViewById(R.id.mode_button3);
			modeButton3.setOnClickListener(this);

			modeButton4 = (Button) findViewById(R.id.mode_button4);
			modeButton4.setOnClickListener(this);

			presetButton1 = (Button) findViewById(R.id.preset_button1);
			presetButton1.setOnClickListener(this);

			presetButton2 = (Button) findViewById(R.id.preset_button2);
			presetButton2.setOnClickListener(this);

			timerText = (TextView) findViewById(R.id.timer_text);
			valueText = (TextView) findViewById(R.id.value_text);
		} else if (currentLayoutId == R.layout.main_setting) {

			labelText1 = (TextView) findViewById(R.id.label_text1);
			labelText2 = (TextView) findViewById(R.id.label_text2);
			labelText3 = (TextView) findViewById(R.id.label_text3);

			slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
			homeButton = (Button) findViewById(R.id.home_button);
			homeButton.setOnClickListener(this);

			backButton = (Button) findViewById(R.id.back_button);
			backButton.setOnClickListener(this);

			powerButton = (Button) findViewById(R.id.power_button);
			powerButton.setOnClickListener(this);
			modeButton1 = (Button) findViewById(R.id.mode_button1);
			modeButton1.setOnClickListener(this);
			modeButton2 = (Button) findViewById(R.id.mode_button2);
			modeButton2.setOnClickListener(this);
			modeButton3 = (Button) findViewById(R.id.mode_button3);
			modeButton3.setOnClickListener(this);
			modeButton4 = (Button) findViewById(R.id.mode_button4);
			modeButton4.setOnClickListener(this);
			presetButton3 = (Button) findViewById(R.id.preset_button3);
			presetButton3.setOnClickListener(this);
			presetButton4 = (Button) findViewById(R.id.preset_button4);
			presetButton4.setOnClickListener(this);
			presetButton5 = (Button) findViewById(R.id.preset_button5);
			presetButton5.setOnClickListener(this);

			timerText = (TextView) findViewById(R.id.timer_text);
			valueText = (TextView) findViewById(R.id.value_text);
		} else if (currentLayoutId == R.layout.main_home) {
			// Home has no home button or mode buttons; it binds the three start buttons, which
			// move to the work screens in onClick.
			titleText1 = (TextView) findViewById(R.id.button_text1);
			titleText2 = (TextView) findViewById(R.id.button_text2);
			titleText3 = (TextView) findViewById(R.id.button_text3);

			menuButton1 = (Button) findViewById(R.id.start_button1);
			menuButton1.setOnClickListener(this);

			menuButton2 = (Button) findViewById(R.id.start_button2);
			menuButton2.setOnClickListener(this);

			menuButton3 = (Button) findViewById(R.id.start_button3);
			menuButton3.setOnClickListener(this);

			slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);

			backButton = (Button) findViewById(R.id.back_button);
			backButton.setOnClickListener(this);

			powerButton = (Button) findViewById(R.id.power_button);
			powerButton.setOnClickListener(this);
		}

		// The sound setting is read from shared preferences on each screen build, so a change
		// saved elsewhere shows up after the next layout swap.
		SharedPreferences sound = getSharedPreferences("sound", MODE_PRIVATE);
		soundEnabled = sound.getBoolean("isSound", true);

		// All four screens start with the tinted title bar, the content panel hidden, the overlay
		// image and the power button in its "off" image; the content shows again through
		// setPanelVisible.
		if (currentLayoutId == R.layout.main_level) {
			LinearLayout layout1 = (LinearLayout) findViewById(R.id.titlebar);
			layout1.setBackgroundColor(Color.parseColor("#538579"));
			View panel = findViewById(R.id.content);
			panel.setBackground(loadDrawable(this, R.drawable.lo));
			panel.setVisibility(View.INVISIBLE);
			findViewById(R.id.overlay_view).setBackground(
					loadDrawable(this, R.drawable.side));

			Button powerButton = (Button) findViewById(R.id.power_button);
			powerButton.setBackground(loadDrawable(this, R.drawable.off));
		} else if (currentLayoutId == R.layout.main_preset) {

			LinearLayout layout1 = (LinearLayout) findViewById(R.id.titlebar);
			layout1.setBackgroundColor(Color.parseColor("#538579"));
			View panel = findViewById(R.id.content);
			panel.setBackground(loadDrawable(this, R.drawable.lo));
			panel.setVisibility(View.INVISIBLE);
			findViewById(R.id.overlay_view).setBackground(
					loadDrawable(this, R.drawable.side));

			Button powerButton = (Button) findViewById(R.id.power_button);
			powerButton.setBackground(loadDrawable(this, R.drawable.off));
		} else if (currentLayoutId == R.layout.main_setting) {

			LinearLayout layout1 = (LinearLayout) findViewById(R.id.titlebar);
			layout1.setBackgroundColor(Color.parseColor("#538579"));
			View panel = findViewById(R.id.content);
			panel.setBackground(loadDrawable(this, R.drawable.lo));
			panel.setVisibility(View.INVISIBLE);
			findViewById(R.id.overlay_view).setBackground(
					loadDrawable(this, R.drawable.side));

			Button powerButton = (Button) findViewById(R.id.power_button);
			powerButton.setBackground(loadDrawable(this, R.drawable.off));
		} else if (currentLayoutId == R.layout.main_home) {

			LinearLayout layout1 = (LinearLayout) findViewById(R.id.titlebar);
			layout1.setBackgroundColor(Color.parseColor("#538579"));
			View panel = findViewById(R.id.content);
			panel.setBackground(loadDrawable(this, R.drawable.lo));
			panel.setVisibility(View.INVISIBLE);
			findViewById(R.id.overlay_view).setBackground(
					loadDrawable(this, R.drawable.side));

			Button powerButton = (Button) findViewById(R.id.power_button);
			powerButton.setBackground(loadDrawable(this, R.drawable.off));

			// Only home shows the voice button; its image follows soundEnabled, and its listener
			// gets the button so it can redraw it.
			Button voiceButton = (Button) findViewById(R.id.voice_button);
			if (soundEnabled) {
				voiceButton.setBackground(loadDrawable(this, R.drawable.voicedo));
			} else {
				voiceButton.setBackground(loadDrawable(this, R.drawable.voicedo2));
			}
			voiceButton.setOnClickListener(new SoundToggleClickListener(this,
					voiceButton));
		}

		// Screen width in pixels; every text size below is a fixed fraction of it and is applied
		// with COMPLEX_UNIT_PX, so sizes scale with the pixel width rather than density.
		WindowManager wm = this.getWindowManager();
		int dispWidth = wm.getDefaultDisplay().getWidth();

		if (currentLayoutId == R.layout.main_level) {
			// Integer steps with a 1080-pixel width: 1080 * 22 / 29 = 819, then 819 / 17 = 48
			// pixels as the base label size.
			textWidth = dispWidth * 22 / 29;
			textWidth = textWidth / 17;

			// These locals look up the same views again and shadow the fields bound above for the
			// sizing that follows.
			TextView levelText4 = (TextView) findViewById(R.id.level_text4);
			TextView levelText1 = (TextView) findViewById(R.id.level_text1);
			TextView levelText5 = (TextView) findViewById(R.id.level_text5);
			TextView levelText2 = (TextView) findViewById(R.id.level_text2);
			TextView levelText6 = (TextView) findViewById(R.id.level_text6);
			TextView levelText3 = (TextView) findViewById(R.id.level_text3);

			TextView valueText = (TextView) findViewById(R.id.value_text);
			TextView valueLabel = (TextView) findViewById(R.id.value_label);
			TextView valueUnit = (TextView) findViewById(R.id.value_unit);
			TextView timerText = (TextView) findViewById(R.id.timer_text);
			TextView timerLabel = (TextView) findViewById(R.id.timer_label);
			TextView timerUnit = (TextView) findViewById(R.id.timer_unit);

			// getLanguage gives the locale's language code; an "zh" ending gets labels four thirds
			// larger, "th" keeps the base size, and others use the base or 19/20 of it.
			String lang = this.getResources().getConfiguration().locale
					.getLanguage();
			if (lang.endsWith("zh")) {

				// With a base of 48, Chinese labels get 48 * 4 / 3 = 64 pixels.
				levelText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				levelText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				levelText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				levelText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				levelText6.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				levelText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);

			} else if (lang.endsWith("th")) {
				levelText4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 3);
				levelText1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 3);
				levelText5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 3);
				levelText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 3);
				levelText6.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 3);
				levelText3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 3);
			} else {
				levelText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);
				// Two labels use 19/20 of the base, for example 48 * 19 / 20 = 45 pixels, while
				// the rest use the full 48.
				levelText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textWidth) * 19
						/ 20);
				levelText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textWidth) * 19
						/ 20);
				levelText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);
				levelText6.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);
				levelText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);
			}
			// With a 1080-pixel width the value and timer texts get 1080 * 11 / 29 = 409, then 409
			// / 7 = 58 pixels.
			int infoTextSize = dispWidth * 11 / 29;
			infoTextSize = infoTextSize / 7;

			valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			valueUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			timerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			timerUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);

			// With a 1080-pixel width the side-menu buttons get 1080 * 47 / 100 = 507, then 507 /
			// 7 = 72, then 72 * 4 / 5 = 57 pixels.
			int buttonTextSize = dispWidth * 47 / 100;
			buttonTextSize = buttonTextSize / 7;

			buttonTextSize = buttonTextSize * 4 / 5;

			Button sideButton3 = (Button) findViewById(R.id.side_button3);
			Button sideButton2 = (Button) findViewById(R.id.side_button2);
			Button sideButton4 = (Button) findViewById(R.id.side_button4);
			sideButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			sideButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			sideButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		} else if (currentLayoutId == R.layout.main_preset) {
			// Preset-screen sizing uses the same base as the level screen, 48 pixels at a width of
			// 1080.
			textWidth = dispWidth * 22 / 29;
			textWidth = textWidth / 17;

			TextView labelText5 = (TextView) findViewById(R.id.label_text5);
			TextView labelText4 = (TextView) findViewById(R.id.label_text4);

			TextView valueText = (TextView) findViewById(R.id.value_text);
			TextView valueLabel = (TextView) findViewById(R.id.value_label);
			TextView valueUnit = (TextView) findViewById(R.id.value_unit);
			TextView timerText = (TextView) findViewById(R.id.timer_text);
			TextView timerLabel = (TextView) findViewById(R.id.timer_label);
			TextView timerUnit = (TextView) findViewById(R.id.timer_unit);

			String lang = this.getResources().getConfiguration().locale
					.getLanguage();
			if (lang.endsWith("zh")) {

				labelText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				labelText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);

			} else if (lang.endsWith("th")) {
				// In Thai one preset label uses three quarters of the base, 48 * 3 / 4 = 36
				// pixels, and the other the full base of 48.
				labelText5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 4);
				labelText4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 3);

			} else {
				labelText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);
				labelText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);

			}
			int infoTextSize = dispWidth * 11 / 29;
			infoTextSize = infoTextSize / 7;

			valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			valueUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			timerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			timerUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);

			int buttonTextSize = dispWidth * 47 / 100;
			buttonTextSize = buttonTextSize / 7;

			buttonTextSize = buttonTextSize * 4 / 5;

			Button sideButton3 = (Button) findViewById(R.id.side_button3);
			Button sideButton2 = (Button) findViewById(R.id.side_button2);
			Button sideButton4 = (Button) findViewById(R.id.side_button4);
			sideButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			sideButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			sideButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		} else if (currentLayoutId == R.layout.main_setting) {
			// Setting-screen labels follow the level-screen rules: the four-thirds size for "zh",
			// the base for "th", and 19/20 for labelText2 in other languages.
			textWidth = dispWidth * 22 / 29;
			textWidth = textWidth / 17;

			TextView labelText1 = (TextView) findViewById(R.id.label_text1);
			TextView labelText2 = (TextView) findViewById(R.id.label_text2);
			TextView labelText3 = (TextView) findViewById(R.id.label_text3);

			TextView valueText = (TextView) findViewById(R.id.value_text);
			TextView valueLabel = (TextView) findViewById(R.id.value_label);
			TextView valueUnit = (TextView) findViewById(R.id.value_unit);
			TextView timerText = (TextView) findViewById(R.id.timer_text);
			TextView timerLabel = (TextView) findViewById(R.id.timer_label);
			TextView timerUnit = (TextView) findViewById(R.id.timer_unit);

			String lang = this.getResources().getConfiguration().locale
					.getLanguage();
			if (lang.endsWith("zh")) {

				labelText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				labelText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				labelText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);

			} else if (lang.endsWith("th")) {
				labelText1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 3);
				labelText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 3);
				labelText3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(textWidth * 3) / 3);

			} else {
				labelText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);
				labelText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textWidth) * 19
						/ 20);
				labelText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth);

			}
			int infoTextSize = dispWidth * 11 / 29;
			infoTextSize = infoTextSize / 7;

			valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			valueUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			timerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
			timerUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);

			int buttonTextSize = dispWidth * 47 / 100;
			buttonTextSize = buttonTextSize / 7;

			buttonTextSize = buttonTextSize * 4 / 5;

			Button sideButton3 = (Button) findViewById(R.id.side_button3);
			Button sideButton2 = (Button) findViewById(R.id.side_button2);
			Button sideButton4 = (Button) findViewById(R.id.side_button4);
			sideButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			sideButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			sideButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		} else if (currentLayoutId == R.layout.main_home) {
			// Home titles get four thirds of the base in both branches, 64 pixels at a width of
			// 1080.
			textWidth = dispWidth * 22 / 29;
			textWidth = textWidth / 17;
			String lang = this.getResources().getConfiguration().locale
					.getLanguage();
			if (lang.endsWith("zh")) {
				titleText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				titleText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				titleText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
			} else {
				titleText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				titleText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
				titleText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 4
						/ 3);
			}
			// dispWidth is reused here for the side-button size and is not read again afterwards;
			// at 1080 pixels it becomes 507, then 72, then 57.
			dispWidth = dispWidth * 47 / 100;
			dispWidth = dispWidth / 7;

			dispWidth = dispWidth * 4 / 5;

			Button sideButton3 = (Button) findViewById(R.id.side_button3);
			Button sideButton2 = (Button) findViewById(R.id.side_button2);
			Button sideButton4 = (Button) findViewById(R.id.side_button4);
			sideButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, dispWidth);
			sideButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, dispWidth);
			sideButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, dispWidth);
		}

		// Each layout gets its own set of side-menu listeners. Button 1 toggles and 4 returns to
		// scanning; 3 starts and 2 stops on the level screen, and open dialogs on the others.
		if (currentLayoutId == R.layout.main_level) {
			Button sideButton1 = (Button) findViewById(R.id.side_button1);
			sideButton1.setOnClickListener(new ToggleClickListener(this));

			Button sideButton3 = (Button) findViewById(R.id.side_button3);
			sideButton3.setOnClickListener(new StartCommandClickListener(this));

			Button sideButton2 = (Button) findViewById(R.id.side_button2);
			sideButton2.setOnClickListener(new StopCommandClickListener(this));

			Button sideButton4 = (Button) findViewById(R.id.side_button4);
			sideButton4.setOnClickListener(new ReturnToScanClickListener(this));
		} else if (currentLayoutId == R.layout.main_preset) {
			Button sideButton1 = (Button) findViewById(R.id.side_button1);
			sideButton1.setOnClickListener(new ToggleModeClickListener(this));

			Button sideButton3 = (Button) findViewById(R.id.side_button3);
			sideButton3.setOnClickListener(new AboutDialogClickListener(this));

			Button sideButton2 = (Button) findViewById(R.id.side_button2);
			sideButton2.setOnClickListener(new HelpDialogClickListener(this));

			Button sideButton4 = (Button) findViewById(R.id.side_button4);
			sideButton4.setOnClickListener(new BackToScanClickListener(this));
		} else if (currentLayoutId == R.layout.main_setting) {
			Button sideButton1 = (Button) findViewById(R.id.side_button1);
			sideButton1.setOnClickListener(new ToggleRunClickListener(this));

			Button sideButton3 = (Button) findViewById(R.id.side_button3);
			sideButton3.setOnClickListener(new PrivacyDialogClickListener(this));

			Button sideButton2 = (Button) findViewById(R.id.side_button2);
			sideButton2.setOnClickListener(new SettingsDialogClickListener(this));

			Button sideButton4 = (Button) findViewById(R.id.side_button4);
			sideButton4.setOnClickListener(new ExitToScanClickListener(this));
		} else if (currentLayoutId == R.layout.main_home) {
			Button sideButton1 = (Button) findViewById(R.id.side_button1);
			sideButton1.setOnClickListener(new ToggleStateClickListener(this));

			Button sideButton3 = (Button) findViewById(R.id.side_button3);
			sideButton3.setOnClickListener(new SendCommandClickListener(this));

			Button sideButton2 = (Button) findViewById(R.id.side_button2);
			sideButton2.setOnClickListener(new TipsDialogClickListener(this));

			Button sideButton4 = (Button) findViewById(R.id.side_button4);
			sideButton4.setOnClickListener(new DisconnectClickListener(this));
		}
	}

	/**
	 * Sets firstRun to false whatever boolean is passed.
	 */
	static void markFirstRunDone(DeviceControlActivity activity, boolean value) {
		activity.firstRun = false;
	}

	/**
	 * Restores the starting value that lastButtonId holds before any click is recorded.
	 */
	static void resetLastButtonId(DeviceControlActivity activity, int value) {
		activity.lastButtonId = 2015;
	}

	static void handleReceivedValue(DeviceControlActivity activity, String value) {
	}

	// checks whether the device brand is Samsung
	private static boolean isSamsungDevice() {
		// The brand is logged at error level with an empty tag, then lower-cased before the
		// comparison, so any capitalisation of the brand matches; the result is passed on to
		// connect.
		String brand = Build.BRAND;
		Log.e("", " brand:" + brand);
		if (brand.toLowerCase().equals("samsung")) {
			return true;
		}
		return false;
	}

	// shows a notice and connects to the device
	final void notifyDeviceReady() {
		// Shows the ble_ready toast, then asks the service to connect, passing the brand check
		// result; called from each command click while connected is false.
		showToast(getApplicationContext(), getText(R.string.ble_ready)
				.toString(), Toast.LENGTH_LONG);
		bluetoothService.connect(isSamsungDevice());
	}

	// removes a stored device by name and schedules the follow-up task
	static void deleteDevice(DeviceControlActivity activity, String name) {
		// The name is bound as a statement argument, so quotes in it cannot change the SQL; every
		// matching row is deleted.
		try {
			activity.database.execSQL("delete from sieranmoqi where name=?",
					new Object[] { name });
			activity.deletedName = name;
			// The task is scheduled once, 1000 ms later, on the Timer's own background thread, and
			// receives the timer along with the activity.
			Timer timer = new Timer();
			QueryTimerTask task = new QueryTimerTask(activity, timer);
			timer.schedule(task, 1000L);
		} catch (Exception e) {
		}
	}

	static void handleConnectionState(DeviceControlActivity activity, boolean value) {
	}

	static void updatePanel(DeviceControlActivity activity, boolean sliding) {
		activity.setPanelVisible(sliding);
	}

	/**
	 * Records power_button as the last button and writes the same code as the power click in
	 * onClick, but does not update poweredOn and does not call notifyDeviceReady.
	 */
	static void sendPowerCommand(DeviceControlActivity activity) {
		try {
			activity.lastButtonId = R.id.power_button;
			if (activity.writeCharacteristic != null) {
				byte[] msg = encodeUtil
						.encodeMessage(GattServiceHelper.parseHex("a15e"));
				activity.writeCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				activity.writeCharacteristic.setValue(msg);
				activity.bluetoothService.writeCharacteristic(activity.writeCharacteristic);
			}
		} catch (Exception e) {
			showToast(activity.getApplicationContext(), activity.getText(
					R.string.send_error).toString(), Toast.LENGTH_LONG);
		}
	}

	// writes a hex command the way onClick does and shows its info text
	void sendMsg(String command, String info) {
		// Shows the info toast only after the write call returns; with a null characteristic
		// nothing is sent or shown, and an exception shows send_error instead.
		try {
			if (writeCharacteristic != null) {
				byte[] msg = encodeUtil
						.encodeMessage(GattServiceHelper.parseHex(command));
				writeCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				writeCharacteristic.setValue(msg);
				bluetoothService.writeCharacteristic(writeCharacteristic);
				showToast(getApplicationContext(), info, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			showToast(getApplicationContext(), getText(
					R.string.send_error).toString(), Toast.LENGTH_LONG);
		}
	}

	// stops a running update download: ApkDownloadThread reads cancelled
	void stopUpdates() {
		updateManager.cancelled = true;
	}

	// releases the Bluetooth link as the exit path in onKeyDown does; the database stays open
	void disconnectService() {
		// Disconnects before closing, and nulling the field makes onDestroy and the back-key exit
		// skip a second release.
		if (bluetoothService != null) {
			bluetoothService.disconnect();
			bluetoothService.close();
			bluetoothService = null;
		}
	}

	// puts the current screen into the switched-on state
	static void showPowerOn(DeviceControlActivity activity) {
		// Mirror of showPowerOff for the current layout: selects and enables the buttons, draws
		// the labels in the tinted colour and sets the power image to "off", again needing the
		// fields setupViews bound.
		if (activity.currentLayoutId == R.layout.main_level) {
			activity.modeButton7.setSelected(true);
			activity.modeButton5.setSelected(true);
			activity.modeButton8.setSelected(true);
			activity.modeButton9.setSelected(true);
			activity.modeButton10.setSelected(true);
			activity.modeButton6.setSelected(true);
			activity.modeButton1.setEnabled(true);
			activity.modeButton2.setEnabled(true);
			activity.modeButton3.setEnabled(true);
			activity.modeButton4.setEnabled(true);
			activity.modeButton5.setEnabled(true);
			activity.modeButton6.setEnabled(true);
			activity.modeButton7.setEnabled(true);
			activity.modeButton8.setEnabled(true);
			activity.modeButton9.setEnabled(true);
			activity.modeButton10.setEnabled(true);
			try {
				activity.levelText4.setTextColor(Color.parseColor("#538579"));
				activity.levelText5.setTextColor(Color.parseColor("#538579"));
				activity.levelText6.setTextColor(Color.parseColor("#538579"));
				activity.levelText1.setTextColor(Color.parseColor("#538579"));
				activity.levelText2.setTextColor(Color.parseColor("#538579"));
				activity.levelText3.setTextColor(Color.parseColor("#538579"));
			} catch (Exception e) {
			}
			// Value and timer are reset to zero on power-on as well, so each session starts from
			// "00" and "0".
			activity.valueText.setText("00");
			activity.timerText.setText("0");
			activity.currentLevel = "00";
			((Button) activity.findViewById(R.id.power_button)).setBackground(loadDrawable(activity, R.drawable.off));
			activity.poweredOn = true;
			activity.currentCode = "";
		} else if (activity.currentLayoutId == R.layout.main_preset) {
			activity.presetButton1.setSelected(true);
			activity.presetButton2.setSelected(true);
			activity.modeButton1.setEnabled(true);
			activity.modeButton2.setEnabled(true);
			activity.modeButton3.setEnabled(true);
			activity.modeButton4.setEnabled(true);
			activity.presetButton1.setEnabled(true);
			activity.presetButton2.setEnabled(true);
			try {
				activity.labelText5.setTextColor(Color.parseColor("#538579"));
				activity.labelText4.setTextColor(Color.parseColor("#538579"));
			} catch (Exception e) {
			}
			activity.valueText.setText("00");
			activity.timerText.setText("0");
			activity.currentLevel = "00";
			((Button) activity.findViewById(R.id.power_button)).setBackground(loadDrawable(activity, R.drawable.off));
			activity.poweredOn = true;
			activity.currentCode = "";
		} else if (activity.currentLayoutId == R.layout.main_setting) {
			activity.presetButton3.setSelected(true);
			activity.presetButton4.setSelected(true);
			activity.presetButton5.setSelected(true);
			activity.modeButton1.setEnabled(true);
			activity.modeButton2.setEnabled(true);
			activity.modeButton3.setEnabled(true);
			activity.modeButton4.setEnabled(true);
			activity.presetButton3.setEnabled(true);
			activity.presetButton4.setEnabled(true);
			activity.presetButton5.setEnabled(true);
			try {
				activity.labelText1.setTextColor(Color.parseColor("#538579"));
				activity.labelText2.setTextColor(Color.parseColor("#538579"));
				activity.labelText3.setTextColor(Color.parseColor("#538579"));
			} catch (Exception e) {
			}
			activity.valueText.setText("00");
			activity.timerText.setText("0");
			activity.currentLevel = "00";
			((Button) activity.findViewById(R.id.power_button)).setBackground(loadDrawable(activity, R.drawable.off));
			activity.poweredOn = true;
			activity.currentCode = "";
		} else if (activity.currentLayoutId == R.layout.main_home) {
			((Button) activity.findViewById(R.id.power_button)).setBackground(loadDrawable(activity, R.drawable.off));
			activity.poweredOn = true;
			activity.currentCode = "";
		}
	}

	// 用来显示BLE设备主服务和辅助服务特性
	public final void showServices(List<BluetoothGattService> gattServices) {
		// A null list returns at once and leaves characteristicLists from the previous call in
		// place.
		if (gattServices == null)
			return;

		String unknownServiceString = getResources().getString(
				R.string.unknown_service);
		String unknownCharaString = getResources().getString(
				R.string.unknown_characteristic);
		ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
		// A fresh outer list is built on each call so positions line up only with the services
		// passed this time.
		characteristicLists = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

		for (BluetoothGattService gattService : gattServices) {
			HashMap<String, String> currentServiceData = new HashMap<String, String>();
			String uuid = gattService.getUuid().toString();
			// GattServiceHelper.lookup maps a UUID string to a display name and falls back to the
			// unknown-service or unknown-characteristic text passed as its second argument.
			currentServiceData.put("NAME", GattServiceHelper.lookup(uuid, unknownServiceString));
			currentServiceData.put("UUID", uuid);
			gattServiceData.add(currentServiceData);
			ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				// Each characteristic is kept in both the object list and the name/UUID map list
				// in the same order, so index j refers to the same characteristic in both.
				charas.add(gattCharacteristic);
				HashMap<String, String> currentCharaData = new HashMap<String, String>();
				uuid = gattCharacteristic.getUuid().toString();
				currentCharaData.put("NAME", GattServiceHelper.lookup(uuid, unknownCharaString));
				currentCharaData.put("UUID", uuid);
				gattCharacteristicGroupData.add(currentCharaData);
			}
			characteristicLists.add(charas);
			gattCharacteristicData.add(gattCharacteristicGroupData);
		}

		new SimpleExpandableListAdapter(this, gattServiceData,
				android.R.layout.simple_expandable_list_item_2, new String[] {
						"NAME", "UUID" }, new int[] { android.R.id.text1,
						android.R.id.text2 }, gattCharacteristicData,
				android.R.layout.simple_expandable_list_item_2, new String[] {
						"NAME", "UUID" }, new int[] { android.R.id.text1,
						android.R.id.text2 });
	}

	@Override
	public void onClick(View v) {
		// While the side menu is open, any click only closes it: lastButtonId is not recorded and
		// no command is sent.
		if (slidingLayout.isOpened()) {
			setPanelVisible(slidingLayout.isOpened());
			slidingLayout.close();
		} else {
			lastButtonId = v.getId();

			switch (v.getId()) {
				case R.id.start_button1: {
					// previousLayoutId is set equal to the new screen, so it remembers which work
					// screen was opened last.
					currentLayoutId = R.layout.main_level;
					previousLayoutId = currentLayoutId;
					// setContentView must come before setupViews, because setupViews finds views
					// in the layout now on screen.
					setContentView(currentLayoutId);
					setupViews();
					break;
				}

				case R.id.start_button2: {

					currentLayoutId = R.layout.main_preset;
					previousLayoutId = currentLayoutId;
					setContentView(currentLayoutId);
					setupViews();
					break;
				}

				case R.id.start_button3: {

					currentLayoutId = R.layout.main_setting;
					previousLayoutId = currentLayoutId;
					setContentView(currentLayoutId);
					setupViews();
					break;
				}

				case R.id.back_button: {

					// Toggles the side menu; setPanelVisible gets the state from before the
					// toggle, so opening the menu shows the content panel and hides the overlay.
					if (slidingLayout.isOpened()) {
						setPanelVisible(slidingLayout.isOpened());
						slidingLayout.close();
					} else {
						setPanelVisible(slidingLayout.isOpened());
						slidingLayout.open();
					}
					break;
				}
				case R.id.home_button: {

					// Going home keeps previousLayoutId and the poweredOn and connected flags;
					// only the views are rebuilt.
					currentLayoutId = R.layout.main_home;
					setContentView(currentLayoutId);
					setupViews();
					break;
				}
				case R.id.power_button: {
					// On a work screen, poweredOn follows that screen's reference button. It is
					// true when the button is selected or enabled, and false only when it is
					// neither.
					// On the home screen poweredOn is left as it was.
					if (currentLayoutId != R.layout.main_home) {
						if (currentLayoutId == R.layout.main_level) {
							if (modeButton5.isSelected() || modeButton5.isEnabled()) {
								poweredOn = true;
							} else {
								poweredOn = false;
							}
						} else if (currentLayoutId == R.layout.main_preset) {
							if (presetButton1.isSelected()
									|| presetButton1.isEnabled()) {
								poweredOn = true;
							} else {
								poweredOn = false;
							}
						} else if (currentLayoutId == R.layout.main_setting) {
							if (presetButton3.isSelected()
									|| presetButton3.isEnabled()) {
								poweredOn = true;
							} else {
								poweredOn = false;
							}
						}
					}

					// The code written here is the same one sendPowerCommand writes; a failed
					// write shows send_error but the connection check below still runs.
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a15e"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {
						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}

					// Outside the try block, so notifyDeviceReady is called even when the write
					// failed.
					if (!connected) {
						notifyDeviceReady();
					}

					break;
				}
				// Each command case follows the same steps: encode a fixed two-byte hex code, set
				// no-response write type, store it as the characteristic value, write it, and
				// connect if not connected.
				case R.id.mode_button1: {
					try {
						if (writeCharacteristic != null) {
							// parseHex turns the four hex digits into bytes, and encodeMessage
							// turns those into the bytes actually written to the characteristic.
							byte[] msg = encodeUtil.encodeMessage(GattServiceHelper.parseHex("a857"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {
						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.mode_button2: {
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a956"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {
						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.mode_button3: {

					try {
						if (writeCharacteristic != null) {

							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("aa55"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {
						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}

					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.mode_button4: {
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil.encodeMessage(GattServiceHelper.parseHex("ab54"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {
						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				// Several buttons share codes: mode 5 and preset 3 write "a25d", mode 6 and
				// presets 2 and 4 write "a35c", and mode 7 and presets 1 and 5 write "a45b", so
				// editing one case leaves the others unchanged.
				case R.id.mode_button5: {
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil.encodeMessage(GattServiceHelper.parseHex("a25d"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {
						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.mode_button6: {
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a35c"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {
						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}

					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.mode_button7: {

					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a45b"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService
									.writeCharacteristic(writeCharacteristic);

						}
					} catch (Exception e) {

						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}

					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.mode_button8: {

					try {
						if (writeCharacteristic != null) {

							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a55a"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {

						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}

					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.mode_button9: {
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a659"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {

						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.mode_button10: {
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a758"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {

						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.preset_button1: {
					// Preset buttons reuse codes of the level-screen mode buttons instead of
					// having their own.
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a45b"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {

						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.preset_button2: {
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a35c"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {

						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.preset_button3: {
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a25d"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {

						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.preset_button4: {
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a35c"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {

						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				case R.id.preset_button5: {
					try {
						if (writeCharacteristic != null) {
							byte[] msg = encodeUtil
									.encodeMessage(GattServiceHelper.parseHex("a45b"));
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							writeCharacteristic.setValue(msg);
							bluetoothService
									.writeCharacteristic(writeCharacteristic);
						}
					} catch (Exception e) {

						showToast(getApplicationContext(), getText(
								R.string.send_error).toString(), Toast.LENGTH_LONG);
					}
					if (!connected) {
						notifyDeviceReady();
					}
					break;
				}
				// Other clicks, such as on the home start buttons' texts, only leave their ID in
				// lastButtonId.
				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Starts on the home screen; currentLayoutId must be set before setupViews, which branches
		// on it.
		super.onCreate(savedInstanceState);

		currentLayoutId = R.layout.main_home;
		setContentView(currentLayoutId);
		// The home layout is bound before the update check starts and before the service is bound.
		setupViews();

		// The update manager gets the app's external files directory path and the progress
		// callback built in the constructor.
		updateManager = new UpdateManager(this, progressCallback,
				getExternalFilesDir(null).toString());
		// The update check starts before the device address is read and before the service is
		// bound.
		updateManager.checkForUpdate();

		final Intent intent = getIntent();
		deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
		// The database must be opened first, since loadSavedDevices reads through the database and
		// lists created here.
		openDatabase(this);
		loadSavedDevices(this);
		// The device counts as off until a power-on screen state sets this to true.
		this.poweredOn = false;

		// sound settings
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		idleSoundId = soundPool.load(this, R.raw.s01, 1);
		chuijiSoundId = soundPool.load(this, R.raw.s02, 1);
		tuinaSoundId = soundPool.load(this, R.raw.s03, 1);
		anmoSoundId = soundPool.load(this, R.raw.s04, 1);
		zhenjiuSoundId = soundPool.load(this, R.raw.s05, 1);
		huoguanSoundId = soundPool.load(this, R.raw.s06, 1);
		guashaSoundId = soundPool.load(this, R.raw.s07, 1);
		paidaSoundId = soundPool.load(this, R.raw.s08, 1);
		lengthSoundId = soundPool.load(this, R.raw.length, 1);
		sweepSoundId = soundPool.load(this, R.raw.sweep, 1);
		// Some fields take samples whose file names differ from the field names, such as rolling
		// for anyaSoundId and pulse for roucuoSoundId.
		anyaSoundId = soundPool.load(this, R.raw.rolling, 1);
		roucuoSoundId = soundPool.load(this, R.raw.pulse, 1);
		plusSoundId = soundPool.load(this, R.raw.a3, 1);
		pulseSoundId = soundPool.load(this, R.raw.pulsation, 1);
		beatSoundId = soundPool.load(this, R.raw.beat, 1);
		tapSoundId = soundPool.load(this, R.raw.tap, 1);
		clickSoundId = soundPool.load(this, R.raw.click, 1);

		// BIND_AUTO_CREATE creates the service if it is not running; this method does not assign
		// bluetoothService, so it stays null here.
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Unbinds before releasing the link, then frees the samples loaded into the pool in
		// onCreate.
		super.onDestroy();
		unbindService(serviceConnection);
		if (bluetoothService != null) {
			bluetoothService.disconnect();
			bluetoothService.close();
			bluetoothService = null;
		}
		soundPool.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key as consumed, so the default back handling that would
		// finish the activity is skipped.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back presses unwind in order: close the side menu, then return from a work screen to
			// home, then on home require a second press within 2000 ms to exit.
			if (slidingLayout.isOpened()) {
				setPanelVisible(slidingLayout.isOpened());
				slidingLayout.close();
			} else if (currentLayoutId != R.layout.main_home) {
				currentLayoutId = R.layout.main_home;
				setContentView(currentLayoutId);
				setupViews();
			} else {
				// For example, a press at t shows the toast and stores t; a second press at t +
				// 1500 exits, while one at t + 2500 shows the toast again and restarts the window.
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {

					showToast(getApplicationContext(), getText(
							R.string.toast_back_to_desktop).toString(), Toast.LENGTH_LONG);
					lastBackPressTime = System.currentTimeMillis();
				} else {// 2s内按下不提示，直接exit
					// The Bluetooth link is released before finish, and the process is then
					// killed, so onDestroy may not run to do it.
					if (bluetoothService != null) {
						bluetoothService.disconnect();
						bluetoothService.close();
						bluetoothService = null;
					}
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		} else {
			// Any other key, or a back event that is not a key-down, goes to the default handling
			// and its result is returned.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; the receiver is registered again on each
		// resume, so the two calls must stay balanced.
		unregisterReceiver(gattReceiver);
		// Only a hint to the runtime to collect garbage after the screen leaves the foreground.
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listens for the four GATT broadcasts by their fully qualified action names, so these
		// strings must match the ones the service sends.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melrilor.siermassager.ACTION_GATT_CONNECTED");
		filter.addAction("com.melrilor.siermassager.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.melrilor.siermassager.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.melrilor.siermassager.ACTION_DATA_AVAILABLE");
		registerReceiver(gattReceiver, filter);

		if (bluetoothService != null) {
			int bleStatus = bluetoothService.getConnectionState();
			// A disconnected service triggers a reconnect with the brand flag, a connected one
			// sets connected, and states in between leave connected as it was.
			switch (bleStatus) {
				case BluetoothProfile.STATE_DISCONNECTED:
					connected = false;
					bluetoothService.connect(isSamsungDevice());

					break;
				case BluetoothProfile.STATE_CONNECTED:
					connected = true;
					break;
				default:
					break;
			}
		}
	}

}
