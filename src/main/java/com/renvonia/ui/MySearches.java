/*
 * Lists the searches saved in the app database and reruns the one that is tapped. refreshUI
 * rebuilds every row from getLastQueries on resume, on an edit toggle, after a single delete and
 * after delete-all. Edit mode shows a remove icon on each row. A tapped row becomes a
 * zone-specific searcher built from the stored params. The searcher runs on a worker thread and is
 * stored as the app's last search method before the progress is marked done. onSearchDone then
 * opens Results or shows a toast. SearchesListAdapter renders the same rows through a BaseAdapter.
 */
package com.renvonia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;
import com.renvonia.api.animals.IphoneAnimalsSearch;
import com.renvonia.api.cars.CarSearcher;
import com.renvonia.api.food.IphoneFoodMarketSearch;
import com.renvonia.api.pros.IphoneSpecialistsSearch;
import com.renvonia.api.re.RESearcher;
import com.renvonia.api.yad2.IphoneSearchSecondHand;
import com.renvonia.objects.QueryDetails;
import com.renvonia.objects.Result;

import java.util.ArrayList;

/**
 * My Searches screen, list of previous searches user made
 */
public class MySearches extends BaseActivity{

	private RenvoNiaApp mApp;
	
	/**
	 * Reloaded by every refreshUI; the options menu checks it to decide on delete-all.
	 */
	private ArrayList<QueryDetails> mQueries;

	private static final int MENU_DELETE_ALL = Menu.FIRST + 9;	

	/**
	 * Read when rows are built, to show or hide the remove icons.
	 */
	private boolean mEditMode;
	
	private Button mEditButton;
	
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mApp = RenvoNiaApp.getInstance(this);
		mApp.trackPage("החיפושים_שלי");
        setContentView(R.layout.my_searches);

        initBanner();
        
        RenvoNiaApp.initHomeButton(this);
                
