/*
 * Walks the booking flow against the HospitalServer: the weekly schedule of doctor D102, the form
 * it opens for a slot, the people, symptom and photo choices that fill that form, and the result
 * screen. Most tests first save a person with savePerson, because the form takes its name and id
 * from personal_info. bookingFormIntent taps Tuesday's first slot of the next week. A content
 * provider registered before each test answers the media store call the form makes when the camera
 * opens.
 */
package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class BookingTest extends AppTest {

	/**
	 * Matches the tags of the day buttons and the rdate extra.
	 */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

	/** Stands in for the phone's media store, where the camera's output file is entered before the camera opens. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void fileCameraOutputInTheMediaStore() {
		// Registered under the media store's authority, so the app's MediaStore calls reach this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	private static LinearLayout slots(ReservationOfNumberDetailActivity schedule) {
		LinearLayout list = (LinearLayout) schedule.findViewById(R.id.reservation_list);
		// The list is filled once the progress indicator hides, so every read of the slots waits
		// for that first.
		waitFor(() -> schedule.findViewById(R.id.progress_status).getVisibility() != View.VISIBLE);
		return list;
	}

	private static TextView dayButton(ReservationOfNumberDetailActivity schedule, int bar, int i) {
		// Index i counts the day buttons within one bar. Top index 0 is Monday and 1 is Tuesday,
		// and the tests read the bottom bar's index 2 as Saturday.
		return (TextView) ((LinearLayout) schedule.findViewById(bar)).getChildAt(i);
	}

	/** Dr. Ola Lind's schedule, moved on to next week, where every session is still open. */
	private static ReservationOfNumberDetailActivity nextWeekOfOlaLind() {
		ReservationOfNumberDetailActivity schedule = open(ReservationOfNumberDetailActivity.class, new Intent()
				.putExtra("type", "dor").putExtra("index", "D102").putExtra("desc", "Dr. Ola Lind"));
		slots(schedule);
		// Moving a week starts a new load, hence the second wait.
		schedule.findViewById(R.id.select_date_forward).performClick();
		slots(schedule);
		return schedule;
	}

	/** The booking form of next Tuesday afternoon with Dr. Ola Lind, as the schedule opens it. */
	private static ReservationOfNumberDetailPreviewActivity bookingForm() {
		return open(ReservationOfNumberDetailPreviewActivity.class, bookingFormIntent());
	}

	private static Intent bookingFormIntent() {
		ReservationOfNumberDetailActivity schedule = nextWeekOfOlaLind();
		dayButton(schedule, R.id.dateSelectBarTop, 1).performClick();
		slots(schedule).getChildAt(0).performClick();
		// The form is not opened here. Returning the intent lets a test open it later, for example
		// after answerAll has changed the server.
		return shadowOf(schedule).getNextStartedActivity();
	}

	/** Writes a 200 x 100 JPEG photo to the file. */
	private static File photo(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank ARGB bitmap is enough, because only the decoded width of 200 is checked
			// later.
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static void submit(ReservationOfNumberDetailPreviewActivity form) {
		form.findViewById(R.id.reg_submit).performClick();
		// Either outcome ends the wait: a booking that succeeds finishes the form, and a refused
		// one shows an alert.
		waitFor(() -> form.isFinishing() || alertShowing());
	}

	@Test
	public void theScheduleShowsTheWeekTheChosenDayAndMovesByWeeks() {
		ReservationOfNumberDetailActivity schedule = nextWeekOfOlaLind();
		String monday = dayButton(schedule, R.id.dateSelectBarTop, 0).getTag().toString();
		LocalDate nextMonday = LocalDate.parse(monday, DAY);
		// In java.time getValue 1 is Monday, so the first top button starts the week.
		assertEquals(1, nextMonday.getDayOfWeek().getValue());
		assertTrue(nextMonday.isAfter(LocalDate.now()));
		assertEquals("Dr. Ola Lind - " + monday, schedule.getSupportActionBar().getTitle());
		assertEquals("Sat\n" + nextMonday.plusDays(5).format(DateTimeFormatter.ofPattern("MM/dd")),
				dayButton(schedule, R.id.dateSelectBarBottom, 2).getText().toString());

		LinearLayout slots = slots(schedule);
		// Next Monday has only an afternoon session, with number 1 still free.
		assertEquals(1, slots.getChildCount());
		assertEquals("Afternoon", ((TextView) slots.getChildAt(0).findViewById(R.id.item_date)).getText().toString());
		assertEquals("1", ((TextView) slots.getChildAt(0).findViewById(R.id.item_num)).getText().toString());
		assertEquals("Free", ((TextView) slots.getChildAt(0).findViewById(R.id.item_status)).getText().toString());

		dayButton(schedule, R.id.dateSelectBarTop, 2).performClick();
		// Top index 2 has no sessions, so the list is empty and emptyView shows instead.
		assertEquals(0, slots(schedule).getChildCount());
		assertEquals(View.VISIBLE, schedule.findViewById(R.id.emptyView).getVisibility());

		schedule.findViewById(R.id.select_date_back).performClick();
		slots(schedule);
		// Going back a week shows the Monday seven days earlier.
		assertEquals(nextMonday.minusWeeks(1).format(DAY), dayButton(schedule, R.id.dateSelectBarTop, 0).getTag());

		schedule.findViewById(R.id.select_date_forward).performClick();
		// After moving forward again the schedule is back on Monday. The first slot is therefore
		// Monday afternoon, and the form intent carries that date, session, doctor number and
		// room.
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
		// The result screen gets the server's message and registration number as extras.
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
		// A second booking of the same session for the same id is refused. The alert carries the
		// server's text, and the form stays open.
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

		File photo = photo(File.createTempFile("symptom", ".jpg"));
		// A gallery pick returns the photo's URI as the result data. The form then writes a copy
		// under ptch_app on external storage, and the width check shows that the copy is this
		// photo.
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		File[] sent = new File(Environment.getExternalStorageDirectory(), "ptch_app").listFiles();
		assertEquals(200, BitmapFactory.decodeFile(sent[0].getPath()).getWidth());
		submit(form);
		Intent result = shadowOf(form).getNextStartedActivity();
		// The server's message ends by confirming the photo, which shows it went out with the
		// booking.
		assertTrue(result.getStringExtra("Msg").endsWith("Your photo has come."));
	}

	@Test
	public void aCameraPhotoIsSentEvenWhenTheFormWasMadeAnewMeanwhile() throws Exception {
		savePerson("personal_info", "A123", "Ann");
		ActivityController<ReservationOfNumberDetailPreviewActivity> form = Robolectric
				.buildActivity(ReservationOfNumberDetailPreviewActivity.class, bookingFormIntent()).setup();
		form.get().findViewById(R.id.reg_take_photo).performClick();
		Intent camera = shadowOf(form.get()).getNextStartedActivityForResult().intent;
		// The test writes the photo where the camera would, at the EXTRA_OUTPUT path the form
		// chose.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// recreate replaces the form with a new instance, so the new one has to find the output
		// path without the old instance's fields.
		form.recreate();
		// Delivered directly with request code 300 and no data, as a camera that wrote to
		// EXTRA_OUTPUT returns.
		form.get().onActivityResult(300, Activity.RESULT_OK, null);
		submit(form.get());
		assertTrue(shadowOf(form.get()).getNextStartedActivity().getStringExtra("Msg").endsWith("Your photo has come."));
	}

	@Test
	public void theBookingSendsThePatientWholeAndNoPhotoFromACancelledCamera() throws Exception {
		savePerson("personal_info", "A123", "Ann", "+47 912 34 567", "ann+care@home.example");
		// Built while the app still talks to the HospitalServer. The fixed answer's empty items
		// list would leave no slot to tap.
		Intent formIntent = bookingFormIntent();
		// From here the fixed server answers every call with this accepted booking, the form's own
		// call included, and records each query.
		answerAll("{\"rflag\":\"Y\",\"items\":[],\"visable\":\"true\",\"RegNo\":\"7\",\"Msg\":\"Booked\",\"ArriveMsg\":\"\"}");
		ReservationOfNumberDetailPreviewActivity form = open(ReservationOfNumberDetailPreviewActivity.class, formIntent);
		form.findViewById(R.id.reg_take_photo).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		submit(form);
		assertEquals("Booked", shadowOf(form).getNextStartedActivity().getStringExtra("Msg"));
		// Only the booking call carries TelNo, so sentWith picks it out. The '+' and the spaces
		// survive URL decoding only if the app encoded them.
		assertEquals("+47 912 34 567", sentWith("TelNo").get("TelNo"));
		assertEquals("ann+care@home.example", sentWith("TelNo").get("Email"));
		assertEquals(formIntent.getStringExtra("rdate"), sentWith("TelNo").get("OpdDate"));
		// A cancelled camera leaves no photo, so the picture path is sent empty.
		assertEquals("", sentWith("TelNo").get("SymptomsPicPath"));
	}

	@Test
	public void aRecycledDayButtonIsLabelledForItsOwnDay() {
		ReservationOfNumberGridViewAdapter days = new ReservationOfNumberGridViewAdapter(RuntimeEnvironment.getApplication(),
				new String[] { "12/21", "12/22" }, new String[] { "2026/12/21", "2026/12/22" });
		// The button made for position 0 is passed back as convertView for position 1, as a list
		// recycles views. It must take position 1's tag and label.
		Button tuesday = (Button) days.getView(1, days.getView(0, null, null), null);
		assertEquals("2026/12/22", tuesday.getTag());
		assertEquals("Tue\n12/22", tuesday.getText().toString());
	}

	@Test
	public void withNoOwnDataTheFormOpensMyDataFirstAndTakesItsResult() {
		ReservationOfNumberDetailPreviewActivity form = bookingForm();
		// With no personal_info row, the form opens MySettingsMyDataActivity for a result as soon
		// as it starts.
		ShadowActivity.IntentForResult myData = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MySettingsMyDataActivity.class.getName(), myData.intent.getComponent().getClassName());

		MySettingsMyDataActivity data = open(MySettingsMyDataActivity.class, myData.intent);
		type(data, R.id.input_id, "A123");
		type(data, R.id.input_name, "Ann");
		data.findViewById(R.id.submitBtn).performClick();
		// Saving asks for confirmation, and the positive button ends with the data screen
		// finishing.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(data.isFinishing());
		// Hands the data screen's result code and intent to the form, as the system would on
		// return.
		shadowOf(form).receiveResult(myData.intent, shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
		assertEquals("Ann", text(form, R.id.reg_name));
		assertEquals("A123", text(form, R.id.reg_id));
	}

	/** Opens the form's choose list, taps its row and hands the choice back to the form. */
	private static ReservationOfNumberDetailPreviewGetListActivity choose(ReservationOfNumberDetailPreviewActivity form, int row) {
		form.findViewById(R.id.reg_add_data).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
		// In the list tapped next, row 0 is the user from personal_info, labelled "Me: " and the
		// id. The rows after it are people from others_info.
		ReservationOfNumberDetailPreviewGetListActivity people = open(ReservationOfNumberDetailPreviewGetListActivity.class, choose.intent);
		((LinearLayout) people.findViewById(R.id.list_zone)).getChildAt(row).performClick();
		shadowOf(form).receiveResult(choose.intent, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
		return people;
	}

	@Test
	public void choosingAnotherPersonFillsTheForm() {
		savePerson("personal_info", "A123", "Ann");
		savePerson("others_info", "B456", "Bo");
		ReservationOfNumberDetailPreviewActivity form = bookingForm();
		ReservationOfNumberDetailPreviewGetListActivity people = choose(form, 1);
		assertEquals("Me: A123", ((TextView) ((LinearLayout) people.findViewById(R.id.list_zone)).getChildAt(0)
				.findViewById(R.id.item_name)).getText().toString());
		assertEquals("Bo", text(form, R.id.reg_name));
		assertEquals("B456", text(form, R.id.reg_id));

		// The list's action bar item opens the screen for adding another person, in insert mode.
		clickMenu(people, "Other people");
		Intent add = shadowOf(people).getNextStartedActivity();
		assertEquals(MySettingsAddUsersDataActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("insert", add.getStringExtra("mode"));
	}

	@Test
	public void aChosenOtherPersonIsBooked() throws Exception {
		savePerson("personal_info", "A123", "Ann");
		savePerson("others_info", "B456", "Bo");
		ReservationOfNumberDetailPreviewActivity form = bookingForm();
		choose(form, 1);
		submit(form);
		assertTrue(shadowOf(form).getNextStartedActivity().getStringExtra("Msg").startsWith("Your number is 1 with Dr. Ola Lind"));
		// The server's own record of bookings under B456 names the doctor, so the booking went out
		// with the chosen person's id.
		assertTrue(call("/PhoneRegisterJson/RegshowForm.aspx?id=B456").contains("Dr. Ola Lind"));
	}

	@Test
	public void theSymptomsTextIsNeededAndHandedBack() {
		savePerson("personal_info", "A123", "Ann");
		ReservationOfNumberDetailPreviewActivity form = bookingForm();
		form.findViewById(R.id.reg_write_desc).performClick();
		ShadowActivity.IntentForResult write = shadowOf(form).getNextStartedActivityForResult();
		ReservationOfNumberDetailPreviewWriteDescActivity desc = open(ReservationOfNumberDetailPreviewWriteDescActivity.class, write.intent);

		desc.findViewById(R.id.input_submit).performClick();
		// An empty description puts an error on the field and keeps the screen open.
		assertEquals("Please describe the symptoms.", ((TextView) desc.findViewById(R.id.input_writedesc)).getError().toString());
		assertTrue(!desc.isFinishing());

		type(desc, R.id.input_writedesc, "Fever since Monday");
		desc.findViewById(R.id.input_submit).performClick();
		// The text comes back under conditionDesc in the result intent.
		assertEquals("Fever since Monday", shadowOf(desc).getResultIntent().getStringExtra("conditionDesc"));
		assertTrue(desc.isFinishing());
	}

	@Test
	public void theResultShowsTheArrivalAndTheServersMessage() {
		ReservationOfNumberResultActivity result = open(ReservationOfNumberResultActivity.class,
				new Intent().putExtra("Msg", "Your number is 3.").putExtra("ArriveMsg", "Please come to room 102."));
		// ArriveMsg fills the screen's text, and Msg appears in the alert.
		assertEquals("Please come to room 102.", text(result, R.id.result_msg));
		assertEquals("Your number is 3.", message(dialog()));
		result.findViewById(R.id.result_submit).performClick();
		assertTrue(result.isFinishing());
		// Finishing leaves no result intent.
		assertNull(shadowOf(result).getResultIntent());
	}
}
