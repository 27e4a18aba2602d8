/*
 * A HorizontalScrollView with only the XML-inflation constructor, adding no behaviour of its own.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
