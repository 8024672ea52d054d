package com.talbetra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 其他常用方法
 */
public class OtherUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 收集设备信息：应用的versionName、versionCode以及Build中的各字段（MODEL、FINGERPRINT等）
	 */
	public static Map<String, String> collectDeviceInfo(Context context) {
		Map<String, String> info = new HashMap<String, String>();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				info.put("versionName", pi.versionName == null ? "null" : pi.versionName);
				info.put("versionCode", String.valueOf(pi.versionCode));
			}
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.e("Tag", e.toString());
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				info.put(field.getName(), String.valueOf(field.get(null)));
			} catch (Exception e) {
				MyLog.e("Tag", e.toString());
			}
		}
		return info;
	}

	/**
	 * 从assets中读取图片，没有该文件时返回null
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			image = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			MyLog.e("Tag", e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return image;
	}
}
