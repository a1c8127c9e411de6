/*
 * Builds a list of registration records for the user and their family members, fetched from a
 * server and shown as tappable rows. onCreate reads the user's id from personal_info and each
 * family member's id and name from others_info into getIdList and getFamilyNumber. It then starts
 * a background thread that calls listLoader to request one JSON page per id into getContentList.
 * When that thread finishes it posts to a main-thread Handler, which inflates one row per item of
 * every visible page; tapping a row passes the item's fields to PersonalRecordDetailActivity as
 * extras.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalRecordActivity extends SherlockFragmentActivity {
	private LayoutInflater inflater;
	private ProgressDialog pdialog;
	private AlertDialog.Builder alert;
	private databaseHelper database;
	
	/**
	 * Maps each family member's id (others_info column 1) to the value shown after the date in
	 * that member's rows (column 2); the handler looks it up by page id.
	 */
	private HashMap<String, String> getFamilyNumber = new HashMap<String,String>(); 
	/**
	 * Ids to query, in order: the user's own id first when present, then each family member's;
	 * listLoader sends one request per entry.
	 */
	private ArrayList<String> getIdList = new ArrayList<String>();
	private ArrayList<JSONObject> getContentList = new ArrayList<JSONObject>();
	private JSONArray articleArray = null;
	
	private String getIdNumber;
	private String pageId;
	private String pageName;
	private String pageVisible;
	
	/**
	 * Set by the loader thread before it sends the handler message, so the handler reads the final
	 * result.
	 */
	private boolean ListLoader = false;
	private String articleUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/RegshowForm.aspx?id=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_record_main);

		// Pre-settings
		pdialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alert = new AlertDialog.Builder(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		database = new databaseHelper(this);
		
		// List container
		final LinearLayout list_zone = (LinearLayout) findViewById(R.id.list_zone);


		// Load data
		Cursor cursor = database.getAll("personal_info"," WHERE _ID = '1'");
		cursor.moveToFirst();
		// moveToFirst fails on an empty cursor, so this check keeps getString from reading a
		// missing row; without a row getIdNumber stays null.
		if (cursor.getCount() > 0) {
			getIdNumber = cursor.getString(1);
			getIdList.add(cursor.getString(1));
		}
		cursor.close();
		
		Cursor othersCursor = database.getAll("others_info"," ");
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop body
		// never runs.
		othersCursor.moveToFirst();
		for (; !othersCursor.isAfterLast(); othersCursor.moveToNext()) {
			getFamilyNumber.put(othersCursor.getString(1), othersCursor.getString(2));
			getIdList.add(othersCursor.getString(1));
		}
		othersCursor.close();

		
		// Show on list
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Hide loading dialog
				pdialog.cancel();

				// ListLoader is true when at least one request returned; otherwise nothing is
				// listed and only the alert is shown.
				if (ListLoader) {
					// Show items
					for(int j = 0; j < getContentList.size(); j++){
						try {
							articleArray = getContentList.get(j).getJSONArray("items");
							pageVisible = getContentList.get(j).getString("visable");
							pageName = getContentList.get(j).getString("name");
							pageId = getContentList.get(j).getString("id");
							
							// Items of a page are listed only when its "visable" field is the
							// string "true"; other pages are skipped without any alert.
							if( pageVisible.equals("true") ){
								for (int i = 0; i < articleArray.length(); i++){
									try {
										JSONObject jData = articleArray.getJSONObject(i);
										final String getDate = jData.getString("date");
										final String getTimeShift = jData.getString("time_shift");
										final String getTimeShift2 = jData.getString("time_shift_2");
										final String getDepNo = jData.getString("dep_no");
										final String getDepNo2 = jData.getString("dep_no_2");
										final String getDocCode = jData.getString("doc_code");
										final String getDocCode2 = jData.getString("doc_code_2");
										final String getXX = jData.getString("xx");
										final String getXX2 = jData.getString("xx_2");
										final String getYY = jData.getString("yy");
										final String getRegBill = jData.getString("reg_bill");
										final String getRegBill2 = jData.getString("reg_bill_2");
										// Keep the page this item belongs to for its click event
										final String itemPageId = pageId;
										final String itemPageName = pageName;
											
							            View item_view = inflater.inflate(R.layout.item_personalrecord_list, null);
							    		TextView item_name = (TextView)item_view.findViewById(R.id.item_name);
							    		
							    		// A page is the user's own when its id contains the stored
							    		// id upper-cased, e.g. stored "a123" matches page id
							    		// "A123". Other pages get the family value from
							    		// getFamilyNumber, wrapped in the prefix and suffix
							    		// strings, after the date.
							    		if( pageId.contains( getIdNumber.toUpperCase() ) ){
							    			item_name.setText(getDate);
							    		}else{
							    			String getFamilyName = getString(R.string.personal_record_detail_family_prefix)+getFamilyNumber.get(pageId)+getString(R.string.personal_record_detail_family_lastfix);
							    			item_name.setText( getDate+getFamilyName );
							    		}
							    		
							    		// Button event
							    		item_view.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) { 
												Intent intent = new Intent();
								            	Bundle bundle = new Bundle();
								            	intent.setClass(PersonalRecordActivity.this, PersonalRecordDetailActivity.class);
								            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								            	
								            	// Pass params
								            	bundle.putString("getId",itemPageId);
								            	bundle.putString("getName",itemPageName);
								            	bundle.putString("getDate",getDate);
								            	bundle.putString("getTimeShift",getTimeShift);
								            	bundle.putString("getTimeShift2",getTimeShift2);
								            	bundle.putString("getDepNo",getDepNo);
								            	bundle.putString("getDepNo2",getDepNo2);
								            	bundle.putString("getDocCode",getDocCode);
								            	bundle.putString("getDocCode2",getDocCode2);
								            	bundle.putString("getXX",getXX);
								            	bundle.putString("getXX2",getXX2);
								            	bundle.putString("getYY",getYY);
								            	bundle.putString("getRegBill",getRegBill);
								            	bundle.putString("getRegBill2",getRegBill2);
								            	intent.putExtras(bundle);
								            	
								            	startActivity(intent);
											}
										});
							    		// Adds the pressed highlight; the listener returns false,
							    		// so the click listener above still fires.
							    		item_view.setOnTouchListener(onTouchListener);
									 	
									 	// add Layout
									 	list_zone.addView(item_view);
									} catch (Exception e) {
										alert.setTitle(getString(R.string.personal_record_title));
										alert.setMessage(getString(R.string.personal_record_msg));
										alert.setPositiveButton(getString(R.string.personal_record_btn),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,int which) { }
												});
										alert.show();
									}
								}
							}
						} catch (Exception e) {
							alert.setTitle(getString(R.string.personal_record_title));
							alert.setMessage(getString(R.string.personal_record_msg));
							alert.setPositiveButton(getString(R.string.personal_record_btn),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,int which) { }
									});
							alert.show();
						}
					}
				} else {
					alert.setTitle(getString(R.string.personal_record_title));
					alert.setMessage(getString(R.string.personal_record_msg));
					alert.setPositiveButton(getString(R.string.personal_record_btn),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,int which) { }
							});
					alert.show();
				}
			}
		};
		
		// Loading Progress Dialog
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage(getString(R.string.dialog_loading));
		pdialog.setCancelable(false);
		pdialog.show();
		
		// Load data from server url
        new Thread(new Runnable() { 
            public void run() {
            	// Load records
            	ListLoader = listLoader();
            	// Close progress dialog
            	handler.sendEmptyMessage(0);
            }
        }).start();

		// Set action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.panel_title_4);
	}
	
	/**
	 * Gives rows a grey background while pressed: ACTION_DOWN sets grey, and every other action
	 * (move, up, cancel) sets white. The cast requires the row layout's root view to be a
	 * RelativeLayout.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent me) {
                RelativeLayout tv=(RelativeLayout) v;
                if ((me.getAction()==MotionEvent.ACTION_DOWN))
                {
                    tv.setBackgroundColor(Color.parseColor("#ECECEC"));
                }else{
                	tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            return false;
        }
    };
	
	/**
	 * Requests each id in getIdList in turn and appends every reply to getContentList. Returns
	 * true if any request returned, even when others failed; an interrupted or failed request is
	 * logged and skipped. Example: ids [A, B] where B fails give one entry in getContentList and
	 * true.
	 */
	private boolean listLoader(){		
		boolean responseReturn = false;
		try{
            // Request the records of each id from server
            for(int i = 0; i < getIdList.size(); i++){
            	String getId = getIdList.get(i);
            	String CurrentUrl = articleUrl+getId;
            	
		        // Parsing data
		        jsonParser jParser = new jsonParser();
		        try {
					// get() blocks this background thread until the parser's result is ready, so
					// the requests run one after another.
					JSONObject json = jParser.execute(CurrentUrl).get();
					responseReturn = true;
					getContentList.add( json );
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
            }
            
	        return responseReturn;
		}catch(Exception e){
		}
        return responseReturn;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up button closes this screen and returns to the previous one.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
