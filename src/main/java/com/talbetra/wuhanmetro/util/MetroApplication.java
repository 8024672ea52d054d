/*
 * Application subclass holding static app-wide state: cached metro sites and map bitmap, plus the
 * instance used for SharedPreferences. It opens the named SQLite database through
 * AssetsDatabaseManager and initializes JPush at startup.
 */
package com.talbetra.wuhanmetro.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.talbetra.util.AssetsDatabaseManager;
import com.talbetra.wuhanmetro.entity.Site;

import java.util.HashMap;

public class MetroApplication extends Application {
	
	public static HashMap<String, HashMap<String, Site>> metroSites = null;
	public static Bitmap metroMap = null;
    private static String DBName = "WuhanMetroV1_6.db";
	private static MetroApplication mInstance = null;
	
	public static SQLiteDatabase getDatabase(Context con){
		// The manager is initialized on every call, so the database can be fetched from any
		// context without separate setup.
		AssetsDatabaseManager.initManager(con);
		return AssetsDatabaseManager.getManager().getDatabase(DBName);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		init();
	}

	private void init() {
		// 初始化 JPush
		JPushInterface.init(getApplicationContext());
	}
	
	public static SharedPreferences getPreferences() {
		// Relies on mInstance set in onCreate, so it can only be used after the application has
		// been created.
		return mInstance.getSharedPreferences("WuhanMetro",Context.MODE_PRIVATE);
	}
}
