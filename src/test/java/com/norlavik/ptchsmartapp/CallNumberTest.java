package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class CallNumberTest extends AppTest {

	private static LinearLayout board(CallNumberActivity screen) {
		waitFor(() -> {
			LinearLayout list = (LinearLayout) screen.findViewById(R.id.callnumber_list);
			return list != null && list.getChildCount() > 0;
		});
		return (LinearLayout) screen.findViewById(R.id.callnumber_list);
	}

	private static String field(LinearLayout board, int row, int id) {
		return ((TextView) board.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void eachTabShowsTheRoomsOfItsTypeAndRefreshFetchesAgain() {
		CallNumberActivity screen = open(CallNumberActivity.class, new Intent());
		assertEquals(4, screen.getSupportActionBar().getTabCount());
		LinearLayout board = board(screen);
		assertTrue(((TextView) screen.findViewById(R.id.perioddate)).getText().toString()
				.startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " "));
		assertEquals(3, board.getChildCount());
		assertEquals("Internal Medicine", field(board, 0, R.id.class_name));
		assertEquals("Doctor: Dr. Hana Berg", field(board, 0, R.id.doctor_name));
		assertEquals("Room: 101", field(board, 0, R.id.room_name));
		assertEquals("0", field(board, 0, R.id.current_num));
		ImageView photo = (ImageView) board.getChildAt(0).findViewById(R.id.doctor_img);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(3));
		board = board(screen);
		assertEquals("Dentistry", field(board, 0, R.id.class_name));

		Fragment before = screen.getSupportFragmentManager().findFragmentById(R.id.callnumber_container);
		clickMenu(screen, "Refresh");
		assertNotSame(before, screen.getSupportFragmentManager().findFragmentById(R.id.callnumber_container));
		assertEquals("Dentistry", field(board(screen), 0, R.id.class_name));
	}

	@Test
	public void tappingARowShowsTheDoctorAndBackReturnsToTheBoard() {
		CallNumberActivity screen = open(CallNumberActivity.class, new Intent());
		board(screen).getChildAt(1).performClick();
		waitFor(() -> screen.findViewById(R.id.detail_dorname) != null
				&& ((TextView) screen.findViewById(R.id.detail_dorname)).length() > 0);
		assertEquals("Dr. Ola Lind", text(screen, R.id.detail_dorname));
		assertEquals("Attending physician", text(screen, R.id.detail_dorposition));
		assertEquals("Internal Medicine", text(screen, R.id.detail_dorclass));
		assertEquals("Trained at the city hospital", text(screen, R.id.detail_exp));
		assertEquals("Heart and lungs", text(screen, R.id.detail_major));
		assertEquals("Bring your last test results", text(screen, R.id.detail_msg));

		screen.onBackPressed();
		assertNotNull(board(screen));
	}

	@Test
	public void aBoardThatIsNotVisibleShowsTheAlertThatClosesTheScreen() throws Exception {
		HttpServer hidden = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hidden.createContext("/", exchange -> {
			byte[] body = "{\"date\":\"\",\"period\":\"\",\"visable\":\"false\",\"items\":[]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		hidden.start();
		System.setProperty("ptch.server", "http://127.0.0.1:" + hidden.getAddress().getPort());
		try {
			CallNumberActivity screen = open(CallNumberActivity.class, new Intent());
			AlertDialog alert = dialog();
			assertEquals("The call numbers can't be shown now.", message(alert));
			press(alert, AlertDialog.BUTTON_POSITIVE);
			assertTrue(screen.isFinishing());
		} finally {
			hidden.stop(0);
		}
	}
}
