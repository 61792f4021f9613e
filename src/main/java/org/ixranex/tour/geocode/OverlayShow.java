/*
 * Draws map markers through the Baidu ItemizedOverlay base. When a step list has been set, tapping
 * a marker shows the matching step's text in a short toast. Steps and overlay items are matched
 * purely by position.
 */
package org.ixranex.tour.geocode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKStep;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

import org.ixranex.tour.activity.SceneMapAcitivity;

public class OverlayShow extends ItemizedOverlay<OverlayItem>   {
	public SceneMapAcitivity.myMapHandler handler; 
	ArrayList<MKStep> stepList=null;
	MapView mapView;
	Context mContext ;
	String curLocation="";
	String curCity="";
	
	public void setMyhandler(SceneMapAcitivity.myMapHandler handler) {
		this.handler = handler;
	}
	public OverlayShow(Drawable mark,MapView mapView, Context context) {
		super(mark,mapView);
		mContext = context;
		this.mapView = mapView;
	}
	
    
    @Override
    public boolean onTap(GeoPoint pt , MapView  mapView){
    	return super.onTap(pt,mapView);
    }
    
    @Override
	//处理点击事件
	protected boolean onTap(int index) {
		// Tapped item i reads stepList.get(i), so items must be added in the same order as the
		// steps. With no list set, taps go straight to the base class.
		if(stepList!=null){
    		Toast.makeText(mContext, stepList.get(index).getContent(), Toast.LENGTH_SHORT).show();
    	}
		return super.onTap(index);
	}
	public ArrayList<MKStep> getStepList() {
		return stepList;
	}
	public void setStepList(ArrayList<MKStep> stepList) {
		this.stepList = stepList;
	}
    
    
	
}
