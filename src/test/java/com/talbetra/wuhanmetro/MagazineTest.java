package com.talbetra.wuhanmetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;

import com.talbetra.stubs.StubServers;
import com.talbetra.wuhanmetro.ui.BookcaseActivity;
import com.talbetra.wuhanmetro.ui.MagazineActivity;
import com.talbetra.wuhanmetro.util.FinalValue;
import com.talbetra.wuhanmetro.view.BookCaseView;
import com.talbetra.wuhanmetro.view.MagazineView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The magazine shelf downloads and records this week's magazines; the reader pages through one. */
public class MagazineTest extends RiderTest {

	static final String WEEKLY = "http://www.metroapp.example/files/weekly/";
	final File shelfDir = new File(FinalValue.MagazinePath);

	@Before
	public void emptyShelf() {
		// MagazinePath is fixed once per class loader, so its files outlive a test
		delete(shelfDir);
	}

	@Test
	public void shelfDownloadsAndRecordsTappedMagazineAndReaderPagesThroughIt() throws Exception {
		BookcaseActivity shelf = open(BookcaseActivity.class);
		List<MagazineView> mags = shelved(shelf);
		assertEquals("Weekly201302", mags.get(0).nameTextView.getText().toString());
		MagazineView mag = mags.get(1);
		assertEquals("未下载", mag.stateTextView.getText().toString());
		File cover = new File(shelfDir, "TEMP/cover201301.png");
		waitFor(() -> cover.exists() && mag.cover.getDrawable() instanceof BitmapDrawable);

		tap(shelf, 1);
		assertEquals(View.VISIBLE, mag.progressbar.getVisibility());
		waitFor(() -> mag.isDown && "已下载".equals(mag.stateTextView.getText().toString()));
		assertArrayEquals(served("Weekly201301.zip"), Files.readAllBytes(new File(shelfDir, "Weekly201301.zip").toPath()));
		assertEquals(WEEKLY + "Weekly201301.zip|" + WEEKLY + "cover201301.png", row("1"));

		tap(shelf, 1);
		IntentForResult read = shadowOf(shelf).getNextStartedActivityForResult();
		assertEquals(100, read.requestCode);
		assertEquals("1", read.intent.getStringExtra("IDD"));
		MagazineActivity reader = open(read.intent);
		ViewPager pages = (ViewPager) field(reader, "magazineViewpage");
		waitFor(() -> pages.getAdapter() != null);
		assertEquals(2, pages.getAdapter().getCount());
		assertTrue(new File(shelfDir, "Weekly201301/p2.jpg").exists());
	}

	@Test
	public void shelfMarksMagazineDownloadedOnlyWhenItsDownloadReportsAllOfIt() throws Exception {
		MagazineView mag = shelved(open(BookcaseActivity.class)).get(1);
		for (int percent : new int[] { 30, 60 }) { // a download of several reads, as DownloadAsyncTask reports it
			mag.mProcess.commonProcess(percent, 0);
			assertEquals(percent, mag.progressbar.getProgress());
			assertEquals("未下载", mag.stateTextView.getText().toString());
			assertFalse(mag.isDown);
		}
		mag.mProcess.commonProcess(100, 0);
		assertEquals("已下载", mag.stateTextView.getText().toString());
		assertEquals(WEEKLY + "Weekly201301.zip|" + WEEKLY + "cover201301.png", row("1"));
	}

	@Test
	public void offlineShelfShowsSavedRowsWithCachedCovers() throws Exception {
		save("1");
		save("2");
		new File(shelfDir, "Weekly201301").mkdirs(); // unpacked by the reader earlier
		new File(shelfDir, "TEMP").mkdirs();
		Files.write(new File(shelfDir, "TEMP/cover201302.png").toPath(), served("cover201302.png"));
		StubServers.stop();
		try {
			List<MagazineView> mags = shelved(open(BookcaseActivity.class));
			assertEquals("Weekly201302", mags.get(0).nameTextView.getText().toString());
			assertEquals("未下载", mags.get(0).stateTextView.getText().toString());
			assertTrue(mags.get(0).cover.getDrawable() instanceof BitmapDrawable);
			assertEquals("已下载", mags.get(1).stateTextView.getText().toString());
		} finally {
			StubServers.start();
		}
	}

