package com.renvonia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;

/**
 * Shows the loaded categories as tappable rows. A tap stores the category and opens the search
 * screen for the current zone.
 */
public class CategoryList extends BaseActivity {
	private RenvoNiaApp mApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = RenvoNiaApp.getInstance(this);
		mApp.trackPage("רשימת_קטגוריות");

		setContentView(R.layout.category_list);
		
		initBanner();

		RenvoNiaApp.initHomeButton(this);

		// A null or empty category list leaves nothing to show, so the screen closes at once.
		if (mApp.getCategories() == null || mApp.getCategories().isEmpty()) {
			Logger.l("no categories");
			finish();
		} 
		else {
			initList(mApp.getCategories());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mApp.isReturningHome()) {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	/**
	 * Every category is inflated into the container up front, one row per entry, in list order.
	 */
	private void initList(ArrayList<SearchParam> catList) {
		ViewGroup list = (ViewGroup)findViewById(R.id.category_list);
		
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < catList.size(); i++) {
			SearchParam param = catList.get(i);
			
			// With a null parent the row root's layout_ attributes are not applied. addView gives
			// it the container's defaults.
			View v = inflater.inflate(R.layout.category_list_item, null);
			CustomTextView text = (CustomTextView) v.findViewById(R.id.text); 
			text.setText(param.mName);
			// The tag carries the category, so the click handler reads it back from the tapped
			// row.
			v.setTag(param);
			v.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					onCategorySelected((SearchParam)v.getTag());
				}
			});
			
			list.addView(v);
		}
		
		
	}

	private void onCategorySelected(SearchParam cat) {
		
		Logger.l("CategoryList select " + cat.mName + ", id=" + cat.mId);
		
		// The choice reaches the search screen only through the app object. The intents below
		// carry no extras.
		mApp.setCategory(cat);
		
		
		// let's search according to category
		
		int zone = mApp.getZone();
		// The zone decides which search screen opens. For an unknown zone nothing opens, but the
		// category has already been stored.
		switch (zone) {
		case RenvoNiaApp.CATEGORY_NADLAN:
			Intent intent = new Intent(this, SearchNadlan.class);
			startActivity(intent);
			break;

		case RenvoNiaApp.CATEGORY_CARS:
			intent = new Intent(this, SearchCars.class);
			startActivity(intent);
			break;

		case RenvoNiaApp.CATEGORY_YAD2:
			intent = new Intent(this, SearchYad2.class);
			startActivity(intent);
			break;

		case RenvoNiaApp.CATEGORY_PROS:
			intent = new Intent(this, SearchPros.class);
			startActivity(intent);
			break;
			
		case RenvoNiaApp.CATEGORY_PETS:
			intent = new Intent(this, SearchPets.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
		
	}

	/**
	 * Adapter over a category list. getView chooses between two row layouts through
	 * RenvoNiaApp.getLayout.
	 */
	public class CategoryListAdapter extends BaseAdapter {
		
		
		private LayoutInflater mInflater;
		
		private ArrayList<SearchParam> mCategories;
		
		
		public CategoryListAdapter(Context context, ArrayList<SearchParam> categories) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mCategories = categories;
		}

		/**
		 * The number of items in the list is determined by the number of categories.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// A null list reports zero rows. getItem and getView assume a non-null list and a
			// position below getCount.
			return (mCategories != null ? mCategories.size() : 0);
		}

		/**
		 * Returns the category at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return mCategories.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift if the list changes.
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(RenvoNiaApp.getLayout(R.layout.category_list_item, R.layout.category_list_item_2), null);

				// Creates a ViewHolder and store a reference to the child view.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bring the data container for requested position
			SearchParam cat = mCategories.get(position);

			// Keeps the reused row's holder pointing at the category it now shows.
			holder.cat = cat;
			
			// Bind the category name.
			holder.text.setText(cat.mName);

			return convertView;
		}

		class ViewHolder {
			SearchParam cat;
			TextView text;
		}
	}
}
