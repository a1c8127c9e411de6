/*
 * Shows one doctor's detail page from the bundle given to newInstance, which carries the doctor
 * number, department name and picture path. The doctor number is appended to articleUrl and the
 * JSON is fetched on a background thread while a non-cancelable progress dialog is shown. The
 * thread stores the items array and a visibility flag in fields, then posts an empty message to a
 * Handler made on the UI thread. That handler either fills the views or, when the page is not
 * marked visible, shows an alert whose button ends the activity. The bundle is kept across
 * recreation through onSaveInstanceState and onCreate.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallNumberDetailFragment extends Fragment {

	private LayoutInflater inflater;
	private ViewGroup container;
	
	private ProgressDialog pdialog;
	private JSONArray articleArray = null;
	private boolean ListLoader = false;
	private String pageVisible;
	private String articleUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/PtchDorInfo.aspx?dep=";
	private String getDorNo;
	private static final String KEY_DETAIL = "KEY_DETAIL";
	private Bundle mBundle = new Bundle();
	
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();

    public static CallNumberDetailFragment newInstance(Bundle bundle) {
    	final CallNumberDetailFragment myFragment = new CallNumberDetailFragment();
        // The bundle is held in a field rather than set as fragment arguments, so
        // onSaveInstanceState is what carries it across recreation.
        myFragment.mBundle=bundle;
        return myFragment;     
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	
	    if (savedInstanceState != null) {
	    	if (savedInstanceState.containsKey(KEY_DETAIL)) {
	    		// The saved copy replaces the bundle only when one exists; a fresh fragment keeps
	    		// the one from newInstance.
	    		mBundle = savedInstanceState.getBundle(KEY_DETAIL);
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
        
    	final View getLayout = inflater.inflate(R.layout.activity_callnumber_detail, null);
    	
    	// These keys match those CallNumberFragment puts when a row is clicked; getDorNo goes into
    	// a field because listLoader builds the request from it on the worker thread.
    	getDorNo = mBundle.getString("getDorNo");
    	final String getDepName = mBundle.getString("getDepName");
    	final String getPicPath = mBundle.getString("getPicPath");
    	
        final ImageView		detailImg =			(ImageView)getLayout.findViewById(R.id.detail_img);
        final TextView		detailDorName =		(TextView)getLayout.findViewById(R.id.detail_dorname);
        final TextView		detailDorPosition =	(TextView)getLayout.findViewById(R.id.detail_dorposition);
        final TextView		detailDorClass =	(TextView)getLayout.findViewById(R.id.detail_dorclass);
        final TextView		detailDorExp =		(TextView)getLayout.findViewById(R.id.detail_exp);
        final TextView		detailDorMajor =	(TextView)getLayout.findViewById(R.id.detail_major);
        final TextView		detailDorMsg =		(TextView)getLayout.findViewById(R.id.detail_msg);
        
		/** Defining Handler object */
		final Handler handler = new Handler(){
			@Override 
			public void handleMessage(Message msg)
			{
				pdialog.cancel();
				// A fragment that has left its screen meanwhile shows nothing.
				if(!isAdded()) return;
				if(ListLoader){
					// Every item writes into the same views, so with several items the last one's
					// values stay on screen; the image path comes from the bundle, not the JSON.
					for(int i=0; i<articleArray.length(); i++) { 
						try {
							JSONObject jData = articleArray.getJSONObject(i);	
							final String getDorName = jData.getString("EMPNAME");
							final String getDorPosition = jData.getString("Dep_name");
							final String getDorExp = jData.getString("HISTORY");
							final String getDorMajor = jData.getString("SUBJECT");
							final String getDorMsg = jData.getString("MEMO");
							
							String imgUrl =ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/image/DorPic/"+ getPicPath +"-77.jpg";
							imageLoader.displayImage(imgUrl, detailImg);
							detailDorName.setText(getDorName);
							detailDorPosition.setText(getDorPosition);
							detailDorExp.setText(getDorExp);
							detailDorClass.setText(getDepName);
							detailDorMajor.setText(getDorMajor);
							detailDorMsg.setText(getDorMsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Reached when the server did not mark the page visible, or when loading
					// failed so listLoader returned false.
					alert.setTitle(getString(R.string.callnumber_dorinfo_alertdialog_title))
						.setMessage(getString(R.string.callnumber_dorinfo_alertdialog_msg))
						.setPositiveButton(getString(R.string.callnumber_dorinfo_alertdialog_btn),new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	// Finishing the activity leaves the call-number screen entirely,
				            	// not just this detail page.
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
        // The dialog cannot be dismissed by the user: it closes when the handler runs or the view goes.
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
        // Details still loading when the view goes would leave their dialog behind.
        pdialog.dismiss();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_DETAIL, mBundle);
    }

    // 回傳資料是否可顯示
	private boolean listLoader() {
		String currentUrl = articleUrl;		
		currentUrl += getDorNo;			
		
		final jsonParser jParser = new jsonParser();	
		boolean returnVal = false;
		JSONObject json = null;
		try {
			// get() waits for the parser's result on this worker thread; if it throws, json stays
			// null and the next block fails into its catch, so false is returned.
			json = jParser.execute(currentUrl).get();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		
	    try {
			articleArray = json.getJSONArray("items");
			pageVisible = json.getString("visable");
			// Only the exact string "true" makes the data displayable; any other value, for
			// example "false" or "True", leads to the alert.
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
