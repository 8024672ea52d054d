/*
 * Shows the subway map image and lets the user pick a start and an end station, by tapping the map
 * or through two auto-complete fields. The bitmap and the station rectangles parsed from
 * MetroSite.plist are cached in MetroApplication statics so later instances reuse them. Each pick
 * becomes a HotArea in metroMapView.hotAreas. When the list reaches two, linkSite queries the
 * exchange table, draws the stations passed and fills infoView with a route summary. Tapping that
 * summary opens LineDetail with both station keys.
 */
package com.talbetra.wuhanmetro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.util.OtherUtil;
import com.talbetra.util.PlistHandler;
import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.adapter.AutoCompleteCursorAdpter;
import com.talbetra.wuhanmetro.entity.HotArea;
import com.talbetra.wuhanmetro.entity.Site;
import com.talbetra.wuhanmetro.util.MetroApplication;
import com.talbetra.wuhanmetro.view.AutoCompleteView;
import com.talbetra.wuhanmetro.view.MetroMap;
import com.talbetra.wuhanmetro.view.SearchButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class MetroMapActivity extends BaseActivity implements View.OnClickListener {

	@ViewId(R.id.metroMap1)
	MetroMap metroMapView;
	@ViewId(R.id.searchLayout)
	RelativeLayout searchLayout;
	@ViewId(R.id.startStation)
	AutoCompleteView searchStartStation;
	@ViewId(R.id.endStation)
	AutoCompleteView searchEndStation;
	@ViewId(R.id.searchButton)
	SearchButton searchButton;
	@ViewId(R.id.info)
	TextView infoView;
	@ViewId(R.id.bar)
	RelativeLayout bar;
	Bitmap metroMap;
	/**
	 * Maps each station key to its named rectangles. This shared static is filled once from the
	 * plist and then reused through MetroApplication.
	 */
	public static HashMap<String, HashMap<String, Site>> metroSites;
	AutoCompleteCursorAdpter searchStartAdpter, searchEndAdpter;// 起始与终点候选地
	/**
	 * The current start and end picks; a tap fills start first, then end.
	 */
	public HotArea startHotArea, endHotArea;
	// bar下方的整个区域高度
	int contentHeight_;
	// 整个活动宽度
	int contentWidth_;
	// 地图的最顶端
	int mapTop;
	/**
	 * Coordinates of the last ACTION_DOWN, compared on ACTION_MOVE to tell a tap from a drag.
	 */
	float DX, DY;
	StringBuilder info;
	boolean isMove = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metromap);
		setControl();
		infoView.setOnClickListener(this);

		// Loading and wiring are skipped when onrotaion is set.
		if (!onrotaion) {
			getAppSize();
			getMetroSite();
			getMetroMap();
			creatSearch();
		}
	}

	protected void getAppSize() {
		// The map size is measured later, not during onCreate, because view sizes are still zero
		// there. A view of the layout runs the post once attached and laid out; by then getMetroMap
		// has already set metroMap.
		bar.post(new Runnable() {
			@Override
			public void run() {
				View contentView = getWindow().findViewById(android.R.id.content);
				mapTop = contentView.getTop() + bar.getBottom();
				contentHeight_ = contentView.getHeight() - bar.getBottom();
				// 获取内容区宽
				contentWidth_ = contentView.getWidth();
				metroMapView.setBitMapWH(contentWidth_, contentHeight_, metroMap);
			}
		});
	}

	protected void getMetroMap() {
		// Decoded once from assets and kept on MetroApplication, so reopening the screen skips
		// decoding.
		if (MetroApplication.metroMap != null) {
			metroMap = MetroApplication.metroMap;
		} else {
			MetroApplication.metroMap = OtherUtil.getImageFromAssetsFile(this, "b_Subway.jpg");
			metroMap = MetroApplication.metroMap;
		}
	}

	protected HashMap<String, HashMap<String, Site>> getMetroSite() {
		if (MetroApplication.metroSites == null) {
			// 解析plist文件
			AssetManager am = getAssets();
			PlistHandler plistHandler = null;
			try {
				InputStream is = am.open("MetroSite.plist");
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxparser = factory.newSAXParser();
				plistHandler = new PlistHandler();
				saxparser.parse(is, plistHandler);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			HashMap<String, Object> metroSite = plistHandler.getMapResult();
			// 录入站点枚举值
			metroSites = new HashMap<String, HashMap<String, Site>>(metroSite.size());
			for (Map.Entry<String, Object> entry : metroSite.entrySet()) {
				HashMap<String, String> maps = (HashMap<String, String>) entry.getValue();
				HashMap<String, Site> Sites = new HashMap<String, Site>();
				for (Map.Entry<String, String> mapsEntry : maps.entrySet()) {
					Site site = new Site();
					// Each value is a brace list such as "{12, 34, 56, 78}". Stripping braces and
					// spaces and splitting on commas gives rect = [12, 34, 56, 78], which
					// screenSite reads as x, y, width and height.
					String[] numbers = mapsEntry.getValue().replace("{", "").replace("}", "").replace(" ", "").split(",");
					int length = numbers.length;
					for (int i = 0; i < length; i++) {
						site.rect[i] = Integer.parseInt(numbers[i]);
					}
					Sites.put(mapsEntry.getKey(), site);
				}
				metroSites.put(entry.getKey(), Sites);
			}
			// Cached so later calls and instances take the else branch.
			MetroApplication.metroSites = metroSites;
		} else {
			metroSites = MetroApplication.metroSites;
		}

		return metroSites;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Whichever case runs, the event is then passed to metroMapView.metroTouch, so zoom and
		// drag keep working alongside station picks.
		switch (event.getAction()) {
		// 获取按下时的坐标或者是在点下按鈕时进行的坐标
		case MotionEvent.ACTION_DOWN:
			DX = event.getX();
			DY = event.getY();
			break;
		// 移动大于十时才不是点击事件
		case MotionEvent.ACTION_MOVE:
			float Xend = event.getX();
			float Yend = event.getY();
			// More than 10 pixels on either axis marks a drag. A press at (100, 200) followed by a
			// move to (105, 212) gives a Y change of 12, so the release selects no station.
			if (Math.abs(Xend - DX) > 10.0F || Math.abs(Yend - DY) > 10.0F) {
				// 标志已经滑动了
				isMove = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isMove) {
				// Only a tap selects; y is shifted by mapTop to move from activity to map-view
				// coordinates. isMove is cleared afterwards so the next gesture starts as a tap.
				screenSite(event.getX(), event.getY() - mapTop);
			}
			isMove = false;
			break;
		default:
			break;
		}
		// 返回图片缩放拖动监听
		return metroMapView.metroTouch.onTouch(metroMapView, event);
	}

	/*
	 * 获取坐标,并判断点击坐标的站点
	 */
	private void screenSite(float x, float y) {
		// 清除以前的地铁站点
		if (metroMapView.hotAreas.size() >= 2 && searchLayout.getVisibility() == View.GONE) {
			// A tap after a full pick, with the search panel closed, starts over: the summary is
			// hidden and both picks are cleared.
			infoView.setVisibility(View.GONE);
			clearHotAreas();
			metroMapView.invalidate();
		}
		if (searchLayout.getVisibility() == View.VISIBLE) {
			CloseSoftInput(searchLayout);
			searchLayout.setVisibility(View.GONE);
		}
		float scale = metroMapView.getScale();
		// 获得在图片中的位置
		x = (x - metroMapView.left) / scale;
		y = (y - metroMapView.top) / scale;
		HashMap<String, HashMap<String, Site>> metroSites = getMetroSite();
		stations:
		for (Map.Entry<String, HashMap<String, Site>> mStation : metroSites.entrySet()) {
			HashMap<String, Site> rects = mStation.getValue();
			for (Map.Entry<String, Site> rect : rects.entrySet()) {
				Site site = rect.getValue();
				// Bounds are strict, so a point on a rectangle edge misses. The first matching
				// rectangle ends the whole search, and HashMap order decides which one wins where
				// rectangles overlap.
				if ((site.rect[0] < x && x < (site.rect[0] + site.rect[2]) && site.rect[1] < y && y < (site.rect[1] + site.rect[3]))) {
					// 判断点击时是否多次重复点击了
					if ((metroMapView.hotAreas.size() == 1 && metroMapView.hotAreas.get(0).key.equals(mStation.getKey()))
							|| OtherUtil.isNullOrEmpty(getStationName(mStation.getKey())))
						break stations;
					// The end check comes before the start check. In the other order, one tap
					// would set start and then, seeing start set, also set the same station as
					// end.
					if (endHotArea == null && startHotArea != null) {
						// 设置热点
						setHotArea(mStation.getKey(), 1, false);
					}
					if (startHotArea == null) {
						// 设置热点
						setHotArea(mStation.getKey(), 0, false);
					}
					break stations;
				}
			}
		}
	}

	/**
	 * 清除站点
	 */
	protected void clearHotAreas() {
		metroMapView.hotAreas.clear();
		startHotArea = null;
		endHotArea = null;
	}

	/**
	 * Queries both directions, so the order of the two picks does not matter.
	 */
	private void linkSite(String startID, String endID) {
		if (startID != null && endID != null) {
			Cursor linkcursor = db
					.rawQuery(
							" SELECT (select StationName from Station s where s._id = startstationid) as startStationName, "
									+ "(select StationName from Station s where s._id = endstationid) as endStationName,"
									+ "price , distance , time , passstation , exchangecount ,"
									+ "_id ,startstationid,endstationid FROM exchange WHERE (startstationid=? AND endstationid = ?) OR (startstationid=? AND endstationid=?)",
							new String[] { startID, endID, endID, startID });
			while (linkcursor.moveToNext()) {
				// Column 5 is passstation, a comma list of station IDs. When it is empty, the
				// route has no stops in between and the summary shows 0 stations.
				String station = linkcursor.getString(5);
				if (OtherUtil.isNullOrEmpty(station)) {
					showInfo(linkcursor, 0);
					linkcursor.close();
					return;
				}
				// Each passed station is added with position -1, which only draws. hotAreas
				// already holds two, so its size never returns to exactly two and linkSite is not
				// re-entered.
				String[] stationIDs = linkcursor.getString(5).split(",");
				for (String string : stationIDs) {
					// 画出热点
					setHotArea(string, -1, false);

				}
				showInfo(linkcursor, stationIDs.length);
			}
			linkcursor.close();
			metroMapView.invalidate();
		}

	}

	/**
	 * Needs both startHotArea and endHotArea set. Columns 6, 4 and 2 of the current row give the
	 * change count, the time and the price.
	 */
	protected void showInfo(Cursor linkcursor, int length) {
		info = new StringBuilder();
		info.append("从").append(getStationName(startHotArea.key)).append("到").append(getStationName(endHotArea.key)).append("经过").append(length)
				.append("站，换乘").append(linkcursor.getString(6)).append("次，大约").append(linkcursor.getString(4)).append("分钟，票价").append(linkcursor.getString(2))
				.append("元");
		infoView.setText(info.toString());
		infoView.setVisibility(View.VISIBLE);
	}

	/**
	 * position 0 sets the start and 1 sets the end; any other value only draws. With isChange, the
	 * list is rebuilt with the other end first. SiteID must have a "draw_rect" entry.
	 */
	protected void setHotArea(String SiteID, int position, boolean isChange) {
		// ID "4" returns before any change, so it is never drawn, picked or routed.
		if ("4".equals(SiteID)) {
			return;
		}
		// 切换站点
		if (isChange) {
			infoView.setVisibility(View.GONE);
			metroMapView.hotAreas.clear();
			if (position == 0 && endHotArea != null) {
				metroMapView.hotAreas.add(endHotArea);
			}
			if (position == 1 && startHotArea != null) {
				metroMapView.hotAreas.add(startHotArea);
			}
		}
		HashMap<String, Site> rects = getMetroSite().get(SiteID);
		HotArea hotArea = new HotArea();
		Site site = rects.get("draw_rect");
		hotArea.setHotArea(site.rect);
		hotArea.key = SiteID;
		if (position == 0) {
			startHotArea = hotArea;
		}
		if (position == 1) {
			endHotArea = hotArea;
		}
		metroMapView.hotAreas.add(hotArea);
		metroMapView.invalidate();
		// Reaching exactly two hot areas triggers the route lookup; the larger sizes reached while
		// drawing passed stations do not.
		if (metroMapView.hotAreas.size() == 2) {
			linkSite(metroMapView.hotAreas.get(0).key, metroMapView.hotAreas.get(1).key);
			if (searchLayout.getVisibility() == View.VISIBLE) {
				CloseSoftInput(searchLayout);
			}
		}
	}

	private void creatSearch() {
		searchButton.setSearchLayout(searchLayout);
		searchButton.setClick(new SearchButton.Click() {
			@Override
			public void click() {
				if (startHotArea != null) {
					searchStartStation.setText(getStationName(startHotArea.key));
				} else {
					searchStartStation.setText("");
				}
				if (endHotArea != null) {
					searchEndStation.setText(getStationName(endHotArea.key));
				} else {
					searchEndStation.setText("");
				}
			}
		});
		String stationSql1 = "SELECT _id,stationname,alphabet,longitude,latitude,brief,logo,belongmetro,ownentrance , images , description , isenable FROM station WHERE "
				+ " isenable='1' AND ((alphabet like ?) OR (stationname like ?))";
		String stationSql2 = "SELECT _id,stationname,alphabet,longitude,latitude,brief,logo,belongmetro,ownentrance , images , description , isenable FROM station WHERE "
				+ " isenable='1' AND ((alphabet like ?) OR (stationname like ?))";
		// split("AND")[0] keeps the SQL before the first AND, ending in "WHERE  isenable='1' ",
		// with no search condition.
		searchStartAdpter = new AutoCompleteCursorAdpter(this, null, db, 1, stationSql1.split("AND")[0], stationSql2, false);
		searchEndAdpter = new AutoCompleteCursorAdpter(this, null, db, 1, stationSql1.split("AND")[0], stationSql2, false);
		searchStartStation.setAdapter(searchStartAdpter);
		searchEndStation.setAdapter(searchEndAdpter);
		searchStartStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An existing start is replaced through isChange, which rebuilds the list with the
				// end first.
				if (startHotArea == null) {
					setHotArea(String.valueOf(id), 0, false);
				} else {
					setHotArea(String.valueOf(id), 0, true);
				}
			}
		});
		searchEndStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same applies to the end, with the start kept first.
				if (endHotArea == null) {
					setHotArea(String.valueOf(id), 1, false);
				} else {
					setHotArea(String.valueOf(id), 1, true);
				}
			}
		});
		searchStartStation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
	}

	/**
	 * Returns the name from the last matching row, null when no Station row has this _id, and an
	 * empty string when the query throws.
	 */
	private String getStationName(String key) {
		try {
			String name = null;
			Cursor cursor_s = db.rawQuery("SELECT StationName FROM Station WHERE _id=?", new String[] { key });
			while (cursor_s.moveToNext()) {
				name = cursor_s.getString(0);
			}
			cursor_s.close();
			return name;
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
				return "";
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return "";

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info:
			Intent intent = new Intent();
			// infoView only becomes visible through showInfo, which already needs both picks, and
			// it is hidden whenever they are cleared.
			intent.putExtra("startStation", startHotArea.key);
			intent.putExtra("endStation", endHotArea.key);
			intent.setClass(this, LineDetail.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 收起软键盘
	 * 
	 * @param edit
	 *            需要收起软键盘的控件
	 */
	protected void CloseSoftInput(View edit) {
		if (null != edit) {
			try {
				// Hides the keyboard only while the view is attached, using the focused view's
				// token. Any exception, such as no view holding focus, is printed and skips
				// clearFocus.
				if (edit.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				edit.clearFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
