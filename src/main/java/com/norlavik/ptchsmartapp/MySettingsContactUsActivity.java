/*
 * Lets the user type a message and hands it to an email app addressed to a fixed contact address.
 * An empty message only sets an error on the field. Otherwise a spinner is shown and a worker
 * thread starts an ACTION_SENDTO intent, then posts 0 to a Handler when an email app was opened or
 * 1 when none exists. On 0 the handler shows a confirmation alert whose button closes the screen;
 * on 1 it marks the field with an error and keeps the text.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MySettingsContactUsActivity extends SherlockFragmentActivity {

	private ProgressDialog pdialog;
	private AlertDialog.Builder alert;
	private String ptch_url = "http://www.hospital.example/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_settings_contactus);
		
		// progress dialog & alert dialog
		alert = new AlertDialog.Builder(this);
		pdialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		
		// 宣告物件
		final EditText contactUs = (EditText) findViewById(R.id.input_contactus);
		final Button submitBtn = (Button) findViewById(R.id.input_submit);
		
		// submit 按鈕動作
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String getContent = contactUs.getText().toString();
				
				// 判斷輸入字碼長度
				if (getContent.isEmpty()){
					// 設定錯誤訊息
					contactUs.setError(getString(R.string.mysettings_contactus_errormsg));
				}
				else {
					// Built on the UI thread in the click callback, so the dialog and field
					// updates in handleMessage run on the main thread.
					final Handler handler = new Handler() {
			            @Override
			            public void handleMessage(Message msg) {
			                // process incoming messages here
			            	pdialog.cancel();
			            	// Message 1 returns early, so the field keeps its text and the screen
			            	// stays open for another try.
			            	if (msg.what == 1) {
			            		// No mail app: the text stays for another try
			            		contactUs.setError(getString(R.string.mysettings_contactus_nomail));
			            		return;
			            	}
			            	alert.setTitle(getString(R.string.mysettings_contactus_alert_title));
							alert.setMessage(getString(R.string.mysettings_contactus_alert_msg));
							alert.setPositiveButton(getString(R.string.mysettings_contactus_alert_btn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Closing the screen happens only from the alert button, after
									// the email app was opened.
									MySettingsContactUsActivity.this.finish();
								}
							});
							alert.show();
			            }
			        };
			        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdialog.setMessage(getString(R.string.dialog_loading));  
			        pdialog.setCancelable(false);      // 屏幕點選是否取消
			        pdialog.show();
			        // 開啟 thread 開啟寄信畫面
					new Thread(new Runnable() {
						@Override
						public void run() {
							// A mailto URI with ACTION_SENDTO limits the choice to email apps.
							Uri uri = Uri.parse("mailto:" + getString(R.string.mysettings_contactus_email_address));
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mysettings_contactus_email_subject));
							// Reads the field again rather than the checked getContent, so the
							// text sent is whatever the field holds when the thread runs.
							it.putExtra(Intent.EXTRA_TEXT, contactUs.getText().toString());
							try {
								startActivity(it);
								handler.sendEmptyMessage(0);
							} catch (ActivityNotFoundException e) {
								// Thrown when no activity handles the intent; the handler turns it
								// into the field error.
								handler.sendEmptyMessage(1);
							}
						}
					}).start();
				} 
			}
		});
		
		// 取得ActionBar物件
		ActionBar actionBar = this.getSupportActionBar();
		// 顯示向左圖示
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// 設定主標題
		this.getSupportActionBar().setTitle(R.string.mysettings_contactus);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Up in the action bar just finishes this activity; other items go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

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
