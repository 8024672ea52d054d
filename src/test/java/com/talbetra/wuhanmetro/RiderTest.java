/*
 * Base for the Robolectric tests. Before each test it starts StubServers, clears static state that
 * would otherwise outlive a test (the database manager's singleton and open databases, and
 * TrackerManager's fields), and gives telephony a device id. Screens are built from intents and
 * then given time on the main looper; waitFor and settle poll it with short sleeps so that work on
 * other threads can post back. serve swaps in a local HTTP server that answers by substring, and
 * the After method stops it and restarts the stubs.
 */
package com.talbetra.wuhanmetro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.talbetra.stubs.StubServers;
import com.talbetra.util.AssetsDatabaseManager;
import com.talbetra.wuhanmetro.util.MetroApplication;
import com.talbetra.wuhanmetro.util.TrackerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the rider tests: the stand-in servers run, each test starts from a fresh install, and a
 * screen is opened the way the app opens it, from the intent the previous screen sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RiderTest {

	protected Context app;
	/**
	 * Set only by serve; standInServersBack stops it.
	 */
	HttpServer other;

	@Before
	public void freshInstall() throws Exception {
		StubServers.start();
		app = RuntimeEnvironment.getApplication();
		// Nulls the singleton, then closes and empties the cached databases, so no database opened
		// by the last test is reused.
		setStatic(AssetsDatabaseManager.class, "mInstance", null);
		java.util.Map<?, ?> databases = (java.util.Map<?, ?>) getStatic(AssetsDatabaseManager.class, "databases");
		for (Object db : databases.values())
			((android.database.sqlite.SQLiteDatabase) db).close();
		databases.clear();
		newProcessTracker();
		// a device has an id; Robolectric's telephony answers null unless one is set
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	/**
	 * Puts another server in the stand-in's place until the test ends: a request whose address holds
	 * a given key gets the text after it, any other gets 404.
	 */
	protected void serve(final String... keysAndAnswers) throws Exception {
		// The stubs stop first so that local port 80 is free. The new server binds the loopback
		// address with a backlog of 50.
		StubServers.stop();
		other = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
		other.createContext("/", ex -> {
			byte[] answer = null;
			// Keys sit at even indexes and their answers right after them, and a later matching
			// key overrides an earlier one. For example, serve("GetHotApp", json) answers any URI
			// that contains GetHotApp.
			for (int i = 0; i < keysAndAnswers.length; i += 2)
				if (ex.getRequestURI().toString().contains(keysAndAnswers[i]))
					answer = keysAndAnswers[i + 1].getBytes(StandardCharsets.UTF_8);
			// A length of -1 means a 404 with no body; a 200 sends exactly the answer's bytes.
			ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
			if (answer != null)
				ex.getResponseBody().write(answer);
			ex.close();
		});
		other.start();
	}

	@After
	public void standInServersBack() {
		// other stays null when the test never called serve.
		if (other != null)
			other.stop(0);
		StubServers.start();
	}

	/** The tracker as a new process of the app finds it. */
	protected static void newProcessTracker() throws Exception {
		setStatic(TrackerManager.class, "hostMap", null);
		setStatic(TrackerManager.class, "session_id", null);
		// empty rather than null: an answer to the last test's request may still arrive
		setStatic(TrackerManager.class, "trackArrayList", new ArrayList<Object>());
		setStatic(TrackerManager.class, "isInit", true);
	}

	/** Opens a screen from an intent, as the system does, and lets its first requests finish. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component, so a test can open whatever screen the
		// previous one started.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible before settle lets the first
		// requests finish.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	protected <T extends Activity> T open(Class<T> screen) throws Exception {
		return open(new Intent(app, screen));
	}

	/** The next screen the activity opened, waiting for it. */
	protected Intent nextScreen(final Activity from) throws Exception {
		// getNextStartedActivity pops the oldest started intent, so each call sees the next one,
		// and null keeps waitFor polling.
		return waitFor(() -> shadowOf(from).getNextStartedActivity());
	}

	/** Runs the main looper and waits until the condition gives a value (non-null and not false). */
	protected <T> T waitFor(Callable<T> condition) throws Exception {
		// The limit is ten seconds. Each round idles the looper so posted results run, checks the
		// condition, then sleeps 20 ms so other threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Boolean false counts as not ready, so a condition may return a Boolean or any
			// object.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(20);
		}
		// fail throws, so the return only satisfies the compiler.
		fail("timed out waiting");
		return null;
	}

	/** Lets running requests and tasks finish. */
	protected void settle() throws Exception {
		// 25 rounds of 20 ms give about half a second of idling.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The records the stand-in server stored of one kind (comments, registrations, sessions, tracks). */
	protected static List<String> stored(String kind) throws Exception {
		// The stubs.store property names the folder, which holds one JSON-lines file per kind. A
		// missing file means nothing is stored yet.
		File file = new File(System.getProperty("stubs.store"), kind + ".jsonl");
		return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// Walks up the class chain until a class declares the field. Past Object the
				// superclass is null, and assertNotNull then fails with the field's name.
				type = type.getSuperclass();
				assertNotNull(name, type);
			}
		}
	}

	protected android.database.sqlite.SQLiteDatabase db() {
		return MetroApplication.getDatabase(app);
	}
}
