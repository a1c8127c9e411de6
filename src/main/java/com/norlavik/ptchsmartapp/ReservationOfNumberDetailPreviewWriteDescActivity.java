/*
 * Lets the user write or edit a condition description and returns it to the caller. The text box
 * starts with the conditionDesc extra, if one was sent. Submitting an empty box shows an error on
 * the field and keeps the screen open; any other text is sent back with RESULT_OK under the same
 * conditionDesc key.
 */
package com.norlavik.ptchsmartapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ReservationOfNumberDetailPreviewWriteDescActivity extends SherlockFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_of_number_preview_write_desc);
		
		//get send data params
		Intent intent=getIntent();
		final String defaultCondition 	= intent.getStringExtra("conditionDesc");
		final EditText writeDesc 		= (EditText) findViewById(R.id.input_writedesc);
		writeDesc.setText(defaultCondition);
		
		Button submitBtn= (Button) findViewById(R.id.input_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String getContent = writeDesc.getText().toString();
				// Only a zero-length string is rejected; text made only of spaces passes.
				if(getContent.isEmpty()){
					writeDesc.setError(
							ReservationOfNumberDetailPreviewWriteDescActivity.this.getString(R.string.resevation_number_detail_preview_writedesc_error)
							);
				}
				else{
				
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("conditionDesc", getContent);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
					
			}
		});
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		getSupportActionBar().setTitle(R.string.resevation_number_detail_preview_writedesc_title);
	}
	
	/**
	 * Adds no items, so the action bar shows only the title and Up.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		 // Up finishes with no result set, so the caller gets RESULT_CANCELED and the typed text
		 // is dropped.
		 switch (item.getItemId()) {
	        case android.R.id.home:
	           finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }

	}

}
