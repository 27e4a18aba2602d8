/*
 * A path-bar segment inflated from path_button, with a label and a trailing arrow styled by a
 * colour string: only "#ffffffff" in any letter case gets light styling, and any other value gets
 * dark styling.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Button_Path extends LinearLayout {

	/**
	 * color must be non-null because toLowerCase is called on it. In the white case only the label
	 * colour is set, and the arrow and ripple keep the layout's defaults.
	 */
	public Button_Path(Context context, AttributeSet attrs, String color_text) {
		super(context, attrs);
		
		color = color_text;

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.path_button, this, true);

		label = (TextView) layout.findViewById(R.id.label);
		arrow = (ImageView) layout.findViewById(R.id.arrow);

		if (color.toLowerCase().equals("#ffffffff")) { //WHITE
			label.setTextColor(getResources().getColor(R.color.lightlabel));
		} else { //BLACK
			label.setTextColor(getResources().getColor(R.color.darklabel));
			arrow.setImageResource(R.drawable.rightcaret_dark);
			label.setBackgroundResource(R.drawable.dark_ripple_borderless); //BLACK RIPPLE
		}
		
	}
	
	ImageView arrow;
	TextView label;
	String color;

	public void setLabel(String name) {
		label.setText(name);
	}

	public void hideArrow(boolean hide) {
		if (hide) {
			arrow.setVisibility(GONE);
		} else {
			arrow.setVisibility(VISIBLE);
		}
	}

	/**
	 * Previous segments use the sublabel colour of the same light or dark family.
	 */
	public void setAsPrevious(boolean previous) {
		if (previous) {
			if (color.toLowerCase().equals("#ffffffff")) { //WHITE
				label.setTextColor(getResources().getColor(R.color.lightsublabel));
			} else { //BLACK
				label.setTextColor(getResources().getColor(R.color.darksublabel));
			}
			
		} else {
			if (color.toLowerCase().equals("#ffffffff")) { //WHITE
				label.setTextColor(getResources().getColor(R.color.lightlabel));
			} else { //BLACK
				label.setTextColor(getResources().getColor(R.color.darklabel));
			}
		}

	}

	public int getSize() {
		// measure(0,0) uses UNSPECIFIED in both directions, so the width returned is the label's
		// natural text width, whatever the parent's size.
		label.measure(0,0);
		int size = label.getMeasuredWidth();
		return size;
	}
	
	/**
	 * Unlike the constructor, sets the arrow and ripple in both the white and the dark case.
	 */
	public void changeArrowColors() {
		if (color.toLowerCase().equals("#ffffffff")) { //WHITE
			arrow.setImageResource(R.drawable.rightcaret_white);
			label.setBackgroundResource(R.drawable.light_ripple_borderless); //WHITE RIPPLE
		} else { //BLACK
			arrow.setImageResource(R.drawable.rightcaret_dark);
			label.setBackgroundResource(R.drawable.dark_ripple_borderless); //BLACK RIPPLE
		}
	}
}
