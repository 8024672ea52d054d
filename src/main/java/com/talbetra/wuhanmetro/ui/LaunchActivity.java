/*
 * Splash screen that starts tracking, brings the local shop tables up to date and then hands over
 * to HomeActivity. It reads the highest local versionid, sends it with a request for newer shop
 * data, and on success starts a worker thread that writes the returned rows with REPLACE in two
 * transactions while a 200 ms timer posts the running row count to the handler as progress. In
 * parallel it stores the "GetAccessPath" reply in preferences and posts device details for push.
 * Leaving the screen always goes through handler message 2, sent when progress reaches its
 * maximum, when the reply has no usable data, or when both request callbacks have toggled
 * isFinish.
 */
package com.talbetra.wuhanmetro.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;

import com.talbetra.util.JsonUtil;
import com.talbetra.util.OtherUtil;
import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.util.MetroApplication;
import com.talbetra.wuhanmetro.util.TrackerManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 欢迎界面
 * 
 * 1.初始化统计跟踪
 * 2.下载数据库更新
 * 3.初始化HTTPURL
 * 4.上传推送设备信息
 * */
public class LaunchActivity extends BaseActivity {

	@ViewId(R.id.progressBar)
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		new TrackerManager().trackerInit(this, "YOUR_TRACKER_ID"); //初始化统计跟踪
		setControl();
		if(!onrotaion){
			downNewMessage(checkDBVersion());
		}
	}

	/**
	 * 检查数据库版本，以便后续的增量更新下载
	 * 
	 * @return DBVersionID
	 * */
	public String checkDBVersion() {
		// SQLite's multi-argument MAX returns NULL if either argument is NULL, so an empty shop or
		// stationjoinshop table gives null here; for example maxima 12 and 15 give "15".
		Cursor mCursor = MetroApplication.getDatabase(this).rawQuery(
			"select MAX( " +
				 "( select MAX(versionid) from shop)" +
				 " , " +
				 "( select MAX(versionid) from stationjoinshop ))", null);
		mCursor.moveToFirst();
		String DBversion = mCursor.getString(0);
		mCursor.close();
		return DBversion;
	}

	String responses;
	/**
	 * Written by the parser thread and read by the timer thread, hence volatile; it counts rows
	 * written across both tables.
	 */
	volatile int count = 0;

	Timer timer = new Timer();

	//解析更新信息线程
	Thread parserJsonThread = new Thread() {

		public void run() {
			super.run();
			Map<String, Object> reMap = JsonUtil.parserJsonToMapObj(responses);
			if (reMap != null) {
				// Each tick sends the current count as progress; the handler stops the timer once
				// progress equals the maximum.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						increment(count);
					}

				}, 0, 200);
				if (reMap != null && reMap.containsKey("ShopInfo")) {
					// "ShopInfo" rows go into the stationjoinshop table; REPLACE overwrites any
					// row with the same _id.
					shopInfo = (ArrayList<Map<String, String>>) reMap.get("ShopInfo");
					progressBar.setMax(shopInfo.size());
					db.beginTransaction(); // 增量更新
					try {
						for (Map<String, String> sMap : shopInfo) {
							db.execSQL(
									"replace INTO 'stationjoinshop' "
											+ "('_id','station','shop','shopname','distance','isdelete','versionid') VALUES (?,?,?,?,?,?,?)",
									new String[] { sMap.get("ID"),
											sMap.get("Station"),
											sMap.get("Shop"),
											sMap.get("ShopName"),
											sMap.get("Distance"),
											sMap.get("IsDelete"),
											sMap.get("VersionID") });
							count++;
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}

				}
				if (reMap != null && reMap.containsKey("StationShopInfo")) {
					stationShopInfo = (ArrayList<Map<String, String>>) reMap.get("StationShopInfo");
					// The maximum grows by the second list's size, so it ends as the total of both
					// lists; for example 30 plus 20 gives 50, reached after the 50th row.
					progressBar.setMax(progressBar.getMax()+ stationShopInfo.size());
					db.beginTransaction(); // 增量更新
					try {
						for (Map<String, String> sMap : stationShopInfo) {
							db.execSQL(
									"replace INTO 'shop' "
											+ "('_id','shopname','longitude','latitude','breif','logo','address','phone','images','description','rating','isdelete','versionid','type') "
											+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
									new String[] { sMap.get("ShopID"),
											sMap.get("ShopName"),
											sMap.get("Longitude"),
											sMap.get("Latitude"),
											sMap.get("Brief"), sMap.get("Logo"),
											sMap.get("Address"),
											sMap.get("Phone"),
											sMap.get("Images"),
											sMap.get("Description"),
											sMap.get("Rating"),
											sMap.get("IsDelete"),
											sMap.get("VersionID"),
											sMap.get("Type") });
							count++;
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}

				} else if (!reMap.containsKey("ShopInfo")) {
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(2);
			}
		}

	};

	ArrayList<Map<String, String>> shopInfo;
	ArrayList<Map<String, String>> stationShopInfo;

	/**
	 * 下载更新信息
	 * */
	protected void downNewMessage(String DBversion) {
		
		RequestParams params = new RequestParams();
		params.put("action", "GetNewShopInfo");
		params.put("VersionID", DBversion);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, "http://www.metro-api.example/whdt/api.php", params, new AsyncHttpResponseHandler() {

			public void onSuccess(String response) {
				responses = response;
				parserJsonThread.start();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Each of the two callbacks that reach here flips the flag: the first sets it true
				// and sends nothing, the second sets it back to false and sends message 2.
				isFinish = !isFinish;
				isFinish();
			}

		});

		RequestParams host = new RequestParams();
		host.put("action", "GetAccessPath");
		client.get(this, "http://www.metro-api.example/whdt/api.php", host, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				// The raw reply body is stored as "URLHost" for other screens to read from
				// preferences.
				MetroApplication
						.getPreferences()
						.edit()
						.putString("URLHost", response)
						.commit();
				isFinish = !isFinish;
				isFinish();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				isFinish = !isFinish;
				isFinish();
			}
			
		});
		creatPushData();
	}

	/**
	 * 上传备案信息
	 * */
	void creatPushData() {
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, String> deviceInfo = OtherUtil.collectDeviceInfo(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The push registration id is sent as both pn_key and device_id.
		params.add(new BasicNameValuePair("pn_key", JPushInterface.getUdid(getApplicationContext())));
		params.add(new BasicNameValuePair("device_id", JPushInterface.getUdid(getApplicationContext())));
		params.add(new BasicNameValuePair("device_type", deviceInfo.get("MODEL")));
		params.add(new BasicNameValuePair("os_name", "android"));
		params.add(new BasicNameValuePair("os_version", deviceInfo.get("FINGERPRINT")));
		params.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
		params.add(new BasicNameValuePair("app_version", deviceInfo.get("versionCode")));
		try {
			// No response handler is given, so nothing here reacts to the reply; UTF-8 is always
			// supported in Java, so the catch only meets the checked exception.
			client.post(getApplicationContext(),
					"http://push.metro-api.example/ios/token_server/web/token.php",
					new UrlEncodedFormEntity(params, "UTF-8"),
					null, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	
	private boolean isFinish = false;

	void isFinish() {
		// Sends message 2 only when the flag is false after a toggle, i.e. on every second
		// callback.
		if (!isFinish)
			handler.sendEmptyMessage(2);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the progress bar.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
			// Message 1 carries the progress value built by increment.
			case 1:
				progressBar.setProgress(msg.getData().getInt("progress"));
				if (progressBar.getProgress() == progressBar.getMax()) {
					timer.cancel();
					handler.sendEmptyMessage(2);
				}
				break;
			case 2:
				// finish() removes the splash so Back from HomeActivity does not return to it.
				timer.cancel();
				intent = new Intent();
				intent.setClass(LaunchActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		};

	};

	/**
	 * Wraps the value in a message with what = 1 under the key "progress", the form case 1 reads.
	 */
	protected synchronized void increment(int increment) {
		Bundle b = new Bundle();
		b.putInt("progress", increment);
		Message m = new Message();
		m.what = 1;
		m.setData(b);
		handler.sendMessage(m);
	}
}
