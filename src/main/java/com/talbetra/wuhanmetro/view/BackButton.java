/*
 * Closes the hosting activity when tapped; both constructors install the same click listener, so
 * it works alike from XML or code.
 */
package com.talbetra.wuhanmetro.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class BackButton extends Button {

	Activity activity;

	public BackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast throws unless the view is created with an Activity as its context.
		activity = (Activity) context;
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.finish();
			}
		});
	}

	public BackButton(Context context) {
		super(context);
		activity = (Activity) context;
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.finish();
			}
		});
	}
}
