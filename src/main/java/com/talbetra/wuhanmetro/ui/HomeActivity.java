/*
 * Home screen with a rotating picture slideshow on top and a six-entry menu grid below, each part
 * opening other screens. When the activity is not being restored after rotation, onCreate asks the
 * server for the photo list. The response callbacks append pages to pagerViewList, the same list
 * the pager adapter wraps, so new pages appear after notifyDataSetChanged. onResume starts a
 * 3-second timer whose messages reach the main-thread handler, which advances the pager; onStop
 * cancels it. A click on a page is routed through its tag and classMap, and a click on the grid
 * through the "class" entry of menuList.
 */
package com.talbetra.wuhanmetro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.talbetra.listimagedown.ImageDownloaderTask;
import com.talbetra.util.JsonUtil;
import com.talbetra.util.OtherUtil;
import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.adapter.ViewPagerAdapter;
import com.talbetra.wuhanmetro.util.FinalValue;
import com.talbetra.wuhanmetro.view.PageControlView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 软件首页视图
 * 显示回首界面幻灯片图片
 * 并带有跳转到其他视图的功能
 * */
public class HomeActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Filled in by setControl() in onCreate, since nothing here assigns these annotated fields.
	 */
	@ViewId(R.id.pageControl)
	private PageControlView pageControl;

	@ViewId(R.id.picViewpage)
	private ViewPager pager;

	private ViewPagerAdapter pagerAdapter;

	@ViewId(R.id.menuGrid)
	GridView menuGrid;

	/* 图片数据集 */
	private ArrayList<View> pagerViewList = new ArrayList<View>();

	/**
	 * Rows parsed from the photo list response; each row is read for "photoURL" and, if present,
	 * "nextPageName".
	 */
	ArrayList<Map<String, String>> pagerList;

	/* 菜单数据集 */
	ArrayList<Map<String, Object>> menuList;
	
	/* 初始化ImageLoader线程实例 */
	ImageDownloaderTask iTask = new ImageDownloaderTask();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setControl();
		// All setup, including the handler used by onResume, happens only on a fresh start.
		if (!onrotaion) {
			final AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("action", "GetHomePhotoList");
			// onSuccess uses pagerAdapter and pageControl, which are set up below after the
			// request is issued.
			client.get(this, "http://www.metro-api.example/whdt/api.php", params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					// The local default slide is tagged "MPassengerGuideViewController", which
					// classMap maps to MetroMapActivity, so tapping it opens the map.
					View mview = new View(HomeActivity.this.getApplicationContext());
					mview.setBackgroundResource(R.drawable.a);
					mview.setTag("MPassengerGuideViewController");
					mview.setOnClickListener(HomeActivity.this);
					pagerViewList.add(mview);
				}
				
				public void onSuccess(String response) {
					pagerList = JsonUtil.parserJsonToArrayList(response);
					// The Temp folder is created inside the loop, so an empty list leaves no
					// folder behind.
					File file = new File(FinalValue.MagazinePath
							+ File.separator + "Temp");
					for (Map<String, String> m : pagerList) {
						if (!file.exists()) {
							file.mkdirs();
						}
						String loadurl = m.get("photoURL");
						// Rows with a null or empty photoURL get no slide at all.
						if (!OtherUtil.isNullOrEmpty(loadurl)) {
							ImageView mView = new ImageView(
									HomeActivity.this.getApplicationContext());
							// 从网络上下载图片
							iTask.download(HomeActivity.this.getApplicationContext(),loadurl, FinalValue.MagazinePath
									+ File.separator + "Temp"
									+ File.separator + loadurl.substring(loadurl.lastIndexOf("/") + 1, loadurl.length()), mView);
							mView.setScaleType(ImageView.ScaleType.FIT_XY);
							
							// Only rows that carry nextPageName make a clickable slide; the tag is
							// resolved later by startNextPageClass.
							if (m.containsKey("nextPageName")) {
								mView.setTag(m.get("nextPageName"));
								mView.setOnClickListener(HomeActivity.this);
							}
							pagerViewList.add(mView);
							pagerAdapter.notifyDataSetChanged();
							pageControl.notifyDataSetChanged();
						}
					}
				}
				
			});
			
			// The adapter is given pagerViewList itself, so later additions to that list reach it.
			pagerAdapter = new ViewPagerAdapter(pagerViewList);
			pager.setAdapter(pagerAdapter);
			pageControl.bindScrollViewGroup(pager);
			pager.setCurrentItem(0);
			pagerAdapter.notifyDataSetChanged();
			pager.setOnPageChangeListener(this);

			initMenu();
			SimpleAdapter menuAdapter = new SimpleAdapter(this, menuList,
					R.layout.item_home_menu, new String[] { "icon", "Title",
							"detail" }, new int[] { R.id.icon,
							R.id.textViewTitle, R.id.textViewDetail });
			menuGrid.setAdapter(menuAdapter);
			menuGrid.setOnItemClickListener(this);

			// Created on the main thread, so the pager is changed on the UI thread even though the
			// timer ticks elsewhere.
			handler = new Handler() {

				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					// 轮播到最后一页后回到第一页
					if (pager.getCurrentItem() < pagerViewList.size() - 1)
						pager.setCurrentItem(pager.getCurrentItem() + 1);
					else
						pager.setCurrentItem(0);
				}

			};

		}
	}

	Timer timer;
	Handler handler;
	
	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled Timer cannot be reused, and without this a second onResume would leave two
		// timers advancing the pager.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				// Runs on the timer thread, so it only posts a message and leaves the pager change
				// to the handler.
				handler.sendEmptyMessage(0);
			}
			
		}, 3000, 3000);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		timer.cancel();
	}
	/**
	 * Entry order sets the grid order; each map's "class" is the activity that onItemClick starts
	 * for that position.
	 */
	protected void initMenu() {
		menuList = new ArrayList<Map<String, Object>>();

		Map<String, Object> mm = new HashMap<String, Object>();
		mm.put("icon", R.drawable.home1);
		mm.put("Title", "地铁线路");
		mm.put("detail", "线路查询，路程查询，票价查询");
		mm.put("class", MetroMapActivity.class);
		menuList.add(mm);
		mm = new HashMap<String, Object>();
		mm.put("icon", R.drawable.home2);
		mm.put("Title", "站点介绍");
		mm.put("detail", "这里有最详细的站点介绍");
		mm.put("class", StationRecommendActivity.class);
		menuList.add(mm);
		mm = new HashMap<String, Object>();
		mm.put("icon", R.drawable.home3);
		mm.put("Title", "站点攻略");
		mm.put("detail", "为你介绍周边生活设施");
		mm.put("class", StationStrategyActivity.class);
		menuList.add(mm);
		mm = new HashMap<String, Object>();
		mm.put("icon", R.drawable.home4);
		mm.put("Title", "最近入口");
		mm.put("detail", "查找周边站点最近入口");
		mm.put("class", NearbyStation.class);
		menuList.add(mm);
		mm = new HashMap<String, Object>();
		mm.put("icon", R.drawable.home5);
		mm.put("Title", "时代杂志");
		mm.put("detail", "地铁生活时代杂志电子版");
		mm.put("class", BookcaseActivity.class);
		menuList.add(mm);
		mm = new HashMap<String, Object>();
		mm.put("icon", R.drawable.home6);
		mm.put("Title", "更多应用...");
		mm.put("detail", "更多应用正在研发中");
		mm.put("class", MoreActivity.class);
		menuList.add(mm);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		pageControl.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position indexes menuList directly, which works because the grid adapter was built from
		// this same list.
		Map<String, Object> mm = menuList.get(position);
		intent.setClass(this, (Class<?>)mm.get("class"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Tags missing from classMap yield null and the click does nothing; the lookup runs a
		// second time for the intent.
		if (!OtherUtil.isNullOrEmpty(v.getTag().toString()) && startNextPageClass(v) != null) {
			Intent intent = new Intent();
			intent.setClass(this, startNextPageClass(v));
			startActivity(intent);
		}
	}

	/**
	 * Static and filled on first use, so every instance shares one map of slide tags to
	 * activities.
	 */
	static Map<String, Class> classMap;
	/**
	 * 跳转到一下个Activity
	 * */
	Class<?> startNextPageClass(View v) {
		if (classMap == null) {
			classMap = new HashMap<String, Class>();
			classMap.put("StationIntroduceListViewController",
					StationRecommendActivity.class);
			classMap.put("StationStrategyViewController",
					StationStrategyActivity.class);
			classMap.put("MPassengerGuideViewController",
					MetroMapActivity.class);
			classMap.put("MetroPrintViewController", BookcaseActivity.class);
		}
		// Returns null for any tag not put above.
		return classMap.get(v.getTag().toString());
	}

}
