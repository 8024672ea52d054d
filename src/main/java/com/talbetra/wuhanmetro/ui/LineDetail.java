/*
 * Shows one route between two stations taken from the intent. It reads the stored exchange row for
 * the pair in either direction and shows its time, price, transfer count and distance. It then
 * builds the ordered station list: start, the intermediate stations, end. LineAdapter renders that
 * list with distinct start, middle and end markers, and a tap opens StationDetail with the tapped
 * station's id.
 */
package com.talbetra.wuhanmetro.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetra.wuhanmetro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 地铁路程视图
 * */
public class LineDetail extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewId(R.id.lineListView)
	ListView lineListView;

	@ViewId(R.id.lineTime)
	TextView lineTime;

	@ViewId(R.id.lineCost)
	TextView lineCost;

	@ViewId(R.id.lineCount)
	TextView lineCount;

	@ViewId(R.id.lineDistance)
	TextView lineDistance;

	Cursor lineCursor;

	LineAdapter lineAdapter;

	/**
	 * Travel-ordered maps with "ID" and "name"; position 0 is the start and the last entry is the
	 * end.
	 */
	ArrayList<Map<String, String>> lines = new ArrayList<Map<String, String>>();

	String startStationID, endStationID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linedetail);
		setControl();
		if (!onrotaion) {
			startStationID = getIntent().getStringExtra("startStation");
			endStationID = getIntent().getStringExtra("endStation");
			// Matching both directions lets one stored row serve A to B and B to A; columns used
			// are 2 price, 3 distance, 4 time, 5 passstation, 6 exchangecount, 8 startstationid.
			lineCursor = db
					.rawQuery(
							" SELECT (select StationName from Station s where s._id = startstationid) as startStationName, "
									+ "(select StationName from Station s where s._id = endstationid) as endStationName,"
									+ "price , distance , time , passstation , exchangecount ,_id ,startstationid,endstationid "
									+ "FROM exchange WHERE (startstationid=? AND endstationid = ?) " +
											"OR (startstationid=? AND endstationid=?)",
							new String[] {startStationID, endStationID, endStationID, startStationID});
			lineCursor.moveToFirst();
			lineTime.setText(lineCursor.getString(4) + "分钟");
			lineCost.setText(lineCursor.getString(2) + "元");
			lineCount.setText(lineCursor.getString(6) + "次");
			lineDistance.setText(lineCursor.getString(3) + "公里");
			// passstation holds the comma-separated ids of the stations between the two ends, e.g.
			// "3,4,5".
			String[] lineS = lineCursor.getString(5).split(",");
			addStation(startStationID);
			// If the stored row runs the other way the middle stations are reversed; for example a
			// row 1 to 7 with "3,4,5", requested as 7 to 1, lists 7, 5, 4, 3, 1.
			if(lineCursor.getString(8).equals(startStationID)){
				for (String s : lineS) {
					addStation(s);
				}
			} else {
				for (int i = lineS.length - 1; i >= 0; i--) {
					addStation(lineS[i]);
				}
			}
			addStation(endStationID);
			lineCursor.close();
			lineAdapter = new LineAdapter(this);
			lineListView.setAdapter(lineAdapter);
			lineListView.setOnItemClickListener(this);
		}
	}

	/**
	 * Looks up the station name; an id with no Station row is skipped, so the list can be shorter
	 * than the route.
	 */
	protected void addStation(String ID) {
		Map<String, String> sMap = new HashMap<String, String>();
		Cursor sCursor = db.rawQuery("SELECT StationName FROM Station WHERE _id=?", 
				new String[] { ID });
		try {
			if (sCursor.moveToFirst()) {
				String name = sCursor.getString(0);
				sMap.put("ID", ID);
				sMap.put("name", name);

				lines.add(sMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sCursor.close();
	}

	/**
	 * Reads the outer lines list directly, so it reflects whatever addStation built before
	 * setAdapter.
	 */
	class LineAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public LineAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Parses the stored "ID" string, which onItemClick passes on to StationDetail.
			return Long.parseLong(lines.get(position).get("ID"));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(R.layout.item_linestation, null);
			TextView num = (TextView) view.findViewById(R.id.num);
			TextView stationName = (TextView) view.findViewById(R.id.lineName);
			ImageView image = (ImageView) view.findViewById(R.id.lineIcon);
			num.setText(String.valueOf(position + 1));
			stationName.setText(lines.get(position).get("name"));
			// Green for the start, red for the end and grey for the rest; a single-entry list
			// takes the start styling.
			if (position == 0) {
				image.setBackgroundResource(R.drawable.line_start);
				num.setTextColor(Color.argb(255, 0, 146, 61));
				stationName.setTextColor(Color.argb(255, 0, 146, 61));
			} else if (position == (lines.size() - 1)) {
				image.setBackgroundResource(R.drawable.line_end);
				num.setTextColor(Color.argb(255, 235, 1, 0));
				stationName.setTextColor(Color.argb(255, 235, 1, 0));
			} else {
				image.setBackgroundResource(R.drawable.line_middle);
				num.setTextColor(Color.argb(255, 78, 78, 78));
				stationName.setTextColor(Color.argb(255, 78, 78, 78));
			}
			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The id is passed back as a string extra under "stationID".
		intent.putExtra("stationID", String.valueOf(lineAdapter.getItemId(position)));
		intent.setClass(getApplicationContext(), StationDetail.class);
		startActivity(intent);
	}

}
