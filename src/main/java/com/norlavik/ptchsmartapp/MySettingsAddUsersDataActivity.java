/*
 * Collects a patient's ID number, name, phone, email and birth date, saves them to the local
 * "others_info" table, then registers them with the hospital server on a worker thread. The intent
 * extras "mode" and "index" decide whether the form is prefilled from and written back to an
 * existing row, or inserted as a new row. On submit, the local write happens first; then
 * insertFirstData calls checkFirst, which asks the server whether the ID is already known, and
 * sends the registration only when it is not. The worker stores its outcome in checkInsertFirst
 * and pageMsg, then posts to a Handler that shows the result alert on the UI thread.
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySettingsAddUsersDataActivity  extends SherlockFragmentActivity {

	private ProgressDialog pdialog;
	private AlertDialog.Builder palert;
	private String pageMsg;
	/**
	 * Written by the worker thread and read in handleMessage, which only runs after the worker's
	 * sendEmptyMessage call.
	 */
	private boolean checkInsertFirst;  //是否可以進行第一次註冊傳資料動作
	
	private databaseHelper database;
	private String mDeviceId = "";
	/**
	 * Receives the ID number, GCM registration token and phone type as query parameters and
	 * answers with JSON carrying "rflag".
	 */
	private String checkFirstUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/PtchPhoneRegister.aspx";
	private String insertFirstUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/PtchRegInsForm.aspx";
	
	// input
	private String getInputName;  //使用者名字
	private String getInputTel;   //使用者手機
	private String getInputEmail; //使用者email
	private String getInputYear;  //使用者生日 年
	private String getInputMonth; //使用者生日 月
	private String getInputDay; //使用者生日 日
	private String getInputIdNumber; //使用者身分證號碼
	
	private JSONArray articleArray = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_settings_add_users_data);
		mDeviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);  //取得裝置 ID
		
		// progress dialog & alert dialog
		pdialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		palert = new AlertDialog.Builder(this);
	
		
		database = new databaseHelper(this);  //連接資料庫
		
		Intent intent = this.getIntent();    // 取得傳送過來的intent物件
		final String getMode = intent.getStringExtra("mode");           // 取得mode動作
		// A missing "index" extra gives 0, which always routes to the insert path even when mode
		// is "update".
		final int getIndex = intent.getIntExtra("index", 0);         // 取得index id
		
		// 宣告物件
		final EditText inputIdNumber = (EditText) findViewById(R.id.input_id);  //身分證
		final EditText inputName = (EditText) findViewById(R.id.input_name);  //名字
		final EditText inputTel = (EditText) findViewById(R.id.input_tel);    //手機
		final EditText inputEmail = (EditText) findViewById(R.id.input_email);  //email
		final EditText inputYear = (EditText) findViewById(R.id.input_year);   //生日-年
		final EditText inputMonth = (EditText) findViewById(R.id.input_month); //生日-月
		final EditText inputDay = (EditText) findViewById(R.id.input_day);     //生日-日
		final Button submitBtn = (Button) findViewById(R.id.submitBtn);        //送出button
		
		//如果選擇修改資料
		if(getMode.equals("update") && getIndex != 0) {   
			// The matching row is looked up by its _ID, using the index passed in the intent.
			Cursor cursor = database.getAll("others_info", " WHERE _ID = '" + getIndex + "'");
			
			cursor.moveToFirst();   //移到查詢第一筆
			
			// 判斷資料數是否大於0
			if (cursor.getCount() > 0) {
				// Column 0 is skipped; columns 1 to 7 follow the same order as the column array
				// used when saving.
				String getIdNumber = cursor.getString(1);  //使用者id number
				String getName = cursor.getString(2);      //使用者name
				String getTel = cursor.getString(3);       //使用者電話
				String getEmail = cursor.getString(4);     //使用者email
				String getYear = cursor.getString(5);   //使用者生日-年
				String getMonth = cursor.getString(6);   //使用者生日-月
				String getDay = cursor.getString(7);   //使用者生日-日
				
				
				inputIdNumber.setText(getIdNumber);  //身分証 set to EditText
				inputName.setText(getName);          //name set to EditText
				inputTel.setText(getTel);            //tel set to EditText
				inputEmail.setText(getEmail);        //email set to EditText
				inputYear.setText(getYear);        //生日 year showon EditText
				inputMonth.setText(getMonth);        //生日 month showon EditText
				inputDay.setText(getDay);        //生日 day showon EditText
			}
			
			cursor.close();  //關閉cursor
		}

		
		// submit 按鈕動作
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Column names and values are paired by position, so both arrays must keep the
				// same order.
				String[] column = {"id_number", "name", "tel", "email", "byear", "bmonth", "bday",};
				String[] val = { inputIdNumber.getText().toString(), inputName.getText().toString(), inputTel.getText().toString(),inputEmail.getText().toString(),
						inputYear.getText().toString(),inputMonth.getText().toString(),inputDay.getText().toString()};
				//判斷動作
				if(getMode.equals("update") && getIndex != 0) {
					// 執行更新動作
					database.update("others_info", getIndex, column, val);  //傳給資料庫資料
				}
				else {
					// 執行新增動作
					database.insert("others_info", column, val);    //存給資料庫資料
				}
				// The inputs are copied into fields for the worker thread and read again on every
				// click, so the in-place URL encoding of the name in insertFirstData never encodes
				// already encoded text.
				getInputIdNumber = inputIdNumber.getText().toString();  //身分證
				getInputName = inputName.getText().toString();          //use name
				getInputTel = inputTel.getText().toString();            //use tel
				getInputEmail = inputEmail.getText().toString();        //use email
				getInputYear = inputYear.getText().toString();          //use year 
				getInputMonth = inputMonth.getText().toString();        //use month 
				getInputDay = inputDay.getText().toString();            //use day 
				// Created inside the click callback on the UI thread, so handleMessage can safely
				// touch the dialogs once the worker posts message 0.
				final Handler handler = new Handler() {
		            @Override
		            public void handleMessage(Message msg) {
		                // process incoming messages here
		            	pdialog.cancel();  //結束訊息
		            	// True either after a sent registration or when the server already knows
		            	// the ID; false leads to the generic error text.
		            	if(checkInsertFirst){    //如果可以判斷登陸
		            		// 設定 alert
							palert.setMessage(pageMsg);
							palert.setPositiveButton(getString(R.string.mysettings_setup_alert_btn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {  //alert_btn 為返回前頁
									Intent intent = new Intent();
									// 指定intent要啟動的類別
									intent.setClass(MySettingsAddUsersDataActivity.this, MySettingsAddUsersActivity.class);
									// Clears the activities above an existing
									// MySettingsAddUsersActivity instead of stacking a new copy.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// 啟動intent
									startActivity(intent);
									MySettingsAddUsersDataActivity.this.finish();	
								}
							});
							palert.show();
		            	} else {
		            		palert.setMessage(getString(R.string.mysettings_setup_alert_error));
							palert.setPositiveButton(getString(R.string.mysettings_setup_alert_btn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {  //alert_btn 為返回前頁
									Intent intent = new Intent();
									// 指定intent要啟動的類別
									intent.setClass(MySettingsAddUsersDataActivity.this, MySettingsAddUsersActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// 啟動intent
									startActivity(intent);
									MySettingsAddUsersDataActivity.this.finish();	
								}
							});
							palert.show();
		            	}
		                
		            }
		        };
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //轉圈圈
				pdialog.setMessage(getString(R.string.dialog_progressing));   
	            // Keeps the spinner up until the handler cancels it, so the user cannot submit
	            // twice while a request is running.
	            pdialog.setCancelable(false);      // 屏幕點選是否取消
	            pdialog.show();
	            
	            
				// 開啟 thread 執行註冊動作
				new Thread(new Runnable() {  
					@Override
					public void run() {
						// Runs off the UI thread because the server calls block while waiting for
						// their results.
						checkInsertFirst = insertFirstData();  //判斷是否可以註冊
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
		 
		// 取得ActionBar物件
		ActionBar actionBar = this.getSupportActionBar();
		// 顯示向左圖示
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);		
		
		// 設定主標題
		this.getSupportActionBar().setTitle(getString(R.string.mysettings_adduser));
	}
	
	//check first時call
	// True when the hospital doesn't know the ID yet, null when it could not be asked
	private Boolean checkFirst() {
		// Stays null if any step throws, which tells the caller the server could not be asked.
		Boolean returnVal = null;
		// GCM
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set
		GCMRegistrar.checkManifest(this);
		// An empty registration id triggers a GCM registration; the id is read again just before
		// the URL is built.
		String regId = GCMRegistrar.getRegistrationId(this);
		Log.d("REG_ID", regId.equals("") ? "not registered" : "registered");
		if (regId.equals("")) {
			// Register with GCM
			GCMRegistrar.register(this, getString(R.string.project_id));
		} else {
			// Device is already registered on GCM
			Log.v("GCM", "Already registered");
		}
		try {
			final String regIdFinal = GCMRegistrar.getRegistrationId(this);
			// Only the ID number is URL-encoded; the token is appended as returned by
			// GCMRegistrar.
			final String url = checkFirstUrl + "?" + "id=" + URLEncoder.encode(getInputIdNumber, "utf-8") 
					+ "&token=" + regIdFinal + "&phoneType=ANDROID";
			
			
			
			jsonParser jParser = new jsonParser();
			
			JSONObject json = null;
			
			try {
				// Blocks this worker thread until the request finishes; on interruption or failure
				// json stays null and the read below throws.
				json = jParser.execute(url).get();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}
			
			try {
				
				// For example, rflag "N" gives true and any other value, such as "Y", gives false;
				// a missing key throws and leaves null.
				if(json.getString("rflag").equals("N")) {
					returnVal = true;
				}
				else {
					returnVal = false;
				}
				// 不記錄含 token 的完整網址
				Log.d("url", checkFirstUrl);
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("url", checkFirstUrl);
			}
		}
		catch (Exception e) {
			
		}
		
		
		return returnVal;
		
	}
	
	//註冊之前call
	private boolean insertFirstData() {
		boolean returnVal = false;
		// Three outcomes: true sends the registration, false means the ID is already known, and
		// null reports an error.
		Boolean first = checkFirst();
		if(Boolean.TRUE.equals(first)) {   //判斷是否可以註冊
			try {
				// The encoded name replaces the field value, which is why onClick refreshes the
				// field before each run.
				getInputName= URLEncoder.encode(getInputName, "utf-8");  //使用者名字
				// The single phone number is encoded once and sent as all three phone parameters;
				// area and address are fixed at "TW", and the contact fields are left empty.
				String encodedTel = URLEncoder.encode(getInputTel, "utf-8");
				final String url = insertFirstUrl + "?" + "IdNo=" + URLEncoder.encode(getInputIdNumber, "utf-8") 
						+ "&PName=" + getInputName + "&TelNo=" + encodedTel + "&TelNo2=" + encodedTel + "&TelNo3=" + encodedTel
						+ "&Area=" + "TW" + "&Address=" + "TW" + "&Area1=" + "TW" + "&Address1=" + "TW" + "&Email=" + URLEncoder.encode(getInputEmail, "utf-8")
						+"&ContName=" + "&ContRel=" + "&ContTelNo=" + "&ContArea=" + "&ContAddr=";
				
				
				
				jsonParser jParser = new jsonParser();
				
				JSONObject json = null;
				
				try {
					json = jParser.execute(url).get();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}
				
				try {
					
					
					// Success depends only on the response having a "Msg" string; that text
					// becomes the alert message.
					pageMsg = json.getString("Msg");
					returnVal = true;
					Log.d("url", insertFirstUrl);
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("url", insertFirstUrl);
				}
			
			} catch(Exception e) {
				
			}
			
		}else if(first != null) {
			pageMsg = getString(R.string.mysettings_setup_alert_msg);
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * Returning true without adding items shows an empty options menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		// The action bar's up arrow finishes this screen instead of starting a new one.
		case android.R.id.home:
            // This is called when the Home (Up) button is pressed
            // in the Action Bar.
        	this.finish();
            return true;
		default:
            return super.onOptionsItemSelected(item);

		}
	}
}
