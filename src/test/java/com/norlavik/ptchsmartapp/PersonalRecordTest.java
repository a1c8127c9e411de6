package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class PersonalRecordTest extends AppTest {

	private static final String NEXT_TUESDAY = LocalDate.now().plusWeeks(1).with(DayOfWeek.TUESDAY)
			.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));

	private void book(String id, String name) throws Exception {
		assertTrue(call("/PhoneRegisterJson/PtchRegProcess.aspx?RegNo=" + id + "&Pname=" + name + "&OpdDate="
				+ NEXT_TUESDAY + "&DocCode=D102&TimeShift=Afternoon").contains("\"visable\":\"true\""));
	}

	private PersonalRecordActivity openRecords(int rows) {
		PersonalRecordActivity records = open(PersonalRecordActivity.class, new Intent());
		LinearLayout list = (LinearLayout) records.findViewById(R.id.list_zone);
		waitFor(() -> list.getChildCount() == rows);
		return records;
	}

	private static String row(PersonalRecordActivity records, int i) {
		LinearLayout list = (LinearLayout) records.findViewById(R.id.list_zone);
		return ((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString();
	}

	@Test
	public void showsTheBookingsOfTheUserAndOfEverySavedPerson() throws Exception {
		savePerson("personal_info", "A123", "Ann");
		savePerson("others_info", "B456", "Bo");
		savePerson("others_info", "C789", "Cy");
		book("A123", "Ann");
		book("B456", "Bo");
		book("C789", "Cy");

		PersonalRecordActivity records = openRecords(3);

		assertEquals(NEXT_TUESDAY, row(records, 0));
		assertEquals(NEXT_TUESDAY + " (family: Bo)", row(records, 1));
		assertEquals(NEXT_TUESDAY + " (family: Cy)", row(records, 2));
	}

	@Test
	public void detailsShowTheBookingAndCancelItOnTheServer() throws Exception {
		savePerson("personal_info", "A123", "Ann");
		book("A123", "Ann");
		PersonalRecordActivity records = openRecords(1);

		((LinearLayout) records.findViewById(R.id.list_zone)).getChildAt(0).performClick();
		PersonalRecordDetailActivity detail = next(records, PersonalRecordDetailActivity.class);
		assertEquals("Dr. Ola Lind", text(detail, R.id.detail_doctor));
		assertEquals("Internal Medicine( 102 )", text(detail, R.id.detail_room));
		assertEquals("1", text(detail, R.id.detail_resnum));
		assertEquals(NEXT_TUESDAY, text(detail, R.id.detail_arrive));
		assertEquals("Afternoon", text(detail, R.id.detail_timeshift));

		detail.findViewById(R.id.reg_checkmap).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString().startsWith("https://maps.google.com.tw/maps"));

		clickMenu(detail, "Cancel booking");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog result = dialog();
		assertEquals("Booking 1001 is cancelled.", message(result));
		press(result, AlertDialog.BUTTON_POSITIVE);
		next(detail, PersonalRecordActivity.class);
		assertTrue(call("/PhoneRegisterJson/RegshowForm.aspx?id=A123").contains("\"items\":[]"));
	}
}
