package com.norlavik.ptchsmartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

/**
 * One button per entry of dateArray, labelled with a weekday string and that date. The tag carries
 * the matching entry of dateArrayWithYear.
 */
public class ReservationOfNumberGridViewAdapter extends BaseAdapter{
	 private Context mContext;
	 private String[] mDateArray;
	 private String[] mDateArrayWithYear;
	 /**
	  * Exactly six labels exist. So dateArray may hold at most 6 entries and dateArrayWithYear at
	  * least as many as dateArray, otherwise getView throws ArrayIndexOutOfBoundsException.
	  */
	 private int[] mDateWeekNum = new int[6];
	 private LayoutInflater inflater;

     public ReservationOfNumberGridViewAdapter(Context c,
    		 								   String[] dateArray,
    		 								   String[] dateArrayWithYear) {
		 //Assign local variable
		 mDateWeekNum[0] = R.string.resevation_number_detail_btn_1;
		 mDateWeekNum[1] = R.string.resevation_number_detail_btn_2;
		 mDateWeekNum[2] = R.string.resevation_number_detail_btn_3;
		 mDateWeekNum[3] = R.string.resevation_number_detail_btn_4;
		 mDateWeekNum[4] = R.string.resevation_number_detail_btn_5;
		 mDateWeekNum[5] = R.string.resevation_number_detail_btn_6;
		 
		 mContext= c;
		 mDateArray = dateArray;
		 mDateArrayWithYear = dateArrayWithYear;
		 
		 inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     }
     
     public int getCount() {
         return mDateArray.length;
     }
     
     /**
      * Items expose no object or id; the button tag is the only per-item data.
      */
     public Object getItem(int position) {
         return null;
     }

     public long getItemId(int position) {
         return 0;
     }

    // create a new Button for each item referenced by the Adapter
     public View getView(int position, View convertView, ViewGroup parent) {
    	 
    	 Button btnView;
         if (convertView == null) {  // if it's not recycled, make a new one
        	 btnView = (Button)inflater.inflate(R.layout.item_reservationnumber_detail_btn, null);
         } 
         else {
        	 btnView = (Button) convertView;
         }
         // a recycled button is labelled anew for this position
         btnView.setTag(mDateArrayWithYear[position]);
         btnView.setText(mContext.getString(mDateWeekNum[position])+"\n"+mDateArray[position]);
         
         // A clickable button would take the touch itself. Turning this off lets the grid's own
         // item click handling receive it.
         btnView.setClickable(false);
         btnView.setFocusable(false);
	    	 
         return btnView;
     }
	
}
