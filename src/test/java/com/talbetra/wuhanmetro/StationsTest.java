/*
 * Covers the station list and its search, a station's page with its timetable and entrance
 * markers, the shop guides with their shop list and shop page, the keypad path through a list, and
 * the nearby-entrances map. row lays a ListView out at a fixed size before rows are read. click
 * uses performItemClick with the adapter's id, so the intent matches a real tap. The GoogleMap
 * stub's target, zoom and markers are read by reflection to see what each screen put on the map.
 */
package com.talbetra.wuhanmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talbetra.wuhanmetro.ui.NearbyStation;
import com.talbetra.wuhanmetro.ui.ShopDetail;
import com.talbetra.wuhanmetro.ui.ShopListActivity;
import com.talbetra.wuhanmetro.ui.StationDetail;
import com.talbetra.wuhanmetro.ui.StationRecommendActivity;
import com.talbetra.wuhanmetro.ui.StationStrategyActivity;
import com.talbetra.wuhanmetro.util.MetroApplication;

import java.util.List;

import org.junit.Test;

/** Stations, a station's page, guides, a station's shops, a shop's page, nearest entrance. */
public class StationsTest extends RiderTest {

	@Test
	public void stationsListFiltersAndOpensTheClickedStation() throws Exception {
		StationRecommendActivity stations = open(StationRecommendActivity.class);
		ListView list = stations.findViewById(R.id.stationListView);
		// Six stations in the starting data; row 0 is 东吴大道, with id 1.
		assertEquals(6, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("东吴大道", text(first, R.id.stationName));
		assertEquals("位于东吴大道与吴家山三店路交汇处", text(first, R.id.stationSite));
		assertNotNull(((ImageView) first.findViewById(R.id.stationPic)).getDrawable());
		Intent station = click(list, 0);
		assertEquals(StationDetail.class.getName(), station.getComponent().getClassName());
		assertEquals("1", station.getStringExtra("stationID"));
		// A search with no match empties the list and leaves the drop-down height at 0. Clearing
		// the text brings all six back.
		AutoCompleteTextView search = type(stations, "zzz", 0);
		assertEquals(0, search.getDropDownHeight());
		type(stations, "", 6);
	}

	@Test
	public void stationPageShowsTimetableBothLinesAndEntrances() throws Exception {
		StationRecommendActivity stations = open(StationRecommendActivity.class);
		// xlm leaves one match, 循礼门, whose page is opened from row 0.
		type(stations, "xlm", 1);
		StationDetail page = open(click((ListView) stations.findViewById(R.id.stationListView), 0));
		assertEquals("循礼门", ((TextView) page.findViewById(R.id.stationName)).getText().toString());
		assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());
		ListView table = page.findViewById(R.id.timeTable);
		ListAdapter rows = table.getAdapter();
		// One first row plus four direction rows, two for each line through the station; the loop
		// starts at 1 to skip the first.
		assertEquals(1 + 4, rows.getCount());
		StringBuilder lines = new StringBuilder();
		for (int i = 1; i < rows.getCount(); i++)
			lines.append(text(rows.getView(i, null, table), R.id.direction)).append(';');
		assertEquals("1号线往堤角方向;1号线往东吴大道方向;2号线往光谷方向;2号线往金银潭方向;", lines.toString());
		// mMap is the GoogleMap stub, whose target and zoom hold the screen's last moveCamera.
		Object map = field(page, "mMap");
		assertEquals(30.5870, ((LatLng) field(map, "target")).latitude, 1e-9);
		assertEquals(16f, (Float) field(map, "zoom"), 0);
		assertEquals("循礼门 A口,循礼门 C口", snippets(map));
	}

