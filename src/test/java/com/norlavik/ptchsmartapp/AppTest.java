/*
 * Base of the Robolectric tests. Each test gets a HospitalServer on a free port, and the
 * ptch.server property points the app's addresses at it. A test may swap in a fixed server through
 * answerAll, which records every query and can hold its answers on a latch. The static helpers
 * drive screens synchronously: waitFor idles the main looper until background work has posted its
 * results, and the other helpers build activities and act on them.
 */
package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import hospital.HospitalServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each test runs the app against a fresh stand-in hospital server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected HospitalServer server;
	private HttpServer fixed;
	/** Holds the fixed server's answers while it is closed. */
	protected CountDownLatch gate = new CountDownLatch(0);
	/** The decoded query of each call that the fixed server had. */
	protected final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port.
		server = HospitalServer.start(0);
		System.setProperty("ptch.server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
		// Opens the gate so any handler thread still waiting in await can finish before the fixed
		// server stops.
		gate.countDown();
		if (fixed != null) {
			fixed.stop(0);
		}
		System.clearProperty("ptch.server");
		// ImageLoader is a process-wide singleton, so destroying it lets the next test initialise
		// it anew.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Points the app at a server that answers every call with this JSON once the gate is open. */
	protected void answerAll(String json) throws IOException {
		fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool serves each call on its own thread, so a call held at the gate does not
		// block the others.
		fixed.setExecutor(Executors.newCachedThreadPool());
		fixed.createContext("/", exchange -> {
			Map<String, String> query = new HashMap<>();
			// getRawQuery is null for a call without a query, and String.valueOf turns that into a
			// single key "null" with an empty value.
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				String[] field = pair.split("=", 2);
				// URLDecoder turns '+' into a space, so a value arrives intact only if the app
				// sent '+' percent-encoded. The limit of 2 keeps any '=' inside the value.
				query.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
			}
			sent.add(query);
			try {
				// Reads the gate field when the call arrives, so a test may replace the latch at
				// any time before the app calls.
				gate.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fixed.start();
		// Overrides the property set in startServer, so the app's later calls come here instead.
		System.setProperty("ptch.server", "http://127.0.0.1:" + fixed.getAddress().getPort());
	}

	/** The query of the first call that the fixed server had with this field. */
	protected Map<String, String> sentWith(String field) {
		// Throws NoSuchElementException when no recorded call has the field.
		return sent.stream().filter(query -> query.containsKey(field)).findFirst().get();
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs what background threads posted to the main thread, so the condition can
			// turn true between rounds. The loop fails after 15 seconds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the given one has just started, with the intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Removes the intent from the activity's queue of started intents, so each one is taken
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/** The alert that is showing now, once the progress dialog before it is gone. */
	static AlertDialog dialog() {
		waitFor(AppTest::alertShowing);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static boolean alertShowing() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so it is excluded; otherwise a loading spinner would
		// count as the alert.
		return d != null && d.isShowing() && !(d instanceof ProgressDialog);
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the action bar item with this title. */
	static void clickMenu(Activity activity, String title) {
		// Idling first lets the action bar build its items. The filter drops other views with the
		// same text, and get(0) fails when no menu item matches.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, title,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.removeIf(view -> !view.getClass().getSimpleName().endsWith("MenuItemView"));
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static databaseHelper database() {
		return new databaseHelper(RuntimeEnvironment.getApplication());
	}

	static void savePerson(String table, String id, String name) {
		savePerson(table, id, name, "0912345678", "mail@home.example");
	}

	static void savePerson(String table, String id, String name, String tel, String email) {
		database().insert(table, new String[] { "id_number", "name", "tel", "email", "byear", "bmonth", "bday" },
				new String[] { id, name, tel, email, "1990", "1", "2" });
	}

	/** Calls the server as the app would, for what a test needs there beforehand. */
	String call(String pathAndQuery) throws Exception {
		// Goes straight to the HospitalServer's port and ignores the property, so it still reaches
		// it after answerAll.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
