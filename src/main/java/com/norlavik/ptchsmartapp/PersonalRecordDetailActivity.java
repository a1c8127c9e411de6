/*
 * Shows one registration record passed in by PersonalRecordActivity and lets the user open the
 * hospital on a map or cancel the registration. onCreate copies the intent extras into fields and
 * fills the views, loading the doctor's photo with Universal Image Loader. The cancel menu item
 * asks for confirmation, then runs cancelLoader on a background thread and reports the result
 * through a main-thread Handler. Either outcome leads back to the list screen.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class PersonalRecordDetailActivity extends SherlockFragmentActivity {
	private ProgressDialog pdialog;
	private AlertDialog.Builder alert;
	
	/**
	 * Filled from extras under the same keys PersonalRecordActivity puts; a missing key leaves the
	 * field null.
	 */
	private String getId;
	private String getName;
	private String getDate;
	private String getTimeShift;
	private String getTimeShift2;
	private String getDepNo;
	private String getDepNo2;
	private String getDocCode;
	private String getDocCode2;
	private String getXX;
	private String getXX2;
	private String getYY;
	private String getRegBill;
	private String getRegBill2;
	
	/**
	 * Set by cancelLoader from the server's cancel reply; pageMsg is the text shown to the user on
	 * success.
	 */
	private String pageRegNo;
	private String pageMsg;
	private String pageVisible;
	/**
	 * Written by the cancel thread before it notifies the handler, which reads it.
	 */
	private boolean CancelLoader = false;
	private String ptch_location="https://maps.google.com.tw/maps?ie=UTF-8&q=Example+Hospital";
	private String cancelUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/DelProcess.aspx";
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_record_detail);

		// Get values
		Intent intent = this.getIntent();
		getId = intent.getStringExtra("getId");
		getName = intent.getStringExtra("getName");
		getDate = intent.getStringExtra("getDate");
		getTimeShift = intent.getStringExtra("getTimeShift");
		getTimeShift2 = intent.getStringExtra("getTimeShift2");
		getDepNo = intent.getStringExtra("getDepNo");
		getDepNo2 = intent.getStringExtra("getDepNo2");
		getDocCode = intent.getStringExtra("getDocCode");
		getDocCode2 = intent.getStringExtra("getDocCode2");
		getXX = intent.getStringExtra("getXX");
		getXX2 = intent.getStringExtra("getXX2");
		getYY = intent.getStringExtra("getYY");
		getRegBill = intent.getStringExtra("getRegBill");
		getRegBill2 = intent.getStringExtra("getRegBill2");

		// Init items
		ImageView detailImg = (ImageView) findViewById(R.id.detail_img);
		TextView detailDoctor = (TextView) findViewById(R.id.detail_doctor);
		TextView detailRoom = (TextView) findViewById(R.id.detail_room);
		TextView detailResNum = (TextView) findViewById(R.id.detail_resnum);
		TextView detailArrive = (TextView) findViewById(R.id.detail_arrive);
		TextView detailTimeShift = (TextView) findViewById(R.id.detail_timeshift);
		Button checkMapBtn = (Button) findViewById(R.id.reg_checkmap);
		Button button = (Button) findViewById(R.id.reg_status);
		
		// Pre-settings
		pdialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alert = new AlertDialog.Builder(this);
		// UIL
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_img) // 顯示在 loading 過程中的圖
				.showImageForEmptyUri(R.drawable.loading_error_img) // 如果讀取的圖片連結失效的話顯示的圖
				.showImageOnFail(R.drawable.loading_error_img) // 如果圖片讀取失敗的話顯示的圖
				.cacheInMemory(true).cacheOnDisc(true) // 是否要把圖片放入記憶體與磁碟裡
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options)
				.build();
		// Must run before displayImage below, because ImageLoader is a shared singleton that needs
		// its configuration first.
		imageLoader.init(config);
		
		// Load items
		String imgUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/image/DorPic/"+getDocCode2+"-77.jpg";
		imageLoader.displayImage(imgUrl, detailImg);
		detailDoctor.setText(getDocCode);
		// Shows the department followed by getXX in parentheses, e.g. "D( X )".
		detailRoom.setText(getDepNo+"( "+getXX+" )");
		detailResNum.setText(getYY);
		detailArrive.setText(getDate);
		detailTimeShift.setText(getTimeShift);

		// Check Map event
		checkMapBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Check hospital location on google map
				alert.setTitle(getString(R.string.hospital_alert_title));
				alert.setMessage(getString(R.string.hospital_alert_msg));
				alert.setPositiveButton(getString(R.string.hospital_alert_yes_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Uri uri = Uri.parse(ptch_location);
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);
							startActivity(intent);
						}
					});
				alert.setNegativeButton(getString(R.string.hospital_alert_no_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {}
					});
				alert.show();
			}
		});
		
		// Set action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.panel_title_4);
	}
	
	/**
	 * Sends the cancel request for this record and stores the reply's fields. Returns true only
	 * when a reply arrived and held all three strings "visable", "RegNo" and "Msg". An interrupted
	 * or failed request leaves json null, reading it throws, and the result stays false.
	 */
	private boolean cancelLoader(){		
		boolean responseReturn = false;
		try{
            // Send cancel request to server
            String CurrentUrl = cancelUrl+"?id="+getId+"&delkey="+getRegBill2+"&regno="+getRegBill;
		    jsonParser jParser = new jsonParser();
		    JSONObject json = null;
			try {
				// get() blocks the calling background thread until the parser's result is ready.
				json = jParser.execute(CurrentUrl).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		    
		    // Parsing data
		    try{
		    	pageVisible = json.getString("visable");
				pageRegNo = json.getString("RegNo");
				pageMsg = json.getString("Msg");
				
				responseReturn = true;
		    }catch(Exception e){
		    	e.printStackTrace();
	    	}
		    
		    return responseReturn;
		}catch(Exception e){
		}
        return responseReturn;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single text action to the action bar; tapping it opens a confirmation dialog
		// rather than cancelling directly.
		menu.add( getString(R.string.personal_record_detail_cancel_btn) ).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				alert.setTitle( getString(R.string.personal_record_detail_cancel_title) );
				alert.setMessage( getString(R.string.personal_record_detail_cancel_msg) );
				alert.setPositiveButton( getString(R.string.personal_record_detail_cancel_yes_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 

							// Created inside the dialog click, which runs on the main thread, so
							// handleMessage can show dialogs; the cancel thread only posts an
							// empty message.
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Hide loading dialog
									pdialog.cancel();
									
									// On success the server's own message is shown, otherwise a
									// fixed error string; both buttons then return to the list the
									// same way.
									if(CancelLoader){
										// Display Alert
										AlertDialog.Builder alert_final = new AlertDialog.Builder(PersonalRecordDetailActivity.this);
										alert_final.setMessage(pageMsg);
										alert_final.setPositiveButton( getString(R.string.personal_record_detail_cancel_result_btn), 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													Intent intent = new Intent();
									            	intent.setClass(PersonalRecordDetailActivity.this, PersonalRecordActivity.class);
									            	// If the list activity is already in the back stack,
									            	// CLEAR_TOP removes this screen above it and, in the
									            	// standard launch mode, recreates the list, so its
									            	// onCreate reloads the records after the
									            	// cancellation.
									            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									            	startActivity(intent);
												}
											}
										);
										alert_final.show();
									}else{
										// Display Alert
										AlertDialog.Builder alert_final = new AlertDialog.Builder(PersonalRecordDetailActivity.this);
										alert_final.setMessage( getString(R.string.personal_record_detail_cancel_result_error) );
										alert_final.setPositiveButton( getString(R.string.personal_record_detail_cancel_result_btn), 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													Intent intent = new Intent();
									            	intent.setClass(PersonalRecordDetailActivity.this, PersonalRecordActivity.class);
									            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									            	startActivity(intent);
												}
											}
										);
										alert_final.show();
									}
								}
							};
							
							// Loading Progress Dialog
							pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							pdialog.setMessage( getString(R.string.dialog_progressing) );
							// Not cancelable, so the dialog stays until the handler cancels it
							// after the request ends.
							pdialog.setCancelable(false);
							pdialog.show();
							
				            // The request runs off the main thread; CancelLoader is set before the
				            // message is sent, so the handler reads the final result.
				            new Thread(new Runnable() { 
				                public void run() {
				                	// Cancel the registration
				                	CancelLoader = cancelLoader();
				                	// Close progress dialog
				                	handler.sendEmptyMessage(0);
				                }
				            }).start();

						}
					});
				alert.setNegativeButton( getString(R.string.personal_record_detail_cancel_no_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				alert.show();
				// Returning false lets the click continue to normal menu handling, where
				// onOptionsItemSelected falls to its default case.
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up button closes this screen and returns to the one below it.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
