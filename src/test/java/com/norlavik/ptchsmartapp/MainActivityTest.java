package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachEntryOpensItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] entries = { R.id.main_callnumber, R.id.main_reservation_dep, R.id.main_reservation_dor,
				R.id.main_personal_record, R.id.main_weight_control, R.id.main_settings, R.id.main_transportation };
		Class<?>[] screens = { CallNumberActivity.class, ReservationOfNumberListActivity.class,
				ReservationOfNumberListActivity.class, PersonalRecordActivity.class, WeightControlActivity.class,
				MySettingsActivity.class, TransportationInfoActivity.class };
		String[] types = { null, "dep", "dor", null, null, null, null };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(types[i], started.getStringExtra("type"));
		}
	}
}
