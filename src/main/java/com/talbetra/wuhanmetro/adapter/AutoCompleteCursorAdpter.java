/*
 * Feeds an auto-complete text field from SQLite rows. Each suggestion is shown from one fixed
 * column, and the same column supplies the text put in the field when a row is picked. The typed
 * text becomes a loose LIKE pattern for the search SQL; a null constraint runs selectAll instead.
 * Each new cursor is also handed to an optional callback, and the database, both SQL strings and
 * the column index are set once in the constructor.
 */
package com.talbetra.wuhanmetro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbetra.wuhanmetro.R;

public class AutoCompleteCursorAdpter extends CursorAdapter {
	private int columnIndex;
	SQLiteDatabase db;
	boolean showList = true;
	String selectAll;
	String search;

	public AutoCompleteCursorAdpter(Context context, Cursor c,
			SQLiteDatabase db, int columnIndex, String selectAll,
			String search, boolean showList) {
		super(context, c, columnIndex);
		this.showList = showList;
		this.columnIndex = columnIndex;
		this.selectAll = selectAll;
		this.search = search;
		this.db = db;
	}

	// 查询得到新游标时的回调
	public interface CursorChangeCallBack {
		void CursorChange(Cursor c);
	}

	CursorChangeCallBack changeCallBack;

	// 设置游标变化回调
	public void setCursorChangeCallBack(CursorChangeCallBack call) {
		changeCallBack = call;
	}

	// 创建一个View，用来显示内容（一个Item）
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The root of this layout must be a TextView, because bindView casts the row view to one.
		return inflater.inflate(R.layout.item_autocomplete, parent, false);
	}

	// 把cursor中的当前指向的数据显示在View上
	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		TextView textView = (TextView) v;
		textView.setText(cursor.getString(columnIndex));
	}

	@Override
	public String convertToString(Cursor cursor) {
		return cursor.getString(columnIndex);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		if (constraint != null) {
			StringBuilder buffer = new StringBuilder();
			// 每个字符前后加通配符，实现模糊匹配
			char[] chars = constraint.toString().toCharArray();
			// For the input "ab" this builds "%a%b%", which matches any value holding a and then b
			// in that order, with anything between them.
			for (int i = 0; i < chars.length; i++) {
				buffer.append("%").append(chars[i]);
			}
			buffer.append("%");
			// The search SQL must have exactly two ? placeholders. Both get the same pattern, so
			// it can be matched against two columns.
			cursor = db.rawQuery(search, new String[] { buffer.toString(),
					buffer.toString() });
			// The filter calls this method off the main thread, so the callback runs there too and
			// must not touch views directly.
			if (changeCallBack != null) {
				changeCallBack.CursorChange(cursor);
			}
			return cursor;
		} else {
			// A null constraint, such as cleared input, runs selectAll with no arguments.
			cursor = db.rawQuery(selectAll, null);
			if (changeCallBack != null) {
				changeCallBack.CursorChange(cursor);
			}
		}
		return cursor;
	}
}
