/*
 * Shows magazine cover views on a bookcase, opens magazines already downloaded and starts
 * downloads for the rest when tapped. On create it asks the API for the newest weeklies. On
 * success, a magazine counts as downloaded when some row of the weekly table has its linkURL in
 * the second column. On failure, the covers are rebuilt from that table, and a cover is marked not
 * downloaded when its file under MagazinePath is missing. magazineList is shared by the adapter,
 * the click handler and the result handler, and each cover view is itself the row view. Finished
 * downloads are saved with downLoadFinish; an error 400 from MagazineActivity blanks that
 * magazine's row.
 */
package com.talbetra.wuhanmetro.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.talbetra.listimagedown.ImageDownloaderTask;
import com.talbetra.util.OtherUtil;
import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.entity.Magazine;
import com.talbetra.wuhanmetro.util.CommonFileServerObject;
import com.talbetra.wuhanmetro.util.DownloadProcessManager;
import com.talbetra.wuhanmetro.util.FinalValue;
import com.talbetra.wuhanmetro.view.BookCaseView;
import com.talbetra.wuhanmetro.view.MagazineView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

/**
 * 书架View 的 Activity -- 该Activity 展示 下载完毕后的书，
 * 和加载未下载完毕的书或迁移当杂志封面，
 * 展示可点击查看
 */
public class BookcaseActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		MagazineView.DownLoadFinishCallBack {
	/**
	 * 书架View
	 */
	@ViewId(value = R.id.bookCase)
	BookCaseView bookCaseView;
	/**
	 * list 是 所有杂志的封面View 等待加载到 书架View
	 */
	ArrayList<MagazineView> magazineList;
	/**
	 * 书架View 的数据适配器指定
	 */
	ShlefAdapter adapter;

	/**
	 * A single manager handles every download started from a tap on this screen.
	 */
	DownloadProcessManager downManager = new DownloadProcessManager();

	ArrayList<Magazine> newWeeklyList;
	/**
	 * 暂时 状态下图片mTempPath
	 */
	String tempPath;

