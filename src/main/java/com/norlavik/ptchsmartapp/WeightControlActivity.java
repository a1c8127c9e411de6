/*
 * Computes body mass index from a height in centimetres and a weight typed into two fields, and
 * keeps those two inputs in row 1 of the weight_control table. onCreate opens a databaseHelper,
 * fills both fields from that row when it exists, then wires two buttons. One button validates the
 * input and shows the BMI; the other validates it, writes the raw strings to the table and
 * confirms with a dialog. Both share the same empty-field check but use different height bounds:
 * the calculation rejects zero, while saving accepts it.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class WeightControlActivity extends SherlockFragmentActivity{
	
	/**
	 * One builder is reused for every save, so each save sets its title, message and button again
	 * before showing it.
	 */
	private AlertDialog.Builder alert;
	/**
	 * Created in onCreate and used both for the initial read and by every later save.
	 */
	private databaseHelper database;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_control);		
		
		alert = new AlertDialog.Builder(this);
		
		this.database = new databaseHelper(this);
		
		final EditText bmiHeight = (EditText) findViewById(R.id.bmi_height);
		final EditText bmiWeight = (EditText) findViewById(R.id.bmi_weight);
		final LinearLayout resultZone = (LinearLayout) findViewById(R.id.bmi_result_zone);
		final TextView resultString = (TextView) findViewById(R.id.bmi_result);
		Button bmiSubmit = (Button) findViewById(R.id.bmi_submit);
		Button bmiSave = (Button)  findViewById(R.id.bmi_save);
		
		// Only the row with _ID 1 is read, so the ORDER BY has no effect on which data comes back.
		final Cursor cursor = database.getAll(
			"weight_control", " WHERE _ID = 1 ORDER BY _ID DESC");
		String getDBHeight;
		String getDBWeight;
		
		// When the query returns nothing, moveToFirst fails and the count check below leaves both
		// fields blank.
		cursor.moveToFirst();
		
		if(cursor.getCount() > 0) {			
			
			// Indexes 1 and 2 are taken as height and weight, which depends on the column order
			// returned by getAll.
			getDBHeight = cursor.getString(1);
			getDBWeight = cursor.getString(2);
			
			bmiHeight.setText(getDBHeight);
			bmiWeight.setText(getDBWeight);
		}
		
		// Closed right after the prefill; the click handlers query nothing and go through the
		// helper instead.
		cursor.close();
		
		bmiSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean correct = true;
				String getBmiHeightString = bmiHeight.getText().toString();
				String getBmiWeightString = bmiWeight.getText().toString();
				
				// Both fields are checked before stopping, so both errors can show at once. A lone
				// decimal point counts as empty.
				if(getBmiHeightString.replace(".", "").isEmpty()) {
					bmiHeight.setError(getString(R.string.weightcontrol_height_error));
					correct = false;
				}
				if(getBmiWeightString.replace(".", "").isEmpty()) {
					bmiWeight.setError(getString(R.string.weightcontrol_weight_error));
					correct = false;
				}
				
				if(correct) {
					float getBmiHeight = Float.parseFloat(getBmiHeightString);
					float getBmiWeight = Float.parseFloat(getBmiWeightString);
					// A height of zero or less and a negative weight are rejected, and only the first
					// bad field is flagged.
					if(getBmiHeight <= 0) {
						bmiHeight.setError(getString(R.string.weightcontrol_height_error));
					}
					else if(getBmiWeight < 0) {
						bmiWeight.setError(getString(R.string.weightcontrol_weight_error));
					}
					else {
						// Height is entered in centimetres
						getBmiHeight = getBmiHeight / 100;
						// Height is squared in metres, e.g. 170 cm and 65 kg give 65 / (1.7 *
						// 1.7), about 22.49.
						float BMI = getBmiWeight / (getBmiHeight * getBmiHeight);
						resultZone.setVisibility(View.VISIBLE);
						// The float is shown unrounded, for example several decimal places for the
						// 22.49 case.
						resultString.setText(String.valueOf(BMI));
					}
				}
			}
			
		});
		
		bmiSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean correct = true;
				String getBmiHeightString = bmiHeight.getText().toString();
				String getBmiWeightString = bmiWeight.getText().toString();
				
				// Same empty and lone-point check as the calculate button, again flagging both
				// fields together.
				if(getBmiHeightString.replace(".", "").isEmpty()) {
					bmiHeight.setError(getString(R.string.weightcontrol_height_error));
					correct = false;
				}
				if(getBmiWeightString.replace(".", "").isEmpty()) {
					bmiWeight.setError(getString(R.string.weightcontrol_weight_error));
					correct = false;
				}
				
				if(correct) {
					float getBmiHeight = Float.parseFloat(getBmiHeightString);
					float getBmiWeight = Float.parseFloat(getBmiWeightString);
					// Unlike the calculation, a height of exactly 0 passes here and gets saved.
					if(getBmiHeight < 0) {
						bmiHeight.setError(getString(R.string.weightcontrol_height_error));
					}
					else if(getBmiWeight < 0) {
						bmiWeight.setError(getString(R.string.weightcontrol_weight_error));
					}
					else {
						// The typed strings are stored, not the parsed floats, so the prefill on
						// the next launch shows the exact text entered.
						final String[] column = {"bmi_height", "bmi_weight"};
						final String[] val = {getBmiHeightString, getBmiWeightString};
						
						// Row 1 is updated, or inserted when there is none yet.
						if(database.update("weight_control", 1L, column, val) == 0) {
							database.insert("weight_control", column, val);
						}
						
						alert.setTitle(getString(R.string.weightcontrol_alert_title));
                        alert.setMessage(getString(R.string.weightcontrol_alert_msg));
                        // The listener is empty; pressing the button only dismisses the
                        // confirmation.
                        alert.setPositiveButton(getString(R.string.weightcontrol_yes_btn), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int whichButton) {
                           
                           }
                        });                     
                        alert.show();
					}
				}
			}
			
		});
				
		//Customize The Action Bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.panel_title_6);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // The home button closes this screen and returns to the one that opened it.
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

}
