/*
 * Sends screen-view tracks to an analysis server through a chain of Handler messages. The chain
 * fetches the server's host map, fetches a session id for the device, loads tracks left unsent
 * last time, appends a track for the current screen, then sends either that one track or the whole
 * list. Failed sends save the list as JSON in the "Tracker" preferences for the next launch, and a
 * rejected reply restarts the chain from the host fetch. The host map, session, track list and
 * first-run flag are static, so later instances skip straight to building a track.
 */
package com.talbetra.wuhanmetro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.talbetra.util.JsonUtil;
import com.talbetra.util.OtherUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class TrackerManager {
	Context context;
	/** 根据app创建的单位id */
	static String appID;
	/** 用户设备id */
	static String deviceId;
	/** 分析的host */
	String hostUrl = "http://analysis.metrotracking.example/tracking/url";
	/** 上传track的host */
	static Map<String, String> hostMap;
	/** 通过appid和deviceId 生成的 session_id */
	static String session_id;
	/** 跟踪对象 */
	static ArrayList<Map<String, String>> trackArrayList;
	/** 判断是否是第一次启动 */
	static boolean isInit = true;
	/** 获取session */
	final int GETSESSION = 2;
	/** 获取所有track的hosts */
	final int GETHOST = 1;
	/** 发送单个track */
	final int SENDTRACK = 3;
	/** 发送合并track */
	final int SENDMULTIPLE_TRACK = 4;
	/** 生成新的track */
	final int CREATOLDTRACK = 5;

	/** http client */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Once the list reaches this size it is sent as a batch, and no new track is added on that
	 * pass.
	 */
	int maxTrack = 50;

	/**
	 * A Handler created with no Looper binds to the constructing thread, so every step below runs
	 * one at a time on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETSESSION:
				getSessionParams();
				break;
			case GETHOST:
				// 获取track需要的host
				getHost();
				break;
			case SENDTRACK:
				sendTrack();
				break;
			case SENDMULTIPLE_TRACK:
				sendMultipleTrack();
				break;
			case CREATOLDTRACK:
				// The saved list is read only for the first track after process start; later
				// tracks append to the list kept in memory.
				if (isInit) {
					// 读取上次未成功发送的track 创建成trackList
					String oldData = getSharedPreference(context);
					trackArrayList = JsonUtil.parserJsonToArrayList(oldData);
					isInit = false;
				}
				if (trackArrayList == null)
					trackArrayList = new ArrayList<Map<String, String>>();

				if (trackArrayList != null
						&& trackArrayList.size() >= maxTrack) {
					handler.sendEmptyMessage(SENDMULTIPLE_TRACK);
					return;
				}
				// 上次没发送成功的track + 现在生成的track 创建新的trackList
				creatTrackMap();// 现在生成的track
				break;
			}
		};
	};

	public TrackerManager() {
	}

	/** 初始化跟踪 */
	public void trackerInit(Context context, String appID) {
		this.context = context;
		TrackerManager.appID = appID;
		// 初始化成功 发送track的handler
		if (hostMap == null || OtherUtil.isNullOrEmpty(session_id)) {
			// Without hosts or a session the full chain runs; the host and session steps post
			// CREATOLDTRACK themselves when they succeed.
			handler.sendEmptyMessage(GETHOST);
		} else {
			handler.sendEmptyMessage(CREATOLDTRACK);
		}
	}

	/** 分析的host初始化 */
	public void getHost() {
		// A network failure retries after two seconds; unreadable JSON or a state other than "1.0"
		// retries after one second.
		client.get(hostUrl, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable error, String content) {
				handler.sendEmptyMessageDelayed(GETHOST, 2000);
			};

			public void onSuccess(String content) {
				Map<String, Object> temp = JsonUtil.parserJsonToMapObj(content);
				if (temp == null) {
					handler.sendEmptyMessageDelayed(GETHOST, 1000);
					return;
				}
				String state = temp.get("state").toString();
				if (!state.equals(String.valueOf(1.0))) {
					handler.sendEmptyMessageDelayed(GETHOST, 1000);
					return;
				}
				hostMap = (Map<String, String>) temp.get("data");
				handler.sendEmptyMessage(GETSESSION);
			};
		});
	}

	/** 获取session */
	public void getSessionParams() {
		// 获取deviceId
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Sent as uid with the session request and with every track.
		deviceId = tm.getDeviceId();

		RequestParams session = new RequestParams();
		session.put("project_id", appID);
		session.put("uid", deviceId);
		session.put("device", "android");

		String url = hostMap.get("get_session_id");
		client.get(url, session, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable error, String content) {
				// A failed request is not retried, so the chain stops here until trackerInit runs
				// again, which then restarts from GETHOST.
				super.onFailure(error, content);
			};

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Map<String, Object> temp = JsonUtil
							.parserJsonToMapObj(content);
					if (temp == null) {
						handler.sendEmptyMessageDelayed(GETSESSION, 1000);
						return;
					}

					if (!temp.containsKey("state")
							|| !temp.get("state").toString().equals("1.0")
							|| !temp.containsKey("data")) {
						handler.sendEmptyMessageDelayed(GETSESSION, 1000);
						return;
					}
					Map<String, String> data = (Map<String, String>) temp
							.get("data");
					session_id = data.get("session_id").toString();
					handler.sendEmptyMessage(CREATOLDTRACK);
					return;

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			};
		});
	}

	/** 获取数据 */
	public static String getSharedPreference(Context context) {
		SharedPreferences guide = context.getSharedPreferences("Tracker",
				Context.MODE_PRIVATE);
		return guide.getString("Tracker", null);
	}

	/** 保存数据 */
	public void setEditor(String tracker) {
		SharedPreferences guide = context.getSharedPreferences("Tracker",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = guide.edit();
		editor.putString("Tracker", tracker);
		editor.commit();
	}

	/** 创建新的track **/
	void creatTrackMap() {
		Map<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("session_id", session_id);
		// Class.toString() gives "class com.x.MainActivity", so cutting after the last dot leaves
		// "MainActivity".
		String screen_name = context.getClass().toString()
				.substring(context.getClass().toString().lastIndexOf(".") + 1);
		tempMap.put("screen_name", screen_name);
		tempMap.put("project_id", appID);
		tempMap.put("uid", deviceId);
		tempMap.put("device", "android");
		trackArrayList.add(tempMap);

		// A list of one is sent as GET parameters; anything longer, including saved tracks, goes
		// as a single post.
		if (trackArrayList.size() == 1) {
			handler.sendEmptyMessage(SENDTRACK);
		} else {
			handler.sendEmptyMessage(SENDMULTIPLE_TRACK);
		}

	}

	/** 发送单个track **/
	synchronized void sendTrack() {
		// The size is checked again because tracks may have been added between posting SENDTRACK
		// and handling it.
		if (trackArrayList.size() != 1)
			return;
		RequestParams trackParam = new RequestParams();
		Map<String, String> tempMap = trackArrayList.get(0);
		for (Map.Entry<String, String> entry : tempMap.entrySet()) {
			String name = entry.getKey();
			String values = entry.getValue();
			trackParam.put(name, values);
		}
		String url = hostMap.get("track");
		client.get(url, trackParam, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable error, String content) {
				// 保存没有发送成功的track数据,以便下次启动应用重新发送
				String tracker = JsonUtil.arrayListToJson(trackArrayList);
				// The whole list, not only this track, overwrites the saved value.
				setEditor(tracker);
			};

			public void onSuccess(String content) {
				responseSuccess(content);
			};
		});
	}

	/** 发送多个track **/
	synchronized void sendMultipleTrack() {
		if (trackArrayList.size() <= 1)
			return;
		String url = hostMap.get("multiple_track");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// All tracks travel as one JSON string in the track_content form field, URL-encoded as
		// UTF-8.
		params.add(new BasicNameValuePair("track_content", JsonUtil
				.arrayListToJson(trackArrayList)));
		try {
			client.post(context, url, new UrlEncodedFormEntity(params, "UTF-8"),
					null, new AsyncHttpResponseHandler() {
						public void onFailure(Throwable error, String content) {
							// 保存没有发送成功的track数据,以便下次启动应用重新发送
							String tracker = JsonUtil
									.arrayListToJson(trackArrayList);
							setEditor(tracker);
						};

						public void onSuccess(String content) {
							responseSuccess(content);
						};
					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	protected void responseSuccess(String content) {
		// Only a state of "1" counts as accepted and clears both the list and its saved copy. Any
		// other reply re-runs host and session fetching, which ends in CREATOLDTRACK and so
		// appends another track before the list is resent.
		Map<String, String> temp = JsonUtil.parserJsonToMap(content);
		// 发送成功清空track list
		if (temp.containsKey("state") && temp.get("state").equals("1")) {
			trackArrayList.clear();
			setEditor(null);
		} else {
			// 发送失败重新获取分析服务器地址列表
			handler.sendEmptyMessage(GETHOST);
		}
	}
}
