/*
 * Checks the More screen's three buttons, the recommended-apps list loaded from the server, and
 * the feedback form's three outcomes. Screens open through RiderTest.open, and later work is
 * awaited with waitFor on the main looper. send waits for a new toast before returning, and stored
 * reads back what the stub server saved.
 */
package com.talbetra.wuhanmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetra.stubs.StubServers;
import com.talbetra.wuhanmetro.ui.AboutUsActivity;
import com.talbetra.wuhanmetro.ui.AppActivity;
import com.talbetra.wuhanmetro.ui.FeedBackActivity;
import com.talbetra.wuhanmetro.ui.MoreActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** More opens recommended apps, about us and feedback. */
public class MoreTest extends RiderTest {

	@Test
	public void moreOpensItsThreeScreens() throws Exception {
		MoreActivity more = open(MoreActivity.class);
		int[] buttons = { R.id.appButton, R.id.aboutButton, R.id.feedbackButton };
		Class<?>[] screens = { AppActivity.class, AboutUsActivity.class, FeedBackActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// The click goes to the roundbutton view inside each button's view.
			more.findViewById(buttons[i]).findViewById(R.id.roundbutton).performClick();
			assertEquals(screens[i].getName(), nextScreen(more).getComponent().getClassName());
		}
		AboutUsActivity about = open(AboutUsActivity.class);
		assertEquals(about.getString(R.string.app_version), ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void recommendedAppsListTheServersAppsAndOpenTheirLinks() throws Exception {
		// first, another screen keeps running through a configuration change (a small resize in split screen)
		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
		more.configurationChange(new Configuration(more.get().getResources().getConfiguration()));
		AppActivity apps = open(AppActivity.class);
		final ListView list = (ListView) apps.findViewById(R.id.appListView);
		// Waits for the adapter, which the screen sets later than setup.
		waitFor(() -> list.getAdapter() != null);
		// populateItems lays the rows out as children, so that getChildAt returns row views.
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("公交助手", ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText().toString());
		final ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.icon);
		// Row 1's icon loads on its own, so the test waits for its bitmap before clicking.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent link = nextScreen(apps);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.metroapp.example/apps/ferry", link.getDataString());
	}

	@Test
	public void recommendedAppWithoutIconIsListed() throws Exception {
		// The replacement server answers with one app that has no icon field, and the list must
		// still show its title.
		serve("GetHotApp", "{\"HotApp\": [{\"title\": \"公交助手\", \"description\": \"城市公交线路与到站查询\", \"link\": \"http://www.metroapp.example/apps/bus\"}]}");
		final ListView list = (ListView) open(AppActivity.class).findViewById(R.id.appListView);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		assertEquals("公交助手", ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText().toString());
	}

	@Test
	public void feedbackClosesOnSuccessAndStaysOnRefusalOrFailure() throws Exception {
		int comments = stored("comments").size();
		// Whitespace alone counts as empty: the page shows a toast and stays open, and the later
		// count check shows nothing was stored.
		FeedBackActivity page = send(open(FeedBackActivity.class), "  ");
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());

		// The submit fails while the servers are stopped. finally restarts them even when an
		// assertion fails, so the later steps still have a server.
		StubServers.stop();
		try {
			send(page, "换乘通道的指示牌太少");
			assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
			assertFalse(page.isFinishing());
		} finally {
			StubServers.start();
		}

		// The same page is reused, so the text is set again and sent, and success finishes the
		// page.
		send(page, "换乘通道的指示牌太少");
		assertTrue(page.isFinishing());
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(comments + 1, stored("comments").size());
		// The new record sits at the old count's index, after any earlier records.
		assertTrue(stored("comments").get(comments).contains("换乘通道的指示牌太少"));
	}

	FeedBackActivity send(final FeedBackActivity page, String comment) throws Exception {
		// Toasts are counted before the click, so the wait ends on the toast this submit caused
		// and not on an earlier one.
		final int toasts = ShadowToast.shownToastCount();
		((EditText) page.findViewById(R.id.content)).setText(comment);
		page.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return page;
	}
}
