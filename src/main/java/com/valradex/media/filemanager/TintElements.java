/*
 * Builds accent-colour tints from a hex colour string and applies them to stock Android widgets.
 * The check box and radio button methods map checked and enabled state pairs to the accent, a
 * secondary colour or a disabled colour, with dark-theme variants, and the edit text gets an
 * enabled/disabled background tint. Each method checks the API level and picks native tint lists,
 * DrawableCompat-wrapped drawables or plain colour filters. All methods are static and keep no
 * state, and createIcon separately stacks a tinted drawable under a second one.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;

public class TintElements {

	public static void tintCheckBox(CheckBox check, String accentcolor, boolean usedarktheme) {
		// ColorStateList returns the colour of the first row whose states all match, so each row
		// pins both checked and enabled to keep the four combinations from overlapping.
		int[][] states = new int[][] {
			new int[] {
				 android.R.attr.state_checked
				,android.R.attr.state_enabled
			} //checked state and enabled
			,new int[] {
				-android.R.attr.state_checked
				,android.R.attr.state_enabled
			} //unchecked state and enabled
			,new int[] {
					android.R.attr.state_checked
					,-android.R.attr.state_enabled
				} //checked state and disabled
			,new int[] {
					-android.R.attr.state_checked
					,-android.R.attr.state_enabled
				} //unchecked state and disabled
		};

		int textsecondarycolor = Color.parseColor("#8a000000");
		int tintdisabled = Color.parseColor("#42000000");

		// The dark theme replaces both black-based values with white-based ones; Color.parseColor
		// reads #AARRGGBB strings, so the first byte is the alpha.
		if(usedarktheme) {textsecondarycolor = Color.parseColor("#b3ffffff"); tintdisabled = Color.parseColor("#4dffffff");}

		// Entries line up by index with the rows of states; Color.parseColor throws
		// IllegalArgumentException on an unparseable accentcolor before anything is applied.
		int[] colors = new int[] {
			Color.parseColor(accentcolor) //checked state and enabled
			,textsecondarycolor //unchecked state and enabled
			,tintdisabled //checked state and disabled
			,tintdisabled //unchecked state and disabled
		};
		ColorStateList colorslist = new ColorStateList(states, colors);

		// From API 22 the framework tints the existing button; below that the button is replaced
		// by the AppCompat check drawable, wrapped so DrawableCompat can apply the tint list on
		// older platforms.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			check.setButtonTintList(colorslist);
		} else {
			Drawable buttondraw = DrawableCompat.wrap(ContextCompat.getDrawable(check.getContext(), R.drawable.abc_btn_check_material));
			DrawableCompat.setTintList(buttondraw, colorslist);

			check.setButtonDrawable(buttondraw);
		}
	}
	
	/**
	 * Same state table and colours as tintCheckBox, with the AppCompat radio drawable on the
	 * pre-API-22 path.
	 */
	public static void tintRadioButton(RadioButton radio, String accentcolor, boolean usedarktheme) {
		int[][] states = new int[][] {
			new int[] {
				 android.R.attr.state_checked
				,android.R.attr.state_enabled
			} //checked state and enabled
			,new int[] {
				-android.R.attr.state_checked
				,android.R.attr.state_enabled
			} //unchecked state and enabled
			,new int[] {
					android.R.attr.state_checked
					,-android.R.attr.state_enabled
				} //checked state and disabled
			,new int[] {
					-android.R.attr.state_checked
					,-android.R.attr.state_enabled
				} //unchecked state and disabled
		};

		int textsecondarycolor = Color.parseColor("#8a000000");
		int tintdisabled = Color.parseColor("#42000000");

		if(usedarktheme) {textsecondarycolor = Color.parseColor("#b3ffffff"); tintdisabled = Color.parseColor("#4dffffff");}

		int[] colors = new int[] {
			Color.parseColor(accentcolor) //checked state and enabled
			,textsecondarycolor //unchecked state and enabled
			,tintdisabled //checked state and disabled
			,tintdisabled //unchecked state and disabled
		};
		ColorStateList colorslist = new ColorStateList(states, colors);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			radio.setButtonTintList(colorslist);
		} else {
			Drawable buttondraw = DrawableCompat.wrap(ContextCompat.getDrawable(radio.getContext(), R.drawable.abc_btn_radio_material));
			DrawableCompat.setTintList(buttondraw, colorslist);

			radio.setButtonDrawable(buttondraw);
		}
	}
	
	/**
	 * Only enabled and disabled are distinguished, so focus has no effect on the colour;
	 * ViewCompat chooses the version-appropriate way to set the background tint.
	 */
	public static void tintEditText(EditText edit, String accentcolor, boolean usedarktheme) {
		int[][] states = new int[][] {
			new int[] {
				 android.R.attr.state_enabled
			} //enabled
			,new int[] {
				-android.R.attr.state_enabled
			} //disabled
		};

		int tintdisabled = Color.parseColor("#42000000");

		if(usedarktheme) {tintdisabled = Color.parseColor("#4dffffff");}

		int[] colors = new int[] {
			Color.parseColor(accentcolor) //enabled
			,tintdisabled //disabled
		};
		ColorStateList colorslist = new ColorStateList(states, colors);

		ViewCompat.setBackgroundTintList(edit, colorslist);
	}

	public static void tintSeekBar(SeekBar seek, String accentcolor) {
		int[][] states = new int[][] {
			new int[] {
				 android.R.attr.state_enabled
			} //enabled
		};

		int[] colors = new int[] {
			Color.parseColor(accentcolor) //enabled
		};
		ColorStateList colorslist = new ColorStateList(states, colors);

		// API 21 and up tint thumb and progress natively, API 11 to 20 wrap the drawables with
		// DrawableCompat, and API 10 and below only colour-filter the progress drawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			seek.setThumbTintList(colorslist);
			seek.setProgressTintList(colorslist);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			Drawable progressdraw = DrawableCompat.wrap(seek.getProgressDrawable());
			// The wrapper is set back on the seek bar before tinting, otherwise the bar would keep
			// drawing the unwrapped original.
			seek.setProgressDrawable(progressdraw);
			DrawableCompat.setTintList(progressdraw, colorslist);

			// getThumb exists only from API 16, so on API 11 to 15 the thumb keeps its original
			// colour.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Drawable drawableThumb = DrawableCompat.wrap(seek.getThumb());
				DrawableCompat.setTintList(drawableThumb, colorslist);
				seek.setThumb(drawableThumb);
			}
		} else {
			// Only reached at API 10 and below, where MULTIPLY blends the accent with the
			// drawable's own colours instead of replacing them as SRC_IN does.
			PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				mode = PorterDuff.Mode.MULTIPLY;
			}

			if(seek.getProgressDrawable() != null) { seek.getProgressDrawable().setColorFilter(Color.parseColor(accentcolor), mode); }
		}
	}
	
	/**
	 * Uses colour filters on every API level instead of tint lists: SRC_IN keeps each drawable's
	 * alpha shape but replaces its colour, while MULTIPLY on API 10 and below mixes it with the
	 * original; the indeterminate and determinate drawables are each recoloured only if present.
	 */
	public static void tintProgressBar(ProgressBar progress, String accentcolor) {
		PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mode = PorterDuff.Mode.MULTIPLY;
		}

		if(progress.getIndeterminateDrawable() != null) { progress.getIndeterminateDrawable().setColorFilter(Color.parseColor(accentcolor), mode); }
		if(progress.getProgressDrawable() != null) { progress.getProgressDrawable().setColorFilter(Color.parseColor(accentcolor), mode); }
	}
	
	/**
	 * The resource passed as drawable becomes the bottom layer and is tinted with color, an ARGB
	 * int rather than a string, while background_drawable is drawn untinted above it.
	 */
	public static Drawable createIcon(Context context, int drawable, int background_drawable, int color) {
		Drawable background = context.getResources().getDrawable(drawable); // The bottom layer
		if (background != null) {
			background.setColorFilter(color, PorterDuff.Mode.SRC_IN); // Change the color
		}

		Drawable[] layers = new Drawable[2]; // Declare the array of 2
		layers[0] = background; // Set the tinted bottom layer
		layers[1] = context.getResources().getDrawable(background_drawable); // Set the top layer

		// LayerDrawable draws its layers in array order, so layer 1 covers layer 0.
		return new LayerDrawable(layers); // Return
	}

}
