/*
 * Opens a downloaded magazine folder and shows its pages in a pager. The folder path and an ID
 * come from the launching intent. A background task looks for WeekConfig.json in the folder, first
 * unpacking the folder's sibling .zip when the file is absent, and returns its text. Back on the
 * main thread, empty text ends the screen through magazineNotFound; otherwise creatView parses the
 * JSON and turns each listed image into a page.
 */
package com.talbetra.wuhanmetro.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talbetra.util.FileUtil;
import com.talbetra.util.JsonUtil;
import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.adapter.ViewPagerAdapter;
import com.talbetra.wuhanmetro.util.FinalValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.lang3.ObjectUtils;

public class MagazineActivity extends BaseActivity {
	// 加载进度条
	@ViewId(R.id.magazine_ProgressBar)
	ProgressBar mLoadProgress;
	@ViewId(R.id.magazineViewpage)
	ViewPager magazineViewpage;
	String parentFilePath;//杂志文件夹的路径
	private ArrayList<View> pagerList;
	private ViewPagerAdapter myAdapter;
	Map<String, Object> weekConfig;
	/**
	 * Returned in the result extra "IDD". onCreate replaces this default with whatever the
	 * intent's "IDD" extra holds, which may be null.
	 */
	String ID = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_magazine);
		setControl();
		ID = getIntent().getStringExtra("IDD");
		
		
		parentFilePath = getIntent().getStringExtra("filePath");// 获取杂志文件夹的路径
		
		ZipAsyncTask zipAsyncTask = new ZipAsyncTask();
		// Config lookup, unpacking and file reading run off the main thread; only onPostExecute
		// touches the views.
		zipAsyncTask.execute(parentFilePath);

	}

	// 未找到杂志
	protected void magazineNotFound() {
		// Ends with result code 100 and Error=400. This runs when no config text could be read, the
		// config is not JSON or has no Items, or no page image exists.
		Toast.makeText(getApplicationContext(), "未找到杂志请重新下载", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.putExtra("Error", 400);
		intent.putExtra("IDD", ID);
		setResult(100, intent);
		finish();
	}

	/**
	 * Items whose image file is missing are skipped without notice, so pages keep the Items order
	 * minus the gaps. Each Item needs a non-null "Image" value or toString throws. With three
	 * Items and one file missing, the pager gets two pages.
	 */
	void creatView(String weekConfigString) {
		weekConfig = JsonUtil.parserJsonToMapObj(weekConfigString);
		pagerList = new ArrayList<View>();
		if (weekConfig == null || !weekConfig.containsKey("Items")) {
			magazineNotFound();
		} else {
			ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) weekConfig.get("Items");
			for (Map<String, Object> item : items) {
				File file = new File(parentFilePath + File.separator + item.get("Image").toString());
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(parentFilePath + "/" + item.get("Image").toString());
					ImageView mImageView = new ImageView(getApplicationContext());
					mImageView.setImageBitmap(bitmap);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					pagerList.add(mImageView);
				}
			}
			if (pagerList.size() <= 0) {
				magazineNotFound();
			} else {
				myAdapter = new ViewPagerAdapter(pagerList);
				magazineViewpage.setAdapter(myAdapter);
			}
		}
	}

	class ZipAsyncTask extends AsyncTask<String, ObjectUtils.Null, String> {
		String configFilePath;

		@Override
		protected String doInBackground(String... params) {
			// Null is the failure value: onPostExecute treats null and empty text alike and calls
			// magazineNotFound.
			String weekConfig = null;
			try {
				// The config is read from this same path after unpacking too, so the archive has
				// to produce the file here for reading to succeed.
				configFilePath = parentFilePath + "/" + "WeekConfig.json";
				File weekConfigFile = new File(configFilePath);

				// 配置文件不存在时先解压同名的zip包
				if (!weekConfigFile.exists()) {
					File zipFile = new File(parentFilePath + ".zip");
					if (!zipFile.exists()) {
						return weekConfig;
					} else {
						zipExtract(parentFilePath + ".zip", FinalValue.MagazinePath);
					}
				}
			} catch (Exception e) {
				// A rejected or broken archive lands here and ends on the not-found path.
				return weekConfig;
			}
			weekConfig = FileUtil.convertCodeAndGetText(configFilePath);
			return weekConfig;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				magazineNotFound();
			} else {
				mLoadProgress.setVisibility(View.GONE);
				creatView(result);
			}
		}
	}

	/**
	 * Checks every entry before extracting anything, so a bad entry leaves nothing written. Each
	 * entry's canonical path must equal the destination or lie under it plus a separator. With
	 * destination /m, an entry ../x resolves to /x and is rejected, and the separator keeps a
	 * sibling path /m2/x from passing the prefix test.
	 */
	void zipExtract(String zipFilePath, String destPath) throws ZipException {
		ZipFile zipFile = new ZipFile(zipFilePath);
		try {
			String basePath = new File(destPath).getCanonicalPath();
			for (Object header : zipFile.getFileHeaders()) {
				String entryName = ((FileHeader) header).getFileName();
				String entryPath = new File(destPath, entryName).getCanonicalPath();
				if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
					throw new ZipException("invalid zip entry: " + entryName);
				}
			}
		} catch (IOException e) {
			throw new ZipException(e);
		}
		zipFile.extractAll(destPath);
	}
}
