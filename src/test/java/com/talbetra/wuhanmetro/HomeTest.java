package com.talbetra.wuhanmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.talbetra.wuhanmetro.ui.BookcaseActivity;
import com.talbetra.wuhanmetro.ui.HomeActivity;
import com.talbetra.wuhanmetro.ui.MetroMapActivity;
import com.talbetra.wuhanmetro.ui.MoreActivity;
import com.talbetra.wuhanmetro.ui.NearbyStation;
import com.talbetra.wuhanmetro.ui.StationRecommendActivity;
import com.talbetra.wuhanmetro.ui.StationStrategyActivity;
import com.talbetra.wuhanmetro.view.PageControlView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The slide show with the server's photos, its dots and targets, and the menu's six screens. */
public class HomeTest extends RiderTest {

	@Test
	public void slidesAdvanceAndOpenTheirScreensAndTheMenuOpensSixScreens() throws Exception {
		final HomeActivity home = open(HomeActivity.class);
		final ViewPager pager = (ViewPager) home.findViewById(R.id.picViewpage);
		// the built-in first slide and the server's three photos, each with its dot
		waitFor(() -> pager.getAdapter().getCount() == 4);
		PageControlView dots = (PageControlView) home.findViewById(R.id.pageControl);
		assertEquals(4, dots.getChildCount());
		waitFor(() -> pager.getCurrentItem() == 1 && ((ImageView) pagerViews(home).get(1)).getDrawable() != null);

		((View) pagerViews(home).get(0)).performClick();
		assertEquals(MetroMapActivity.class.getName(), nextScreen(home).getComponent().getClassName());
		((View) pagerViews(home).get(3)).performClick();
		assertEquals(BookcaseActivity.class.getName(), nextScreen(home).getComponent().getClassName());

		GridView menu = (GridView) home.findViewById(R.id.menuGrid);
		Class<?>[] screens = { MetroMapActivity.class, StationRecommendActivity.class, StationStrategyActivity.class,
				NearbyStation.class, BookcaseActivity.class, MoreActivity.class };
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), nextScreen(home).getComponent().getClassName());
		}
	}

	@Test
	public void slideWithAnUnknownTargetOpensNothing() throws Exception {
		serve("GetHomePhotoList", "[{\"photoURL\": \"http://www.metroapp.example/files/home/photo1.png\", \"nextPageName\": \"MetroNewsViewController\"}]");
		final HomeActivity home = open(HomeActivity.class);
		waitFor(() -> pagerViews(home).size() == 2);
		((View) pagerViews(home).get(1)).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void slidesAdvanceOneAtATimeAfterThePageIsCoveredAndUncovered() throws Exception {
		ActivityController<HomeActivity> shown = Robolectric.buildActivity(HomeActivity.class).setup();
		shown.pause().resume(); // a dialog came and went
		final ViewPager pager = (ViewPager) shown.get().findViewById(R.id.picViewpage);
		waitFor(() -> pager.getAdapter().getCount() == 4);
		waitFor(() -> pager.getCurrentItem() != 0);
		settle();
		assertEquals(1, pager.getCurrentItem());
	}

	java.util.List<?> pagerViews(HomeActivity home) throws Exception {
		return (java.util.List<?>) field(home, "pagerViewList");
	}
}
