/*
 * Shows a filterable list of cities and hands the tapped one back to the caller. On create it
 * reads the list from a stored object file named "cities". If that file yields nothing, it fetches
 * the list on a background thread, stores it, then builds the list on the UI thread; if the fetch
 * also yields nothing, it shows a network message and finishes. Each edit to the text field
 * refilters mCities from mAllCities, or only from the previous results when the new text contains
 * the last search word. A tap stores the city in the app under "selected_city" and finishes with
 * RESULT_OK.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.re.GetCities;
import com.renvonia.objects.FileHandler;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;

public class CitySearch extends BaseListActivity {

	/**
	 * Cities currently shown; the adapter holds this same list object, so click positions index
	 * straight into it.
	 */
	private ArrayList<SearchParam> mCities = new ArrayList<SearchParam>();
	/**
	 * Copy of the previous results, used as the source when a search is narrowed.
	 */
	private ArrayList<SearchParam> mIntermediateCities = new ArrayList<SearchParam>();
	/**
	 * Null until loaded from file or network; onCitySearch ignores typing while it is null.
	 */
	private ArrayList<SearchParam> mAllCities;
	private CityListAdapter mAdapter;
	private EditText mEdit;
	/**
	 * Last text filtered on, compared with the next text to choose between narrowing and a full
	 * scan.
	 */
	String prevSearchWord;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_search);
		mApp.trackPage("חיפוש_יישוב");
		initLayout();
		
		mAllCities = (ArrayList<SearchParam>)FileHandler.getObjectFromFile(this, "cities");
		if(mAllCities==null){			
			// The fetch runs off the UI thread; only the Runnable posted below touches views.
			new Thread() {
				public void run() {
					final GetCities get = new GetCities(mApp, "");
					get.call();
					mAllCities = get.getValues();
					FileHandler.createObjectFile(CitySearch.this, "cities", mAllCities);

					runOnUiThread(new Runnable() {
						public void run() {
							if (mAllCities != null) {
								// A copy, not the same list: onCitySearch clears mCities in place,
								// which would otherwise empty mAllCities too.
								mCities = new ArrayList<SearchParam>(mAllCities);
								initList();
							} else {
								Toast toast = Toast.makeText(CitySearch.this, 
										getString(R.string.no_network), 
										Toast.LENGTH_SHORT);
								toast.show();
								// Ends the screen without setting a result when no city list could
								// be obtained.
								finish();
							}
						}
					});
				}
			}.start();
		}
		else{
			mCities = new ArrayList<SearchParam>(mAllCities);
			initList();
		}		
	}

	private void initLayout(){
		mEdit = (EditText) findViewById(R.id.edit);
		mEdit.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}			
			// Runs after every edit, deletions included, so the list follows each keystroke.
			public void afterTextChanged(Editable s) {
				onCitySearch(s.toString());
			}
		});
	}
	/*
	 * search city list by the given string
	 */
	private void onCitySearch(String search){
		if(mAllCities!=null){
			// Empty text restores the full list.
			if(search.equals("")){
				//return all
				mCities = new ArrayList<SearchParam>(mAllCities);
			}
			else if(prevSearchWord!=null && !prevSearchWord.equals("") && search.contains(prevSearchWord)){
				//continue search
				mIntermediateCities = new ArrayList<SearchParam>(mCities);
				// The copy is taken first because mCities is cleared and refilled in place.
				// Example: previous "Ha", now "Hai"; only earlier matches for "Ha" can contain
				// "Hai". Deleting back to "Ha" fails the contains test and rescans everything.
				mCities.clear();						
				//search the given string in the previous results
				for(SearchParam city : mIntermediateCities){
					// Case-sensitive substring match anywhere in the name.
					if (city.mName.contains(search))
						mCities.add(city);
				}
			}
			else{
				//search the given string in the full list
				mCities.clear();
				for(SearchParam city : mAllCities){
					if (city.mName.contains(search))
						mCities.add(city);
				}
			}
			// Saved even when empty; an empty previous word forces a full scan next time.
			prevSearchWord = search;
			// Builds a new adapter over the refiltered list on each change.
			initList();
		}
	}
	
	private void initList(){
		mAdapter = new CityListAdapter(this, mCities);
		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position matches mCities because the adapter was built on that same list.
				mApp.setObject("selected_city", mCities.get(position));		
				CitySearch.this.setResult(Activity.RESULT_OK, new Intent());	
				finish();
			}
		});
	}

	private class CityListAdapter extends BaseAdapter{
		private LayoutInflater    mInflater;
		private ArrayList<SearchParam> mResults;

		public CityListAdapter(Context context, ArrayList<SearchParam> results) {
			// Sets the enclosing activity's mApp field.
			mApp = RenvoNiaApp.getInstance(context);
			mInflater = LayoutInflater.from(context);
			mResults = results;
		}

		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return mResults!=null ? mResults.size() : 0;
		}

		public Object getItem(int position) {
			return mResults.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.city_list_item, null);

				holder = new ViewHolder();	        
				// The row layout's text view must be a CustomTextView, or this cast throws.
				holder.title = (CustomTextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SearchParam city = mResults.get(position);
			updateHolder(holder, city);

			return convertView;
		}

		private void updateHolder(ViewHolder holder, SearchParam city) {
			
			holder.title.setText(city.mName);	
		}

		class ViewHolder {		
			CustomTextView title;
		}
	}

}
