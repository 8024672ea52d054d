/*
 * A zoomable map image that outlines hot areas. After the image is drawn, each area that has a
 * rectangle is scaled and offset by the inherited zoom state and drawn as a rounded rectangle.
 */
package com.talbetra.wuhanmetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.talbetra.wuhanmetro.entity.HotArea;
import com.talbetra.wuhanmetro.ui.MetroMapActivity;

import java.util.ArrayList;

public class MetroMap extends ZoomImageView {

	public ArrayList<HotArea> hotAreas;
	public MetroMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		hotAreas = new ArrayList<HotArea>(10);
	}

	public MetroMap(Context context) {
		super(context);
		hotAreas = new ArrayList<HotArea>(10);
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
       
	}
	
	// 在地图原始大小下的坐标
	float AX=0,AY=0;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is outlined until the inherited init flag is set and station data is loaded.
		if (isInit) {
			if (MetroMapActivity.metroSites != null) {
				getImageXY();
				for (HotArea n:hotAreas) {
					if (n.drawRect!=null) {
						// drawRect holds x, y, width and height in original map units. For
						// example, {100, 50, 20, 10} at scale 2 with left 5 and top 7 becomes
						// (205, 107, 245, 127). The area's x and y serve as corner radii.
						canvas.drawRoundRect(new RectF(n.drawRect[0]*getScale()+left,n.drawRect[1]*getScale()+top,
										n.drawRect[0]*getScale()+n.drawRect[2]*getScale()+left,n.drawRect[1]*getScale()+n.drawRect[3]*getScale()+top),  n.x, n.y, paint);
					}
				}
			}
		}
	}
}
