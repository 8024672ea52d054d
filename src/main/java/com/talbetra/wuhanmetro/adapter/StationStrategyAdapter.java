package com.talbetra.wuhanmetro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talbetra.wuhanmetro.R;

/**
 * 攻略列表：每行一个站点及其商店，shopNum显示商店个数（ShopName中逗号分隔的名称数）
 */
public class StationStrategyAdapter extends SimpleCursorAdapter {

	public StationStrategyAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (v.getId() == R.id.shopNum) {
			int num = 0;
			if (text != null && text.trim().length() > 0) {
				num = text.split(",").length;
			}
			v.setText(String.valueOf(num));
		} else {
			super.setViewText(v, text);
		}
	}
}