        mEditButton = (Button)findViewById(R.id.edit);
        mEditButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flipped before refreshUI so the rows are rebuilt with the new visibility of the
				// icons.
				mEditMode = !mEditMode;
				refreshUI();
				if (mEditMode) {
					mEditButton.setText("סיים");
				} else {
					mEditButton.setText("ערוך");
				}
			}
		});
    }    
    
	@Override
	public void onResume() {
		super.onResume();
		
		// refreshUI still runs after finish is called.
		if (mApp.isReturningHome()) {
			finish();
		}
		refreshUI();
    }        
	
    @Override
    public void onPause() {
		super.onPause();
	}  
    
	/////////////////////////////// Menu ////////////////////////////////////////////////////////////
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on each showing so delete-all appears only while queries exist.
        menu.clear();
        mApp.onCreateOptionsMenu(menu);
    	if (mQueries != null && mQueries.size() > 0) {
    		MenuItem delete = menu.add(Menu.NONE, MENU_DELETE_ALL, 1, "מחק הכל");
    		delete.setIcon(android.R.drawable.ic_menu_delete);
    	}
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// The app handles its shared menu items; only the delete-all case is handled here, and
    	// BaseActivity is not asked again (it would open or flip a second time).
    	mApp.onMenuItemSelected(this, featureId, item);
    	switch (item.getItemId()) {
	   		case MENU_DELETE_ALL:
	   			// Delete, then rebuild (now empty), then leave edit mode.
	   			mApp.getDB().deleteAllQueries();
	   			refreshUI();
	   			resetEditMode();
	   			break;
    	}
    	return true;
    }

    private void resetEditMode() {
		mEditMode = false;
		mEditButton.setText("ערוך");		
	}  
    
    private void refreshUI() {
		// The container is cleared and refilled, so rows never pile up across refreshes.
		mQueries = mApp.getDB().getLastQueries();
		ViewGroup slist = (ViewGroup)findViewById(R.id.my_searches);
		LayoutInflater inflater = getLayoutInflater();
		slist.removeAllViews();
		for (int i=0; i<mQueries.size(); i++) {
        	QueryDetails s = mQueries.get(i);
			View v = inflater.inflate(R.layout.my_searches_item, null);
	        TextView desc = (TextView)v.findViewById(R.id.text);
	        final ImageView remove = (ImageView)v.findViewById(R.id.remove);
	        // The listener reads the query from the icon's tag, which is set only in edit mode,
	        // the only mode in which the icon is visible.
	        remove.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vv) {
					QueryDetails queryD = (QueryDetails)vv.getTag();
					removeSearch(queryD);
					refreshUI();
				}
			});
	        desc.setText(s.mDesc);
	        if (mEditMode) {
	        	remove.setVisibility(View.VISIBLE);
	        	remove.setTag(s);
	        } else {
	        	remove.setVisibility(View.GONE);
	        }
	        // The row tag gives onSearchSelected its query.
	        v.setTag(s);
	        v.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					QueryDetails qd = (QueryDetails)v.getTag();
					onSearchSelected(qd);
				}
			});
	        slist.addView(v);
		}
        
		LinearLayout empty = (LinearLayout)findViewById(R.id.empty_text);
		if (mQueries.isEmpty()) {
			empty.setVisibility(View.VISIBLE);
			((ScrollView)findViewById(R.id.scroll)).setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.GONE);
			((ScrollView)findViewById(R.id.scroll)).setVisibility(View.VISIBLE);
		}
		
		View header = findViewById(R.id.header);
		if (mQueries == null || mQueries.isEmpty()) {
			header.setVisibility(View.GONE);
		} else {
			TextView count = (TextView)header.findViewById(R.id.count);
			// Three queries show "(3)".
			count.setText("(" + mQueries.size() + ")");
		}
		
		if (mQueries.isEmpty()) {
			mEditButton.setVisibility(View.GONE);
		} else {
			mEditButton.setVisibility(View.VISIBLE);
		}
    }    
        
	@SuppressWarnings("unchecked")
	private void onSearchSelected(QueryDetails qd) {
			Logger.l("CategoryList select " + qd);
			// the zone argument passed to each searcher is always 0
			switch (qd.mZone) {
				case RenvoNiaApp.CATEGORY_NADLAN: {
					// A literal "0" is inserted between mParams[5] and mParams[6].
					RESearcher method = new RESearcher(mApp, 0,
							qd.mParams[0], qd.mParams[1], qd.mParams[2], 
							qd.mParams[3], qd.mParams[4], qd.mParams[5], 
							"0", qd.mParams[6], qd.mParams[7], 
							qd.mParams[8], qd.mParams[9], null, "true");
					search(qd, method);
				}
				break;
				case RenvoNiaApp.CATEGORY_CARS: {
					CarSearcher method = new CarSearcher(mApp, 0, 
							qd.mParams[0], qd.mParams[1], qd.mParams[2], 
							qd.mParams[3], qd.mParams[4], qd.mParams[5], 
							qd.mParams[6], qd.mParams[7], null, "true");
					search(qd, method);
					break;
				}
				case RenvoNiaApp.CATEGORY_YAD2: {
					IphoneSearchSecondHand method = new IphoneSearchSecondHand(mApp, 0,
							qd.mParams[0], qd.mParams[1], qd.mParams[2], qd.mParams[3], 
							qd.mParams[4], qd.mParams[5], qd.mParams[6], qd.mParams[7], 
							qd.mParams[8], qd.mParams[9]);
					search(qd, method);
                    break;
				}
				case RenvoNiaApp.CATEGORY_PROS: {
					IphoneSpecialistsSearch method = new IphoneSpecialistsSearch(mApp, 0,
							qd.mParams[0], qd.mParams[1], qd.mParams[2], qd.mParams[3], 
							qd.mParams[4], qd.mParams[5], qd.mParams[6]);
					search(qd, method);
                    break;
				}
				case RenvoNiaApp.CATEGORY_PETS: {
					IphoneAnimalsSearch method = new IphoneAnimalsSearch(mApp, 0,
							qd.mParams[0], qd.mParams[1], qd.mParams[2], qd.mParams[3], qd.mParams[4], 
							qd.mParams[5], qd.mParams[6], qd.mParams[7]);
					search(qd, method);
                    break;
				}
				case RenvoNiaApp.CATEGORY_FOOD: {
					IphoneFoodMarketSearch method = new IphoneFoodMarketSearch(mApp, 0,
							qd.mParams[0], qd.mParams[1], qd.mParams[2], qd.mParams[3], 
							qd.mParams[4], qd.mParams[5]);
					search(qd, method);
                    break;
				}
				default:
					return;
			}
	}

	private void search(final QueryDetails qd, final SearchMethod method) {
    	if (!mApp.isNetworkAvail()) {
    		Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
    	} else {
    		Logger.l("Start search");
    		mApp.setZone(qd.mZone);
			// Cleared first so that onSearchDone only finds the method stored by this run's
			// worker.
			mApp.setLastSearchMethod(null);
	    			
			// The progress runs onSearchDone once done is called, and shows the title passed here.
			final LoadingProgress progress = new LoadingProgress(this);
			progress.start(new Runnable(){
				public void run() {
					onSearchDone(qd);
				}}, "מחפש");
			
			final Thread t = new Thread(new Runnable() {
				public void run() {				
					method.call();					
					// Stored before done so onSearchDone can read it.
					mApp.setLastSearchMethod(method);
					progress.done();
				}
			});
			t.start();
		}
	}
    
    private void onSearchDone(QueryDetails qd) {
    	SearchMethod lastSearch = mApp.getLastSearchMethod();
		if (lastSearch == null) {
			Logger.l("search method not found");
		} else {
			ArrayList<Result> results = lastSearch.getResults();
			// Null or empty results only show a toast.
			if (results == null || results.isEmpty()) {
				Toast.makeText(this, R.string.empty_result_list, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, Results.class);
				startActivity(intent);
			}
		}
	}  
    
	/**
	 * Delete failures are printed and swallowed; callers refresh anyway.
	 */
	private void removeSearch(QueryDetails qd) {
		try {
			mApp.getDB().deleteQueryDetails(qd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}        
    
    public class SearchesListAdapter extends BaseAdapter {				

        private LayoutInflater mInflater;

        private ArrayList<QueryDetails> mSearches;
                
        public SearchesListAdapter(Context c, ArrayList<QueryDetails> searches) {
        	mInflater = LayoutInflater.from(c);
            mSearches = searches;
        }

        public int getCount() {
            return (mSearches != null) ? mSearches.size() : 0;
        }

        public Object getItem(int position) {
            return mSearches.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder;            

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_searches_item, null);
                holder = new ViewHolder();
                holder.desc = (TextView) convertView.findViewById(R.id.text);
                holder.remove = (ImageView)convertView.findViewById(R.id.remove);
                // Set once per inflated view; the query to remove comes from the icon's tag.
                holder.remove.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						QueryDetails queryD = (QueryDetails)v.getTag();
						removeSearch(queryD);
						// Removed from both the database and the adapter's list. An empty list
						// goes through refreshUI to show the empty state, otherwise only this
						// adapter is refreshed.
						mSearches.remove(queryD);
						if (mSearches.isEmpty()) {
							refreshUI();
						} else {
							notifyDataSetChanged();
						}
					}
				});
                convertView.setTag(holder);
            } else {        
                holder = (ViewHolder) convertView.getTag();
            }

            QueryDetails s = mSearches.get(position);
            holder.desc.setText(s.mDesc);
            if (mEditMode) {
            	holder.remove.setVisibility(View.VISIBLE);
	        	holder.remove.setTag(s);
	        } else {
	        	holder.remove.setVisibility(View.GONE);
	        }
            
            return convertView;
        }
        
        class ViewHolder {
            TextView desc;
            ImageView remove;
        }        
    }		
	
}
