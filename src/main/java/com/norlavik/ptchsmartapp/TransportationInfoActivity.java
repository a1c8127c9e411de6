/*
 * Shows a transport map image in a TouchImageView with a zoom limit, and sets the action bar title
 * and home button. onCreate builds the screen once. onOptionsItemSelected closes the activity when
 * the home item is pressed.
 */
package com.norlavik.ptchsmartapp;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class TransportationInfoActivity extends SherlockFragmentActivity {
	
	private String listUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/DepCall.aspx?dtype=";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transportation_info_main);
		
		TouchImageView img = (TouchImageView) findViewById(R.id.trans_map);
		
		img.setImageResource(R.drawable.ptchcarmap); 
		// Pinch-zoom on the map is capped at a factor of 4.
		img.setMaxZoom(4f);
		
		//Customize The Action Bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.panel_title_10);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated, so the action bar shows only the title and the home button.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Finishing returns to whatever screen started this one instead of opening a new
	            // parent activity.
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

}
