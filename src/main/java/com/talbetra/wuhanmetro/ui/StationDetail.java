/*
 * Shows one station chosen by the stationID intent extra. onCreate reads the enabled station row
 * into detailCursor and fills the title, name, description, logo and large image from fixed column
 * indexes. When setUpMapIfNeeded() returns false, it also fills a timetable list from the
 * timetable table. setUpMap later reads the same detailCursor row to centre the map and add one
 * marker per entrance listed in that row. Both cursors stay open for the activity's life and are
 * closed in onDestroy.
 */
package com.talbetra.wuhanmetro.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.talbetra.util.OtherUtil;
import com.talbetra.util.SetListViewHeight;
import com.talbetra.wuhanmetro.R;

public class StationDetail extends GoogleMapActicity{

	@ViewId(value=R.id.stationTitle)TextView titleTextView;
	@ViewId(value=R.id.logo)ImageView logoImageView;
	@ViewId(value=R.id.stationName)TextView stationNameTextView;
	@ViewId(value=R.id.image)ImageView bigImageView;
	@ViewId(value=R.id.stationDetail)TextView detailTextView;
	@ViewId(value=R.id.timeTable)ListView timeTableListView;
	LayoutInflater mInflater;
	LinearLayout timeTableHead;
	Cursor detailCursor;
	Cursor timeCursor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationdetail);
		setControl();		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String ID = getIntent().getStringExtra("stationID");
		// The bound stationID extra is matched against _id with LIKE, and only rows with
		// isenable='1' come back. The column order here fixes the indexes read below: 1 name, 3
		// longitude, 4 latitude, 6 logo, 8 entrance ids, 9 images, 10 description.
		detailCursor = db.rawQuery("SELECT _id,stationname,alphabet,longitude,latitude,brief,logo,belongmetro,ownentrance,images,description,isenable FROM station WHERE  isenable='1' AND (_id like ?) ", new String[]{ID});
		// Every later read from detailCursor, including those in setUpMap, uses the first matching
		// row positioned here.
		detailCursor.moveToFirst();
		titleTextView.setText(detailCursor.getString(1));//stationName
		stationNameTextView.setText(detailCursor.getString(1));
		detailTextView.setText(detailCursor.getString(10));//description
        // Only the last path segment is used as the asset name, e.g. "x/y/pic.jpg" splits to [x,
        // y, pic.jpg] and loads "pic.jpg"; a value with no '/' is used whole.
        String[] outBigImage = detailCursor.getString(9).split("/");
        String bigmapPath = outBigImage[outBigImage.length - 1];
		bigImageView.setImageBitmap(OtherUtil.getImageFromAssetsFile(this, bigmapPath));		
		logoImageView.setImageBitmap(OtherUtil.getImageFromAssetsFile(this, detailCursor.getString(6)));//logo
		if (!setUpMapIfNeeded()) {
			timeTableHead = (LinearLayout) mInflater.inflate(R.layout.item_timetablehead, null);		
			// The header is added before setAdapter, which older ListView versions require.
			timeTableListView.addHeaderView(timeTableHead);
			//设置时间表
			String[] args = new String[] { detailCursor.getString(0)};		
			// Returns this station's timetable rows ordered by MetroID. The CASE builds a "line"
			// label from each (StartStationID, MetroID) pair, and any pair not listed there gives
			// NULL for line.
			timeCursor = db
					.rawQuery("select workdayearlytime,workdaylasttime,restdayearlytime,restdaylasttime,startstationid,metroid,_id,(case when StartStationID = 1 and MetroID = 1 then '1\u53f7\u7ebf\u5f80\u5824\u89d2\u65b9\u5411'when StartStationID = 26 and MetroID = 1 then '1\u53f7\u7ebf\u5f80\u4e1c\u5434\u5927\u9053\u65b9\u5411'when StartStationID = 27 and MetroID = 2 then '2\u53f7\u7ebf\u5f80\u5149\u8c37\u65b9\u5411'when StartStationID = 46 and MetroID = 2 then '2\u53f7\u7ebf\u5f80\u91d1\u94f6\u6f6d\u65b9\u5411'when StartStationID = 47 and MetroID = 4 then '4\u53f7\u7ebf\u5f80\u6b66\u6c49\u706b\u8f66\u7ad9\u65b9\u5411'when StartStationID = 59 and MetroID = 4 then '4\u53f7\u7ebf\u5f80\u6b66\u660c\u706b\u8f66\u7ad9\u65b9\u5411' end ) as line from timetable where stationid=? order by MetroID asc", args);		
			timeAdapter	tb = new timeAdapter(this, R.layout.item_timetable,timeCursor ,new String[]{"line",
					"WorkDayEarlyTime", "WorkDayLastTime", "RestDayEarlyTime","RestDayLastTime"},
					new int[] { R.id.direction, R.id.sTime1, R.id.sTime2, R.id.eTime1,R.id.eTime2}, 0);
			timeTableListView.setAdapter(tb);
			SetListViewHeight.setListViewHeightBasedOnChildren(timeTableListView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		detailCursor.close();
		timeCursor.close();
	}

	class timeAdapter extends SimpleCursorAdapter
	{

		public timeAdapter(Context context , int layout , Cursor c,String[] from , int[] to,int flags)
		{
			super(context, layout, c, from, to, flags);
		}		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {		
			super.bindView(view, context, cursor);
			// Both branches set a colour because row views are recycled. Odd cursor rows (1, 3,
			// ...) get an opaque tint and even rows get alpha 0, i.e. fully transparent. The
			// position is the cursor's, so the list header is not counted.
			if(cursor.getPosition()%2==1)
					view.setBackgroundColor(Color.argb(0xff, 233, 230, 200));
			else
				view.setBackgroundColor(Color.argb(0x00, 245, 245, 245));
		}	
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	@Override
	void setUpMap() {
	    // ownentrance holds comma-separated entrance ids, e.g. "3,7" gives two lookups and two
	    // markers.
	    String[] entranceIDs= detailCursor.getString(8).split(",");
		// LatLng takes latitude first, so column 4 comes before column 3; the entrance LatLng
		// below swaps its columns the same way.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(detailCursor.getDouble(4), detailCursor.getDouble(3)), 16));
		for(String sid : entranceIDs)
		{
			Cursor cursor = db.rawQuery("SELECT _id,entrancename,longitude, latitude FROM entrance WHERE _id in (?)", new String[]{sid});		
			cursor.moveToFirst();
			LatLng latLng = new LatLng(cursor.getDouble(3),cursor.getDouble(2));
			creatMarker(latLng, "出站口", cursor.getString(1));
			cursor.close();
		}
	}



	
}
