/*
 * Lets the user edit the hex maximum of one entry in the shared interval list and stores it for
 * one Bluetooth device address. onCreate takes the list position from the "id" extra and the
 * address from the "address" extra. It then builds the view, which prefills the field from that
 * entry, and gets the database manager. On OK the entry is overwritten from the field and then
 * deleted, updated or inserted in the database; cancel and the back image only finish.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavaria.bluetoothcommunication.AppContext;
import com.quavaria.bluetoothcommunication.R;
import com.quavaria.bluetoothcommunication.db.DatabaseManager;
import com.quavaria.bluetoothcommunication.object.IntervalInfo;
import com.quavaria.bluetoothcommunication.util.MyTextWatcher;

import java.math.BigInteger;
import java.util.List;

public class SeekBarSetActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private Button mBtnCancel, mBtnOk;
	private ImageView mIvBack;
	private EditText mEtMax;
	private List mInterList;
	private int mPosition;
	private DatabaseManager mDatabaseManager;
	private String mDeviceAddress;
	
	public SeekBarSetActivity() {
		// Holds the shared list object itself, so edits to its entries here are seen by every
		// other user of AppContext.mIntervalList.
		mInterList=AppContext.mIntervalList;
	}

	private void editIntervalInfoList(int id) {
		IntervalInfo info = (IntervalInfo) mInterList.get(mPosition);
		info.setId(id);
		info.setMaxHex(mEtMax.getText().toString());
		// Both the max and the hex fields receive the raw hex text; no decimal conversion happens
		// here.
		info.setMax(mEtMax.getText().toString());
	}

	private void initView() {
		mBtnCancel=(Button) findViewById(R.id.btnCancel);
		mBtnOk=(Button) findViewById(R.id.btnOk);
		mEtMax=(EditText) findViewById(R.id.etMax);
		MyTextWatcher myTextWatcher=new MyTextWatcher(mEtMax, "0123456789ABCDEFabcdef");
		mEtMax.addTextChangedListener(myTextWatcher);
		mIvBack=(ImageView) findViewById(R.id.ivBack);
		
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		
		// Depends on mPosition already being read in onCreate; a missing "id" extra gives position
		// 0.
		IntervalInfo info=(IntervalInfo) mInterList.get(mPosition);
		if (info!=null && info.getMaxHex()!=null) {
			mEtMax.setText(info.getMaxHex());
		}
	}

	public String ParseInt(String s) {
		String var = "";
		if (s == null || s.equals(""))
			return var;
		// Reads the text as base 16 and appends its decimal form, e.g. "1F" gives "31"; non-hex
		// text throws NumberFormatException.
		var += new BigInteger(s, 16);
		return var;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnOk:
			editIntervalInfoList(mPosition);
			IntervalInfo info = (IntervalInfo) mInterList.get(mPosition);
			// An empty field means clear: the stored record is removed and both values are reset
			// to null.
			if (info.getMaxHex()!=null && info.getMaxHex().equals("")) {
				//删除之前的
				mDatabaseManager.deleteSeekBarInfo(info, mDeviceAddress);
				info.setMax(null);
				info.setMaxHex(null);
			}else{
				if (mDatabaseManager.hasIntervalInfoRecord(mDeviceAddress, info)) {
					//修改
					mDatabaseManager.updateSeekBarInfo(info, mDeviceAddress);
				}else{
					//增加
					mDatabaseManager.insertIntervalInfo(info, mDeviceAddress);
				}
			}
			finish();
			break;
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seekbar_set);
		mContext=this;
		Intent intent=getIntent();
		mPosition=intent.getIntExtra("id",0);
		initView();
		mDatabaseManager=DatabaseManager.getInstance(mContext);
		mDeviceAddress=intent.getStringExtra("address");
	}

}
