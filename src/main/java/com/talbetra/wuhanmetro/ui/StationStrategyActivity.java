/*
 * Lists station and shop pairs and narrows them from the search box. AutoCompleteCursorAdpter
 * receives both the full join query and the LIKE-filtered one, and cursorChange swaps its result
 * cursor into the StationStrategyAdapter on the handler's thread. Tapping a row opens
 * ShopListActivity with that row's shop value.
 */
package com.talbetra.wuhanmetro.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.adapter.AutoCompleteCursorAdpter;
import com.talbetra.wuhanmetro.adapter.StationStrategyAdapter;
import com.talbetra.wuhanmetro.view.SearchButton;

/**
 * 攻略模块
 *
 */
public class StationStrategyActivity extends BaseActivity{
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
		setContentView(R.layout.activity_strategy);
		setControl();
		searchButton.setSearchLayout(searchLayout); // 绑定按钮到搜索框
		// Although this is a LEFT JOIN, the ss.IsDelete = '0' filter drops stations with no joined
		// shop, because their IsDelete is NULL. Each row is therefore one station paired with one
		// non-deleted shop.
		String select = "SELECT st._id,ss.Shop , ss.ShopName ,st.StationName from station st left join stationjoinshop ss on st._id = ss.Station WHERE st.IsEnable = '1' AND ss.IsDelete = '0'and ((Alphabet like ?) OR (stationname like ?))";
		// This is the same query without the name filter and placeholders, so it runs with null
		// arguments.
		String selectAll = "SELECT st._id,ss.Shop , ss.ShopName ,st.StationName from station st left join stationjoinshop ss on st._id = ss.Station WHERE st.IsEnable = '1' AND ss.IsDelete = '0'";//补全
		searchAdpter = new AutoCompleteCursorAdpter(this,null
				, db, 1, selectAll , select, false);//搜索结果适配		
		searchAdpter.setCursorChangeCallBack(cursorChange);				
		searchTextView.setAdapter(searchAdpter);//为搜索框设置adapter
		// Zero height hides the suggestion popup; results appear in listView through cursorChange.
		searchTextView.setDropDownHeight(0);
		Cursor allCursor = db.rawQuery(selectAll, null);
		// Flags 0 turns off auto-requery; in the shown code the list changes only when
		// cursorChange swaps in a new cursor.
		listAdapter = new StationStrategyAdapter(this, R.layout.item_station_strategy,allCursor,
				new String[]{"StationName","ShopName","ShopName"},
				new int[]{R.id.stationName,R.id.shopName,R.id.shopNum},0);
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
					// Column 1 of the clicked row is ss.Shop, passed on as the "Shop" extra.
					intentToDetails.putExtra("Shop",((Cursor) listAdapter.getItem(position)).getString(1));
					intentToDetails.setClass(StationStrategyActivity.this,
					ShopListActivity.class);
					startActivity(intentToDetails);
			}

		});
	}
		
	AutoCompleteCursorAdpter.CursorChangeCallBack cursorChange = new AutoCompleteCursorAdpter.CursorChangeCallBack(){
		@Override
		public void CursorChange(final Cursor cursor) {
			// Posting moves the swap onto the thread that built the Handler. changeCursor closes
			// the old cursor, and exceptions are printed, not rethrown.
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
	
}
