package com.quavaria.bluetoothcommunication;

/**
 * 编译配置类
 */
public final class BuildConfig
{

	/**
	 * 是否开启调试模式
	 */
	public final static boolean DEBUG = true;

}
