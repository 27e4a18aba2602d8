/*
 * Supplies the rows for a list of strings: each row is a new RelativeLayout with the given layout
 * resource inflated into it, and the item text goes into its labelbookmarks TextView. The
 * dark-theme flag is read once, in the constructor, so a change to the preference only shows in an
 * adapter built after it. Recycled rows reuse the ViewHolder kept as the view's tag, which saves a
 * findViewById on every scroll.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class PopUpWindowAdapter extends ArrayAdapter<String> {
	private SharedPreferences preferences;
	private static final String PREFERENCES_NAME = "Preferences";
	private static final String DARKTHEME_CHECKBOX = "usedarktheme";
	private boolean usedarktheme;
	/**
	 * Shared across calls, so after getView returns this holds only the holder of the row drawn
	 * last.
	 */
	private ViewHolder viewHolder;
	private String item;
	private int resource;

	public PopUpWindowAdapter(Context context, int resource,
			int textViewResourceId, List<String> objects) {
		super(context, resource, objects);
		preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		this.resource = resource;
		usedarktheme = preferences.getBoolean(DARKTHEME_CHECKBOX, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		RelativeLayout RowView = null;

		if (convertView == null) {
			RowView = new RelativeLayout(getContext());
			LayoutInflater li = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is true, so the inflated layout becomes a child of the wrapper and
			// findViewById on the wrapper reaches the label.
			li.inflate(resource, RowView, true);

			viewHolder = new ViewHolder();
			viewHolder.label = (TextView) RowView
					.findViewById(R.id.labelbookmarks);
			RowView.setTag(viewHolder);
		} else {
			// The cast and the tag lookup rely on every row having been built by the branch above.
			RowView = (RelativeLayout) convertView;
			viewHolder = (ViewHolder) RowView.getTag();
		}

		// The colour is set on every call, so a recycled row always gets the colour of the current
		// theme.
		if (usedarktheme) {
			viewHolder.label.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			viewHolder.label.setTextColor(Color.parseColor("#000000"));
		}
		viewHolder.label.setText(item);

		return RowView;
	}

	static class ViewHolder {
		TextView label;
	}
}
