/*
 * A titled row with a round button that opens a given activity. The XML constructor inflates the
 * layout. init then fills the two labels and wires the button to start the target class from the
 * stored context.
 */
package com.talbetra.wuhanmetro.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.wuhanmetro.R;

public class MoreRoundButton extends RelativeLayout {
	
	TextView titleTextView;
	TextView detailTextView;
	Button button;
	Class<?> cls;
	Context context;

	public MoreRoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.item_roundbutton, this);
        titleTextView = (TextView) findViewById(R.id.title);
        detailTextView = (TextView) findViewById(R.id.detail);
        button = (Button) findViewById(R.id.roundbutton);
        this.context = context;
		
	}

	/**
	 * Leaves the child views and context unset, so init only works on instances built with the
	 * attrs constructor.
	 */
	public MoreRoundButton(Context context) {
		super(context);
	}
	//设置按钮名称和目标Activity
	public void init(String title,String detail,Class<?> cls){
		titleTextView.setText(title);
		detailTextView.setText(detail);
		this.cls=cls;
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap builds a new explicit intent for the class passed to init.
				Intent intent = new Intent();
				intent.setClass(context,cls);
				context.startActivity(intent);
			}
		});
	}
	
	
}
