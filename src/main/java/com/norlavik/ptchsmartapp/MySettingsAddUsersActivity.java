/*
 * Builds the list of people whose data the app keeps. Through databaseHelper it reads the
 * personal_info row with _ID 1 and all others_info rows, newest id first, then inflates one list
 * item per row into list_zone. The personal row opens the own-data screen. Other rows open the
 * add-user editor in update mode with the row's id, and a long press asks for confirmation,
 * deletes the row and restarts this screen to rebuild the list. The action-bar menu opens the same
 * editor in insert mode.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Activity for personal data.
 * 
 * <li> Edit users' personal data.
 */

public class MySettingsAddUsersActivity extends SherlockFragmentActivity {

	/**
	 * Used in onCreate to inflate one list item per database row.
	 */
	private LayoutInflater		inflater;
	/**
	 * Set in onCreate and used again later by the delete dialog, so it must stay set for the
	 * activity's life.
	 */
	private databaseHelper		database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_settings_add_users);

		inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		database = new databaseHelper(this);
		
		// Declared final so that the long-press listeners created in the loop below can all reuse
		// this one builder.
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		LinearLayout list_zone = (LinearLayout)findViewById(R.id.list_zone);
		
		/******************************************************
		 * Import personal user data as a listbox.            *
		 * When user clicked it, will go to MySettingsMyDataActivity
		 ******************************************************/
		Cursor p_cursor = database.getAll("personal_info", " WHERE _ID = 1 ORDER BY _ID DESC");
		p_cursor.moveToFirst();
		if(p_cursor.getCount() > 0) {
			for(int i = 0 ; i < p_cursor.getCount() ; i++ ) {
				// Column 0 is kept as the row index and column 1 is shown as the label, so the
				// query's column order must match this.
				final int 		getIndex = p_cursor.getInt(0);
				final String 	getIdNumber = p_cursor.getString(1);
				
				View item_view = inflater.inflate(R.layout.item_mysettings_adduser_list,  null);
				// Highlights the personal row in pale yellow; it gets no touch listener, so this
				// color stays while it is pressed.
				item_view.setBackgroundColor(Color.parseColor("#FFFFCC"));
				
				TextView item_name = (TextView)item_view.findViewById(R.id.item_name);
				// The label is a string resource followed by the stored id number.
				item_name.setText(getString(R.string.mysettings_ptch_userlist_personaltip) + getIdNumber);
				item_name.setTag(getIndex);
				
				item_view.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent intent = new Intent();			
						intent.setClass(MySettingsAddUsersActivity.this, MySettingsMyDataActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);						
					}
				});
				
				list_zone.addView(item_view);
			}
		}
		// Closed once the items are built; the listeners keep only the values copied into final
		// locals, not the cursor.
		p_cursor.close();
		
		/******************************************************
		 * Import other personal user data as a listbox.      *
		 * When user clicked it, will go to MySettingsAddUsersDataActivity
		 ******************************************************/		
		Cursor cursor = database.getAll("others_info", " ORDER BY _ID DESC");
		// Moves to the first row; for an empty result the count check below skips the loop.
		cursor.moveToFirst ();
		if(cursor.getCount() > 0) {
			for(int i = 0 ; i < cursor.getCount() ; i++ ) {
				// Read into final locals so each row's listeners capture that row's own index.
				final int getIndex = cursor.getInt(0);
				final String getIdNumber = cursor.getString(1);
				
				View item_view = inflater.inflate(R.layout.item_mysettings_adduser_list,  null);
				
				TextView item_name = (TextView)item_view.findViewById(R.id.item_name);
				item_name.setText(getIdNumber);
				item_name.setTag(getIndex);
								
				item_view.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent intent = new Intent();						
						intent.setClass(MySettingsAddUsersActivity.this, MySettingsAddUsersDataActivity.class);
						
			            Bundle bundle = new Bundle ();
			            bundle.putString ("mode", "update");
			            // The editor receives the row's index as an int together with mode update.
			            bundle.putInt("index", getIndex);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);						
					}
				});
				
				item_view.setOnLongClickListener(new View.OnLongClickListener() {					
					public boolean onLongClick(View v) {						
						alert.setTitle(MySettingsAddUsersActivity.this.getString(R.string.mysettings_ptch_userlist_alert_title));
						alert.setMessage(MySettingsAddUsersActivity.this.getString(R.string.mysettings_ptch_userlist_alert_msg));				
						alert.setPositiveButton(MySettingsAddUsersActivity.this.getString(R.string.mysettings_ptch_userlist_yes_btn),
							new DialogInterface.OnClickListener() {							
								public void onClick(DialogInterface dialog,	int which) {									
									//delete data...
									database.delete("others_info", getIndex);
									// Restarting with the same intent runs onCreate again, so the
									// list is rebuilt from the database without the deleted row.
									Intent intent = getIntent();
									finish();
									startActivity(intent);
								}
						});
						alert.setNegativeButton(MySettingsAddUsersActivity.this.getString(R.string.mysettings_ptch_userlist_no_btn),
							new DialogInterface.OnClickListener() {								
								public void onClick(DialogInterface dialog,	int which) {
									//do nothing
								}
						});
						alert.show();
						// Consumed, so the tap that ends the long press doesn't also open the person.
						return true;
					}
				});
				// Other-person rows turn grey while pressed and white afterwards; the listener
				// casts to RelativeLayout, so the item layout's root must be one.
				item_view.setOnTouchListener(onTouchListener);
				
				list_zone.addView(item_view);
				// Moves the cursor so the next pass reads the next row.
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		/*
		 * add back button to action bar
		 */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.mysettings_adduser));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/******************************************************
		 * Add an new user, it will go to MySettingsAddUsersDataActivity.
		 ******************************************************/
		menu.add(getString(R.string.mysettings_adduser))
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {			
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent();
				intent.setClass(MySettingsAddUsersActivity.this, MySettingsAddUsersDataActivity.class);
	            Bundle bundle = new Bundle ();
	            // Insert mode opens the editor for a new person, with index sent as the string 0.
	            bundle.putString ("mode", "insert");
	            bundle.putString ("index", "0");
	            intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Returning false leaves the selection unconsumed, so the normal menu handling
				// also runs, and for this item it reaches the default branch below.
				return false;
			}
		})
		.setIcon(R.drawable.ic_action_new)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			returnValue = true;
			break;				
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		
		return returnValue;
	}
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent me) {
			RelativeLayout tv = (RelativeLayout)v;
			
			// Grey only on ACTION_DOWN; every other event, moves included, sets the row back to
			// white.
			if (me.getAction() == MotionEvent.ACTION_DOWN)
				tv.setBackgroundColor(Color.parseColor("#ECECEC"));
			else
				tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
			// Returning false keeps the view's click and long-click detection working.
			return false;
		}
	};	
}
