/*
 * Shows four action-bar tabs, each built from an icon and a caption, and fills
 * callnumber_container with a CallNumberFragment for the chosen tab. Selecting a tab stores its
 * 1-based position in dType and builds a new fragment from listUrl and that value. The refresh
 * menu item reuses the last dType to rebuild the same list, so it relies on a tab having been
 * selected first. The home button closes the activity.
 */
package com.norlavik.ptchsmartapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class CallNumberActivity extends SherlockFragmentActivity implements ActionBar.TabListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callnumber_main);
		
		LayoutInflater inflaterTab = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// iconDesc must be as long as iconResource, because tab i reads index i from both arrays.
		for(int i=0; i<iconResource.length; i++) {
			tab = getSupportActionBar().newTab();
        	View tabView = inflaterTab.inflate(R.layout.item_callnumber_btn, null);
        	ImageView image = (ImageView) tabView.findViewById(R.id.btn_image);
        	TextView text = (TextView) tabView.findViewById(R.id.btn_text);
        	image.setImageResource(iconResource[i]);
        	text.setText(iconDesc[i]);
        	tab.setCustomView(tabView);
        	tab.setTabListener(this);
    		getSupportActionBar().addTab(tab);  
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.panel_title_1);
	}

	private int[] iconResource = {
		R.drawable.ptch_bottom_btn0,
		R.drawable.ptch_bottom_btn1,
		R.drawable.ptch_bottom_btn2,
		R.drawable.ptch_bottom_btn3
	};
	
	private int[] iconDesc = {
        R.string.callnumber_btn_1,
        R.string.callnumber_btn_2,
        R.string.callnumber_btn_3,
        R.string.callnumber_btn_4
    }; 
	
	private ActionBar.Tab tab;
	private String dType;
	/**
	 * The URL ends open at "dtype="; the fragment appends the tab number to it to form the full
	 * request.
	 */
	private String listUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/DepCall.aspx?dtype=";
	private CallNumberFragment callNumberFragment;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(getString(R.string.callnumber_refresh_btn))
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				 @Override
		         public boolean onMenuItemClick(MenuItem item) {
					 // A fresh fragment for the current dType runs its load again from the
					 // network; returning false leaves the event open to further handling.
					 callNumberFragment = CallNumberFragment.newInstance(dType, listUrl);
					 FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
						 
					 tran.replace(R.id.callnumber_container, callNumberFragment);
					 tran.commit();   
				     return false;         
				 }
			 })
			.setIcon(R.drawable.ic_action_refresh)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);             
		return true;
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		
	}

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction tran) {
    	
    	// Position is zero-based, so the first tab gives dType "1" and the fourth gives "4"; the
    	// fragment appends this value to listUrl as the dtype query value.
    	dType = String.valueOf((tab.getPosition()+1));
    	callNumberFragment =  CallNumberFragment.newInstance(dType, listUrl);
        if (!callNumberFragment.isAdded()) {
        	// The replacement goes into the transaction the action bar hands in, so no commit is
        	// called here.
        	tran.replace(R.id.callnumber_container, callNumberFragment);
        }
    }
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
