/*
 * Keeps an EditText limited to the characters in digits and, when built with a label and kind,
 * shows the filtered length as a byte count. beforeTextChanged saves the old text in tmp.
 * afterTextChanged rebuilds the text from the allowed characters, stores it in tmp and sets it
 * back.
 */
package com.quavaria.bluetoothcommunication.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.quavaria.bluetoothcommunication.R;

public class MyTextWatcher implements TextWatcher {
	private EditText editText;
	private String tmp = "";
	private String digits = "abcdef";
	private TextView mTv;
	private String isKind;
	private Context mContext;

	public MyTextWatcher(EditText editText, String digits) {
		this.editText = editText;
		this.digits = digits;
	}

	public MyTextWatcher(EditText editText, String digits, TextView mTv) {
		this.editText = editText;
		this.digits = digits;
	}

	public MyTextWatcher(EditText editText, String digits, TextView mTv,
			String isKind, Context mContext) {
		this.editText = editText;
		this.digits = digits;
		this.mTv = mTv;
		this.isKind = isKind;
		this.mContext = mContext;
	}

	@Override
	public void afterTextChanged(Editable arg0) {

		String newStr = arg0.toString();
		// setText below fires this watcher again; refiltering leaves the text unchanged, so the
		// nested calls stop once it equals tmp.
		if (!newStr.equals(tmp)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < newStr.length(); i++) {
				if (digits.indexOf(newStr.charAt(i)) >= 0) {
					sb.append(newStr.charAt(i));
				}
			}
			tmp = sb.toString();
			editText.setText(tmp);
			// Puts the cursor at the end, since replacing the text moves it.
			editText.setSelection(tmp.length());
			Log.v("qh", "10:" + isKind);
			// Only the five-argument constructor sets mTv, isKind and mContext; e.g. 5 hex
			// characters show 3 through getLength, followed by ".0 Bytes".
			if (mTv != null && isKind != null) {
				if (isKind.equals("is_key_set_title_t")) {
					mTv.setText(mContext.getString(R.string.title_key_set)
							+ GattAttributes.getLength(tmp.length())
							+ ".0 Bytes");
				} else if (isKind.equals("is_title_press_data_t")) {
					mTv.setText(mContext.getString(R.string.title_press_data)
							+ GattAttributes.getLength(tmp.length())
							+ ".0 Bytes");
				} else if (isKind.equals("is_tx_t")) {
					mTv.setText(mContext.getString(R.string.is_tx)
							+ GattAttributes.getLength(tmp.length())
							+ ".0 Bytes");
				}
			}
			editText.invalidate();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		tmp = arg0.toString();
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

}
