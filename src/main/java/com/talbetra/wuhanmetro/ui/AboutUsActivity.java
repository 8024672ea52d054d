package com.talbetra.wuhanmetro.ui;

import android.os.Bundle;

import com.talbetra.wuhanmetro.R;

/**
 * 关于我们：应用名称、版本（R.string.app_version）和简介
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
	}
}
