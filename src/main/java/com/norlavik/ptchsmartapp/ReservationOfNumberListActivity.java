/*
 * Shows a searchable list of doctors or of departments, fetched as JSON from the server, and opens
 * the detail screen for the entry tapped. The type extra picks the source: "dor" selects the
 * doctor URL with the doc_code and doc_name keys, and any other value selects the department URL
 * with dep_no and dep_desc. Each call of getListContent clears the list, shows the progress view
 * and starts a thread. That thread loads the JSON once and then posts to a new main-thread
 * Handler, which builds the rows that match the query. The search callbacks and the clear item all
 * go through getListContent, and the loaded array also feeds the search suggestions.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationOfNumberListActivity extends SherlockFragmentActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener
{
	private String listUrlDoctor = ServerAddress.of("203.0.113.10") + "/RegisterJson/doctors.aspx";
	/**
	 * JSON key names used to read each item; the loading thread sets them to the doctor pair or
	 * the department pair.
	 */
	private String listIndex,listDesc;
	private String docIndex = "doc_code",docDesc = "doc_name";
	
	private String listUrlClass = ServerAddress.of("203.0.113.10") + "/RegisterJson/departments.aspx";
	private String depIndex = "dep_no",depDesc = "dep_desc";
	
	/**
	 * Items of the fetched response. Once this is non-null no later call fetches again, so every
	 * search filters this same array.
	 */
	private JSONArray articleArray = null;
	private String getType;
	/**
	 * True only when the fetched response had visable equal to "true"; when it is false, the
	 * handler shows the alert instead of rows.
	 */
	private boolean ListLoader = false;
	private AlertDialog.Builder alert;
	
	
	private LayoutInflater inflater;
	
	private LinearLayout resvList;
	private LinearLayout progressView;
	private String pageDate,pageWeekday,pageVisible;
	private ProgressDialog pdialog;
	private SuggestionsAdapter mSuggestionsAdapter;
	/** The handler of the newest query: older ones, still running, show nothing. */
	private Handler listHandler;
    /**
     * Columns of the suggestion cursor: CursorAdapter needs the _id column, and bindView shows the
     * text column.
     */
    private static final String[] COLUMNS = {"_id",SearchManager.SUGGEST_COLUMN_TEXT_1};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock);
		setContentView(R.layout.activity_reservation_of_number_list);
		pdialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alert = new AlertDialog.Builder(ReservationOfNumberListActivity.this);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//get intent params
		Intent intent=getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must send extras with a type key; the loading thread compares its value with
		// "dor".
		getType = 	bundle.getString("type");
		
		getListContent("");
		//Set ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		getSupportActionBar().setTitle(R.string.panel_title_2);
	}
	
	private void getListContent(String searchQuery)
	{
		//Create UI Object
		resvList  = (LinearLayout) findViewById(R.id.resv_list);
		progressView  = (LinearLayout) findViewById(R.id.progress_status);
		resvList.removeAllViews();
		
		// Created on the main thread, so handleMessage runs there and may touch views.
		final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					// Each call replaces listHandler, so only the latest query builds rows. For
					// example, typing "a" then "ab" starts two threads, and the message for "a"
					// returns here without showing anything.
					if(this != listHandler) return;
					resvList.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
					
					if(ListLoader)
					{
						// A menu made before the list came has no suggestions: make it again.
						if(mSuggestionsAdapter != null && mSuggestionsAdapter.getCount() == 0 && articleArray.length() > 0)
						{
							// Clearing the adapter makes onCreateOptionsMenu, which
							// supportInvalidateOptionsMenu runs again, build a new cursor from the
							// loaded items.
							mSuggestionsAdapter = null;
							supportInvalidateOptionsMenu();
						}
						//Create Object
						for(int i = 0;i < articleArray.length();i++)
							{
								try
								{
									JSONObject  jData = 	articleArray.getJSONObject(i);
									String listDisplayIndex = jData.getString(listIndex);
									String listDisplayDesc = jData.getString(listDesc);
									// Filtering is a case-sensitive substring match on the
									// description; an empty query keeps every item.
									if(searchQuery.isEmpty() || listDisplayDesc.contains(searchQuery))
									{
										//get List UI resource
										View listItemView = inflater.inflate(R.layout.item_reservationnumber_list, null);
										TextView item_name = (TextView)listItemView.findViewById(R.id.item_name);
										item_name.setText(listDisplayDesc);
										listItemView.setOnClickListener(new View.OnClickListener() 
																		{
																			
																			@Override
																			public void onClick(View v) 
																			{
																				Intent intent = new Intent();
																				// The detail screen gets the list type plus the
																				// tapped item's description and code; CLEAR_TOP
																				// removes any activities above an existing detail
																				// instance.
																				intent.setClass(ReservationOfNumberListActivity.this, ReservationOfNumberDetailActivity.class);
																				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																				
																				//Send params
																				Bundle bundle=new Bundle();
																				bundle.putString("type", getType);
																				
																				bundle.putString("desc", listDisplayDesc);
																				bundle.putString("index", listDisplayIndex);
																				intent.putExtras(bundle);
																						
																				startActivity(intent);
																			}
																		});
										listItemView.setOnTouchListener(onTouchListener);
										resvList.addView(listItemView);
									}
								} 
								catch (JSONException e) 
								{
									// An item with a missing key is skipped, and the rest are
									// still shown.
									e.printStackTrace();
								}	
								
							}
					}
					else
					{
						alert.setTitle(getString(R.string.resevation_number_alertdialog_title));
						alert.setMessage(getString(R.string.resevation_number_alertdialog_msg));
						// Pressing the alert's button closes this screen.
						alert.setPositiveButton(getString(R.string.resevation_number_alertdialog_btn), new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) {
								  finish();
							  }
							});
						alert.show();
					}
					
				}
		};
		listHandler = handler;
		// The list stays hidden behind the progress view until this call's handler runs.
		resvList.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				// load the list only once; later calls just filter the loaded data, waiting for a
				// load that is still running
				synchronized(ReservationOfNumberListActivity.this) {
				// Checked while holding the lock on the activity, so two threads started close
				// together never both fetch: the second waits, then finds articleArray set. If a
				// fetch fails before items are read, articleArray stays null and the next call
				// tries again.
				if(articleArray==null)
					if(getType.equals("dor"))
					{
						ListLoader = listLoader(listUrlDoctor);
			    		listIndex = docIndex;
			    		listDesc = docDesc;
					}
					else
					{
						ListLoader = listLoader(listUrlClass);
			    		listIndex = depIndex;
			    		listDesc = depDesc;
					}
				}
				
				
				// Sent whether loading succeeded or not; the handler then chooses between building
				// rows and showing the alert.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Fetches and parses the response and returns true only when it has an items array, date,
	 * weekday and a visable field equal to "true". Interruption or execution errors from get() are
	 * logged and leave json null. The first read then throws, the catch below logs it, and false
	 * is returned.
	 */
	private boolean listLoader(String articleUrl)
	{
		boolean returnVal = false;
		String currentUrl = articleUrl;
		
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
				// articleArray is assigned before the other fields are read, so a response lacking
				// date, weekday or visable still leaves it set; later calls then reuse it while
				// ListLoader stays false.
				articleArray = json.getJSONArray("items");
				
				pageDate = json.getString("date");
				pageWeekday = json.getString("weekday");
				pageVisible = json.getString("visable");
				if(pageVisible.equals("true")) returnVal = true;
				else returnVal = false;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return returnVal;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		// A new SearchView is made on every call, but it shares the kept suggestions adapter.
		SearchView searchView = new SearchView(this);
		
        searchView.setQueryHint(this.getString(R.string.resevation_number_search_btn));
	    searchView.setOnQueryTextListener(this);
	    searchView.setOnSuggestionListener(this);
	    /**
	     * Set Suggestion
	     */
		if (mSuggestionsAdapter == null)
		{
	        // Built only when no adapter exists: one row per item, with the code as _id and the
	        // description as text, or no rows while ListLoader is false.
	        MatrixCursor cursor = new MatrixCursor(COLUMNS);

	        if(ListLoader)
			{
				for(int i = 0;i < 	articleArray.length();i++)
				{
					try
					{
						JSONObject  jData = 	articleArray.getJSONObject(i);
						String listDisplayIndex = jData.getString(listIndex);
						
						String listDisplayDesc = jData.getString(listDesc);
						cursor.addRow(new String[] { listDisplayIndex,listDisplayDesc});
					} 
					catch (Exception e) 
					{
					}		
				}
			}
	        mSuggestionsAdapter = new SuggestionsAdapter(this,cursor);
		}
		searchView.setSuggestionsAdapter(mSuggestionsAdapter);
		
		com.actionbarsherlock.view.MenuItem mi = menu.add(this.getString(R.string.resevation_number_search_btn));
	      mi.setIcon(R.drawable.abs__ic_search)
		   .setActionView(searchView)
		   .setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	
	      // The clear item reruns the list with an empty query, so every item is shown again from
	      // the cached array.
	      mi = menu.add(this.getString(R.string.resevation_number_search_clear));
	      mi.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						getListContent("");
						return false;
					}
				})
				  .setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		 switch (item.getItemId()) 
		 {
	        case android.R.id.home:
	           finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public boolean onQueryTextSubmit(String query) 
	{
		// Returning true marks the submit as handled here.
		getListContent(query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) 
	{
		// Runs on each text change, so every keystroke starts a new thread and handler. Returning
		// false leaves the SearchView's default suggestion behaviour in place.
		getListContent(query);
		return false;
	}
	
	private class SuggestionsAdapter extends CursorAdapter
	{
		public SuggestionsAdapter(Context context, Cursor c) 
		{
			super(context, c, 0);
		}


		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			
			View v = LayoutInflater.from(context)
             .inflate(android.R.layout.simple_list_item_1, parent, false);
			return v;
		}


		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			 TextView tv = (TextView) view;
		
	         final int textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
	         tv.setText(cursor.getString(textIndex));
			
		}
		
	}

	/**
	 * Both suggestion callbacks return false, which leaves selection and click to the SearchView's
	 * own handling.
	 */
	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		return false;
	}
	
	/**
	 * Press feedback for list rows: grey while down, white on any other action. Returning false
	 * lets the row's click still fire.
	 */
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
}
