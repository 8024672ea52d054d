package com.talbetra.wuhanmetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 线路图搜索面板的输入框
 */
public class AutoCompleteView extends AutoCompleteTextView {

	public AutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
