/*
 * Base screen for the app's activities: it logs each lifecycle step with the concrete class name,
 * stops and restarts an optional ad banner, builds a five-item options menu that moves between the
 * main screens or flips layout direction, and offers a one-button modal dialog. Its startActivity
 * override sends launches of Favorites through InterstitialActivity, carrying the real target's
 * class name in an extra, unless the caller passes true.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.ui.publish.Publish;

public class BaseActivity extends Activity {
    
	public static final int MENU_HOME = 0;
    public static final int MENU_FAVORITES = 1;
    public static final int MENU_PUBLISH = 2;
    public static final int MENU_ABOUT = 3;
    public static final int MENU_FLIP = 4;

    public static int FORM_INIT = 0;
	public static int FORM_COMPLETE = -1;	
	
    private static final String TAG = "BaseActivity";
    
    private String className;
    protected RenvoNiaApp mApp;
    /**
     * Stays null unless initBanner runs, in which case the pause and resume hooks do nothing.
     */
    private AutoRefreshingAdView adView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mApp = RenvoNiaApp.getInstance(this);
        
        className = this.getClass().getSimpleName();
        Log.d(TAG, "onCreate: " + className);
    }
 
    protected void initBanner() {
    	// findViewById returns null when the current layout has no adView id, which the lifecycle
    	// hooks tolerate.
    	adView = (AutoRefreshingAdView) findViewById(R.id.adView);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Log.d(TAG, "onPause: " + className);
		if (adView != null) {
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
	
	@Override
	public void startActivity(Intent intent){
		// Every plain startActivity call, including those from the menu, goes through the redirect
		// check with normal set to false.
		startActivity(intent, false);
	}
	
	public void startActivity(Intent intent, boolean normal) {
		if (normal)
		{
			super.startActivity(intent);
		} 
		else if (intent.getAction() == Intent.ACTION_CALL)
		{
			super.startActivity(intent);
		} 
		else {
			ComponentName cn = intent.getComponent();
			// An intent with no explicit component, such as an implicit share or view action,
			// yields an empty name and is started unchanged.
			String nextClass = cn == null ? "" : cn.getClassName();
			if (!nextClass.equals(Favorites.class.getName())) {
				super.startActivity(intent);
			} 
			else {
				// The original target class is stored in the activityName extra, then the
				// component is swapped so InterstitialActivity in the same package opens first,
				// with the intent's other extras kept.
				intent.putExtra("activityName", cn.getClassName());
				String packageName = cn.getPackageName();
				intent.setComponent(new ComponentName(packageName, InterstitialActivity.class.getName()));
				super.startActivity(intent);
			}
		}
	}
	
	public void showFullDialog(int titleRes, int messageRes, Runnable runnable){
		showFullDialog(getString(titleRes), getString(messageRes), runnable);
	}
	
	public void showFullDialog(String title, String message, final Runnable runnable){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable and with only a positive button, so the dialog closes only through that
		// button, which runs the callback when one is given.
		builder.setMessage(message)
				.setTitle(title)
				.setCancelable(false)
				.setIcon(R.drawable.dialog_icon)				
				.setPositiveButton(getResources().getString(R.string.go_on), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if (runnable!= null) {
										runnable.run(); 
									}
								}
			});
		// Any failure creating or showing the dialog is printed and swallowed, and the callback
		// then never runs.
		try {
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// ===========================================================
	// Menu
	// ===========================================================	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The third argument is the display order, so items appear as home, favorites, publish,
		// about, flip.
		menu.add(Menu.NONE, MENU_HOME, 1, "ראשי")
			.setIcon(R.drawable.menu_home);
		menu.add(Menu.NONE, MENU_FAVORITES, 2, "אזור אישי")
			.setIcon(R.drawable.menu_favorites);			
		menu.add(Menu.NONE, MENU_PUBLISH, 3, "פרסם מודעה")
			.setIcon(R.drawable.menu_publish);
		menu.add(Menu.NONE, MENU_ABOUT, 4, "אודות")
			.setIcon(R.drawable.menu_about);
		menu.add(Menu.NONE, MENU_FLIP, 5, "הפוך")
			.setIcon(R.drawable.menu_flip);			
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case MENU_HOME:
			// Each navigation case leaves intent null when the current screen is already the
			// target, so choosing it starts nothing.
			if (!(this instanceof Main)){
				intent = new Intent(this, Main.class);
			}
			break;
		case MENU_FAVORITES:
			if (!(this instanceof Favorites)){
				intent = new Intent(this, Favorites.class);
			 }
			break;
		case MENU_PUBLISH:
			if (!(this instanceof Publish)){
				intent = new Intent(this, Publish.class);
			}
			break;
		case MENU_ABOUT:
			if (!(this instanceof About))
				intent = new Intent(this, About.class);
			break;
		case MENU_FLIP:
			// Toggles the stored flip_rtl preference, finishes this screen and starts a new
			// instance of the same class carrying the old intent's extras, so the screen is
			// recreated.
			boolean isRTL = mApp.getPrefBoolean("flip_rtl");
			mApp.setPrefBoolean("flip_rtl", !isRTL);
			intent = new Intent(this, this.getClass());
			finish();
			intent.putExtras(getIntent());
			break;
		}

		if (intent != null)
			startActivity(intent);

		return true;
	}
  
}
