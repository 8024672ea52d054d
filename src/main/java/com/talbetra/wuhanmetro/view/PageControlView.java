/*
 * A row of dots tracking a ViewPager's current page. bindScrollViewGroup stores the pager, builds
 * dots for the current page and rebuilds them on each page selection. notifyDataSetChanged rereads
 * the adapter count after changes, so the pager must be bound before it is called.
 */
package com.talbetra.wuhanmetro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbetra.wuhanmetro.R;

/**
 *  页状态指示控件
 */
public class PageControlView extends LinearLayout {
	private Context context;
	private int count;
	private ViewPager mPager;
	
	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context); 
	} 

	public PageControlView(Context context   ) {
		super(context   );
		init(context); 
	}

	private void init(Context context) {
		this.context = context;
	}
	
	/**
	 * 根据绑定的ViewPager重新生成页状态控件
	 */
	public void notifyDataSetChanged() {

		// mPager stays null until bindScrollViewGroup has run.
		count = mPager.getAdapter().getCount();
		generatePageControl(mPager.getCurrentItem());
	}

	/**
	 * 
	 * @param viewPager
	 *            需要绑定的ViewPager
	 */
	public void bindScrollViewGroup(ViewPager viewPager) {
		this.mPager = viewPager;
		count = mPager.getAdapter().getCount();
		generatePageControl(mPager.getCurrentItem());

		// Replaces any page-change listener set earlier on the pager through this method.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				generatePageControl(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				invalidate();
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 
	 * @param index
	 *            当前页数
	 */
	private void generatePageControl(int index) {
		this.removeAllViews();
		int size = 10;
		// Dots come in windows of ten pages. For index 14, pageIndex 15 gives window start 10 and
		// dots for pages 11 to 20. For index 19, pageIndex 20 is a multiple of ten, so the start
		// is again 10, not 20.
		int pageIndex = index + 1;
		// With one page or none, no dots are shown.
		if (count > 1) {
			int currentPageNum = pageIndex % size == 0 ? pageIndex / size - 1
					: pageIndex / size;
			currentPageNum = currentPageNum * size;
			if (currentPageNum < 0) {
				currentPageNum = 0;
			}
			// 有数据时再显示页状态控件
			for (int i = 0; i < size; i++) {
				// Stops at the last page, e.g. count 25 and window start 20 show only five dots.
				if (currentPageNum + i + 1 > count) {
					break;
				}
				// 当数据不够时终止
				if (count < 2) {
					break;
				}
				final ImageView imageView = new ImageView(context);
				imageView.setPadding(5, 0, 5, 0);
				// 当item和当前页一样时改变图片样式（选中样式）
				if (currentPageNum + i + 1 == pageIndex) {
					// The current page gets page_indicator, and every other page gets
					// page_indicator_focused.
					imageView.setImageResource(R.drawable.page_indicator);
				} else {
					imageView.setImageResource(R.drawable.page_indicator_focused);
				}
				this.addView(imageView);
			}
		}
	}
}
