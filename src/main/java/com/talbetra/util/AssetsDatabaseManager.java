package com.talbetra.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理assets中的数据库：第一次使用时复制到应用的数据库目录，之后打开该文件。
 * 每个数据库名在整个应用中只打开一次。
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager mInstance = null;
	private static Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	private Context context;

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	/**
	 * 已经初始化过时保留原来的实例
	 */
	public static void initManager(Context context) {
		if (mInstance == null) {
			mInstance = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	public static AssetsDatabaseManager getManager() {
		return mInstance;
	}

	/**
	 * 获取数据库，不存在时从assets复制，失败返回null
	 */
	public synchronized SQLiteDatabase getDatabase(String dbName) {
		SQLiteDatabase db = databases.get(dbName);
		if (db != null && db.isOpen()) {
			return db;
		}
		File dbFile = context.getDatabasePath(dbName);
		if (!dbFile.exists() && !copyAssetsToFile(dbName, dbFile)) {
			return null;
		}
		db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		databases.put(dbName, db);
		return db;
	}

	private boolean copyAssetsToFile(String assetsName, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			in = context.getAssets().open(assetsName);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			MyLog.e("Tag", e.toString());
			dest.delete();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
