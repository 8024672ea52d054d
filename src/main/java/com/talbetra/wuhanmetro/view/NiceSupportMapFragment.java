/*
 * A map fragment that, right after the base class builds its view, searches the root for the first
 * LinearLayout. It clears that layout and puts in a notice saying Google Play services must be
 * installed. This happens on every view creation.
 */
package com.talbetra.wuhanmetro.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

public class NiceSupportMapFragment extends SupportMapFragment{
	
	// 找到第一个LinearLayout子view，用提示文字替换其内容
	private View searchAndFindDrawingView(ViewGroup root) {

		int childCount = root.getChildCount();
		// Only direct children are searched, not nested ones; null is returned if none is a
		// LinearLayout.
		for (int i = 0; i < childCount; i++) {
			View childView = root.getChildAt(i);
			if (childView instanceof LinearLayout) {
				// 删除所有的子view
				((LinearLayout) childView).removeAllViews();
				// 添加自己的蒙版
				TextView nTextView = new TextView(getActivity());
				nTextView.setText("你的手机中没有Google Play服务，您必须先安装GooglePlay服务及GooglePlay框架才能运行此应用");
				((LinearLayout)childView).addView(nTextView);
				return childView;
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 调用父级onCreateView
		ViewGroup superView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

		// The returned view is not used; the change is made in place.
		searchAndFindDrawingView(superView);
		return superView;
	}

}
