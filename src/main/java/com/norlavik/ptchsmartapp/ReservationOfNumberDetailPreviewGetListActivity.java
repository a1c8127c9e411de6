/*
 * Lets the user pick a stored person and hands that person's data back to the calling activity as
 * a result. onCreate opens the local database and adds rows to list_zone: first the personal_info
 * record whose _ID is 1, tinted yellow, then one row per others_info record with the newest _ID
 * first. Tapping a row puts its fields in a bundle, sets RESULT_OK and finishes, so the caller
 * reads them in its result callback. The action bar adds an item that opens the add-user screen in
 * insert mode.
 */
package com.norlavik.ptchsmartapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ReservationOfNumberDetailPreviewGetListActivity extends SherlockFragmentActivity{
	private databaseHelper database;
	private LayoutInflater inflater;
	
	/**
	 * Gives press feedback: grey while a finger is down, white on any later action such as move or
	 * up. Returning false leaves the event unconsumed, so the row's click listener still fires.
	 */
	private View.OnTouchListener onTouchListener  =new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			RelativeLayout tv = (RelativeLayout)v;
			if(me.getAction()==MotionEvent.ACTION_DOWN)
				tv.setBackgroundColor(Color.parseColor("#ECECEC"));
			else
				tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
			return false;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_settings_add_users);
		
		//inflater and database
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		database = new databaseHelper(ReservationOfNumberDetailPreviewGetListActivity.this);
		
		LinearLayout list_zone = (LinearLayout) findViewById(R.id.list_zone);
		//get current login member
		Cursor p_cursor  = database.getAll("personal_info"," WHERE _ID = 1 ORDER BY _ID DESC");
		// The cursor starts before its first row, so this step is needed before any read; on an
		// empty result the count check below skips the loop.
		p_cursor.moveToFirst();
		if(p_cursor.getCount()>0){
			for(int i = 0; i<p_cursor.getCount();i++){
				// Columns are read by position: 0 is the _ID, and 1 to 7 are the id number, name,
				// phone, email and birth year, month and day, in the order they go into the result
				// bundle.
				final int getIndex = p_cursor.getInt(0);
				final String getIdNumber 	= p_cursor.getString(1);
				final String getName 		= p_cursor.getString(2);
				final String getTel 			= p_cursor.getString(3);
				final String getEmail 		= p_cursor.getString(4);
				final String getYear 		= p_cursor.getString(5);
				final String getMonth 		= p_cursor.getString(6);
				final String getDay 		= p_cursor.getString(7);
				
				
				View item_view = inflater.inflate(R.layout.item_mysettings_adduser_list, null);
				// The yellow background and the prefixed label set the personal row apart from the
				// others rows. It gets no touch listener, so its colour stays the same while
				// pressed.
				item_view.setBackgroundColor(Color.parseColor("#FFFFCC"));
				TextView item_name = (TextView)item_view.findViewById(R.id.item_name);
				item_name.setText(this.getString(R.string.mysettings_ptch_userlist_personaltip)+getIdNumber);
				item_name.setTag(getIndex);
				
				// The row's values are captured as final locals, so each listener returns the data
				// of its own row. These seven keys are the full set a caller can read.
				item_view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						//return params
						bundle.putString("getId", getIdNumber);
						bundle.putString("getName", getName);
						bundle.putString("getTel", getTel);
						bundle.putString("getEmail", getEmail);
						bundle.putString("getBirthYear", getYear);
						bundle.putString("getBirthMonth", getMonth);
						bundle.putString("getBirthDay", getDay);
						
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				list_zone.addView(item_view);
			}	
		}
		p_cursor.close();
		
		
		// Others rows are read newest _ID first and supply only the id number and name, from
		// columns 1 and 2.
		Cursor cursor  = database.getAll("others_info"," ORDER BY _ID DESC");
		cursor.moveToFirst();
		if(cursor.getCount()>0){
			for(int i = 0; i<cursor.getCount();i++){
				final int getIndex = cursor.getInt(0);
				final String getIdNumber = cursor.getString(1);
				final String getName = cursor.getString(2);
				
				View item_view = inflater.inflate(R.layout.item_mysettings_adduser_list, null);
				TextView item_name = (TextView)item_view.findViewById(R.id.item_name);
				item_name.setText(getIdNumber);
				item_name.setTag(getIndex);
				
				// These rows return only getId and getName, so a caller must cope with the phone,
				// email and birth keys being absent.
				item_view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						//return params
						bundle.putString("getId", getIdNumber);
						bundle.putString("getName", getName);
						
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				item_view.setOnTouchListener(onTouchListener);
				list_zone.addView(item_view);
				// Advances to the next record after each row is built; without this step every row
				// would show the same record.
				cursor.moveToNext();
			}	
		}
		cursor.close();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		getSupportActionBar().setTitle(getString(R.string.resevation_number_detail_preview_getlist_title));
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
		// Opens the add-user screen in insert mode with index "0". It is started with
		// startActivity rather than for a result, so nothing comes back to this screen from it.
		com.actionbarsherlock.view.MenuItem mi = menu.add(getString(R.string.mysettings_adduser));
			      mi.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
								
								@Override
								public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
									Intent intent = new Intent();
									intent.setClass(ReservationOfNumberDetailPreviewGetListActivity.this, MySettingsAddUsersDataActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("mode","insert");
									bundle.putString("index","0");
									intent.putExtras(bundle);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									return false;
								}
							})
							  .setIcon(R.drawable.ic_action_new)
							  .setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	    
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		 // Up finishes with no result set, so the caller gets RESULT_CANCELED.
		 switch (item.getItemId()) {
	        case android.R.id.home:
	           finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }

	}

}
