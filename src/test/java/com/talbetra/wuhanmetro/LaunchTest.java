package com.talbetra.wuhanmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.talbetra.stubs.StubServers;
import com.talbetra.wuhanmetro.ui.HomeActivity;
import com.talbetra.wuhanmetro.ui.LaunchActivity;
import com.talbetra.wuhanmetro.util.MetroApplication;

import org.junit.Test;

/** The launcher's screen fetches newer shop data, saves the image host, registers for push and opens Home. */
public class LaunchTest extends RiderTest {

	@Test
	public void launcherFetchesNewerShopsAndOpensHome() throws Exception {
		int registrations = stored("registrations").size();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LaunchActivity launch = open(launcher);
		Intent home = nextScreen(launch);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		Cursor shops = db().rawQuery("SELECT ShopName FROM shop WHERE _id in (4,5)", null);
		assertEquals(2, shops.getCount());
		assertEquals("4,5", string("SELECT Shop FROM stationjoinshop WHERE _id = 3"));
		assertTrue(MetroApplication.getPreferences().getString("URLHost", "").contains("http://www.metroapp.example/files"));
		assertTrue(stored("registrations").size() > registrations);
	}

	@Test
	public void serverDownStillOpensHome() throws Exception {
		StubServers.stop();
		try {
			LaunchActivity launch = open(LaunchActivity.class);
			assertEquals(HomeActivity.class.getName(), nextScreen(launch).getComponent().getClassName());
			assertEquals("3", string("SELECT MAX(versionid) FROM shop"));
		} finally {
			StubServers.start();
		}
	}

	@Test
	public void failedUpdateWithImageHostSavedStillOpensHome() throws Exception {
		serve("GetAccessPath", "[\"http://www.metroapp.example/files\"]");
		LaunchActivity launch = open(LaunchActivity.class);
		assertEquals(HomeActivity.class.getName(), nextScreen(launch).getComponent().getClassName());
		assertEquals("[\"http://www.metroapp.example/files\"]", MetroApplication.getPreferences().getString("URLHost", ""));
	}

	@Test
	public void updateOfStationLinksAloneOpensHomeOnce() throws Exception {
		serve("GetNewShopInfo", "{\"ShopInfo\": [{\"ID\": \"3\", \"Station\": \"26\", \"Shop\": \"4\", \"ShopName\": \"堤角书屋\", "
				+ "\"Distance\": \"200\", \"IsDelete\": \"0\", \"VersionID\": \"4\"}]}", "GetAccessPath", "[]");
		LaunchActivity launch = open(LaunchActivity.class);
		assertEquals(HomeActivity.class.getName(), nextScreen(launch).getComponent().getClassName());
		settle(); // the progress timer ticks every 200 ms
		assertNull(shadowOf(launch).getNextStartedActivity());
	}

	String string(String sql) {
		Cursor c = db().rawQuery(sql, null);
		c.moveToFirst();
		return c.getString(0);
	}
}
