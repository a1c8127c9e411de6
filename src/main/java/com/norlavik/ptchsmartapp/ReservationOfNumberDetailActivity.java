/*
 * Shows one week of phone-registration slots for the department or doctor passed in the starting
 * intent and lets the user pick a day or page to another week. Each load runs listLoader on a
 * worker thread, which fetches the JSON for getCurrentDate and fills the shared page fields and
 * articleArray. A Handler then rebuilds the rows on the UI thread from those fields. The arrow
 * buttons move getCurrentDate to the server's previous or next date and rebuild the six day
 * buttons. A day button only changes the date and reloads the rows. A free row opens
 * ReservationOfNumberDetailPreviewActivity with that slot's details.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReservationOfNumberDetailActivity extends SherlockFragmentActivity{
	private LinearLayout dateSelectBarTop,dateSelectBarBottom,reservationList,progressView;
	private AlertDialog.Builder alert;
	private ProgressDialog pdialog;
	private LayoutInflater inflater;
	private GridView dateGridView;
	private TextView emptyView;
	private String getCurrentDate,pageNextDate,pagePrevDate,getType,getIndex,getDesc,
				   pageDate,pageDep,pageWeekday,pageDateBegin,pageDateEnd,pageVisible,
				   pageW1,pageW2,pageW3,pageW4,pageW5,pageW6;
	/**
	 * Base query; listLoader appends the current date, then "&" plus the type extra, "=" and the
	 * index extra, so type t and index i end the URL with date=<current>&t=i.
	 */
	private String listUrl = ServerAddress.of("203.0.113.39") + "/PhoneRegisterJson/PtchReglistForm.aspx?date=";
	/**
	 * The items array from the latest response, written by listLoader on the worker thread and
	 * read by the handler afterwards.
	 */
	private JSONArray articleArray=null;
	/**
	 * Both arrays are index-aligned with the six day buttons: labels from W1..W6, and full
	 * yyyy/MM/dd dates starting at DateBeg.
	 */
	private String[] pageWeekArray = new String[6],pageWeekWithYearArray= new String[6];
	
	/**
	 * Result of the last listLoader call, set on the worker thread just before the handler message
	 * is sent.
	 */
	private boolean ListLoader=false;
	/** The handler of the newest load: older ones, still running, show nothing. */
	private Handler listHandler;
	
	
	/**
	 * Label resources for buttons 0..5, joined with the matching pageWeekArray entry on a second
	 * line.
	 */
	private int[] mDateWeekNum = { R.string.resevation_number_detail_btn_1,
		    					   R.string.resevation_number_detail_btn_2,
		    					   R.string.resevation_number_detail_btn_3,
		    					   R.string.resevation_number_detail_btn_4,
		    					   R.string.resevation_number_detail_btn_5,
		    					   R.string.resevation_number_detail_btn_6
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_of_number_detail);
			pdialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alert = new AlertDialog.Builder(this);
			inflater = (LayoutInflater)ReservationOfNumberDetailActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			Intent intent = getIntent();
			getType = intent.getExtras().getString("type");
			getIndex = intent.getExtras().getString("index");
			getDesc = intent.getExtras().getString("desc");
			Calendar c = Calendar.getInstance();
			// Same pattern as addDays and the button tags, so the string equality test in
			// btnLoader can mark the selected day.
			getCurrentDate=new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
			
			ImageView selectDateBack = (ImageView) findViewById(R.id.select_date_back);
			ImageView selectDateForward = (ImageView) findViewById(R.id.select_date_forward);
			reservationList = (LinearLayout) findViewById(R.id.reservation_list);
			progressView = (LinearLayout) findViewById(R.id.progress_status);
			dateSelectBarTop = (LinearLayout) findViewById(R.id.dateSelectBarTop);
			dateSelectBarBottom = (LinearLayout) findViewById(R.id.dateSelectBarBottom);
			emptyView = (TextView) findViewById(R.id.emptyView);
			
			selectDateBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pagePrevDate comes from the last response; passing true rebuilds the buttons
					// because the week window changes.
					getCurrentDate=pagePrevDate;
					contentLoader(true);
				}
			});
			
			selectDateForward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCurrentDate=pageNextDate;
					contentLoader(true);
				}
			});
			
			// The first load uses today's date and builds the buttons.
			contentLoader(true);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	private void btnLoader(){
		dateSelectBarTop.removeAllViews();
	    dateSelectBarBottom.removeAllViews();
	    
		// Buttons 0..2 go in the top bar and 3..5 in the bottom bar; both loops must stay in step
		// with the array indexes.
		for (int i = 0; i < 3; i++) {
	      View getResView = inflater.inflate(R.layout.item_reservationnumber_detail_btn, null);
	      TextView btnView = (TextView) getResView.findViewById(R.id.btn_view);
	      // The tag holds the full date, which a click copies into getCurrentDate.
	      btnView.setTag(pageWeekWithYearArray[i]);
	      btnView.setText(getString(mDateWeekNum[i]) + "\n" +pageWeekArray[i]);
	      btnView.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	          TextView btn = (TextView) v;
	          cleanBtnDefault();
	          btn.setBackgroundResource(R.drawable.corner_round_btn_down);
	          getCurrentDate = btn.getTag().toString();
	          // false keeps the existing buttons, since the week window is unchanged and the
	          // pressed look was just set here.
	          contentLoader(false);
	        }
	      });
	      // Marks the button whose date equals the loaded date, so after a rebuild the current day
	      // appears selected.
	      if (pageWeekWithYearArray[i].equals(getCurrentDate)) {
	        btnView.setBackgroundResource(R.drawable.corner_round_btn_down);
	      }
	      // On release the touch listener resets the background before the click runs, and the
	      // click handler then sets the pressed look again for the chosen button.
	      btnView.setOnTouchListener(onBtnTouchListener);
	      dateSelectBarTop.addView(getResView);
	    }
	    for (int i = 3; i < 6; i++) {
	      View getResView = inflater.inflate(R.layout.item_reservationnumber_detail_btn, null);
	      TextView btnView = (TextView) getResView.findViewById(R.id.btn_view);
	      btnView.setTag(pageWeekWithYearArray[i]);
	      btnView.setText(getString(mDateWeekNum[i]) + "\n" +pageWeekArray[i]);
		  btnView.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	          TextView btn = (TextView) v;
	          cleanBtnDefault();
	          btn.setBackgroundResource(R.drawable.corner_round_btn_down);
	          getCurrentDate = btn.getTag().toString();
	          contentLoader(false);
	        }
	      });
	      if (pageWeekWithYearArray[i].equals(getCurrentDate)) {
	        btnView.setBackgroundResource(R.drawable.corner_round_btn_down);
	      }
	      btnView.setOnTouchListener(onBtnTouchListener);
	      dateSelectBarBottom.addView(getResView);
	    }
	}
	
	/**
	 * Resets every day button in both bars to the unpressed drawable.
	 */
	private void cleanBtnDefault(){
		int getTotal = dateSelectBarTop.getChildCount();
		
		for(int j=0; j<getTotal; j++){
			View getv = dateSelectBarTop.getChildAt(j);
			TextView tv = (TextView)getv.findViewById(R.id.btn_view);
			tv.setBackgroundResource(R.drawable.corner_round_btn);
		}
		
		getTotal = dateSelectBarBottom.getChildCount();
		
		for(int j=0; j<getTotal; j++){
			View getv = dateSelectBarBottom.getChildAt(j);
			TextView tv = (TextView)getv.findViewById(R.id.btn_view);
			tv.setBackgroundResource(R.drawable.corner_round_btn);
		}
	}
	
	/**
	 * initial decides whether the handler rebuilds the day buttons after the data arrives.
	 */
	private void contentLoader(final boolean initial){
		final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	if(this != listHandler) return;
	       	    progressView.setVisibility(View.GONE);
				reservationList.setVisibility(View.VISIBLE);
				// Clears the previous date's rows before filling the list again.
				reservationList.removeAllViews();
				emptyView.setVisibility(View.GONE);
				reservationList.setVisibility(View.VISIBLE);
				
	            if(ListLoader){
	 	 	        // getCurrentDate may already have moved a day forward inside listLoader, so
	 	 	        // the title shows the date that was actually loaded.
	 	 	        getSupportActionBar().setTitle(getDesc+" - "+getCurrentDate);
	 	 	        
	 	 	        if(initial){
	 	 	        	btnLoader();
	 	 	        }
	 	 			
	 	 			int totalDisplay=0;
	 	 		    for (int i = 0; i < articleArray.length(); i++) {
	 		 		       JSONObject jData;
	 					try {
	 						// Any missing key throws inside this try, and the empty catch skips
	 						// that row without counting it.
	 						jData = articleArray.getJSONObject(i);
	 				        final String theDate = jData.getString("date"); 
	 				        final String theSection = jData.getString("section");
	 				        final String theRoom = jData.getString("room");
	 				        final String theDor = jData.getString("dor");
	 				        final String theRegNum = jData.getString("register");
	 				        final String theDep = jData.getString("depNo");
	 				        final String theDorCode = jData.getString("dorCode");
	 				        final String theMsg = jData.getString("msg");
	 				        final String theWeekDay = jData.getString("weekday");
	 				        
	 				        // Only rows whose weekday matches the response's week value are shown,
	 				        // so rows for other days are filtered out here.
	 				        if(theWeekDay.equals(pageWeekday)){
	 					        final View listItemView = inflater.inflate(R.layout.item_reservationnumber_detail_list, null);
	 					        
	 					        TextView item_desc = (TextView)listItemView.findViewById(R.id.item_desc);
	 					        TextView item_date = (TextView)listItemView.findViewById(R.id.item_date);
	 					        TextView item_num = (TextView)listItemView.findViewById(R.id.item_num);
	 					        TextView item_status = (TextView)listItemView.findViewById(R.id.item_status);
	 					        
	 					        item_desc.setText(theDor);
	 					        item_date.setText(theSection);
	 					        item_num.setText(theRegNum);
	 					        
	 					        // An empty msg marks a free slot, which gets the available label
	 					        // and a click target; otherwise the message is shown and the row
	 					        // is not clickable.
	 					        if (theMsg.equals("")) {
	 					        	item_status.setText(getString(R.string.resevation_number_detail_available));
	 						        listItemView.setOnClickListener(new View.OnClickListener() {
	 								    @Override
	 								    public void onClick(View v) {
	 								      Intent intent = new Intent();
	 								      Bundle bundle = new Bundle();
	 								      intent.setClass(ReservationOfNumberDetailActivity.this, ReservationOfNumberDetailPreviewActivity.class);
	 								      // Clears any activities above an existing preview
	 								      // instance in the task instead of stacking a second one.
	 								      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 								      bundle.putString("rdate",theDate);
	 								      // The department name comes from the response header,
	 								      // while the other values come from this row.
	 								      bundle.putString("rdep_name",pageDep);
	 								      bundle.putString("rroom",theRoom);
	 								      bundle.putString("rdep_no",theDep);
	 								      bundle.putString("rreg_no",theRegNum);
	 								      bundle.putString("rdor_name",theDor);
	 								      bundle.putString("rdor_no",theDorCode);
	 								      bundle.putString("rsection",theSection);
	 								      intent.putExtras(bundle);
	 								      startActivity(intent);
	 								      listItemView.setOnTouchListener(onTouchListener);
	 				 				    }
	 								});
	 					        }else{
	 					        	item_status.setText(theMsg);
	 					        }

	 				        reservationList.addView(listItemView);
	 				        totalDisplay ++;
	 				        
	 				      }
	 				    }catch (Exception e) {}
	 					
	 			    }
	 			        
	 			    // If no row matched the weekday or every row was skipped, the list is hidden
	 			    // and the empty view is shown.
	 			    if(totalDisplay==0){
	 			    	emptyView.setVisibility(View.VISIBLE);
	 			    	reservationList.setVisibility(View.GONE);
	 			    }
	 	            
	            }else{
		 	    	  // Reached when the fetch or parse failed or visable was not "true"; the only
		 	    	  // button closes this activity.
		 	    	  alert.setTitle(getString(R.string.resevation_number_alertdialog_title));
		      		  alert.setMessage(getString(R.string.resevation_number_alertdialog_msg));
		      		  alert.setPositiveButton(getString(R.string.resevation_number_alertdialog_btn), new DialogInterface.OnClickListener() {
		      		    public void onClick(DialogInterface dialog, int which) {
		      		    	finish();
		      		    }
		      		  });
		      		  alert.show();
	            } 
	        }
	    };
	    // This is set before the thread starts, so any earlier handler that fires later fails the
	    // identity check and leaves the views alone.
	    listHandler = handler;
	    
	    progressView.setVisibility(View.VISIBLE);
		reservationList.setVisibility(View.GONE);
	    
		// The fetch runs off the UI thread; the handler was created on the UI thread, so
		// handleMessage runs there.
		new Thread(new Runnable() {
		     public void run() {
			     ListLoader=listLoader();
			     handler.sendEmptyMessage(0);
		     }
		}).start();
	}
	
    /**
     * Parses with the yyyy/MM/dd pattern and lets Calendar carry month and year boundaries. A
     * malformed string throws ParseException, which the catch in listLoader turns into a false
     * result.
     */
    private String addDays(String dt, int num) throws ParseException{  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");  
        Calendar c = Calendar.getInstance();  
        c.setTime(sdf.parse(dt));
        c.add(Calendar.DATE, num);
        return sdf.format(c.getTime());
    }
    
	/**
	 * synchronized makes overlapping loads on this activity run one at a time, because they share
	 * the page fields. The lock is reentrant, so the nested call below does not block.
	 */
	private synchronized boolean listLoader(){
	    boolean returnVal = false;
		String currentUrl = listUrl+getCurrentDate+"&"+getType+"="+getIndex;
		jsonParser jParser = new jsonParser();
		
		JSONObject json = null;
		try {
			// Waits for the parser result. After an interrupt or execution failure json stays
			// null, the next block throws, and the catch returns false.
			json = jParser.execute(currentUrl).get();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		
        try{
        	articleArray = json.getJSONArray("items"); 
        	pageDate = json.getString("time");
        	pageDep = json.getString("dep");
        	pageWeekday = json.getString("week");
        	pageDateBegin = json.getString("DateBeg");
        	pageDateEnd = json.getString("DateEnd");
        	pageNextDate = json.getString("NDate");
        	pagePrevDate= json.getString("PDate");
        	pageW1 = json.getString("W1");
        	pageW2 = json.getString("W2");
        	pageW3 = json.getString("W3");
        	pageW4 = json.getString("W4");
        	pageW5 = json.getString("W5");
        	pageW6 = json.getString("W6");
        	
        	// Copies the six week labels into the array that btnLoader reads.
        	pageWeekArray[0] = pageW1;
        	pageWeekArray[1] = pageW2;
        	pageWeekArray[2] = pageW3;
        	pageWeekArray[3] = pageW4;
        	pageWeekArray[4] = pageW5;
        	pageWeekArray[5] = pageW6;
        	
        	pageWeekWithYearArray[0] = pageDateBegin;
        	// Each entry is DateBeg plus its index in days, so entry 3 is three days after entry
        	// 0.
        	pageWeekWithYearArray[1] = addDays(pageDateBegin,1);
        	pageWeekWithYearArray[2] = addDays(pageDateBegin,2);
        	pageWeekWithYearArray[3] = addDays(pageDateBegin,3);
        	pageWeekWithYearArray[4] = addDays(pageDateBegin,4);
        	pageWeekWithYearArray[5] = addDays(pageDateBegin,5);
        	
        	// Weekday "0": reload the list using tomorrow's date
        	if(pageWeekday.equals("0")){
	   		  Calendar c = Calendar.getInstance();
	   		  c.add(Calendar.DATE, 1);
	   		  getCurrentDate=new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
	   		  // The nested call refetches and refills every page field and articleArray for
	   		  // tomorrow's date on this same thread.
	   		  listLoader();
	   		}
        	
        	pageVisible = json.getString("visable");
        	
        	// Only the exact string "true" makes the load count as shown; any exception earlier
        	// leaves returnVal false.
        	returnVal=pageVisible.equals("true");
        } catch (Exception e) {
         e.printStackTrace();
        }
        Log.d("jSON URL", ""+currentUrl);
        return returnVal;
	}
	
	/**
	 * Greys a row while pressed and turns it white on any other action. Returning false lets the
	 * normal click handling still run.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent me) {
	      RelativeLayout tv = (RelativeLayout) v;
	      if (me.getAction() == MotionEvent.ACTION_DOWN) {
	        tv.setBackgroundColor(Color.parseColor("#ECECEC"));
	      } else {
	        tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
	      }
	      return false;
	    }
	  };
	  
	  /**
	   * Same pressed feedback for the day buttons, using the rounded drawables; it also returns
	   * false so clicks still run.
	   */
	  private View.OnTouchListener onBtnTouchListener = new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent me) {
		      TextView tv = (TextView) v;
		      if (me.getAction() == MotionEvent.ACTION_DOWN) {
		        tv.setBackgroundResource(R.drawable.corner_round_btn_down);
		      } else {
		        tv.setBackgroundResource(R.drawable.corner_round_btn);
		      }
		      return false;
		    }
		  };
	  
	  /**
	   * Returns true with no items, so no menu entries appear.
	   */
	  public boolean onCreateOptionsMenu(Menu menu) {
        
		return true;
	 }
	 public boolean onOptionsItemSelected(MenuItem item) {
			 
	    switch (item.getItemId()) {
        // The action bar's up button just closes this activity.
        case android.R.id.home:
			finish();
	        return true;
        default:
	        return super.onOptionsItemSelected(item);
        }
	 }
	
}