	/**
	 * 初始化 变量
	 */
	{
		magazineList = new ArrayList<MagazineView>();
		// The instance initializer runs before onCreate, so tempPath is ready when
		// creatTempFileDirs runs.
		tempPath = FinalValue.MagazinePath + File.separator + "TEMP";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookcase);
		setControl();
		// The temp directory must exist before the adapter saves cover images under it.
		creatTempFileDirs();
		/**
		 * 给书架设置适配器
		 */
		adapter = new ShlefAdapter();
		bookCaseView.setAdapter(adapter);
		/**
		 * 给书架 设置点击 监听事件
		 */
		bookCaseView.setOnItemClickListener(this);
		RequestParams shopParams = new RequestParams();
		shopParams.put("action", "GetNewWeekly");
		/**
		 * 下载的最新杂志的图像 请求
		 */
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(BookcaseActivity.this, "http://www.metroapp.example/whdt/api.php", shopParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!OtherUtil.isNullOrEmpty(content)) {
					newWeeklyList = Magazine.getMagazineObjs(content);
					if (newWeeklyList == null)
						return;
					for (Magazine magazineObj : newWeeklyList) {
						boolean isDownload = false;
						// The whole weekly table is queried again and scanned for each magazine in
						// the reply.
						Cursor cursor = db.rawQuery("Select * from  weekly order by  _id desc", null);
						if (cursor.getCount() > 0)
							while (cursor.moveToNext()) {
								if (cursor.getString(1).equals(magazineObj.linkURL)) {
									isDownload = true;
									break;
								}
							}
						cursor.close();
						MagazineView magazineView = new MagazineView(BookcaseActivity.this, null, String.valueOf(magazineObj.ID),
								magazineObj.linkURL, magazineObj.imageURL, isDownload);
						// Only covers not yet downloaded get the callback, so downLoadFinish
						// writes rows just for new downloads.
						if (!isDownload) {
							magazineView.setDownLoadFinishCallBack(BookcaseActivity.this);
						}
						magazineList.add(magazineView);
					}
					// The list is refreshed once, after every cover has been added.
					adapter.notifyDataSetChanged();
				}

			}

			/**
			 * 请求失败时 从本地数据库加载杂志的封面
			 */
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Cursor cursor = db.rawQuery("Select * from  weekly order by  _id desc", null);
				while (cursor.moveToNext()) {
					MagazineView magazineView = new MagazineView(BookcaseActivity.this, null, cursor.getString(0),
							cursor.getString(1), cursor.getString(2), true);
					// The file name is the cover's name text; onItemClick builds the same path to
					// open the magazine.
					File zipFile = new File(FinalValue.MagazinePath + File.separator + magazineView.nameTextView.getText());
					if (!zipFile.exists()) {
						// A row can exist while its file is gone; marking it not downloaded makes
						// a tap start a new download.
						magazineView.setDownLoadState(false);
					}
					magazineList.add(magazineView);
				}
				cursor.close();
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 创建 暂时状态下的 图片缓存mTempPath
	 */
	protected void creatTempFileDirs() {
		File tempFile = new File(tempPath);
		if (!tempFile.exists())
			tempFile.mkdirs();
	}

	/**
	 * 书架的 数据适配器
	 */
	class ShlefAdapter extends BaseAdapter {
		ImageDownloaderTask iTask = new ImageDownloaderTask();

		@Override
		public int getCount() {
			return magazineList.size();
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		/**
		 * 因为 将 杂志的 封面View 已经存在内存里 ，因此此处的 getView方法是 指的 既是封面View 也是
		 * item View 因此 没有新 new View 因此不需要创建 缓存 View
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			String coverUrl = magazineList.get(position).imageURL;
			View view = magazineList.get(position);
			iTask.download(getApplicationContext(), coverUrl,
					tempPath + File.separator + coverUrl.substring(coverUrl.lastIndexOf("/"), coverUrl.length()),
					magazineList.get(position).cover);
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		MagazineView mView = magazineList.get(position);
		// Downloaded covers open in MagazineActivity. The others hand their server object to
		// downManager, with the progress bar shown in place of the state text.
		if (mView.isDown) {
			Intent intent = new Intent();
			intent.setClass(BookcaseActivity.this, MagazineActivity.class);
			intent.putExtra("filePath", FinalValue.MagazinePath + File.separator + mView.nameTextView.getText());
			Log.i("Tag", "IDDDDDDD"+mView.ID);
			intent.putExtra("IDD", mView.ID);
			// Request code 100 is the one onActivityResult checks for.
			startActivityForResult(intent, 100);
		} else {
			// 将此 mView 交给 下载管理去处理
			mView.progressbar.setVisibility(View.VISIBLE);
			mView.stateTextView.setVisibility(View.GONE);
			ArrayList<CommonFileServerObject> mObjs = new ArrayList<CommonFileServerObject>();
			mObjs.add(mView.mObj);
			downManager.requestDownload(mObjs, mView.mProcess, 0);
		}
	}
	
	/**
	 * 杂志页返回错误时 清除该杂志的下载记录 并将其标记为未下载
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Without an "Error" extra the value defaults to 0 and nothing changes. A null data
			// intent throws, which the catch below absorbs.
			if(requestCode==100&&400==data.getIntExtra("Error", 0)){
				String ID=data.getStringExtra("IDD");
				Log.i("Tag", "aaaaaaaaaaaaa"+ID);
				// replace keeps the _id but empties both URLs, so the next successful load finds
				// no matching link and shows the magazine as not downloaded.
				db.execSQL(
						"replace INTO 'weekly' ('_id','imageurl','linkurl') VALUES (?,?,?)",
						new String[] { ID, "", "" });
				// Every cover with that ID is reset, in case the list holds duplicates.
				for(MagazineView mag: magazineList){
					if(mag.ID.equals(ID)){
						mag.setDownLoadState(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void downLoadFinish(MagazineView mView) {
		// Saving the row lets the next load's link comparison find this magazine as downloaded.
		db.execSQL("replace INTO 'weekly' ('_id','imageurl','linkurl') VALUES (?,?,?)",
				new String[] { mView.ID, mView.imageURL, mView.linkURL });
	}
}
