/*
 * Shows a list of properties in which each row's kind depends on its label: "header" rows,
 * "permission" rows, and ordinary label/sublabel rows. Sublabels come from a second list read at
 * the same position. A dark-theme flag, read from the shared "Preferences" file when the adapter
 * is built, switches the text colors to the light resources. Row views are cached in a ViewHolder
 * tag, and each kind shows only its own views and hides the rest.
 */
package com.valradex.media.filemanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valradex.media.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class PropertiesListViewAdapter extends ArrayAdapter<String> {
	Context cont;
	private static final String DARKTHEME_CHECKBOX = "usedarktheme";
	/**
	 * Read by position next to the labels, so it must have an entry for every label.
	 */
	private ArrayList<String> _sublabels;
	private ViewHolder viewHolder;
	private int resource;
	/**
	 * Static, so every instance shares the preferences object and the theme flag; the flag holds
	 * whatever the most recently built instance read.
	 */
	private static SharedPreferences preferences;
	private String item;
	private static final String PREFERENCES_NAME = "Preferences";
	private static boolean usedarktheme = false;

	static class ViewHolder {
		TextView header;
		TextView singlelabel;
		TextView label;
		TextView sublabel;
		LinearLayout labellayout;
	}

	public PropertiesListViewAdapter(Context context, int textViewResourceId,
			int label, List<String> labels, ArrayList<String> sublabels) {
		super(context, textViewResourceId, labels);

		this.cont = context;
		this.resource = textViewResourceId;
		_sublabels = sublabels;
		preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		usedarktheme = preferences.getBoolean(DARKTHEME_CHECKBOX, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The label doubles as a row-type key: "header", "permission", or anything else for a
		// normal row.
		item = getItem(position);
		RelativeLayout RowView;

		if (convertView == null) {
			RowView = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resource, RowView, true);
			viewHolder = new ViewHolder();
			viewHolder.header = (TextView) RowView.findViewById(R.id.header);
			viewHolder.singlelabel = (TextView) RowView
					.findViewById(R.id.singlelabel);
			viewHolder.labellayout = (LinearLayout) RowView
					.findViewById(R.id.labellayout);
			viewHolder.label = (TextView) RowView.findViewById(R.id.label);
			viewHolder.sublabel = (TextView) RowView.findViewById(R.id.sublabel);
			RowView.setTag(viewHolder);
		} else {
			RowView = (RelativeLayout) convertView;
			viewHolder = (ViewHolder) RowView.getTag();
		}
		// The label and sublabel are filled on every row, even when the branch below hides their
		// layout.
		viewHolder.label.setText(item);
		viewHolder.sublabel.setText(_sublabels.get(position));
		// A header row shows its sublabel as the header text and hides both other views.
		if (item.equals("header")) {
			viewHolder.header.setVisibility(View.VISIBLE);
			viewHolder.header.setText(_sublabels.get(position));
			viewHolder.labellayout.setVisibility(View.GONE);
			viewHolder.singlelabel.setVisibility(View.GONE);
		} else if (item.equals("permission")) {
			viewHolder.singlelabel.setVisibility(View.VISIBLE);
			// split takes a regex, so its dots match any character, while contains matches
			// literally. Example: "android.permission.CAMERA" splits into "android" and "CAMERA",
			// and the row shows "CAMERA"; "com.android.vending.BILLING" shows "BILLING". Any other
			// string is shown whole.
			if (_sublabels.get(position).contains(".permission.")) {
				viewHolder.singlelabel.setText(_sublabels.get(position).split(
						".permission.")[1]);
			} else if (_sublabels.get(position).contains(".vending.")) {
				viewHolder.singlelabel.setText(_sublabels.get(position).split(
						".vending.")[1]);
			} else {
				viewHolder.singlelabel.setText(_sublabels.get(position));
			}
			viewHolder.labellayout.setVisibility(View.GONE);
			viewHolder.header.setVisibility(View.GONE);
		} else {
			// Ordinary rows show the two-line label layout and hide the header and single label.
			viewHolder.singlelabel.setVisibility(View.GONE);
			viewHolder.header.setVisibility(View.GONE);
			viewHolder.labellayout.setVisibility(View.VISIBLE);
		}

		// Colors are set only when the dark theme is on; otherwise the layout's own colors remain.
		if (usedarktheme) {
			viewHolder.label.setTextColor(cont.getResources().getColor(
					R.color.lightlabel));
			viewHolder.sublabel.setTextColor(cont.getResources().getColor(
					R.color.lightsublabel));
			viewHolder.header.setTextColor(cont.getResources().getColor(
					R.color.lightlabel));
		}
		return RowView;
	}
}
