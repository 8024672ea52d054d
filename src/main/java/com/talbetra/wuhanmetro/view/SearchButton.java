/*
 * A button that shows or hides a given search panel. The click listener is installed only by
 * setSearchLayout, and an optional Click callback runs after each toggle.
 */
package com.talbetra.wuhanmetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class SearchButton extends Button {

	RelativeLayout searchLayout;
	Context context;
	Click click;

	public SearchButton(Context context) {
		super(context);
		this.context = context;
	}

	public SearchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setClick(Click click) {
		this.click=click;
	}
	
	public void setSearchLayout(RelativeLayout searchLayout) {
		this.searchLayout = searchLayout;
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only GONE counts as hidden, so a panel that is VISIBLE or INVISIBLE becomes
				// GONE.
				if (SearchButton.this.searchLayout.getVisibility()==View.GONE) {
					SearchButton.this.searchLayout.setVisibility(RelativeLayout.VISIBLE);
				}else {
					SearchButton.this.searchLayout.setVisibility(RelativeLayout.GONE);
				}
				// click is read at tap time, so it may be set before or after the layout.
				if (click != null)
					click.click();
			}
		});
	}
	
	public interface Click {
		void click();
	}
}