	@Test
	public void missingMagazineReturnsErrorAndShelfForgetsIt() throws Exception {
		save("1"); // recorded, but its files are gone
		BookcaseActivity shelf = open(BookcaseActivity.class);
		MagazineView mag = shelved(shelf).get(1);
		assertTrue(mag.isDown);
		tap(shelf, 1);
		Intent read = shadowOf(shelf).getNextStartedActivityForResult().intent;
		MagazineActivity reader = open(read);
		waitFor(reader::isFinishing);
		assertEquals("未找到杂志请重新下载", ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(reader).getResultIntent();
		assertEquals(400, result.getIntExtra("Error", 0));
		shadowOf(shelf).receiveResult(read, shadowOf(reader).getResultCode(), result);
		assertEquals("|", row("1"));
		assertEquals("未下载", mag.stateTextView.getText().toString());
		assertFalse(mag.isDown);
	}

	@Test
	public void shelfStaysOpenWhenTheWeeklyListIsNotJson() throws Exception {
		serve("GetNewWeekly", "<html><body>请先登录车站无线网络</body></html>");
		BookcaseActivity shelf = open(BookcaseActivity.class);
		assertTrue(((List<?>) field(shelf, "magazineList")).isEmpty());
	}

	@Test
	public void failedDownloadShowsTheMagazineNotDownloadedAgain() throws Exception {
		serve("GetNewWeekly", "[{\"ID\": 3, \"imageURL\": \"" + WEEKLY + "cover201303.png\", \"linkURL\": \"" + WEEKLY + "Weekly201303.zip\"}]");
		BookcaseActivity shelf = open(BookcaseActivity.class);
		MagazineView mag = shelved(shelf, 1).get(0);
		tap(shelf, 0); // the server has no such file
		waitFor(() -> mag.progressbar.getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, mag.stateTextView.getVisibility());
		assertEquals("未下载", mag.stateTextView.getText().toString());
		assertFalse(mag.isDown);
		assertEquals(0, db().rawQuery("SELECT * FROM weekly WHERE _id = 3", null).getCount());
	}

	@Test
	public void readerReturnsErrorForAConfigThatIsNotJson() throws Exception {
		File folder = new File(shelfDir, "Weekly201301");
		folder.mkdirs();
		Files.write(new File(folder, "WeekConfig.json").toPath(), "Items: p1.jpg, p2.jpg".getBytes("UTF-8"));
		MagazineActivity reader = open(new Intent(app, MagazineActivity.class).putExtra("filePath", folder.getPath()).putExtra("IDD", "1"));
		waitFor(reader::isFinishing);
		assertEquals(400, shadowOf(reader).getResultIntent().getIntExtra("Error", 0));
	}

	List<MagazineView> shelved(BookcaseActivity shelf) throws Exception {
		return shelved(shelf, 2);
	}

	/** Waits for the shelf's magazines and lays the shelf out, so its adapter hands out their views. */
	@SuppressWarnings("unchecked")
	List<MagazineView> shelved(BookcaseActivity shelf, int count) throws Exception {
		List<MagazineView> mags = (List<MagazineView>) field(shelf, "magazineList");
		waitFor(() -> mags.size() == count);
		BookCaseView view = (BookCaseView) field(shelf, "bookCaseView");
		view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		settle();
		return mags;
	}

	void tap(BookcaseActivity shelf, int position) throws Exception {
		BookCaseView view = (BookCaseView) field(shelf, "bookCaseView");
		view.performItemClick(view.getChildAt(position), position, position);
	}

	void save(String id) {
		String name = "Weekly20130" + id;
		db().execSQL("INSERT INTO weekly (_id, LinkUrl, ImageUrl) VALUES (?, ?, ?)",
				new Object[] { id, WEEKLY + name + ".zip", WEEKLY + "cover20130" + id + ".png" });
	}

	String row(String id) {
		Cursor c = db().rawQuery("SELECT LinkUrl, ImageUrl FROM weekly WHERE _id = ?", new String[] { id });
		c.moveToFirst();
		return c.getString(0) + "|" + c.getString(1);
	}

	static byte[] served(String name) throws Exception {
		return Files.readAllBytes(new File(System.getProperty("stubs.data"), "files/weekly/" + name).toPath());
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
