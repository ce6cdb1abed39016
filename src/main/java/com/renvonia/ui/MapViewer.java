/*
 * Builds an OpenStreetMap view in code, places it in the layout's map container, and centres it on
 * the app's current Result. It marks that result with a ResultsMap.AdsOverlay built over a
 * one-item list. Menus are handed to the app object, and the screen closes itself on resume when
 * the app reports that it is returning home.
 */
package com.renvonia.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Result;

import java.util.ArrayList;

import org.andnav.osm.views.OpenStreetMapView;
import org.andnav.osm.views.util.OpenStreetMapRendererFactory;

/**
 * Shows the current result on an OpenStreetMap view.
 */
public class MapViewer extends BaseActivity {
	private RenvoNiaApp mApp;

	@Override
    public void onCreate(final Bundle savedInstanceState) {
	    // Create a basic MapView programmatically.
	      
          super.onCreate(savedInstanceState);
          setContentView(R.layout.map_viewer);
          
          RenvoNiaApp.initHomeButton(this);
          mApp = RenvoNiaApp.getInstance(this);
          // Records a page view under this fixed label.
          mApp.trackPage("\u05de\u05e4\u05d4");
		  ViewGroup map_container = (ViewGroup) findViewById(R.id.map_container);

		OpenStreetMapView osm = new OpenStreetMapView(this);
		
		osm.setRenderer(OpenStreetMapRendererFactory.CYCLEMAP);
		osm.setBuiltInZoomControls(true);
		osm.setMultiTouchControls(true);
		// Starts at zoom 15 and then centres on the result, below.
		osm.getController().setZoom(15);

		// A single-item list, so the overlay shows and pages through only the current result.
		final ArrayList<Result> results = new ArrayList<Result>();		
		
		Result r = RenvoNiaApp.getInstance(MapViewer.this).getResult();
		
		results.add(r);
		
		
		ResultsMap.AdsOverlay mapOverlay = new ResultsMap.AdsOverlay(
				MapViewer.this, results);
		osm.getOverlays().add(mapOverlay);
				
		map_container.addView(osm);
		
		// animateTo is followed by setCenter, so the map ends up centred on the result even if the
		// animation does not finish.
		osm.getController().animateTo(r.mGeoPoint);
		osm.getController().setCenter(r.mGeoPoint);
}
 
    @Override
    public void onResume() {
    	super.onResume();
    	
    	RenvoNiaApp app = RenvoNiaApp.getInstance(this);
        // Closes this screen on the way back when a return to home is in progress.
        if(app.isReturningHome()) {
        	finish();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		    	
		RenvoNiaApp.getInstance(this).onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }
      
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	
    	RenvoNiaApp.getInstance(this).onMenuItemSelected(this, featureId, item); 

    	return super.onMenuItemSelected(featureId,  item);    	
    } 
    
    
}
