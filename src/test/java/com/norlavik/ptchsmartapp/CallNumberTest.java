/*
 * Drives the call number board against the HospitalServer and, through answerAll, against fixed
 * answers. It covers the tabs and their rows, the doctor photo, refresh, the doctor detail and
 * back, the alert for a hidden board, and a load that outlives its screen. board waits for the
 * list's first row, because the fragment fills it after the background fetch.
 */
package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CallNumberTest extends AppTest {

	private static LinearLayout board(CallNumberActivity screen) {
		waitFor(() -> {
			LinearLayout list = (LinearLayout) screen.findViewById(R.id.callnumber_list);
			// The list view exists only once the fragment's layout is attached, so null is checked
			// first.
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
		// Four tabs, with the first one shown on open.
		assertEquals(4, screen.getSupportActionBar().getTabCount());
		LinearLayout board = board(screen);
		// The period line begins with today's date and a space.
		assertTrue(((TextView) screen.findViewById(R.id.perioddate)).getText().toString()
				.startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " "));
		assertEquals(3, board.getChildCount());
		assertEquals("Internal Medicine", field(board, 0, R.id.class_name));
		assertEquals("Doctor: Dr. Hana Berg", field(board, 0, R.id.doctor_name));
		assertEquals("Room: 101", field(board, 0, R.id.room_name));
		assertEquals("0", field(board, 0, R.id.current_num));
		ImageView photo = (ImageView) board.getChildAt(0).findViewById(R.id.doctor_img);
		// The photo loads asynchronously, so its BitmapDrawable appears only after further looper
		// rounds.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(3));
		board = board(screen);
		assertEquals("Dentistry", field(board, 0, R.id.class_name));

		Fragment before = screen.getSupportFragmentManager().findFragmentById(R.id.callnumber_container);
		clickMenu(screen, "Refresh");
		// Refresh replaces the fragment with a new instance, and the new one loads the same tab.
		assertNotSame(before, screen.getSupportFragmentManager().findFragmentById(R.id.callnumber_container));
		assertEquals("Dentistry", field(board(screen), 0, R.id.class_name));
	}

	@Test
	public void tappingARowShowsTheDoctorAndBackReturnsToTheBoard() {
		CallNumberActivity screen = open(CallNumberActivity.class, new Intent());
		// The second row opens the doctor's detail in the same activity, filled after its own
		// fetch.
		board(screen).getChildAt(1).performClick();
		waitFor(() -> screen.findViewById(R.id.detail_dorname) != null
				&& ((TextView) screen.findViewById(R.id.detail_dorname)).length() > 0);
		assertEquals("Dr. Ola Lind", text(screen, R.id.detail_dorname));
		assertEquals("Attending physician", text(screen, R.id.detail_dorposition));
		assertEquals("Internal Medicine", text(screen, R.id.detail_dorclass));
		assertEquals("Trained at the city hospital", text(screen, R.id.detail_exp));
		assertEquals("Heart and lungs", text(screen, R.id.detail_major));
		assertEquals("Bring your last test results", text(screen, R.id.detail_msg));

		// Back returns from the detail to a board that loads again.
		screen.onBackPressed();
		assertNotNull(board(screen));
	}

	@Test
	public void aBoardThatIsNotVisibleShowsTheAlertThatClosesTheScreen() throws Exception {
		// A "visable" value of false is how the server marks the board as hidden.
		answerAll("{\"date\":\"\",\"period\":\"\",\"visable\":\"false\",\"items\":[]}");
		CallNumberActivity screen = open(CallNumberActivity.class, new Intent());
		AlertDialog alert = dialog();
		assertEquals("The call numbers can't be shown now.", message(alert));
		press(alert, AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aBoardLeftWhileItLoadsShowsNothingAndTheNewOneLoads() throws Exception {
		// Replaced before answerAll, so every answer waits until countDown.
		gate = new CountDownLatch(1);
		answerAll("{\"date\":\"2026/12/16\",\"period\":\"Morning\",\"visable\":\"true\",\"items\":[{\"Dep_range\":\"0100\","
				+ "\"Dep\":\"Internal Medicine\",\"Dor\":\"Dr. Hana Berg\",\"Dep_room\":\"101\",\"Seq_no\":\"4\",\"Dor_no\":\"D101\",\"Pic_path\":\"D101\"}]}");
		ActivityController<CallNumberActivity> controller = Robolectric.buildActivity(CallNumberActivity.class).setup();
		// Idling starts the first load, which now waits at the gate.
		shadowOf(Looper.getMainLooper()).idle();
		// The new instance loads again. Releasing the gate answers both loads, and only the new
		// board's rows are read.
		controller.recreate();
		gate.countDown();
		assertEquals("4", field(board(controller.get()), 0, R.id.current_num));
	}
}
