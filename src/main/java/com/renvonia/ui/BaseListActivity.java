/*
 * List-screen counterpart of BaseActivity, with the same lifecycle logging and ad banner stop and
 * restart, but building and handling the menu is handed to RenvoNiaApp. Its startActivity always
 * routes launches of Favorites through InterstitialActivity, with no flag to bypass it.
 */
package com.renvonia.ui;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;

public class BaseListActivity extends ListActivity {

	String TAG = "base";
	private String className;
	protected RenvoNiaApp mApp;
	private AutoRefreshingAdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mApp = RenvoNiaApp.getInstance(this);
		
		className = this.getClass().getSimpleName();
		Log.d(TAG, "onCreate: " + className);
	}	
	
	protected void initBanner() {
    	// Call after setContentView; until then adView stays null and the pause and resume hooks
    	// skip the banner.
    	adView = (AutoRefreshingAdView) findViewById(R.id.adView);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Log.d(TAG, "onPause: " + className);
		if (adView != null) {
			// Saves the remaining refresh delay and clears pending reloads, so no ad loads while
			// paused.
			adView.stopRefreshing();
		}
    }
    
    @Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume: " + className);
		if (adView != null) {
			adView.restartAd();
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: " + className);
    }
    
	@Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: " + className);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy: " + className);
	}
	
	// ===========================================================
	// Intent
	// ===========================================================
	
	@Override
	public void startActivity(Intent intent){
		ComponentName cn = intent.getComponent();		
		// Intents without an explicit component, such as implicit actions, yield an empty name and
		// start unchanged.
		String nextClass = cn == null ? "" : cn.getClassName();
		if (!nextClass.equals(Favorites.class.getName())) {
			super.startActivity(intent);
		} 
		else {
			// The intended target class travels in activityName while InterstitialActivity from
			// the same package opens instead.
			intent.putExtra("activityName", cn.getClassName());
			String packageName = cn.getPackageName();
			intent.setComponent(new ComponentName(packageName, InterstitialActivity.class.getName()));
			super.startActivity(intent);
		}
	}
	
	// ===========================================================
	// Menu
	// ===========================================================	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		RenvoNiaApp renvoniaApp = RenvoNiaApp.getInstance(this);
		renvoniaApp.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		RenvoNiaApp renvoniaApp = RenvoNiaApp.getInstance(this);
		// The app object handles the selection first; the return value then comes from the
		// superclass, not from the app.
		renvoniaApp.onMenuItemSelected(this, featureId, item);
		return super.onMenuItemSelected(featureId, item);
	}
	
}
