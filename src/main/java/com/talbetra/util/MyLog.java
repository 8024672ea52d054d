package com.talbetra.util;

import android.util.Log;

/**
 * 日志输出
 */
public class MyLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
