/*
 * Fetches a list of recommended apps from the web API with a GET request (action GetHotApp, device
 * android) and shows each one's icon, title and description in a list. Tapping a row opens that
 * entry's "link" value with an ACTION_VIEW intent. The reply's "HotApp" entry is cast to a list of
 * string maps and stored in appList, which both the inner adapter and the click listener read by
 * row position. The adapter is built and attached only inside the success callback, after appList
 * has been assigned.
 */
package com.talbetra.wuhanmetro.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetra.listimagedown.ImageDownloaderTask;
import com.talbetra.util.JsonUtil;
import com.talbetra.wuhanmetro.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

public class AppActivity extends BaseActivity {

	AppAdapter adapter;
	/**
	 * 获取的最新应用的数据 List
	 */
	ArrayList<Map<String, String>> appList;

	@ViewId(value = R.id.appListView)
	ListView appListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app);
		// Must follow setContentView, because setControl fills the @ViewId fields through
		// findViewById; called earlier, appListView would stay null.
		setControl();
		// Setup runs only while this activity's onrotaion is false, which it is at creation;
		// BaseActivity.onConfigurationChanged sets it later.
		if (!onrotaion) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("action", "GetHotApp");
			params.put("device", "android");
			client.get(this, "http://www.metroapp.example/whdt/api.php", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					// 试着解析JSON格式的字符串， 并转成Map
					appList = (ArrayList<Map<String, String>>) JsonUtil.parserJsonToMapObj(response).get("HotApp");
					// The adapter is only created here, once appList is set, so getCount never
					// reads a null list.
					adapter = new AppAdapter(AppActivity.this);
					appListView.setAdapter(adapter);
				}
			});

			appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row position indexes appList directly, which matches the rows because
					// getView uses the same index.
					Uri uri = Uri.parse(appList.get(position).get("link"));
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});
		}
	}

	class AppAdapter extends BaseAdapter {
		Context context;
		LayoutInflater mInflater;
		ImageDownloaderTask iTask;

		public AppAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 加载显示的图片 网络数据图片 需要 下载 下来， 通过ImageDownloaderTask 将网络url转成 Bitmap
			iTask = new ImageDownloaderTask(null);
		}

		@Override
		public int getCount() {
			// One row per parsed map, for example three maps under "HotApp" give three rows.
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			// Nothing reads items back through the adapter; the click listener goes to appList
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 生成某一个 item 的 View，显示应用的图标、名称和描述
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 此处没有 这个convertView(item)进行缓存 回收， 对于有较多数据的列表来说不适宜
			convertView = mInflater.inflate(R.layout.item_applistview, null);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView appName = (TextView) convertView.findViewById(R.id.appName);
			TextView description = (TextView) convertView.findViewById(R.id.description);
			// 从 list的数据源取出 当前 item 所对应的数据
			appName.setText(appList.get(position).get("title"));
			description.setText(appList.get(position).get("description"));
			// 从网络下载图片 添加到 ImageView上
			iTask.download(context, appList.get(position).get("icon"), null, icon);
			return convertView;
		}
	}

}
