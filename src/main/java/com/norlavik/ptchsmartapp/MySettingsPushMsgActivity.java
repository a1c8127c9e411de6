/*
 * Shows four notification switches backed by row 1 of pushmsg_config, creating that row with every
 * switch on when it is missing. The four fields mirror the stored row as "1" or "0". One shared
 * listener updates the field for whichever switch changed, then rewrites all four columns of row
 * 1. Because the whole row is written each time, the fields must hold the stored state before the
 * first toggle.
 */
package com.norlavik.ptchsmartapp;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MySettingsPushMsgActivity extends SherlockFragmentActivity {
	
	private databaseHelper database;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	/**
	 * Mapping follows cursor order: getPushMsg holds column callnumber, getCallMsg callbefore,
	 * getHealthMsg healthmsg, getMyInfo myinfo.
	 */
	private String getCallMsg, getHealthMsg, getMyInfo, getPushMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_settings_push_msg);
		
		database = new databaseHelper(this);
		
		final CheckBox switch_callnumber = (CheckBox) findViewById(R.id.switch_callnumber);
		final CheckBox switch_healthmsg = (CheckBox) findViewById(R.id.switch_healthmsg);
		final CheckBox switch_myinfo = (CheckBox) findViewById(R.id.switch_myinfo);
		final CheckBox switch_callbefore = (CheckBox) findViewById(R.id.switch_callbefore);
		
		// The listener picks the field to change from these tags.
		switch_callnumber.setTag("callnumber");
		switch_callbefore.setTag("callbefore");
		switch_healthmsg.setTag("healthmsg");
		switch_myinfo.setTag("myinfo");
		
		final Cursor cursor = database.getAll("pushmsg_config", " WHERE _ID = '1'");
		cursor.moveToFirst();
		
		if (cursor.getCount() > 0) {
			getPushMsg = cursor.getString(1);
			getCallMsg = cursor.getString(2);
			getHealthMsg = cursor.getString(3);
			getMyInfo = cursor.getString(4);
			
			// Any stored value other than "1" leaves the switch off.
			if (getPushMsg.equals("1")) {
				switch_callnumber.setChecked(true);
			} else {
				switch_callnumber.setChecked(false);
			}
			
			if (getHealthMsg.equals("1")) {
				switch_healthmsg.setChecked(true);
			} else {
				switch_healthmsg.setChecked(false);
			}
			
			if (getMyInfo.equals("1")) {
				switch_myinfo.setChecked(true);
			} else {
				switch_myinfo.setChecked(false);
			}
			
			if (getCallMsg.equals("1")) {
				switch_callbefore.setChecked(true);
			} else {
				switch_callbefore.setChecked(false);
			}
		} else {
												
			// First visit: all four notifications default to on, and the fields are set to match
			// so later full-row updates keep them.
			String[] column = new String[]{"callnumber", "callbefore", "healthmsg", "myinfo"};
			String[] val = new String[]{"1", "1", "1", "1"};															
			database.insert("pushmsg_config", column, val);

			getPushMsg = "1";
			getCallMsg = "1";
			getHealthMsg = "1";
			getMyInfo = "1";
			
			switch_callnumber.setChecked(true);
			switch_callbefore.setChecked(true);
			switch_healthmsg.setChecked(true);
			switch_myinfo.setChecked(true);
			
		}
		
		cursor.close();
		
		checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Matching uses contains and checks callnumber, then callbefore, then healthmsg;
				// any other tag, including myinfo, updates getMyInfo.
				String getTag = buttonView.getTag().toString();
				
				String checkedString = "0";
				if (isChecked) {
					checkedString = "1";
				}
		    	
		    	if (getTag.contains("callnumber")) {
		    		getPushMsg = checkedString;
		    	} else if (getTag.contains("callbefore")) {
		    		getCallMsg = checkedString;
		    	} else if (getTag.contains("healthmsg")) {
		    		getHealthMsg = checkedString;
		    	} else {
		    		getMyInfo = checkedString;
		    	}
		    	
		    	String[] column = new String[]{"callnumber", "callbefore", "healthmsg", "myinfo"};
		    	String[] val = new String[]{getPushMsg, getCallMsg, getHealthMsg, getMyInfo};
		    	// Writes all four values, not just the changed one, to row 1.
		    	database.update("pushmsg_config", 1, column, val);				
			}
		};		
		
		// Attached only after the initial setChecked calls, so loading the saved state does not
		// trigger database writes.
		switch_callnumber.setOnCheckedChangeListener(checkedChangeListener);
		switch_callbefore.setOnCheckedChangeListener(checkedChangeListener);
		switch_healthmsg.setOnCheckedChangeListener(checkedChangeListener);
		switch_myinfo.setOnCheckedChangeListener(checkedChangeListener);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.mysettings_pushmsg));
	}	


	/**
	 * Returns true without adding any items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {
			// The Up button just finishes the activity; changes are already saved on each toggle.
			case android.R.id.home:
				finish();
				break;			
			default:
				ret = super.onOptionsItemSelected(item);
		}
	    return ret;
	}

}
