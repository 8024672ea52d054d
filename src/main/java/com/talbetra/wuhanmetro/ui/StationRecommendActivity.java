/*
 * Lists every enabled station and narrows the list as the user types. The search box's
 * AutoCompleteCursorAdpter gets both the unfiltered query and the LIKE-filtered one, and its
 * cursor-change callback swaps each new cursor into the list adapter on the handler's thread.
 * Tapping a list row opens StationDetail for that row's station. StationAdapter loads each row's
 * picture from assets using the last segment of its image path.
 */
package com.talbetra.wuhanmetro.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talbetra.util.OtherUtil;
import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.adapter.AutoCompleteCursorAdpter;
import com.talbetra.wuhanmetro.view.SearchButton;

public class StationRecommendActivity extends BaseActivity{
	@ViewId(value = R.id.searchLayout)RelativeLayout searchLayout;
	@ViewId(value = R.id.searchTextView)AutoCompleteTextView searchTextView;
	@ViewId(value = R.id.searchButton)SearchButton searchButton;
	@ViewId(value = R.id.stationListView)ListView listView;
	AutoCompleteCursorAdpter searchAdpter;
	CursorAdapter listAdapter;
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		setControl();
		searchButton.setSearchLayout(searchLayout); // 绑定按钮到搜索框
		String select = "SELECT _id,stationname,alphabet,longitude,latitude,brief,logo,belongmetro,ownentrance , images , description , isenable FROM station WHERE  isenable='1' AND ((alphabet like ?) OR (stationname like ?))";
		// split cuts at the first "AND", leaving "SELECT ... WHERE  isenable='1' " with no
		// placeholders. That is why it can be run with null arguments below.
		String selectAll = select.split("AND")[0];//补全
		searchAdpter = new AutoCompleteCursorAdpter(this,null
				, db, 1, selectAll , select, false);//搜索结果适配
		searchAdpter.setCursorChangeCallBack(cursorChange);		
		searchTextView.setAdapter(searchAdpter);//为搜索框设置adapter
		// With zero drop-down height the suggestion popup shows nothing, so matches reach the user
		// through the list view via cursorChange.
		searchTextView.setDropDownHeight(0);
		Cursor allCursor = db.rawQuery(selectAll, null);
		// Columns are looked up by name. Images goes through setViewImage because its target view
		// is an ImageView.
		listAdapter = new StationAdapter(this, R.layout.item_station_recommend,allCursor,
				new String[]{"Images","StationName","Description"},
				new int[]{R.id.stationPic,R.id.stationName,R.id.stationSite},CursorAdapter.FLAG_AUTO_REQUERY);
		listView.setAdapter(listAdapter);//为listView设置adapter
		searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
					Intent intentToDetails = new Intent();
					// Column 0 of the clicked row is the station _id, which StationDetail matches
					// against its stationID extra.
					intentToDetails.putExtra("stationID",((Cursor) listAdapter.getItem(position)).getString(0));
					intentToDetails.setClass(getApplicationContext(),
							StationDetail.class);
					startActivity(intentToDetails);
			}

		});
	}
	
	AutoCompleteCursorAdpter.CursorChangeCallBack cursorChange = new AutoCompleteCursorAdpter.CursorChangeCallBack(){
		@Override
		public void CursorChange(final Cursor cursor) {
			// The Handler was created with the activity, so the swap runs on that thread's looper.
			// changeCursor also closes the previous cursor, and any exception is only printed.
			handler.post(new Runnable(){			
				@Override
				public void run() {
						try{
						listAdapter.changeCursor(cursor);//更改cursor
						listAdapter.notifyDataSetChanged();//刷新数据集
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					
				}			
			});
		}		
	};
	class StationAdapter extends SimpleCursorAdapter
	{

		public StationAdapter(Context context , int layout , Cursor c,String[] from , int[] to,int flags)
		{
			super(context, layout, c, from, to, flags);
		}		
		@Override
		public void setViewImage(ImageView v, String value) {
			// For example, "img/station/a.png" yields "a.png"; when the asset can't be loaded, the
			// view keeps the bitmap it already had.
			String[] outBigImage = value.split("/");
			String path = outBigImage[outBigImage.length - 1];
			Log.i("Tag", "path "+path);
			Bitmap bitmap = OtherUtil.getImageFromAssetsFile(StationRecommendActivity.this, path);
			if(bitmap!=null)
				v.setImageBitmap(bitmap);
		}
	}
}
