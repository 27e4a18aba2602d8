/*
 * Binds option keys to menu rows, turning each key into a localized label and a white or dark
 * icon. The stored text color string from the shared "Preferences" file decides which variant is
 * used: an exact "#ffffffff" (ignoring case) chooses the light variants. getView caches row views
 * in a ViewHolder tag and registers a listener. When the color key changes, the listener refreshes
 * the stored string and calls notifyDataSetChanged.
 */
package com.valradex.media.filemanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valradex.media.filemanager.R;

import java.util.List;

public class OptionsAdapter extends ArrayAdapter<String> {
	private int resource;
	Context cont;
	private static final String PREFERENCES_NAME = "Preferences";
	private static final String BOOKMARKS_COLOR_LIST_TEXT = "bookmarks_color_list_text";

	/**
	 * Holds the views of the row bound last; the listener recolors its label.
	 */
	private ViewHolder viewHolder;
	private SharedPreferences preferences;
	private String bookmarks_color_list_text;

	static class ViewHolder {
		TextView label;
		ImageView ikonka;
	}

	/**
	 * If the key is missing, this falls back to "#ff000000" while the listener falls back to
	 * "#ff333333". Neither equals "#ffffffff", so both lead to the dark variants.
	 */
	public OptionsAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);

		this.cont = context;
		preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		this.resource = textViewResourceId;
		bookmarks_color_list_text = preferences.getString(
				BOOKMARKS_COLOR_LIST_TEXT, "#ff000000");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position);
		RelativeLayout RowView;

		// A new row gets the layout inflated into a RelativeLayout root and its views cached in
		// the tag; a recycled row gets its holder from the tag.
		if (convertView == null) {
			RowView = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resource, RowView, true);
			viewHolder = new ViewHolder();
			viewHolder.label = (TextView) RowView.findViewById(R.id.labelbookmarks);
			viewHolder.ikonka = (ImageView) RowView.findViewById(R.id.icon);

			RowView.setTag(viewHolder);
		} else {
			RowView = (RelativeLayout) convertView;
			viewHolder = (ViewHolder) RowView.getTag();
		}

		// Sets a base label color before the item branches, which set the same color again for the
		// known keys.
		if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
			viewHolder.label.setTextColor(getContext().getResources().getColor(
					R.color.lightlabel));
		} else {
			viewHolder.label.setTextColor(getContext().getResources().getColor(
					R.color.darklabel));
		}

		// Only "settings", "rate" and "donate" set text and an icon; the label text comes from
		// string resources, not from the key itself. Any other key gets no text or icon here.
		if (item.equals("settings")) {
			viewHolder.label.setText(cont.getText(R.string.settings));
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.setting_white);
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.lightlabel));
			} else {
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.darklabel));
				viewHolder.ikonka.setImageResource(R.drawable.setting_dark);
			}
		} else if (item.equals("rate")) {
			viewHolder.label.setText(cont.getText(R.string.rate));
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.rate_white);
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.lightlabel));
			} else {
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.darklabel));
				viewHolder.ikonka.setImageResource(R.drawable.rate_dark);
			}
		} else if (item.equals("donate")) {
			viewHolder.label.setText(cont.getText(R.string.donate));
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.donate_white);
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.lightlabel));
			} else {
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.darklabel));
				viewHolder.ikonka.setImageResource(R.drawable.donate_dark);
			}
		}
		// Registers a new listener instance each time a row is bound.
		preferences
				.registerOnSharedPreferenceChangeListener(new OptionsPreferenceListener());

		return RowView;
	}

	class OptionsPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// Only the color key rereads the preference and triggers a rebind; the recolor step
			// below runs for every key.
			if (key.equals(BOOKMARKS_COLOR_LIST_TEXT)) {
				bookmarks_color_list_text = sharedPreferences.getString(
						BOOKMARKS_COLOR_LIST_TEXT, "#ff333333");
				notifyDataSetChanged();
			}

			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.lightlabel));
			} else {
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.darklabel));
			}

		}
	}

}
