package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class BookingTest extends AppTest {

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

	private static LinearLayout slots(ReservationOfNumberDetailActivity schedule) {
		LinearLayout list = (LinearLayout) schedule.findViewById(R.id.reservation_list);
		waitFor(() -> schedule.findViewById(R.id.progress_status).getVisibility() != View.VISIBLE);
		return list;
	}

	private static TextView dayButton(ReservationOfNumberDetailActivity schedule, int bar, int i) {
		return (TextView) ((LinearLayout) schedule.findViewById(bar)).getChildAt(i);
	}

	/** Dr. Ola Lind's schedule, moved on to next week, where every session is still open. */
	private static ReservationOfNumberDetailActivity nextWeekOfOlaLind() {
		ReservationOfNumberDetailActivity schedule = open(ReservationOfNumberDetailActivity.class, new Intent()
				.putExtra("type", "dor").putExtra("index", "D102").putExtra("desc", "Dr. Ola Lind"));
		slots(schedule);
		schedule.findViewById(R.id.select_date_forward).performClick();
		slots(schedule);
		return schedule;
	}

	/** The booking form of next Tuesday afternoon with Dr. Ola Lind, as the schedule opens it. */
	private static ReservationOfNumberDetailPreviewActivity bookingForm() {
		ReservationOfNumberDetailActivity schedule = nextWeekOfOlaLind();
		dayButton(schedule, R.id.dateSelectBarTop, 1).performClick();
		slots(schedule).getChildAt(0).performClick();
		return next(schedule, ReservationOfNumberDetailPreviewActivity.class);
	}

	private static void submit(ReservationOfNumberDetailPreviewActivity form) {
		form.findViewById(R.id.reg_submit).performClick();
		waitFor(() -> form.isFinishing() || alertShowing());
	}

	@Test
	public void theScheduleShowsTheWeekTheChosenDayAndMovesByWeeks() {
		ReservationOfNumberDetailActivity schedule = nextWeekOfOlaLind();
		String monday = dayButton(schedule, R.id.dateSelectBarTop, 0).getTag().toString();
		LocalDate nextMonday = LocalDate.parse(monday, DAY);
		assertEquals(1, nextMonday.getDayOfWeek().getValue());
		assertTrue(nextMonday.isAfter(LocalDate.now()));
		assertEquals("Dr. Ola Lind - " + monday, schedule.getSupportActionBar().getTitle());
		assertEquals("Sat\n" + nextMonday.plusDays(5).format(DateTimeFormatter.ofPattern("MM/dd")),
				dayButton(schedule, R.id.dateSelectBarBottom, 2).getText().toString());

		LinearLayout slots = slots(schedule);
		assertEquals(1, slots.getChildCount());
		assertEquals("Afternoon", ((TextView) slots.getChildAt(0).findViewById(R.id.item_date)).getText().toString());
		assertEquals("1", ((TextView) slots.getChildAt(0).findViewById(R.id.item_num)).getText().toString());
		assertEquals("Free", ((TextView) slots.getChildAt(0).findViewById(R.id.item_status)).getText().toString());

		dayButton(schedule, R.id.dateSelectBarTop, 2).performClick();
		assertEquals(0, slots(schedule).getChildCount());
		assertEquals(View.VISIBLE, schedule.findViewById(R.id.emptyView).getVisibility());

		schedule.findViewById(R.id.select_date_back).performClick();
		slots(schedule);
		assertEquals(nextMonday.minusWeeks(1).format(DAY), dayButton(schedule, R.id.dateSelectBarTop, 0).getTag());

		schedule.findViewById(R.id.select_date_forward).performClick();
		slots(schedule).getChildAt(0).performClick();
		Intent form = shadowOf(schedule).getNextStartedActivity();
		assertEquals(monday, form.getStringExtra("rdate"));
		assertEquals("Afternoon", form.getStringExtra("rsection"));
		assertEquals("D102", form.getStringExtra("rdor_no"));
		assertEquals("102", form.getStringExtra("rroom"));
	}

	@Test
	public void submittingTheFormBooksAndOpensTheResult() {
		savePerson("personal_info", "A123", "Ann");
		ReservationOfNumberDetailPreviewActivity form = bookingForm();
		assertEquals("Dr. Ola Lind", text(form, R.id.reg_dor));
		assertEquals("Ann", text(form, R.id.reg_name));
		assertEquals("A123", text(form, R.id.reg_id));

		submit(form);
		Intent result = shadowOf(form).getNextStartedActivity();
		assertEquals(ReservationOfNumberResultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getStringExtra("Msg").startsWith("Your number is 1 with Dr. Ola Lind"));
		assertEquals("1001", result.getStringExtra("RegNo"));
	}

	@Test
	public void aRefusedBookingShowsTheServersMessage() {
		savePerson("personal_info", "A123", "Ann");
		submit(bookingForm());
		ReservationOfNumberDetailPreviewActivity again = bookingForm();
		submit(again);
		assertEquals("You are already booked for this session.", message(dialog()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void aPhotoFromTheGalleryIsSentAsTheMultipartPart() throws Exception {
		savePerson("personal_info", "A123", "Ann");
		ReservationOfNumberDetailPreviewActivity form = bookingForm();
		form.findViewById(R.id.reg_image_preview).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		File photo = File.createTempFile("symptom", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		submit(form);
		Intent result = shadowOf(form).getNextStartedActivity();
		assertTrue(result.getStringExtra("Msg").endsWith("Your photo has come."));
	}

	@Test
	public void withNoOwnDataTheFormOpensMyDataFirstAndTakesItsResult() {
		ReservationOfNumberDetailPreviewActivity form = bookingForm();
		ShadowActivity.IntentForResult myData = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MySettingsMyDataActivity.class.getName(), myData.intent.getComponent().getClassName());

		MySettingsMyDataActivity data = open(MySettingsMyDataActivity.class, myData.intent);
		type(data, R.id.input_id, "A123");
		type(data, R.id.input_name, "Ann");
		data.findViewById(R.id.submitBtn).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(data.isFinishing());
		shadowOf(form).receiveResult(myData.intent, shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
		assertEquals("Ann", text(form, R.id.reg_name));
		assertEquals("A123", text(form, R.id.reg_id));
	}

	@Test
	public void choosingAnotherPersonFillsTheForm() {
		savePerson("personal_info", "A123", "Ann");
		savePerson("others_info", "B456", "Bo");
		ReservationOfNumberDetailPreviewActivity form = bookingForm();
		form.findViewById(R.id.reg_add_data).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
		ReservationOfNumberDetailPreviewGetListActivity people = open(ReservationOfNumberDetailPreviewGetListActivity.class, choose.intent);
		LinearLayout list = (LinearLayout) people.findViewById(R.id.list_zone);
		assertEquals("Me: A123", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
		list.getChildAt(1).performClick();
		shadowOf(form).receiveResult(choose.intent, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
		assertEquals("Bo", text(form, R.id.reg_name));
		assertEquals("B456", text(form, R.id.reg_id));

		clickMenu(people, "Other people");
		Intent add = shadowOf(people).getNextStartedActivity();
		assertEquals(MySettingsAddUsersDataActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("insert", add.getStringExtra("mode"));
	}

	@Test
	public void theSymptomsTextIsNeededAndHandedBack() {
		savePerson("personal_info", "A123", "Ann");
		ReservationOfNumberDetailPreviewActivity form = bookingForm();
		form.findViewById(R.id.reg_write_desc).performClick();
		ShadowActivity.IntentForResult write = shadowOf(form).getNextStartedActivityForResult();
		ReservationOfNumberDetailPreviewWriteDescActivity desc = open(ReservationOfNumberDetailPreviewWriteDescActivity.class, write.intent);

		desc.findViewById(R.id.input_submit).performClick();
		assertEquals("Please describe the symptoms.", ((TextView) desc.findViewById(R.id.input_writedesc)).getError().toString());
		assertTrue(!desc.isFinishing());

		type(desc, R.id.input_writedesc, "Fever since Monday");
		desc.findViewById(R.id.input_submit).performClick();
		assertEquals("Fever since Monday", shadowOf(desc).getResultIntent().getStringExtra("conditionDesc"));
		assertTrue(desc.isFinishing());
	}

	@Test
	public void theResultShowsTheArrivalAndTheServersMessage() {
		ReservationOfNumberResultActivity result = open(ReservationOfNumberResultActivity.class,
				new Intent().putExtra("Msg", "Your number is 3.").putExtra("ArriveMsg", "Please come to room 102."));
		assertEquals("Please come to room 102.", text(result, R.id.result_msg));
		assertEquals("Your number is 3.", message(dialog()));
		result.findViewById(R.id.result_submit).performClick();
		assertTrue(result.isFinishing());
		assertNull(shadowOf(result).getResultIntent());
	}
}
