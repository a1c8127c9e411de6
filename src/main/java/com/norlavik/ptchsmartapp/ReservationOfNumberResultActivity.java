/*
 * Shows the outcome of a reservation. On creation the ArriveMsg extra goes into the result text,
 * and a dialog titled with the finish string shows the Msg extra at once. The result button and Up
 * both close the screen.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ReservationOfNumberResultActivity extends SherlockFragmentActivity{
	private AlertDialog.Builder alert;
	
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
		setContentView(R.layout.activity_reservation_of_number_result);
		
		
		//get intent params
		final Intent intent=getIntent();
		String getResultMsg 		= intent.getStringExtra("Msg");
		String getResultArriveMsg 	= intent.getStringExtra("ArriveMsg");
		//set UI resource
		alert = new AlertDialog.Builder(this);
		final TextView resultMsg = (TextView) findViewById(R.id.result_msg);
		final Button resultBtn = (Button) findViewById(R.id.result_submit);
		
		// A missing extra gives null, which TextView shows as empty text.
		resultMsg.setText(getResultArriveMsg);
		
		alert.setTitle(getString(R.string.resevation_number_detail_result_finish_title));
		alert.setMessage(getResultMsg);
		// The listener is empty; pressing the button only dismisses the dialog and leaves this
		// screen in place.
		alert.setPositiveButton(getString(R.string.resevation_number_detail_result_finish_btn), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			  }
			});
		alert.show();
		resultBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// set action bar
		getSupportActionBar().setTitle(this.getString(R.string.resevation_number_detail_result_finish_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	/**
	 * No items are added; returning true still lets the action bar show its title and Up.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		 switch (item.getItemId()) {
		 
	        // Up closes the screen in the same way as the result button.
	        case android.R.id.home:
	           finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }

	}
	

}
