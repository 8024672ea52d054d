/*
 * Paints a shelf image behind each row of grid items, then draws the items on top so covers sit on
 * shelves. Rows are counted as three items each and spaced by the first item's height.
 */
package com.talbetra.wuhanmetro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.GridView;

import com.talbetra.wuhanmetro.R;

public class BookCaseView extends GridView {

	private Bitmap background = BitmapFactory.decodeResource(getResources(),
			R.drawable.bookcase);

	public BookCaseView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		int count = this.getChildCount();
		int firstTop = 0;
		// GridView的第一个Child的顶地址
		if (count > 0) {
			firstTop = this.getChildAt(0).getTop();
			// Lines up the middle of the first shelf with the bottom of the first cover: the
			// child's top, plus the cover height, minus half the shelf image height. Children must
			// be MagazineView or the cast fails.
			firstTop = firstTop
					+ ((MagazineView) this.getChildAt(0)).cover.getHeight()
					- background.getHeight() / 2;
		}

		int spaceHeight = 0;
		// 第一个Child的高度，即每行书架的间距
		if (count > 0) {
			spaceHeight = ((MagazineView) this.getChildAt(0)).getHeight();
		}

		int width = this.getWidth();
		int height = this.getHeight();

		int bookcaseCount = count / 3;

		// Rounds up to whole rows of three, e.g. 7 items give 2 + 1 = 3 shelves.
		bookcaseCount = bookcaseCount + (count % 3 == 0 ? 0 : 1);

		for (int i = 0; i < bookcaseCount; i++) {
			int y = firstTop + i * spaceHeight;
			canvas.drawBitmap(background, null, new RectF(0, y, this.getWidth(),
					y + background.getHeight()), null);
			// The check comes after drawing, so at most one shelf is drawn past the bottom edge.
			if (y > height) {
				break;
			}
		}

		// Called last so the items cover the shelves.
		super.dispatchDraw(canvas);
	}
}
