/*
 * Drives the metro map screen with synthetic touches and checks which stations it highlights, the
 * route summary it shows, and the route and station screens it opens. Taps land through point,
 * which maps a station's draw_rect from picture coordinates to window coordinates using the view's
 * current left, top and scale plus the activity's mapTop, so taps still hit after a drag or zoom.
 * tap, touch and pick feed input in, while keys, stations and text read the results back, all
 * through RiderTest's open and nextScreen, which run the main looper.
 */
package com.talbetra.wuhanmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetra.wuhanmetro.entity.HotArea;
import com.talbetra.wuhanmetro.ui.LineDetail;
import com.talbetra.wuhanmetro.ui.MetroMapActivity;
import com.talbetra.wuhanmetro.ui.StationDetail;
import com.talbetra.wuhanmetro.view.AutoCompleteView;
import com.talbetra.wuhanmetro.view.MetroMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The line map's taps, drag, zoom and search, and the route it opens. */
public class MetroMapTest extends RiderTest {

	@Test
	public void tappedStationsLightRouteAndLineDetailListsItInRideOrder() throws Exception {
		MetroMapActivity map = open(MetroMapActivity.class);
		// Two taps pick the start and the end. hotAreas then holds both ends first, followed by
		// the stations the route passes, here 2 and 3.
		tap(map, "1", "46");
		assertEquals("[1, 46, 2, 3]", keys(map).toString());
		assertEquals("从东吴大道到光谷广场经过2站，换乘1次，大约30分钟，票价3元", text(map, R.id.info));
		map.findViewById(R.id.info).performClick();
		Intent sent = nextScreen(map);
		assertEquals(LineDetail.class.getName(), sent.getComponent().getClassName());
		assertEquals("1 46", sent.getStringExtra("startStation") + " " + sent.getStringExtra("endStation"));
		// Opening from the sent intent makes LineDetail read startStation and endStation just as
		// it does when the map launches it.
		LineDetail line = open(sent);
		assertEquals("[东吴大道, 宗关, 循礼门, 光谷广场]", stations(line).toString());
		assertEquals("30分钟 3元 1次 10.3公里", text(line, R.id.lineTime) + " " + text(line, R.id.lineCost) + " "
				+ text(line, R.id.lineCount) + " " + text(line, R.id.lineDistance));
		ListView rows = (ListView) line.findViewById(R.id.lineListView);
		// Row 1 is the second station, 宗关, so the StationDetail intent carries id 2.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getAdapter().getItemId(1));
		Intent station = nextScreen(line);
		assertEquals(StationDetail.class.getName(), station.getComponent().getClassName());
		assertEquals("2", station.getStringExtra("stationID"));

		// a third tap starts a new pair; the other way round rides the line backwards
		tap(map, "46", "1");
		map.findViewById(R.id.info).performClick();
		assertEquals("[光谷广场, 循礼门, 宗关, 东吴大道]", stations((LineDetail) open(nextScreen(map))).toString());
	}

	@Test
	public void routePassingStationFourLightsTheStationsTheMapMarks() throws Exception {
		db().execSQL("UPDATE exchange SET PassStation = '2,4' WHERE _id = 2"); // 4 has no place on the map picture
		MetroMapActivity map = open(MetroMapActivity.class);
		tap(map, "1", "3");
		// The passed list '2,4' adds only key 2 after the two ends, yet the summary still counts 2
		// stations.
		assertEquals("[1, 3, 2]", keys(map).toString());
		assertEquals("从东吴大道到循礼门经过2站，换乘0次，大约12分钟，票价2元", text(map, R.id.info));
	}

	@Test
	public void dragAndPinchMoveAndZoomWithoutPickingStation() throws Exception {
		MetroMapActivity map = open(MetroMapActivity.class);
		MetroMap view = (MetroMap) field(map, "metroMapView");
		float left = view.left, top = view.top, scale = view.getScale();
		// fitted below the bar: the 800x600 picture takes the whole width, centred in the height
		assertEquals(map.findViewById(R.id.bar).getBottom(), field(map, "mapTop"));
		// The scale fits the picture's 800 px width. For a view 480 wide that is 0.6, and top then
		// centres the 360 px picture in the height that is left.
		assertEquals(view.getWidth() / 800f, scale, 0.001f);
		assertEquals((view.getHeight() - 600 * scale) / 2, top, 0.5f);
		// a drag from station 1 ends where station 1 then is, yet picks nothing
		float[] at = point(map, "1");
		touch(map, MotionEvent.ACTION_DOWN, 1, at[0], at[1]);
		touch(map, MotionEvent.ACTION_MOVE, 1, at[0] + 60, at[1] + 30);
		touch(map, MotionEvent.ACTION_UP, 1, at[0] + 60, at[1] + 30);
		// The drag moves left and top by the full 60 and 30, and hotAreas stays empty, so a move
		// between down and up is not taken as a tap.
		assertEquals(left + 60, view.left, 0.5f);
		assertEquals(top + 30, view.top, 0.5f);
		assertTrue(view.hotAreas.isEmpty());

		// The pointer index 1, shifted into the action's index bits, marks the second finger,
		// whose id is 1.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(map, MotionEvent.ACTION_DOWN, 1, 110, 250);
		// touch mirrors the second finger about x 160. At 110 the fingers are 100 apart; after the
		// move to 60 the second is at 260, so they are 200 apart. That doubles the distance, and
		// so the expected scale.
		touch(map, MotionEvent.ACTION_POINTER_DOWN | second, 2, 110, 250);
		touch(map, MotionEvent.ACTION_MOVE, 2, 60, 250);
		touch(map, MotionEvent.ACTION_POINTER_UP | second, 2, 60, 250);
		touch(map, MotionEvent.ACTION_UP, 1, 60, 250);
		assertEquals(scale * 2, view.getScale(), 0.01f);
		assertTrue(view.hotAreas.isEmpty());
		tap(map, "1"); // found where the moved, zoomed picture shows it
		assertEquals("[1]", keys(map).toString());
	}

