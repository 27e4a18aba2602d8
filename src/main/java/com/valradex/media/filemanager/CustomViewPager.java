package com.valradex.media.filemanager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

// The gallery's pager. A zoomed TouchImageView pans instead of turning the page:
// the inherited canScroll asks the view under the finger for canScrollHorizontally.
public class CustomViewPager extends ViewPager {

	/**
	 * Layout inflation calls this constructor; the pager adds no behaviour of its own.
	 */
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
