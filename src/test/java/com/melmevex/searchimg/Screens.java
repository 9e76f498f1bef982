/*
 * Gives the Robolectric tests a common start-up. start points the app's two engine URLs, through
 * system properties, at a local HTTP server from SearchEngineStandIn.start. It resets HistoryDB's
 * cached instance and returns a fully set-up MainActivity. selectTab and waitFor then move the
 * activity along by running the main looper.
 */
package com.melmevex.searchimg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubs.SearchEngineStandIn;

/** Starts MainActivity as the launcher does, against the search engines' stand-in. */
final class Screens {

	static MainActivity start() throws Exception {
		// The property also works as a flag: once it is set, later tests in the same JVM reuse the
		// server that is already running.
		if (System.getProperty("searchimg.google") == null) {
			// Port 0 lets the system pick a free port, which is read back from the server's
			// address.
			HttpServer server = SearchEngineStandIn.start(0);
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("searchimg.google", base + "/searchbyimage/upload");
			// The Baidu URL keeps its query string; the server's /i context matches on the path
			// alone.
			System.setProperty("searchimg.baidu", base + "/i?rt=0&rn=10&stt=0&ct=0&tn=baiduimage");
		}
		// HistoryDB keeps the first Context it is given: each test's application starts a new one.
		ReflectionHelpers.setStaticField(HistoryDB.class, "instance", null);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until done holds, while the app's background tasks go on. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The loop runs at most 1000 rounds of 10 ms, about ten seconds, before the assertion
		// below fails.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// The sleep lets background threads run, and idling then delivers what they posted to
			// the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void selectTab(MainActivity activity, int index) {
		activity.getSupportActionBar().setSelectedNavigationItem(index);
		// Idling runs the fragment transaction that the tab change queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
