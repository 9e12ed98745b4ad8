/*
 * Shows a list of ButtonInfo entries as buttons and turns touches on them into messages sent
 * through GattAttributes.sendMessage. Each button is coloured by two things: whether its key is
 * set, and whether it is a rocker (toggle) or a normal button. A normal button sends its press
 * message on touch down and its up message on release. A long press also starts a shared Timer
 * that repeats the press message until release or cancel. A rocker flips its down state on each
 * touch. Every send goes through onBtnClickListener, which decides between sending, warning and
 * opening the key settings screen.
 */
package com.quavaria.bluetoothcommunication.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.quavaria.bluetoothcommunication.R;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.ui.DeviceKeySetActivity;
import com.quavaria.bluetoothcommunication.util.GattAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ButtonAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;

	/**
	 * Holds the caller's list by reference, since the constructor replaces it, so edits made
	 * through updateDataSet are visible to the caller.
	 */
	private List mButtonInfoList = new ArrayList();
	
	private Context mContext;
	
	/**
	 * One Timer serves all rows. A long press creates it, release or cancel stops it, and null
	 * means no repeat is running.
	 */
	Timer mSendMessageTimer = null;
	
	private String mDeviceAddress;

	public ButtonAdapter(Context context, List buttonInfoList, String deviceAddress)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mButtonInfoList = buttonInfoList;
		
		this.mContext = context;
		
		this.mDeviceAddress = deviceAddress;
	}
	
	public Timer getmSendMessageTimer()
	{
		return mSendMessageTimer;
	}

	public void setmSendMessageTimer(Timer mSendMessageTimer)
	{
		this.mSendMessageTimer = mSendMessageTimer;
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, so no row is ever requested from it.
		return (mButtonInfoList == null ? 0 : mButtonInfoList.size());
	}

	@Override
	public Object getItem(int position)
	{
		return mButtonInfoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;

		// A recycled row is reused only if it carries a Holder tag; otherwise a new row is
		// inflated and tagged.
		if ((convertView == null) || (convertView.getTag() == null))
		{
			convertView = inflater.inflate(R.layout.item_button, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();

		}
		
		final ButtonInfo buttonInfo = (ButtonInfo) mButtonInfoList.get(position);
		// isSet and isRocker are captured when the row is bound. A change to them takes effect
		// only after the next getView, while isDown is read again on each touch.
		final boolean isSet = buttonInfo.ismIsSet();
		final boolean isRocker = buttonInfo.isRocker(); // true 摇杆  false 普通按钮
		final Button btn = holder.mButton;
		
		// Colours: gray when unset; when set, a normal button shows the drawable and a rocker is
		// red when down and green when up.
		if (isSet)
		{
			final boolean isDown = buttonInfo.isDown();
			if (!isRocker)
			{
				holder.mButton.setBackgroundResource(R.drawable.ic_bg);
			}
			else
			{
				if (isDown)
				{
					btn.setBackgroundColor(Color.parseColor("#e60a0a"));
				}
				else
				{
					btn.setBackgroundColor(Color.parseColor("#2f8a47"));
				}
			}
		}
		else
		{
			holder.mButton.setBackgroundColor(Color.GRAY);
		}
		
		holder.mButton.setText(((ButtonInfo) mButtonInfoList.get(position)).getTextContent());
		holder.mButton.setTextColor(mContext.getResources().getColor(((ButtonInfo) mButtonInfoList.get(position)).getmColor()));
		
		holder.mButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 点击事件不做处理，按键由OnTouch事件处理
			}

		});

		// Returning false lets the touch continue on to the click and long-click handling.
		holder.mButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				boolean isDown = buttonInfo.isDown();
				switch (action)
				{
				case MotionEvent.ACTION_DOWN:
					Log.e("qh", "isRocker:" + isRocker);
					Log.e("qh", "isDown:" + isDown);
					if (!isRocker)
					{
						if (isSet)
						{
							btn.setBackgroundColor(Color.parseColor("#e60a0a"));
						}
						// isShow is true on touch down, so an unset key can show the prompt or
						// open settings here.
						onBtnClickListener(position, buttonInfo.getmPressMessage(), true);
					}
					else
					{
						// A set rocker toggles on each touch down. For example, with down=false it
						// turns red, stores true and sends the press message; the next touch sends
						// the up message. An unset rocker only forwards the press message.
						if (isSet) 
						{
							if (isDown)
							{
								btn.setBackgroundColor(Color.parseColor("#2f8a47"));
								buttonInfo.setDown(false);
								onBtnClickListener(position, buttonInfo.getmUpMessage(), true);
								
							}
							else
							{
								btn.setBackgroundColor(Color.parseColor("#e60a0a"));
								buttonInfo.setDown(true);
								onBtnClickListener(position, buttonInfo.getmPressMessage(), true);
								
							}
						}
						else
						{
							onBtnClickListener(position, buttonInfo.getmPressMessage(), true);
						}
					}
					break;
				// Only normal buttons react to release; a rocker's state changes on touch down
				// alone.
				case MotionEvent.ACTION_UP:
					Log.e("qh", "buttonInfo.getmUp():" + buttonInfo.getmUpMessage());
					if (!isRocker)
					{
						if (isSet)
						{
							btn.setBackgroundColor(Color.parseColor("#2f8a47"));
						}
						// isShow is false, so a release never opens a dialog or screen a second
						// time.
						onBtnClickListener(position, buttonInfo.getmUpMessage(), false);
						if (mSendMessageTimer != null)
						{
							mSendMessageTimer.cancel();
							mSendMessageTimer = null;
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled touch ends a long press's repeats, as a release does.
					if (mSendMessageTimer != null)
					{
						mSendMessageTimer.cancel();
						mSendMessageTimer = null;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		//button的长按事件处理函数
		holder.mButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Log.v("qh", "qq");
				if (!isRocker)
				{
					if (isSet)
					{
						btn.setBackgroundColor(Color.parseColor("#1310ad"));
					}
					onBtnClickListener(position, buttonInfo.getmPressMessage(), false);
					// Prevents a second timer from starting while one is already repeating.
					if (mSendMessageTimer == null)
					{
						mSendMessageTimer = new Timer();
						mSendMessageTimer.schedule(new TimerTask()
						{

							@Override
							public void run()
							{
								// Runs on the timer thread. With isShow false, only a key that is
								// set and not san actually sends.
								onBtnClickListener(position, buttonInfo.getmPressMessage(), false);
							}

						}, 0, 200);
					}
				}

				return false;
			}
		});
		return convertView;

	}

	/**
	 * Caches the button lookup for each row view so recycled rows skip findViewById.
	 */
	class Holder
	{

		Button mButton;

		public Holder(View convertView)
		{
			mButton = (Button) convertView.findViewById(R.id.messageButton);
		}
	}

	/**
	 * Renames each entry to the prefix plus its 1-based index, e.g. prefix "K" gives K1, K2 and so
	 * on. The colour is used as a resource id by getView. The new text also affects the "OFF"
	 * check.
	 */
	public void updateDataSet(String prefix, int color)
	{
		for (int i = 0; i < mButtonInfoList.size(); i++)
		{
			ButtonInfo info = (ButtonInfo) mButtonInfoList.get(i);
			info.setTextContent(prefix + String.valueOf(i + 1));
			info.setmColor(color);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Routes in order: a set, non-san key sends the message; otherwise text starting with "OFF"
	 * prompts; otherwise a san key opens settings. The last two need isShow.
	 */
	final void onBtnClickListener(final int position, final String message, final boolean isShow)
	{
		ButtonInfo buttonInfo = (ButtonInfo) mButtonInfoList.get(position);
		boolean isSet = buttonInfo.ismIsSet();
		boolean isSan = buttonInfo.ismIsSan();

		Log.e("liujw", "################isSet: " + isSet);
		Log.v("liujw", "################isSan: " + isSan);

		if (isSet && !isSan)
		{
			GattAttributes.sendMessage(message);
		}
		else if (buttonInfo.getTextContent().startsWith("OFF"))
		{
			if (isShow)
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setMessage(mContext.getString(R.string.unset_key));
				dialog.setTitle("提示");
				dialog.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				AlertDialog alertDialog = dialog.create();
				Window window = alertDialog.getWindow(); // 设置弹窗类型
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
			}
		}
		else if (isSan && isShow)
		{
			// Passes the row position and device address so the settings screen knows which key of
			// which device to edit.
			Intent intent = new Intent(mContext, DeviceKeySetActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("address", mDeviceAddress);
			mContext.startActivity(intent);
		}
	}
	
}
