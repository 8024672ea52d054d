/*
 * Shows one shop's details. The row for the intent's "ShopID" fills the title, name, address,
 * phone and description, a map centred on the shop, and an image loaded from a host URL. The
 * cursor stays open on that row after onCreate because setUpMap reads coordinates from it later;
 * onDestroy closes it.
 */
package com.talbetra.wuhanmetro.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.talbetra.listimagedown.ImageDownloaderTask;
import com.talbetra.util.JsonUtil;
import com.talbetra.util.OtherUtil;
import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.util.MetroApplication;

public class ShopDetail extends GoogleMapActicity {
	@ViewId(R.id.title)
	TextView title;
	@ViewId(R.id.shopName)
	TextView shopName;
	@ViewId(R.id.address)
	TextView address;
	@ViewId(R.id.phone)
	TextView phone;
	@ViewId(R.id.description)
	TextView description;
	@ViewId(R.id.shopImageView)
	ImageView shopImageView;
	Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetail);
		setControl();
		String id = getIntent().getStringExtra("ShopID");
		cursor = db.rawQuery("select * from shop where " + "_id in (?) and isdelete = 0", new String[] { id });
		// The shop must exist with isdelete = 0, since the column reads below assume a current
		// row.
		cursor.moveToFirst();// 移动游标到第一条记录
		title.setText(cursor.getString(1));
		shopName.setText(cursor.getString(1));
		address.setText(cursor.getString(6));
		phone.setText(cursor.getString(7));
		description.setText(cursor.getString(9));
		setUpMapIfNeeded();
		if (!onrotaion) {
			if (OtherUtil.isNullOrEmpty(cursor.getString(8))) {
				shopImageView.setVisibility(View.GONE);
			} else {
				ImageDownloaderTask iTask = new ImageDownloaderTask();
				// The host is the first entry of the JSON list stored under "URLHost", and column
				// 8 holds the path appended to it.
				String Url = JsonUtil.parserJsonToListString(MetroApplication.getPreferences().getString("URLHost", null)).get(0) + cursor.getString(8);
				iTask.download(this, Url, null, shopImageView);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cursor.close();
	}

	@Override
	void setUpMap() {
		// LatLng takes latitude first, so column 3 is used as latitude and column 2 as longitude;
		// the camera opens at zoom level 16.
		LatLng location = new LatLng(cursor.getDouble(3), cursor.getDouble(2));
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
		creatMarker(location, cursor.getString(1), cursor.getString(6));
	}
}
