package com.talbetra.wuhanmetro.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.view.NiceSupportMapFragment;

/**
 * Abstract base for map screens. The first call to setUpMapIfNeeded adds a map fragment to
 * R.id.map and keeps its map. Later calls, once mMap is set, center the camera on Wuhan at zoom 10
 * and run the subclass's setUpMap. Subclasses add pins through the creatMarker overloads.
 */
public abstract class  GoogleMapActicity extends BaseActivity{

	    private static final LatLng WUHAN = new LatLng(30.586204,114.286968);

	    GoogleMap mMap;

	    
		/**
		 * 地图未生成时 添加地图 Fragment，已生成时 移动镜头并调用 setUpMap
		 * @return 始终返回 false
		 */
		protected boolean setUpMapIfNeeded() {
	        // Do a null check to confirm that we have not already instantiated the map.
	        if (mMap == null) {
	        	NiceSupportMapFragment mapFragment = new NiceSupportMapFragment();
	        	this.getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
	        	// Because this branch does not call setUpMap, markers are added only on a later
	        	// call that finds mMap set.
	        	mMap = mapFragment.getMap();
	        }else{
		    	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(WUHAN, 10));
		    	
	            setUpMap();
	        }
	        // The result is false on both branches, so callers cannot learn from it which path
	        // ran.
	        return false;
	    }

	    /**
	     * 在此添加标记、线条或监听器，或移动镜头。
	     * <p>
	     * 只在 {@link #mMap} 不为 null 时调用。
	     */
	    abstract  void setUpMap();
	    
	    /**
	     * Both overloads call mMap directly, so they need the map to have been obtained first, as
	     * it is inside setUpMap.
	     */
	    protected Marker creatMarker(double latitude,double longitude,String title, String snippet){
	    	
	    	return mMap.addMarker(new MarkerOptions()
            .position(new LatLng(latitude,longitude))
            .title(title).snippet(snippet));
	    }
	    
	    
	    protected Marker creatMarker(LatLng latLng,String title, String snippet){
	    	
	    	return mMap.addMarker(new MarkerOptions()
            .position(latLng)
            .title(title).snippet(snippet));
	    }
	    
}
