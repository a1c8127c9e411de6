package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTest {

	private static MySettingsActivity settings() {
		return open(MySettingsActivity.class, new Intent());
	}

	private static String startedBy(MySettingsActivity settings, int entry) {
		settings.findViewById(entry).performClick();
		return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
	}

	private static String addressOpenedBy(MySettingsActivity settings, int entry) {
		settings.findViewById(entry).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	private static void fill(android.app.Activity screen, String id, String name) {
		type(screen, R.id.input_id, id);
		type(screen, R.id.input_name, name);
		type(screen, R.id.input_tel, "0912345678");
		type(screen, R.id.input_email, "mail@home.example");
		type(screen, R.id.input_year, "1990");
		type(screen, R.id.input_month, "1");
		type(screen, R.id.input_day, "2");
		screen.findViewById(R.id.submitBtn).performClick();
	}

	private static String row(Cursor cursor, int column) {
		cursor.moveToFirst();
		return cursor.getString(column);
	}

	@Test
	public void eachEntryOpensItsScreenOrItsAddressAfterAsking() {
		MySettingsActivity settings = settings();
		assertEquals(MySettingsMyDataActivity.class.getName(), startedBy(settings, R.id.setup_mydata));
		assertEquals(MySettingsAddUsersActivity.class.getName(), startedBy(settings, R.id.setup_addnew));
		assertEquals(MySettingsPushMsgActivity.class.getName(), startedBy(settings, R.id.setup_pushmsg));
		assertEquals(MySettingsAboutUsActivity.class.getName(), startedBy(settings, R.id.extra_about));
		assertEquals(MySettingsContactUsActivity.class.getName(), startedBy(settings, R.id.extra_contactus));
		assertEquals("http://www.hospital.example/", addressOpenedBy(settings, R.id.extra_ptch));
		assertTrue(addressOpenedBy(settings, R.id.extra_rateus).endsWith("id=com.norlavik.ptchsmartapp"));
	}

	@Test
	public void myDataIsSavedAndSignsUpWithTheHospitalOnce() {
		MySettingsMyDataActivity myData = open(MySettingsMyDataActivity.class, new Intent());
		fill(myData, "A123", "Ann");
		AlertDialog welcome = dialog();
		assertEquals("Welcome, Ann: you are signed up with the hospital.", message(welcome));
		assertEquals("Ann", row(database().getAll("personal_info", " WHERE _ID = 1"), 2));
		assertFalse(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
		welcome.cancel();

		fill(myData, "A123", "Anna");
		AlertDialog saved = dialog();
		assertEquals("Your data is saved.", message(saved));
		Cursor own = database().getAll("personal_info", "");
		assertEquals(1, own.getCount());
		assertEquals("Anna", row(own, 2));
		press(saved, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Anna", text(next(myData, MySettingsMyDataActivity.class), R.id.input_name));
	}

	@Test
	public void otherPeopleAreListedEditedAndDeleted() {
		savePerson("personal_info", "A123", "Ann");
		savePerson("others_info", "B456", "Bo");
		savePerson("others_info", "C789", "Cy");
		MySettingsAddUsersActivity people = open(MySettingsAddUsersActivity.class, new Intent());
		LinearLayout list = (LinearLayout) people.findViewById(R.id.list_zone);
		assertEquals(3, list.getChildCount());
		assertEquals("Me: A123", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
		assertEquals("C789", ((TextView) list.getChildAt(1).findViewById(R.id.item_name)).getText().toString());

		list.getChildAt(2).performClick();
		Intent edit = shadowOf(people).getNextStartedActivity();
		assertEquals("update", edit.getStringExtra("mode"));
		assertEquals(1, edit.getIntExtra("index", 0));

		View row = list.getChildAt(1);
		long down = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		AlertDialog delete = dialog();
		assertNull("the long press also opened the person", shadowOf(people).getNextStartedActivity());
		press(delete, AlertDialog.BUTTON_POSITIVE);
		assertTrue(people.isFinishing());
		people = next(people, MySettingsAddUsersActivity.class);
		assertEquals(2, ((LinearLayout) people.findViewById(R.id.list_zone)).getChildCount());
		Cursor left = database().getAll("others_info", "");
		assertEquals(1, left.getCount());
		assertEquals("B456", row(left, 1));

		clickMenu(people, "Other people");
		assertEquals("insert", shadowOf(people).getNextStartedActivity().getStringExtra("mode"));
	}

	@Test
	public void aHospitalThatCannotSignUpIsShownAsAFailure() throws Exception {
		answerAll("not json");
		fill(open(MySettingsMyDataActivity.class, new Intent()), "A123", "Ann");
		assertEquals("Your data is saved on this phone, but signing up with the hospital failed. Please try again.",
				message(dialog()));
	}

	@Test
	public void aPersonsPhoneAndMailReachTheHospitalWhole() throws Exception {
		answerAll("{\"rflag\":\"N\",\"Msg\":\"Welcome\"}");
		MySettingsAddUsersDataActivity add = open(MySettingsAddUsersDataActivity.class,
				new Intent().putExtra("mode", "insert").putExtra("index", "0"));
		type(add, R.id.input_id, "B456");
		type(add, R.id.input_tel, "+47 912 34 567");
		type(add, R.id.input_email, "bo+care@home.example");
		add.findViewById(R.id.submitBtn).performClick();
		assertEquals("Welcome", message(dialog()));
		assertEquals("+47 912 34 567", sentWith("TelNo").get("TelNo"));
		assertEquals("bo+care@home.example", sentWith("TelNo").get("Email"));
	}

	@Test
	public void aPersonIsInsertedOrUpdatedAndSignedUp() {
		MySettingsAddUsersDataActivity add = open(MySettingsAddUsersDataActivity.class,
				new Intent().putExtra("mode", "insert").putExtra("index", "0"));
		fill(add, "B456", "Bo");
		AlertDialog welcome = dialog();
		assertEquals("Welcome, Bo: you are signed up with the hospital.", message(welcome));
		press(welcome, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MySettingsAddUsersActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

		MySettingsAddUsersDataActivity edit = open(MySettingsAddUsersDataActivity.class,
				new Intent().putExtra("mode", "update").putExtra("index", 1));
		assertEquals("Bo", text(edit, R.id.input_name));
		fill(edit, "B456", "Bob");
		assertEquals("Your data is saved.", message(dialog()));
		Cursor others = database().getAll("others_info", "");
		assertEquals(1, others.getCount());
		assertEquals("Bob", row(others, 2));
	}

	@Test
	public void theFourPushSwitchesStartOnAndKeepTheirChanges() {
		MySettingsPushMsgActivity push = open(MySettingsPushMsgActivity.class, new Intent());
		int[] switches = { R.id.switch_callnumber, R.id.switch_callbefore, R.id.switch_healthmsg, R.id.switch_myinfo };
		for (int id : switches) {
			assertTrue(((CheckBox) push.findViewById(id)).isChecked());
		}
		((CheckBox) push.findViewById(R.id.switch_callbefore)).setChecked(false);
		((CheckBox) push.findViewById(R.id.switch_myinfo)).setChecked(false);

		MySettingsPushMsgActivity again = open(MySettingsPushMsgActivity.class, new Intent());
		boolean[] expected = { true, false, true, false };
		for (int i = 0; i < switches.length; i++) {
			assertEquals(expected[i], ((CheckBox) again.findViewById(switches[i])).isChecked());
		}
	}

	@Test
	public void contactUsNeedsTextThenMailsItAndThanks() {
		MySettingsContactUsActivity contact = open(MySettingsContactUsActivity.class, new Intent());
		contact.findViewById(R.id.input_submit).performClick();
		assertEquals("Please write your message.", ((EditText) contact.findViewById(R.id.input_contactus)).getError().toString());

		type(contact, R.id.input_contactus, "Thanks for the care");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		contact.findViewById(R.id.input_submit).performClick();
		waitFor(() -> "No mail app on this phone can send it.".equals(String.valueOf(((EditText) contact.findViewById(R.id.input_contactus)).getError())));
		assertFalse(alertShowing());
		assertEquals("Thanks for the care", text(contact, R.id.input_contactus));

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		contact.findViewById(R.id.input_submit).performClick();
		AlertDialog thanks = dialog();
		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@hospital.example", mail.getDataString());
		assertEquals("A message from the app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Thanks for the care", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Thank you for your message.", message(thanks));
		press(thanks, AlertDialog.BUTTON_POSITIVE);
		assertTrue(contact.isFinishing());
	}

	@Test
	public void aboutShowsTheApp() {
		MySettingsAboutUsActivity about = open(MySettingsAboutUsActivity.class, new Intent());
		assertEquals("About", about.getSupportActionBar().getTitle());
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		about.getWindow().getDecorView().findViewsWithText(found, "The hospital's app", android.view.View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
