/*
 * Loads one shared ButtonInfo entry into two hex-only input fields and a rocker check box. On OK
 * it writes the fields back into that same entry and closes. Because mButtonInfo is the list's own
 * object, the edits are visible to every holder of the list as soon as OK is pressed.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavaria.bluetoothcommunication.AppContext;
import com.quavaria.bluetoothcommunication.R;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.util.MyTextWatcher;

/**
 * 按键设置: edits the press and up data of key {@code position} of
 * AppContext.mButtonInfoList. DeviceSetActivity's save button writes the list
 * to the database.
 */
public class DeviceKeySetActivity extends Activity implements View.OnClickListener {
	private EditText mEtPressData;
	private EditText mEtUpData;
	private CheckBox mCbRocker;
	private ButtonInfo mButtonInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_set);
		// A missing extra falls back to key 0. A position outside the list makes get() throw.
		int position = getIntent().getIntExtra("position", 0);
		mButtonInfo = (ButtonInfo) AppContext.mButtonInfoList.get(position);

		mEtPressData = (EditText) findViewById(R.id.et_press_data);
		mEtUpData = (EditText) findViewById(R.id.et_up_data);
		mCbRocker = (CheckBox) findViewById(R.id.cb_rocker);
		TextView tvPressData = (TextView) findViewById(R.id.tv_press_data);
		TextView tvUpData = (TextView) findViewById(R.id.tv_title);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);

		// The watchers are added before setText, so the stored press and up data also pass through
		// them when the screen opens.
		mEtPressData.addTextChangedListener(new MyTextWatcher(mEtPressData,
				"0123456789ABCDEFabcdef", tvPressData, "is_title_press_data_t", this));
		mEtUpData.addTextChangedListener(new MyTextWatcher(mEtUpData,
				"0123456789ABCDEFabcdef", tvUpData, "is_key_set_title_t", this));
		mEtPressData.setText(mButtonInfo.getmPressData());
		mEtUpData.setText(mButtonInfo.getmUpData());
		mCbRocker.setChecked(mButtonInfo.isRocker());

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The adapter sends the messages as hex strings, the same as the data.
			String pressData = mEtPressData.getText().toString();
			String upData = mEtUpData.getText().toString();
			mButtonInfo.setmPressData(pressData);
			mButtonInfo.setmPressMessage(pressData);
			mButtonInfo.setmUpData(upData);
			mButtonInfo.setmUpMessage(upData);
			mButtonInfo.setRocker(mCbRocker.isChecked());
			// A key counts as set only when it has press data. Press "" with up "A0" gives isSet
			// false, while press "A0" alone gives true.
			mButtonInfo.setmIsSet(!pressData.equals(""));
			finish();
			break;
		// Both close without writing, so the shared entry keeps its previous values.
		case R.id.btn_cancel:
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