	@Test
	public void guidesOpenTheClickedShopsAndAShopPage() throws Exception {
		// the image host as launch saves it: the stand-in server's GetAccessPath answer
		MetroApplication.getPreferences().edit().putString("URLHost", "[\"http://www.metroapp.example/files\"]").commit();
		StationStrategyActivity guides = open(StationStrategyActivity.class);
		ListView list = guides.findViewById(R.id.stationListView);
		// Row 0 is 循礼门 with 2 shops, and its intent's Shop extra is that guide's id list, "1,2".
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("循礼门 2", text(row(list, 0), R.id.stationName) + " " + text(row(list, 0), R.id.shopNum));
		assertEquals("东吴大道 1", text(row(list, 1), R.id.stationName) + " " + text(row(list, 1), R.id.shopNum));
		Intent shops = click(list, 0);
		assertEquals(ShopListActivity.class.getName(), shops.getComponent().getClassName());
		assertEquals("1,2", shops.getStringExtra("Shop"));
		type(guides, "dwdd", 1);
		assertEquals("东吴大道", text(row(list, 0), R.id.stationName));
		// Shop 2 is marked deleted before the shop list opens, so only shop 1 is listed.
		db().execSQL("UPDATE shop SET isdelete = 1 WHERE _id = 2");
		ListView shopList = ((Activity) open(shops)).findViewById(R.id.shopListView);
		assertEquals(1, shopList.getAdapter().getCount());
		assertEquals("循礼门书店", text(row(shopList, 0), R.id.shopName));
		ShopDetail shop = open(click(shopList, 0));
		assertEquals("解放大道循礼门A口旁", ((TextView) shop.findViewById(R.id.address)).getText().toString());
		assertEquals("027-85550101", ((TextView) shop.findViewById(R.id.phone)).getText().toString());
		ImageView picture = shop.findViewById(R.id.shopImageView);
		// The picture loads later from the URLHost set above, so the test waits for a real bitmap.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
		assertEquals("解放大道循礼门A口旁", snippets(field(shop, "mMap")));
	}

	@Test
	public void keypadOpensTheHighlightedStationAndGuide() throws Exception {
		assertEquals("3", press(open(StationRecommendActivity.class), 3, "循礼门").getStringExtra("stationID"));
		// a third guide, so that the arrow has a row to scroll in
		db().execSQL("INSERT INTO stationjoinshop VALUES (3, 26, '4,5', '堤角书屋,堤角热干面', 200, 0, 4)");
		// With the third guide added, two downs highlight 东吴大道, and its Shop extra is 3.
		assertEquals("3", press(open(StationStrategyActivity.class), 2, "东吴大道").getStringExtra("Shop"));
	}

	@Test
	public void nearestEntranceMarksEveryEntrance() throws Exception {
		NearbyStation nearby = open(NearbyStation.class);
		// Nine entrance markers across the stations, in the order the screen adds them.
		assertEquals("东吴大道 A口,东吴大道 B口,宗关 A口,循礼门 A口,循礼门 C口,堤角 A口,金银潭 A口,光谷广场 A口,光谷广场 D口",
				snippets(field(nearby, "mMap")));
	}

	/** Lays the list out as a screen does (rows bound top to bottom) and gives the row shown at a position. */
	static View row(ListView list, int position) {
		// A height of 4000 px lays out every row of these short lists as a child.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Children start at the first visible position, so the child index is offset by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a row as AbsListView does (the id from adapter.getItemId) and gives the screen it opened. */
	Intent click(ListView list, int position) throws Exception {
		View view = row(list, position);
		list.performItemClick(view, position, list.getAdapter().getItemId(position));
		// The list's context is the screen, whose next started intent is returned.
		return nextScreen((Activity) list.getContext());
	}

	/**
	 * On a list 200 px high, moves the highlight down with the keypad's arrow, which scrolls the next
	 * row in, and picks the highlighted row with the centre key.
	 */
	Intent press(Activity screen, int downs, String highlighted) throws Exception {
		ListView list = screen.findViewById(R.id.stationListView);
		// Only 200 px high, so the later rows are off screen and the arrow has to scroll them in.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 200);
		// Focus makes the ListView the target of the key events.
		list.requestFocus();
		// There are downs down-arrow presses, then one centre press on the last pass. Each is a
		// down and up pair, so the list sees a full key stroke.
		for (int i = 0; i <= downs; i++) {
			int key = i < downs ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_CENTER;
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals(highlighted, text(list.getSelectedView(), R.id.stationName));
		return nextScreen(screen);
	}

	/** Types into the search box and waits for the list to show the matches. */
	AutoCompleteTextView type(Activity screen, String text, int matches) throws Exception {
		// The search button is pressed only while the search bar is hidden.
		if (screen.findViewById(R.id.searchLayout).getVisibility() == View.GONE)
			screen.findViewById(R.id.searchButton).performClick();
		AutoCompleteTextView search = screen.findViewById(R.id.searchTextView);
		search.setText(text);
		ListView list = screen.findViewById(R.id.stationListView);
		// Waits on the list's count, because filtering finishes later.
		waitFor(() -> list.getAdapter().getCount() == matches);
		return search;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static String snippets(Object map) throws Exception {
		StringBuilder all = new StringBuilder();
		for (Marker marker : (List<Marker>) field(map, "markers"))
			all.append(all.length() > 0 ? "," : "").append(marker.getSnippet());
		return all.toString();
	}
}
