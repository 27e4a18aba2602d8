/*
 * A Button that applies the Roboto-Medium typeface from the app assets in all three constructors.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class Button_Roboto_Medium extends Button {

	public Button_Roboto_Medium(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		createFont();
	}

	public Button_Roboto_Medium(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
	}

	public Button_Roboto_Medium(Context context) {
		super(context);
		createFont();
	}

	/**
	 * Each instance loads its own Typeface from assets path font/Roboto-Medium.ttf.
	 */
	private void createFont() {
		Typeface font = Typeface.createFromAsset(this.getContext().getAssets(),
				"font/Roboto-Medium.ttf");
		this.setTypeface(font);
	}
}
