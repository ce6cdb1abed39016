/*
 * Shows the images of the app's current ad in a Gallery, with previous and next buttons and a
 * header showing the position against the total. onCreate collects the media URLs into an adapter
 * whose item views are as wide as the display. Selecting an item, or pressing the buttons handled
 * by onPrev and onNext, updates mIndex, the header and the buttons' enabled state. Images load
 * through the Universal Image Loader singleton. If the app holds no ad, the activity finishes
 * straight away.
 */
package com.renvonia.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Ad;

import java.util.ArrayList;

public class ImageGallery extends BaseActivity {
	
	private RenvoNiaApp mApp;	
	private ImageLoader mILoader;
	private Gallery mGallery;
	private Button mBackButton, mNextButton;
	private Ad mAd;
	/**
	 * Zero-based position of the current image; the header displays it plus one.
	 */
	private int mIndex;
	private TextView mIndexView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mApp = RenvoNiaApp.getInstance(this);
		
		mApp.trackPage("גלריית_תמונות");
		
	    setContentView(R.layout.image_gallery);
		
        mILoader = ImageLoader.getInstance();
		mBackButton = (Button)findViewById(R.id.prev);
		mNextButton = (Button)findViewById(R.id.next);
		
		mGallery = (Gallery)findViewById(R.id.gallery);
		
		mAd = mApp.getAd();	

		// refreshHeader and updateNavButtons both read mAd.mMedia, so they are called only on this
		// branch, where mAd is not null.
		if (mAd != null) {		
			refreshHeader();
			updateNavButtons();
			
	        final ArrayList<String> imagesUrls = new ArrayList<String>();
	        for (int i = 0; i < mAd.mMedia.size(); ++i)
	        	imagesUrls.add(mAd.mMedia.get(i).mURL);	        

	        adapter = new ImagesAdapter(this, imagesUrls);
	        mGallery.setAdapter(adapter);
	        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                // The holder was attached as the view's tag in getView, and it supplies the
	                // ImageView to load into.
	                final ViewHolder holder = (ViewHolder) view.getTag();	                
	                // Records the selected position here so the header and buttons follow swipes
	                // as well as button presses.
	                mILoader.displayImage(imagesUrls.get(position), holder.image);
	                mIndex = position;
	                refreshHeader();
	                updateNavButtons();
	            }

	            public void onNothingSelected(AdapterView<?> parent) { }
	        });
		}
		else {
			Logger.l("error starting ImageGallery, no ad - exit");
			finish();
		}
	}
	
	
	/**
	 * Assigned only when an ad is present.
	 */
	ImagesAdapter adapter;
	
	 public class ImagesAdapter extends BaseAdapter {	     
	        private LayoutInflater mInflater;
	        private ArrayList<String> mImageUrls;
			private int mWidth;

	        public ImagesAdapter(Context context, ArrayList<String> images) {
	        	
	            mInflater = LayoutInflater.from(context);
	            mImageUrls = images;	           					      				
				// The display width is read once, at construction, and every item view is given
				// that width.
				Display d = getWindowManager().getDefaultDisplay();
			    mWidth = d.getWidth();
	        }

	        public int getCount() { return mImageUrls.size(); }

	        /**
	         * No item object is exposed; the item id is simply the position.
	         */
	        public Object getItem(int position) { return null; }

	        public long getItemId(int position) { return position; }

	        public View getView(int position, View convertView, ViewGroup parent) {

	            ViewHolder holder;
	            // A new view is inflated only when none is passed in for recycling; recycled views
	            // already carry their ViewHolder as their tag.
	            if (convertView == null) {
	                convertView = mInflater.inflate(R.layout.image_gallery_item, null);
	                convertView.setLayoutParams(new Gallery.LayoutParams(mWidth, ViewGroup.LayoutParams.FILL_PARENT));
	                holder = new ViewHolder();
	                holder.image = (ImageView) convertView.findViewById(R.id.image);
	                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
	                convertView.setTag(holder);

	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            
	            mILoader.displayImage(mImageUrls.get(position), holder.image);	            
	            
	            // Binding any item also refreshes the enabled state of the navigation buttons.
	            updateNavButtons();
	            return convertView;
	        }	        
	    }	

	    /**
	     * Holds one item's child views so they are looked up once per inflated view rather than on
	     * every bind.
	     */
	    static class ViewHolder {
	        ImageView image;
	        ProgressBar progressBar;
	    }   
	    
	    @Override
	    public void onPause() {

	        super.onPause();
	        
	        Logger.l("Results paused");					
	       
	    }
	    
	    @Override
	    public void onResume() {

	        super.onResume();
	        
	        Logger.l("Results resumed");		
	        
	        RenvoNiaApp app = RenvoNiaApp.getInstance(this);
			// When the app is returning to its home screen, this activity closes.
			if (app.isReturningHome() == true) {
				finish();
			}
	    }
	    
		@Override
		public void onStop() {
			super.onStop();
			Logger.l("Results stoped");	
		}	
		
		public void onPrev(View v) {			
			Log.d("test0","onPrev()  mIndex="+mIndex+"  mAd.mMedia.size()="+mAd.mMedia.size());
			if (mIndex>0) {
				mIndex--;
				mGallery.setSelection(mIndex);
	             refreshHeader();
	             updateNavButtons();
			}
		}
		
		public void onNext(View v) {
			Log.d("test0","onNext()  mIndex="+mIndex+"  mAd.mMedia.size()="+mAd.mMedia.size());
			// Example: with 5 images and mIndex 3, 3+1<5, so mIndex becomes 4; at 4 the check
			// fails and nothing changes.
			if (mIndex+1<mAd.mMedia.size()) {
				mIndex++;
				mGallery.setSelection(mIndex);
	             refreshHeader();
	             updateNavButtons();
			}
		}
		
		private void refreshHeader() {
             TextView total = (TextView)findViewById(R.id.total);             
             // Prefixing "" builds a String; passing the bare int would select the setText
             // overload that takes a resource id.
             total.setText(""+mAd.mMedia.size());
             mIndexView = (TextView)findViewById(R.id.index);            
             mIndexView.setText(""+(mIndex + 1));
		}		
		
		private void updateNavButtons() {
			
			if (mIndex>0) {               
               mBackButton.setEnabled(true);
            } else {                
               mBackButton.setEnabled(false);
            }
			
            // Next is enabled only before the last index: with 3 images, index 2 disables it. With
            // no images, size-1 is -1, so both buttons end up disabled.
            if (mIndex<mAd.mMedia.size()-1) {              
               mNextButton.setEnabled(true);
            } else {                
               mNextButton.setEnabled(false);
            }            	
		}
}
