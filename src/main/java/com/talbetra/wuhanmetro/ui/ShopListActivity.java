package com.talbetra.wuhanmetro.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbetra.wuhanmetro.R;

/**
 * 站点的商铺列表：StationStrategyActivity 以 "Shop"（逗号分隔的商铺id）打开
 */
public class ShopListActivity extends BaseActivity {
	@ViewId(value = R.id.shopListView)ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoplist);
		setControl();
		String[] shopIDs = getIntent().getStringExtra("Shop").split(",");
		StringBuilder in = new StringBuilder("?");
		for (int i = 1; i < shopIDs.length; i++) {
			in.append(",?");
		}
		Cursor shopCursor = db.rawQuery("SELECT _id,shopname,address FROM shop WHERE isdelete = 0 AND _id in (" + in + ")", shopIDs);
		listView.setAdapter(new SimpleCursorAdapter(this, R.layout.item_shoplist, shopCursor,
				new String[]{"ShopName","Address"}, new int[]{R.id.shopName,R.id.address}, 0));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intentToDetails = new Intent();
					intentToDetails.putExtra("ShopID", String.valueOf(id));
					intentToDetails.setClass(ShopListActivity.this, ShopDetail.class);
					startActivity(intentToDetails);
			}
		});
	}
}
