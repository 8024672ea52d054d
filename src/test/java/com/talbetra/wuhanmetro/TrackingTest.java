/*
 * Runs TrackerManager against the stub server four times. The first run is online: the track is
 * stored and the pending list empties. With the server stopped, the unsent track ends up in shared
 * preferences. After newProcessTracker resets the statics, the kept track is sent along with the
 * new one, and it is not sent again on the following start.
 */
package com.talbetra.wuhanmetro;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talbetra.stubs.StubServers;
import com.talbetra.wuhanmetro.ui.AboutUsActivity;
import com.talbetra.wuhanmetro.util.TrackerManager;

import java.util.List;

import org.junit.Test;

/** Tracking gets its hosts and a session, sends tracks, and keeps unsent ones for the next start. */
public class TrackingTest extends RiderTest {

	@Test
	public void tracksReachTheServerAndUnsentOnesGoAtTheNextStart() throws Exception {
		final Context screen = open(AboutUsActivity.class);
		final int tracks = stored("tracks").size();
		new TrackerManager().trackerInit(screen, "metro");
		// sent, and the server's answer taken: the sent track leaves the list
		waitFor(() -> stored("tracks").size() == tracks + 1 && ((List<?>) getStatic(TrackerManager.class, "trackArrayList")).isEmpty());
		String track = stored("tracks").get(tracks);
		assertTrue(track.contains("\"screen_name\":\"AboutUsActivity\""));
		assertTrue(track.contains("\"uid\":\"356938035643809\""));
		assertTrue(stored("sessions").get(stored("sessions").size() - 1).contains("\"project_id\":\"metro\""));

		// the server is down: the track is kept
		StubServers.stop();
		try {
			new TrackerManager().trackerInit(screen, "metro");
			// Preferences become non-null once the unsent track has been kept there.
			waitFor(() -> TrackerManager.getSharedPreference(screen) != null);
		} finally {
			StubServers.start();
		}

		// the next start sends the kept track with the new one
		newProcessTracker();
		new TrackerManager().trackerInit(screen, "metro");
		// Three in all: the first run's, then the kept one and the new one.
		waitFor(() -> stored("tracks").size() == tracks + 3);

		// once sent, kept tracks are not sent again at the start after
		waitFor(() -> TrackerManager.getSharedPreference(screen) == null);
		newProcessTracker();
		new TrackerManager().trackerInit(screen, "metro");
		// Only the new one this time, since the kept track left preferences.
		waitFor(() -> stored("tracks").size() == tracks + 4);
	}
}
