package com.talbetra.wuhanmetro.ui;

import android.database.Cursor;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.talbetra.wuhanmetro.R;

/**
 * 最近入口：在地图上标出所有站点的出站口，以便查找周边站点最近入口
 */
public class NearbyStation extends GoogleMapActicity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		setUpMapIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	@Override
	void setUpMap() {
		Cursor cursor = db.rawQuery("SELECT _id,entrancename,longitude, latitude FROM entrance", null);
		while (cursor.moveToNext()) {
			// Entrance columns: 3 is latitude, 2 is longitude.
			creatMarker(new LatLng(cursor.getDouble(3), cursor.getDouble(2)), "出站口", cursor.getString(1));
		}
		cursor.close();
	}
}
