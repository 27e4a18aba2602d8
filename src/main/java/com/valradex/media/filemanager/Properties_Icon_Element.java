/*
 * Compound row used in properties tabs. It inflates an icon, label and sublabel into itself and
 * takes the icon and label from layout attributes. Code can set the sublabel text and the icon
 * later. The dark-theme text colours are read from shared preferences once, at construction.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Properties_Icon_Element extends LinearLayout {

	private final static String PREFERENCES_NAME = "Preferences";
	private final static String DARKTHEME_CHECKBOX = "usedarktheme";
	// icon and label from the layout: android:src, android:text (sorted by id)
	private final static int[] ATTRS = { android.R.attr.src, android.R.attr.text };

	public Properties_Icon_Element(Context context, AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true this LinearLayout becomes the parent, so the returned view is
		// this layout and the lookups below search its new children.
		View layout = inflater.inflate(R.layout.properties_icon_element, this, true);

		image = (ImageView) layout.findViewById(R.id.image);
		label = (TextView) layout.findViewById(R.id.label);
		sublabel = (TextView) layout.findViewById(R.id.sublabel);

		// Indices follow the ATTRS order, so 0 is src and 1 is text, and a missing attribute
		// yields null. The array is recycled right after, so it must not be read past that point.
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		image.setImageDrawable(a.getDrawable(0));
		label.setText(a.getText(1));
		a.recycle();

		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
		if (preferences.getBoolean(DARKTHEME_CHECKBOX, false)) {
			label.setTextColor(getResources().getColor(R.color.lightlabel));
			sublabel.setTextColor(getResources().getColor(R.color.lightsublabel));
		}
	}

	/**
	 * Assigned in the constructor, so the setters below work from the moment the view exists.
	 */
	ImageView image;
	TextView label;
	TextView sublabel;

	public void setSubLabelText(String text) {
		sublabel.setText(text);
	}

	public void setImage(int resource) {
		image.setImageResource(resource);
	}
}
