/*
 * Builds the pages of a welcome pager from parallel arrays: an image, a title, an info text and a
 * background colour for each position. getCount follows the image array, so the other arrays need
 * at least as many entries. Each page is inflated, filled, added to the container and returned as
 * its own key.
 */
package com.valradex.media.filemanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewPagerWelcomeAdapter extends PagerAdapter {

	private Activity _activity;
	private Integer[] _images;
	private Integer[] _titles;
	private Integer[] _infos;
	private String[] _pageColors;

	public ViewPagerWelcomeAdapter(Context context, Activity activity, Integer[] images, Integer[] titles, Integer[] infos, String[] pageColors) {
		this._activity = activity;
		this._images = images;
		this._titles = titles;
		this._infos = infos;
		this._pageColors = pageColors;
	}

	@Override
	public int getCount() {
		return this._images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.welcome_page, container, false);

		// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on a string it can't parse.
		viewLayout.setBackgroundColor(Color.parseColor(_pageColors[position]));
		((ImageView) viewLayout.findViewById(R.id.welcomeimage)).setImageResource(_images[position]);
		((TextView) viewLayout.findViewById(R.id.welcometitle)).setText(_titles[position]);
		((TextView) viewLayout.findViewById(R.id.welcomeinfo)).setText(_infos[position]);

		container.addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem returned.
		container.removeView((View) object);
	}
}
