/*
 * Lets the user edit their personal details, kept locally in row 1 of personal_info, and register
 * them with the hospital server. On submit the form is saved to the database, copied into fields,
 * and handed to a worker thread. That thread runs insertFirstData, which calls checkFirst to
 * ensure a GCM registration and ask the server whether the ID is known, then posts the
 * registration form when it is not. A Handler then shows the outcome on the UI thread. The OK
 * button either reloads this screen or returns the entered values to the caller, depending on
 * submitMode.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySettingsMyDataActivity extends SherlockFragmentActivity {

	private ProgressDialog pdialog;
	private AlertDialog.Builder palert;
	
	/**
	 * Copies of the form taken on each click, so the worker thread reads these strings and never
	 * touches the views; insertFirstData replaces getInputName with its URL-encoded form.
	 */
	private String getInputIdNumber, getInputName, getInputTel, getInputEmail, getInputYear, getInputMonth, getInputDay;
	/**
	 * Written by the worker thread before it sends the message and read by the handler only after
	 * it arrives; true means pageMsg holds a message to show.
	 */
	private boolean checkInsertFirst;
	private databaseHelper database;	
	/**
	 * 1 only when the starting intent carries extra fromRev equal to "1"; it decides whether OK
	 * reloads this screen (0) or returns a result (1).
	 */
	private int submitMode = 0;
	private String mDeviceId = "";
	
	/**
	 * The success message: either the server's "Msg" value or a local string when the ID is
	 * already registered.
	 */
	private String pageMsg;
	private String checkFirstUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/PtchPhoneRegister.aspx";
	private String insertFirstUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/PtchRegInsForm.aspx";
	
	private JSONArray articleArray = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		pdialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		palert = new AlertDialog.Builder(this);
		
		try {
			Intent intent = getIntent();
			// With no such extra getStringExtra returns null, so equals throws and the catch
			// leaves submitMode at 0.
			String getMode = intent.getStringExtra("fromRev");
			if (getMode.equals("1")) {
				submitMode = 1;
			}
		} catch (Exception e) {
			submitMode = 0;
		}

		
		setContentView(R.layout.activity_my_settings_my_data);
		
		database = new databaseHelper(this);
		
		final EditText inputIdNumber = (EditText) findViewById(R.id.input_id);
		final EditText inputName = (EditText) findViewById(R.id.input_name);
		final EditText inputTel = (EditText) findViewById(R.id.input_tel);
		final EditText inputEmail = (EditText) findViewById(R.id.input_email);
		final EditText inputYear = (EditText) findViewById(R.id.input_year);
		final EditText inputMonth = (EditText) findViewById(R.id.input_month);
		final EditText inputDay = (EditText) findViewById(R.id.input_day);		
		
		final Button submitBtn = (Button) findViewById(R.id.submitBtn);
		
		// Columns 1 to 7 are read as the seven fields in the same order the click handler writes
		// them; column 0 is skipped.
		final Cursor cursor = database.getAll("personal_info", " WHERE _ID = '1'");
		cursor.moveToFirst();
		
		// With no row yet, the inputs stay empty.
		if (cursor.getCount() > 0) {
			String getIdNumber = cursor.getString(1);
			String getName = cursor.getString(2);
			String getTel = cursor.getString(3);
			String getEmail = cursor.getString(4);
			String getYear = cursor.getString(5);
			String getMonth = cursor.getString(6);
			String getDay = cursor.getString(7);
			
			inputIdNumber.setText(getIdNumber);
			inputName.setText(getName);
			inputTel.setText(getTel);
			inputEmail.setText(getEmail);
			inputYear.setText(getYear);
			inputMonth.setText(getMonth);
			inputDay.setText(getDay);	
			
		} 
		cursor.close();
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		 
				
				String[] column = new String[]{"id_number", "name", "tel", "email", "byear", "bmonth", "bday"};
				String[] val = new String[]{inputIdNumber.getText().toString(), inputName.getText().toString(), inputTel.getText().toString(), inputEmail.getText().toString(), inputYear.getText().toString(), inputMonth.getText().toString(), inputDay.getText().toString()};
				
				// Row 1 is updated, or inserted when there is none yet
				if (database.update("personal_info", 1, column,  val) == 0) {
					database.insert("personal_info", column, val);
				}
				
				// Read again after saving, so each click starts from the raw view text; this is
				// why encoding getInputName in place does not repeat across submits.
				getInputIdNumber = inputIdNumber.getText().toString();
				getInputName = inputName.getText().toString();
				getInputTel = inputTel.getText().toString();
				getInputEmail = inputEmail.getText().toString();
				getInputYear = inputYear.getText().toString();
				getInputMonth = inputMonth.getText().toString();
				getInputDay = inputDay.getText().toString();

				// Shows the result on the UI thread once the background registration has finished
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						pdialog.cancel();
						
						if (checkInsertFirst) {
							palert.setMessage(pageMsg);
							palert.setPositiveButton(getString(R.string.mysettings_setup_alert_btn), new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface arg0, int arg1) {				                	
				                	// Mode 0 finishes and restarts this activity with its own
				                	// intent, which reloads the fields from the database row just
				                	// saved.
				                	if (submitMode == 0) {
										Intent intent = getIntent();
										finish();
										startActivity(intent);
									} else {
										// Mode 1 returns the current view text under getId,
										// getName and the other keys, with RESULT_OK.
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("getId",inputIdNumber.getText().toString());
										bundle.putString("getName",inputName.getText().toString());
										bundle.putString("getTel",inputTel.getText().toString());
										bundle.putString("getEmail",inputEmail.getText().toString());
										bundle.putString("getBirthYear",inputYear.getText().toString());
										bundle.putString("getBirthMonth",inputMonth.getText().toString());
										bundle.putString("getBirthDay",inputDay.getText().toString());		
										intent.putExtras(bundle);
										setResult(RESULT_OK, intent);
										finish(); 
									}
				                }
				            });
							palert.show();
						} else {
							// Reached when the server could not be asked or its reply had no
							// usable field; after OK the screen is reloaded the same way.
							palert.setMessage(getString(R.string.mysettings_setup_alert_error));
							palert.setPositiveButton(getString(R.string.mysettings_setup_alert_btn), new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface arg0, int arg1) {				                	
				                	Intent intent = getIntent();
									finish();
									startActivity(intent);				                	
				                }
				            });
							palert.show();
						}
					}
				};
				
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setMessage(getString(R.string.dialog_progressing));
				// Not cancelable, so the user waits until the handler cancels it after the worker
				// finishes.
				pdialog.setCancelable(false);
				pdialog.show();
				 // Network calls run off the UI thread; insertFirstData blocks while it waits for
				 // each reply.
				 new Thread(new Runnable() {
	                    public void run() {
	                        checkInsertFirst = insertFirstData();
	                        handler.sendEmptyMessage(0);
	                    }
	                }).start();
				 
			}
		});
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.mysettings_setup));			
	}
	
	// True when the hospital doesn't know the ID yet, null when it could not be asked
	private Boolean checkFirst() {
		Boolean returnVal = null;
		// checkDevice and checkManifest run before any registration id is read.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);		
		String regId = GCMRegistrar.getRegistrationId(this);
		Log.d("REG_ID", regId);
		// An empty id starts registration; the id is then read again and sent as it is at that
		// moment.
		if (regId.equals("")) 
			GCMRegistrar.register(this, getString(R.string.project_id));
		else
			Log.v("GCM", "Already registered");
		try {
			String regIdFinal = GCMRegistrar.getRegistrationId(this);
			String currentUrl = checkFirstUrl + "?id=" + URLEncoder.encode(getInputIdNumber, "utf-8") + "&token=" + regIdFinal + "&phoneType=ANDROID";
			jsonParser jParser = new jsonParser();
			JSONObject json = null;
			try {
				// get() waits for the parsed reply; on interruption or failure json stays null.
				json = jParser.execute(currentUrl).get();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}
			try {
				// rflag "N" gives true and any other value false; a null json throws here and
				// returnVal stays null. An encoding failure in the outer try also leaves null.
				if (json.getString("rflag").equals("N")) {
					returnVal = true;
				} else {
					returnVal = false;
				}
				
				Log.d("url", checkFirstUrl);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("url", checkFirstUrl);
			}	
		} catch (Exception e) {
		}
		return returnVal;
	}
	
	private boolean insertFirstData() {
		boolean returnVal = false;
		Boolean first = checkFirst();
		// Three outcomes: TRUE posts the form, FALSE means already known, null means no answer and
		// returns false.
		if (Boolean.TRUE.equals(first)) {
			try {
				getInputName = URLEncoder.encode(getInputName, "utf-8");
				String encodedId = URLEncoder.encode(getInputIdNumber, "utf-8");
				String encodedTel = URLEncoder.encode(getInputTel, "utf-8");
				String encodedEmail = URLEncoder.encode(getInputEmail, "utf-8");
				// For tel "0912" the same encoded value fills TelNo, TelNo2 and TelNo3; the area
				// and address fields are always "TW" and the contact fields are always empty.
				String currentUrl = insertFirstUrl + "?IdNo=" + encodedId + "&PName=" + getInputName + "&TelNo=" + encodedTel + "&TelNo2=" +
						encodedTel + "&TelNo3=" + encodedTel + "&Area=" + "TW" + "&Address=" + "TW" + "&Area1=" + "TW" + "&Address1=" +
						"TW" + "&Email=" + encodedEmail + "&ContName=" + "&ContRel=" + "&ContTelNo=" + "&ContArea=" + "&ContAddr=";
				jsonParser jParser = new jsonParser();
				JSONObject json = null;
				try {
					json = jParser.execute(currentUrl).get();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}
				try {				
					// Success only when the reply has "Msg"; a missing reply or field leaves
					// returnVal false.
					pageMsg = json.getString("Msg");				
					returnVal = true;
					Log.d("insertFirstUrl", insertFirstUrl);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("insertFirstUrl", insertFirstUrl);
				}
			} catch (Exception e) {
			}
		} else if (first != null) {
			// The ID is already registered, so a local message is shown and the call still counts
			// as success.
			pageMsg = getString(R.string.mysettings_setup_alert_msg);
			returnVal = true;
		}
		return returnVal;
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
			// The Up button just finishes the activity, returning to whatever screen is below it.
			case android.R.id.home:
				finish();
				break;		
			default:
				ret = super.onOptionsItemSelected(item);
		}
	    return ret;
	}
	
}
