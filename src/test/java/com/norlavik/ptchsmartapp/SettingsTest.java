package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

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
		press(welcome, AlertDialog.BUTTON_POSITIVE);

		MySettingsMyDataActivity again = next(myData, MySettingsMyDataActivity.class);
		assertEquals("Ann", text(again, R.id.input_name));
		fill(again, "A123", "Anna");
		assertEquals("Your data is saved.", message(dialog()));
		Cursor own = database().getAll("personal_info", "");
		assertEquals(1, own.getCount());
		assertEquals("Anna", row(own, 2));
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

		list.getChildAt(1).performLongClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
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
		contact.findViewById(R.id.input_submit).performClick();
		AlertDialog thanks = dialog();
		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@hospital.example", mail.getDataString());
		assertEquals("Thanks for the care", mail.getStringExtra("body"));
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
