/*
 * Application subclass with two static lists shared across the process, null until assigned;
 * onCreate only calls the superclass.
 */
package com.quavaria.bluetoothcommunication;

import android.app.Application;

import java.util.List;

public class AppContext extends Application
{
	public static List mIntervalList = null;
	
	public static List mButtonInfoList = null;

	/**
	 * 描述：初始化创建操作
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