	@Test
	public void searchPicksStartAndEndByNameOrLetters() throws Exception {
		MetroMapActivity map = open(MetroMapActivity.class);
		map.findViewById(R.id.searchButton).performClick();
		assertEquals(android.view.View.VISIBLE, map.findViewById(R.id.searchLayout).getVisibility());
		// xlm matches 循礼门 by letters. Picking only the start gives a single key.
		pick((AutoCompleteView) map.findViewById(R.id.startStation), "xlm");
		assertEquals("[3]", keys(map).toString());
		pick((AutoCompleteView) map.findViewById(R.id.endStation), "光");
		assertEquals("[3, 46]", keys(map).toString());
		// Search picks fill the same hotAreas that taps do, so the info line reads as it would
		// after two taps.
		assertEquals("从循礼门到光谷广场经过0站，换乘0次，大约15分钟，票价2元", text(map, R.id.info));
	}

	/** Types into a search box, waits for the filter to find the one station and picks it. */
	void pick(final AutoCompleteView box, String typed) throws Exception {
		box.requestFocus();
		box.setText(typed);
		// Waits until the filter leaves exactly one match. Filtering runs off the main thread and
		// publishes its results through the looper that waitFor idles.
		waitFor(() -> box.getAdapter().getCount() == 1);
		box.showDropDown(); // the test's window never gets focus, which the list waits for
		// mPopup is read by field, which walks up to the superclass that declares it.
		ListView list = ((ListPopupWindow) field(box, "mPopup")).getListView();
		// Row 0 is clicked with the adapter's own id, as AbsListView passes it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
	}

	/**
	 * Each id gets a down and an up at the same point with no move between them, which the map
	 * takes as a pick. The ids are tapped in the order given.
	 */
	void tap(MetroMapActivity map, String... ids) throws Exception {
		for (String id : ids) {
			float[] at = point(map, id);
			touch(map, MotionEvent.ACTION_DOWN, 1, at[0], at[1]);
			touch(map, MotionEvent.ACTION_UP, 1, at[0], at[1]);
		}
	}

	/** A station's centre in the window, from its draw_rect on the picture. */
	float[] point(MetroMapActivity map, String id) throws Exception {
		MetroMap view = (MetroMap) field(map, "metroMapView");
		int[] r = MetroMapActivity.metroSites.get(id).get("draw_rect").rect;
		float s = view.getScale();
		// r is taken as x, y, width and height on the picture. With x 100, width 20, scale 0.5 and
		// left 0, the centre x is 55. y also adds mapTop, because touches are in window
		// coordinates while the view starts below the bar.
		return new float[] { view.left + (r[0] + r[2] / 2f) * s, (Integer) field(map, "mapTop") + view.top + (r[1] + r[3] / 2f) * s };
	}

	/** Fingers at (x, y) and, for a second one, mirrored about x 160 on the same line. */
	void touch(Activity map, int action, int fingers, float x, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x : 320 - x;
			coords[i].y = y;
		}
		// Down time, event time, meta and button state are 0 and the precision is 1. Dispatching
		// to the activity routes the event through the window to the map, as a real touch would
		// go.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Keys of hotAreas in the map's own order, so both the ends and the route order are checked.
	 */
	List<String> keys(MetroMapActivity map) throws Exception {
		List<String> keys = new ArrayList<String>();
		for (HotArea area : ((MetroMap) field(map, "metroMapView")).hotAreas)
			keys.add(area.key);
		return keys;
	}

	/**
	 * Builds each row's view through the adapter, so every row is read whether or not it is laid
	 * out.
	 */
	List<String> stations(LineDetail line) {
		ListView rows = (ListView) line.findViewById(R.id.lineListView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.lineName)).getText().toString());
		return names;
	}

	String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
