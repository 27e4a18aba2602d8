/*
 * EditText that applies the bundled Roboto Medium font in all three constructors, so it takes
 * effect whether the view is built in code or inflated from a layout.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditText_Roboto_Medium extends EditText {
    public EditText_Roboto_Medium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createFont();
    }

    public EditText_Roboto_Medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        createFont();
    }

    public EditText_Roboto_Medium(Context context) {
        super(context);
        createFont();
    }

    /**
     * Loads the font from assets anew for each instance; a missing asset makes createFromAsset
     * throw.
     */
    private void createFont() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Medium.ttf");
        setTypeface(font);
    }
}
