/*
 * Shows the current user's own ads, taken from the app object stored under "my_ads", and opens the
 * full details of the ad that is tapped. The activity closes at once if no such list is stored,
 * and an empty list shows only the empty text. Tapping an ad shows a loading dialog whose runnable
 * is onLoadAdDone, then a worker thread fetches the ad through GetAd. The worker stores the ad in
 * the app with setAd and then dismisses the dialog, and onLoadAdDone reads it back from there. The
 * app's current zone and current ad are shared with other screens, and MyAdsListAdapter renders
 * each ad as a category label and a date.
 */
package com.renvonia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetAd;
import com.renvonia.objects.Ad;
import com.renvonia.objects.UserAd;

import java.util.ArrayList;

/**
 * Lists the current user's own ads
 */
public class MyOwnAds extends BaseActivity {

	final String TAG = "myOwnAds";
	
	private RenvoNiaApp mApp;

	private TextView mEmpty;
	
	ExpandableListView listView;
	/**
	 * The list object taken from the app store, handed as is to the adapter.
	 */
	private ArrayList<UserAd> mMyAds;
	
	/**
	 * Only created when the list has items; the child click listener reads rows through it.
	 */
	private MyExapandableListAdapter mAdapter;
	
	/**
	 * The dialog shown while an ad downloads; the worker thread dismisses it.
	 */
	private Dialog mProgress;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_own_ads);

        initBanner();
        
        RenvoNiaApp.initHomeButton(this);	    
        
        mApp = RenvoNiaApp.getInstance(this);
        
        mEmpty = (TextView)findViewById(R.id.empty_text);
        
        listView = (ExpandableListView)findViewById(R.id.list);
        
        // Unchecked cast: whatever is stored under "my_ads" must be an ArrayList of UserAd.
        // Returning after finish keeps refreshUI from running on a null list.
        mMyAds = (ArrayList<UserAd>)mApp.getObject("my_ads");
        if (mMyAds == null) {
        	finish();
        	return;
        }
        refreshUI();
    }   
    
    @Override
	public void onPause() {
		super.onPause();
	}
    
    @SuppressWarnings("unchecked")
	private void refreshUI() {
    	// With no ads, no adapter or click listener is set and only the empty text is visible.
    	if (mMyAds.isEmpty()) {
    		listView.setVisibility(View.GONE);
    		mEmpty.setVisibility(View.VISIBLE);
    	} else {
    		mAdapter = new MyExapandableListAdapter(mApp, mMyAds);
			listView.setAdapter(mAdapter);
			
			listView.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v,int groupPosition,int childPosition,long id) {
					// Returning true marks the click as handled.
					onAdClick(mAdapter.getChild(groupPosition,childPosition));
					Log.d(TAG, "adType=" + mAdapter.getChild(groupPosition,childPosition).mAdType+" groupPosition="+groupPosition+" childPosition="+childPosition);
					return true;
				}
			});		
		}	
    }    
       
    /**
     * Ad selected, download ad details
     */
    private void onAdClick(final UserAd ad) {		
		// The dialog is shown on the UI thread before the worker starts.
		mProgress = RenvoNiaApp.showLoadingProgress(MyOwnAds.this, new Runnable() {
			public void run() {
				onLoadAdDone();
			}
		});
		final Thread t = new Thread(new Runnable() {
			public void run() {			
				String adId = ad.mAdId;
				final Ad loadedAd = callGetAd(ad);
				// The id from the list row is written into the loaded values under "Id", so the
				// detail screen has it whatever the server response holds; a failed download
				// stays empty.
				if (!loadedAd.mValues.isEmpty()) loadedAd.mValues.put("Id", adId);
				// Stored before the dismiss so that onLoadAdDone finds this ad and not an earlier
				// one.
				mApp.setAd(loadedAd);
				mProgress.dismiss();				
			}
		});
		t.start();
    }

	/**
	 * Runs on the worker thread and maps the ad type to a zone, a service category and a function
	 * name. For example "Cars" gives CATEGORY_CARS, "IphoneRenvoNiaCars" and "GetCarAdById". An
	 * unknown type keeps CATEGORY_NADLAN and passes empty category and function strings to GetAd.
	 */
	private Ad callGetAd(UserAd ad) {
		String cat = "";
		String funcName = "";
		int zone = RenvoNiaApp.CATEGORY_NADLAN;
		if (ad.mAdType.equals("Cars")) {
			zone = RenvoNiaApp.CATEGORY_CARS;
			cat = "IphoneRenvoNiaCars";
			funcName = "GetCarAdById";
		} else if (ad.mAdType.equals("RealEstate")) {
			zone = RenvoNiaApp.CATEGORY_NADLAN;
			cat = "IphoneRenvoNiaRealEstate";
			funcName = "GetRealEstateAdById";
		} else if (ad.mAdType.equals("Specialists")) {
			zone = RenvoNiaApp.CATEGORY_PROS;
			cat = "IphoneRenvoNiaSpecialists";
			funcName = "GetSpecialistAdById";
		} else if (ad.mAdType.equals("SecHand")) {
			zone = RenvoNiaApp.CATEGORY_YAD2;
			cat = "IphoneRenvoNiaSecondHand";
			funcName = "GetSecondHandAdById";
		} else if (ad.mAdType.equals("Animals")) {
			zone = RenvoNiaApp.CATEGORY_PETS;
			cat = "IphoneRenvoNiaAnimals";
			funcName = "GetAnimalAdById";
		} else if (ad.mAdType.equals("FoodMarket")) {
			zone = RenvoNiaApp.CATEGORY_FOOD;
			cat = "IphoneRenvoNiaFoodMarket";
			funcName = "GetAdsByIdArray";
		} else if (ad.mAdType.equals("AnimalsMatch")) {
			zone = RenvoNiaApp.CATEGORY_PETS_MATCH;
			// The three pet types share one category and differ only in zone and function name.
			cat = "IphoneRenvoNiaAnimals";
			funcName = "GetAnimalMatchAdById";
		} else if (ad.mAdType.equals("AnimalsFindLoss")) {
			zone = RenvoNiaApp.CATEGORY_PETS_LOST;
			cat = "IphoneRenvoNiaAnimals";
			funcName = "GetAnimalLostFoundAdById";
		}
		Log.d(TAG, "ad.mAdType="+ad.mAdType);
		// The zone is set on the shared app before the call.
		mApp.setZone(zone);
		GetAd getAd = new GetAd(mApp, cat, funcName, ad.mAdId);
		getAd.call();
		Ad loadedAd = getAd.getAd();
		// A lost/found ad whose ActionType is 2 (the ActionID a found pet is published with) is
		// a found pet, zone 8.
		if (zone == RenvoNiaApp.CATEGORY_PETS_LOST && "2".equals(loadedAd.mValues.get("ActionType"))) mApp.setZone(RenvoNiaApp.CATEGORY_PETS_FOUND);
		// The type id comes from the list row, not from the download.
		loadedAd.mTypeId = ad.mAdTypeId;
		return loadedAd;
	}   
    
    /**
     * after async load ad done, show the ad detail screen 
     */
    private void onLoadAdDone() {
		// A null ad or one with no values counts as a failed download, so only a toast is shown.
		Ad selected = RenvoNiaApp.getInstance(this).getAd();
		if (selected == null || selected.mValues.isEmpty()) {
			Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
		} else {
			// The intent carries only the "ad_mine" flag; the ad itself stays in the app object
			// set through setAd.
			Intent i = new Intent(this, AdViewer.class);			
			i.putExtra("ad_mine", true);
			startActivity(i);
		}
    }
              

    /////////////////////////////////// Adapter //////////////////////////////////////////////
	
	public class MyAdsListAdapter extends BaseAdapter {				

        private LayoutInflater mInflater;

        private ArrayList<UserAd> mResults;
                
        /**
         * Also sets the activity's mApp field.
         */
        public MyAdsListAdapter(Context c, ArrayList<UserAd> ads) {
        	mApp = RenvoNiaApp.getInstance(c);
        	mInflater = LayoutInflater.from(c);
            mResults = ads;
        }

        public int getCount() {
            // A null list shows as zero rows.
            return (mResults != null) ? mResults.size() : 0;
        }

        public Object getItem(int position) {
            return mResults.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
            
    		ViewHolder holder;            

            // A recycled row keeps its ViewHolder in the view tag, so the children are looked up
            // once per inflated view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.own_ad_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
            } else {        
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows alternate by position: 0 is dark, 1 is light, 2 is dark again.
            if(position%2==0) {
            	convertView.setBackgroundResource(R.drawable.result_dark_line);
            } else {
            	convertView.setBackgroundResource(R.drawable.result_light_line);
            }

            UserAd r = mResults.get(position);
            updateHolder(holder, r);           
            
            return convertView;
        }
        
        private void updateHolder(ViewHolder holder, UserAd ad) {         
			holder.title.setText(getCategory(ad));
			// Only the text before the first space is shown, so "A B" shows "A"; with no space the
			// whole string is shown.
			holder.desc.setText(ad.mCreateDate.split(" ")[0]);
        }

		/**
		 * Maps each of the eight known type strings to a fixed label; a null or unknown type gives
		 * an empty title.
		 */
		private String getCategory(UserAd ad) {
        	String type = ad.mAdType;
        	String cat = "";
        	Log.d(TAG, "type="+type);
			if (type != null) {
				if (type.equals("Cars")) {
					cat = "רכב";
				} else if (type.equals("SecHand")) {
					cat = "יד שנייה";
				} else if (type.equals("Specialists")) {
					cat = "בעלי מקצוע";
				} else if (type.equals("RealEstate")) {
					cat = "נדל\"ן";
				} else if (type.equals("Animals")) {
					cat = "בעלי חיים";
				} else if (type.equals("AnimalsFindLoss")) {
					cat = "בעלי חיים אבודים";
				} else if (type.equals("FoodMarket")) {
					cat = "שוק האוכל";
				} else if (type.equals("AnimalsMatch")) {
					cat = "שידוכי כלבים";
				}				
			}
        	return cat;
        }

        
        class ViewHolder {
            TextView title;
            TextView desc;
        }        
    }

		

}
