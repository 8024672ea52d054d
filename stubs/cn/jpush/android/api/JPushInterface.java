// Stand-in for JPush's JPushInterface (the push service): gives this install a stable id, made once
// and kept in the app's SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	/**
	 * Only makes the id here; the real init also starts JPush's push service.
	 */
	public static void init(Context context) {
		getUdid(context);
	}

	public static synchronized String getUdid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
		String udid = preferences.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("udid", udid).commit();
		}
		return udid;
	}
}
