/*
 * Shows a personal-area screen. onCreate sets the layout, banner and home button, records a page
 * view and fills a text view with a fixed list of six numbered items. onResume refreshes three
 * entries; each shows a count in parentheses and opens another screen when tapped. The counts are
 * read again on every resume, so they pick up changes made in the screens opened from here.
 */
package com.renvonia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;

public class Favorites extends BaseActivity {

	
	/**
	 * Application singleton set in onCreate; onResume uses it, which works because Android always
	 * calls onCreate before onResume.
	 */
	private RenvoNiaApp mApp;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);
		
        initBanner();
		RenvoNiaApp.initHomeButton(this);
		mApp = RenvoNiaApp.getInstance(this);
		
		mApp.trackPage("מועדפים");
		
		// Items are joined with two newlines each, so the view shows a blank line between
		// consecutive items.
		String text="";
        {
        	text+="1. חדש ובלעדי: מהיום תוכלו גם לערוך את המודעות שלכם באזור האישי –"
        		+ " ישירות מהאנדרואיד!";
        	text+="\n\n";
        	text+="2. הוספנו לאפליקציה 6 זירות חדשות (חיפוש וגם פרסום מודעה).";
        	text+="\n\n";
        	text+="3. כדי לשפר את חוויית החיפוש שלכם, הגדרנו שכל חיפוש שתבצעו ישמר אוטומטית באזור האישי כדי שלא תצטרכו להגדירו מחדש.";
        	text+="\n\n";
        	text+="4. בלעדי באפליקציית האנדרואיד של renvonia: הצגת תוצאות חיפוש ע\"ג מפה!";
        	text+="\n\n";
        	text+="5. בלעדי ב- renvonia: \"המכ\"מ\"! בלחיצת כפתור יוצגו כל הנכסים שנמצאים ברדיוס של עד 2 ק\"מ מהמקום בו אתם נמצאים.";
        	text+="\n\n";
        	text+="6. חדש! מעכשיו תוכלו לפרסם מודעות חדשות בחינם ישירות מהאנדרואיד שלכם!";
        }
		TextView whats_new=(TextView)findViewById(R.id.whats_new);
		whats_new.setText(text);
		
		
    }

	@Override
	public void onResume() {

		super.onResume();
		
		// When the app is returning to its home screen this screen closes itself, but the rest of
		// this method still runs after finish() is called.
		if (RenvoNiaApp.getInstance(this).isReturningHome()) {
			this.finish();
		}
		
		// init "my ads" 
		{
			View myAds = findViewById(R.id.my_ads);
			TextView myAdsCount = (TextView) myAds.findViewById(R.id.count);
			// The count is the size of the list returned by getMyAds(); for example, three stored
			// entries display as "(3)".
			myAdsCount.setText("(" + mApp.getDB().getMyAds().size() + ")");
			myAds.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {			
					Intent intent = new Intent(Favorites.this, MyAds.class);
					startActivity(intent);
				}
			});
		}


		// init "my searches" 
		{
			View mySearches = findViewById(R.id.my_searches);
			TextView mySearchesCount = (TextView) mySearches.findViewById(R.id.count);
			mySearchesCount.setText("(" + mApp.getDB().getLastQueries().size() + ")");
			mySearches.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent(Favorites.this, MySearches.class);
					startActivity(intent);
				}
			});
		}
		

		
		// init "my published ads" 
		{
			View myPublishedAds = findViewById(R.id.my_published_ads);
			TextView myPublishedAdsCount = (TextView) myPublishedAds.findViewById(R.id.count);
			
			// Math.max clamps a negative stored preference, so -1 displays as "(0)" while 4
			// displays as "(4)".
			myPublishedAdsCount.setText("(" + Math.max( 0, mApp.getPrefLong("ads_count") ) + ")");
			
			myPublishedAds.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Unlike the other two entries, this one opens the Login screen rather than a
					// list screen.
					Intent intent = new Intent(Favorites.this, Login.class);
					
					startActivity(intent);
				}
			});
		}

	}
	
	  @Override
	    public void onPause() {

	        super.onPause();
	        
	    }
}
