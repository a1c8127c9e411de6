/*
 * Shows the settings menu screen, where seven text rows act as buttons. All rows share one click
 * listener that routes by view id and one touch listener that swaps the row's rounded background
 * while it is pressed. Four rows open other settings screens. The hospital-site row and the rate
 * row first ask for confirmation through a single shared dialog builder, then hand a web or store
 * address to whatever app handles ACTION_VIEW. The action bar's home button closes the screen.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Main Activity for Setup
 *
 */

public class MySettingsActivity extends SherlockFragmentActivity {

	/**
	 * Created once in onCreate and reused by both confirmation dialogs; each use sets the title,
	 * message and both buttons again before show, so nothing from the previous dialog carries
	 * over.
	 */
	private AlertDialog.Builder alert;

	/**
	 * Opened through an ACTION_VIEW intent, so the system picks the app that handles the address.
	 */
	private String ptch_url = "http://www.hospital.example/";
	private String googleplay_url = "https://play.google.com/store/apps/details?id=com.norlavik.ptchsmartapp";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_settings_main);

		// Built before the rows are looked up and made clickable, so the click handler can use it
		// on any tap.
		alert = new AlertDialog.Builder(this);
		
		/*
		 * initialize variables
		 */
		TextView setupMyData = (TextView)findViewById(R.id.setup_mydata);
		TextView setupAddNew = (TextView)findViewById(R.id.setup_addnew);
		TextView setupPushMsg = (TextView)findViewById(R.id.setup_pushmsg);
		TextView extraAbout = (TextView)findViewById(R.id.extra_about);
		TextView extraPtch = (TextView)findViewById(R.id.extra_ptch);
		TextView extraContactUs = (TextView)findViewById(R.id.extra_contactus);
		TextView extraRateUs = (TextView)findViewById(R.id.extra_rateus);
		
		/*
		 * set button clickListener
		 */
		setupMyData.setOnClickListener(onClickListener);
		setupAddNew.setOnClickListener(onClickListener);
		setupPushMsg.setOnClickListener(onClickListener);
		extraAbout.setOnClickListener(onClickListener);
		extraPtch.setOnClickListener(onClickListener);
		extraContactUs.setOnClickListener(onClickListener);
		extraRateUs.setOnClickListener(onClickListener);		
		
		/*
		 * set button touchListener
		 */
		setupMyData.setOnTouchListener(onTouchListener);
		// The touch listener only changes the background and returns false, so the click listener
		// above still receives the tap.
		setupAddNew.setOnTouchListener(onTouchListener);
		setupPushMsg.setOnTouchListener(onTouchListener);
		extraAbout.setOnTouchListener(onTouchListener);
		extraPtch.setOnTouchListener(onTouchListener);
		extraContactUs.setOnTouchListener(onTouchListener);
		extraRateUs.setOnTouchListener(onTouchListener);	
		
		/*
		 * add back button to action bar
		 */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.panel_title_9);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Returning true with no items added shows a menu that stays empty; only the home button
		// acts.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
		// Finishing returns to whatever screen lies below in the back stack rather than starting a
		// parent screen.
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
	
	/************************************************************************
	 * variables for onClickListener                                        *
	 * define onClickListener to all Click View                             *
	 ************************************************************************/
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Routes by the clicked view's id; an id with no case does nothing.
			switch (v.getId()) {

			case R.id.setup_mydata:
				Intent intent = new Intent();
				intent.setClass(MySettingsActivity.this, MySettingsMyDataActivity.class);
				// With CLEAR_TOP, if the target screen already runs in this task, the screens
				// above it are closed, so no second copy is stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.setup_addnew:
				intent = new Intent();
				intent.setClass(MySettingsActivity.this, MySettingsAddUsersActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
				
			case R.id.setup_pushmsg:
				intent = new Intent();
				intent.setClass(MySettingsActivity.this, MySettingsPushMsgActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
				
			case R.id.extra_about:
				intent = new Intent();
				intent.setClass(MySettingsActivity.this, MySettingsAboutUsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.extra_ptch:
				// Every setter is called again here because the builder is shared with the rate
				// case.
				alert.setTitle(MySettingsActivity.this.getString(R.string.mysettings_ptch_url_alert_title));
				alert.setMessage(MySettingsActivity.this.getString(R.string.mysettings_ptch_url_alert_msg));
				alert.setPositiveButton(MySettingsActivity.this.getString(R.string.mysettings_ptch_url_yes_btn),
					new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog,
								int which) {
							// The browser is opened only from the positive button; the negative
							// button just dismisses the dialog.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ptch_url));
							startActivity(intent);
						}
				});
				alert.setNegativeButton(MySettingsActivity.this.getString(R.string.mysettings_ptch_url_no_btn),
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog,	int which) {
							//do nothing...
						}
				});
				// show builds a new dialog from the builder's current settings on each click.
				alert.show();
				break;
			case R.id.extra_contactus:
				intent = new Intent();
				intent.setClass(MySettingsActivity.this, MySettingsContactUsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.extra_rateus:
				alert.setTitle(MySettingsActivity.this.getString(R.string.mysettings_rate_url_alert_title));
				alert.setMessage(MySettingsActivity.this.getString(R.string.mysettings_rate_url_alert_msg));
				alert.setPositiveButton(MySettingsActivity.this.getString(R.string.mysettings_rate_url_yes_btn),
					new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog,	int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleplay_url));
							startActivity(intent);
						}
				});
				alert.setNegativeButton(MySettingsActivity.this.getString(R.string.mysettings_rate_url_no_btn),
					new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog,	int which) {
							//do nothing...
						}
					});
				alert.show();
				break;
			}
		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent me) {
			TextView tv = (TextView)v;
			
			// Only ACTION_DOWN shows the pressed drawable; any later event of the gesture, whether
			// move, up or cancel, restores the normal one.
			if (me.getAction() == MotionEvent.ACTION_DOWN)
				tv.setBackgroundResource(R.drawable.corner_round_down);
			else
				tv.setBackgroundResource(R.drawable.corner_round);
			// Returning false leaves the event unconsumed, so the view still performs its normal
			// click handling.
			return false;
		}
	};

}
