/*
 * Shows the launcher layout and opens one screen per entry. onCreate gives the seven entry views
 * one shared listener, and its switch on the tapped view's id picks the activity to start. The two
 * booking entries start the same list screen and differ only in the "type" extra they pass.
 */
package com.norlavik.ptchsmartapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The launcher: one entry for each of the app's screens.
 */
public class MainActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		int[] entries = { R.id.main_callnumber, R.id.main_reservation_dep, R.id.main_reservation_dor,
				R.id.main_personal_record, R.id.main_weight_control, R.id.main_settings, R.id.main_transportation };
		for (int id : entries) {
			// The listener field is set when the object is built, before onCreate runs, so it is
			// never null here.
			findViewById(id).setOnClickListener(onClickListener);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Each case fills this one intent, which is started after the switch. A new entry
			// needs both a case here and its id in the entries array.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.main_callnumber:
				intent.setClass(MainActivity.this, CallNumberActivity.class);
				break;
			case R.id.main_reservation_dep:
				// The booking list reads "type": "dep" lists departments, "dor" doctors.
				intent.setClass(MainActivity.this, ReservationOfNumberListActivity.class);
				intent.putExtra("type", "dep");
				break;
			case R.id.main_reservation_dor:
				intent.setClass(MainActivity.this, ReservationOfNumberListActivity.class);
				intent.putExtra("type", "dor");
				break;
			case R.id.main_personal_record:
				intent.setClass(MainActivity.this, PersonalRecordActivity.class);
				break;
			case R.id.main_weight_control:
				intent.setClass(MainActivity.this, WeightControlActivity.class);
				break;
			case R.id.main_settings:
				intent.setClass(MainActivity.this, MySettingsActivity.class);
				break;
			case R.id.main_transportation:
				intent.setClass(MainActivity.this, TransportationInfoActivity.class);
				break;
			}
			startActivity(intent);
		}
	};
}
