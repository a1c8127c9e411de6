/*
 * Lists the doctors currently being called for one category. mCateId is appended to articleUrl,
 * the JSON is fetched on a background thread, and each item becomes a tappable row showing
 * department, doctor, room, current number and a photo. A non-cancelable progress dialog covers
 * the load. The worker thread stores the items, date, period and a visibility flag in fields, then
 * posts to a Handler created on the UI thread, which builds the rows or shows an alert that ends
 * the activity. Tapping a row replaces the container with CallNumberDetailFragment on the back
 * stack. The category and URL survive recreation through saved state.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallNumberFragment extends Fragment{
	
	private LayoutInflater inflater;
	private ViewGroup container;
	
	private ProgressDialog pdialog;
	private JSONArray articleArray = null;
	private boolean ListLoader = false;
	private String pageDate, pagePeriod, pageVisible;
	private static final String KEY_CATE_ID = "KEY_CATE_ID";
	private static final String KEY_URL_ID = "KEY_URL_ID";

	/**
	 * Category "1" applies when the fragment is created without newInstance and without saved
	 * state.
	 */
	private String mCateId = "1";
	private String articleUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/DepCall.aspx?dtype=";

	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
    public static CallNumberFragment newInstance(String cateId, String url) {
    	CallNumberFragment myFragment = new CallNumberFragment();
    	myFragment.articleUrl = url;
    	myFragment.mCateId = cateId;
        return myFragment;     
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	
	    if (savedInstanceState != null) {
	    	// Both keys must be present; otherwise the values from newInstance or the defaults are
	    	// kept.
	    	if (savedInstanceState.containsKey(KEY_CATE_ID) && savedInstanceState.containsKey(KEY_URL_ID)) {
	    		mCateId = savedInstanceState.getString(KEY_CATE_ID);
	    		articleUrl = savedInstanceState.getString(KEY_URL_ID);
	        }
	    }
	}
    
    @Override
    public View onCreateView(LayoutInflater minflater, ViewGroup mcontainer, Bundle savedInstanceState) {
		inflater = minflater;
		container = mcontainer;
		pdialog = new ProgressDialog(container.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		final AlertDialog.Builder alert = new AlertDialog.Builder(mcontainer.getContext());
    	
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.loading_img)
			.showImageForEmptyUri(R.drawable.loading_error_img)
			.showImageOnFail(R.drawable.loading_error_img)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mcontainer.getContext())
			.defaultDisplayImageOptions(options)
			.build();
        imageLoader.init(config);
        
    	final View getLayout = inflater.inflate(R.layout.activity_callnumber_list, null);
    	
        final TextView 			perioddate;
        final LinearLayout 		listContent;
        final LinearLayout 		layout;
        final TextView			emptyView;
	
        perioddate = (TextView)getLayout.findViewById(R.id.perioddate);
        listContent = (LinearLayout)getLayout.findViewById(R.id.callnumber_list);
        layout = (LinearLayout)getLayout.findViewById(R.id.process_status);
        emptyView = (TextView)getLayout.findViewById(R.id.emptyView);
        
		/** Defining Handler object */
		final Handler handler = new Handler(){
			@Override 
			public void handleMessage(Message msg)
			{
				pdialog.cancel();
				// A fragment that has left its screen meanwhile shows nothing.
				if(!isAdded()) return;
				if(ListLoader){
					// Date and period share one line, separated by a single space.
					perioddate.setText(pageDate+" "+pagePeriod);
					for(int i=0; i<articleArray.length(); i++) { 
						try {
							JSONObject jData = articleArray.getJSONObject(i);	
							// getString throws JSONException for a missing key, so each item must
							// carry all seven keys or it lands in the catch below.
							final String Dep_range = jData.getString("Dep_range");
							final String Dep = jData.getString("Dep");
							final String Dor = jData.getString("Dor");
							final String Dep_room = jData.getString("Dep_room");
							final String Seq_no = jData.getString("Seq_no");
							final String Dor_no = jData.getString("Dor_no");
							final String Pic_path = jData.getString("Pic_path");
							
							final View listItemView = inflater.inflate(R.layout.item_callnumber_list, null);
							ImageView			doctor_img =	(ImageView)listItemView.findViewById(R.id.doctor_img);
				        	TextView			class_name =	(TextView)listItemView.findViewById(R.id.class_name);
				        	TextView			doctor_name = 	(TextView)listItemView.findViewById(R.id.doctor_name);
				        	TextView			room_name =		(TextView)listItemView.findViewById(R.id.room_name);
				        	TextView			current_num =	(TextView)listItemView.findViewById(R.id.current_num);
				        	
				        	// The photo URL is built from the item's Pic_path plus "-77.jpg", the
				        	// same pattern the detail page uses. It loads with the options set
				        	// above: a stub while loading and an error image for an empty or
				        	// failed address.
				        	String imgUrl =ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/image/DorPic/"+ Pic_path +"-77.jpg";
							imageLoader.displayImage(imgUrl, doctor_img);
				        	class_name.setText(Dep);
				        	doctor_name.setText(getString(R.string.callnumber_doctor)+Dor);
				        	room_name.setText(getString(R.string.callnumber_room)+Dep_room);
				        	current_num.setText(Seq_no);
				        	listItemView.setOnClickListener(new View.OnClickListener() {
					            @Override
					            public void onClick(View v) {   
					                // CallNumberDetailFragment reads getDorNo, getDepName and
					                // getPicPath from this bundle; getDorNo becomes the query
					                // value of its request.
					                Bundle bundle = new Bundle();
					                bundle.putString("getDorNo",Dor_no);
					                bundle.putString("getDorName",Dor);
					                bundle.putString("getDepName",Dep);
					                bundle.putString("getPicPath",Pic_path);
					                
					       		 	Fragment newFragment = CallNumberDetailFragment.newInstance(bundle);
					       		 	FragmentTransaction ft = getFragmentManager().beginTransaction();
			
					       		 	ft.replace(R.id.callnumber_container, newFragment);
					       		 	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					       		 	// The back stack lets the back key return to this list instead
					       		 	// of leaving the activity; popping recreates this fragment's
					       		 	// view, which runs the load again.
					       		 	ft.addToBackStack(null);
			
					       		 	ft.commit();
					            }
				        	});
				        	// The touch listener only recolours the row and returns false, so the
				        	// click listener above still receives the tap.
				        	listItemView.setOnTouchListener(onTouchListener);
				        	listContent.addView(listItemView);
				        	
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed item hides the whole list and shows the empty view, yet
							// the loop goes on with later items.
							listContent.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}			
				} else {
					// Reached when the page is not marked visible or the load failed, leaving
					// ListLoader false.
					alert.setTitle(getString(R.string.callnumber_alertdialog_title))
						.setMessage(getString(R.string.callnumber_alertdialog_msg))
						.setPositiveButton(getString(R.string.callnumber_alertdialog_btn),new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	getActivity().finish();
				            }
				        })
				        .show();
				}
			}
		};
		
		// Show ProgressDialog
        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage(getString(R.string.dialog_loading));
        pdialog.setCancelable(false);
        pdialog.show();
        //在RunnableInThread 多執行緒，處理較花時間的動作, 以防ProgressDialog有機率讀不到。
		final Runnable RunnableInThread = new Runnable (){
			public void run() {
				// 抓取API網頁的Json資料。
				ListLoader = listLoader();
				handler.sendEmptyMessage(0); //每做完一次動作，便發一次空的資訊給Hnadler部門
			}
		};
		//執行上述的動作
		new Thread(RunnableInThread).start();
		
        return getLayout;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A list still loading when its view goes would leave its dialog behind.
        pdialog.dismiss();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CATE_ID, mCateId);
        outState.putString(KEY_URL_ID, articleUrl);
    }
    
	private View.OnTouchListener onTouchListener = new View.OnTouchListener(){
	    @Override
	    public boolean onTouch(View v, MotionEvent me) {
	        // The cast requires the root of item_callnumber_list to be a RelativeLayout.
	        RelativeLayout row = (RelativeLayout) v; 		
			// The row is grey only while pressed: any other action, including move, up and cancel,
			// restores white.
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
	            row.setBackgroundColor(Color.parseColor("#ECECEC"));
	        } else {
	            row.setBackgroundColor(Color.parseColor("#FFFFFF"));
	        }
			return false;  
	    }
	};
	
	// 回傳資料是否可顯示
	private boolean listLoader() {
		String currentUrl = articleUrl;
		// For example, category "2" appended to a base URL ending in "dtype=" asks for dtype=2.
		currentUrl += mCateId;
		
		final jsonParser jParser = new jsonParser();	
		boolean returnVal = false;
		JSONObject json = null;
		try {
			// get() waits on this worker thread; on an exception json stays null, so the block
			// below fails into its catch and false is returned.
			json = jParser.execute(currentUrl).get();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
	    try {
			articleArray = json.getJSONArray("items");
			pageDate = json.getString("date");
			pagePeriod = json.getString("period");
			pageVisible = json.getString("visable");
			// Only the exact string "true" makes the list shown; date and period are read first,
			// so a missing one also yields false.
			if(pageVisible.equals("true")){
				returnVal = true;
			} else {
				returnVal = false;
			}
	    } catch(Exception e) {     
	    	e.printStackTrace();
	    }
	    return returnVal;
	}

}
