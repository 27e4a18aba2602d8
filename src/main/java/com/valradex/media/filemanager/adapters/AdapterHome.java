/*
 * Builds the rows of a home-screen list where each item is a storage path string, showing an icon,
 * a label, a free-space text and a bar sized by used space. getView inflates a row or reuses one
 * through ViewHolder, sets text colours from the stored list-text colour, then runs a chain of
 * path checks (external storage or any other path, then root, then a "usb" substring, then the
 * trash folder), each of which overwrites icon, label and bar, so a later match wins. The icon set
 * follows the stored icons style, and saved storage names from SharedPreferences replace the
 * default labels. setMemoryBar works on the viewHolder field that getView has just set, and
 * PreferenceChangeListener rereads style or colour and asks the list to redraw.
 */
package com.valradex.media.filemanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valradex.media.filemanager.FileFunction;
import com.valradex.media.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterHome extends ArrayAdapter<String> {
    private View.OnClickListener onItemMenuClickListener;
    /**
     * listsize holds the last valid position, taken once in the constructor, and is used to spot
     * the last row; imagesize is the icon size in pixels, computed when a new row is created.
     */
    private int resource, listsize,imagesize;
    /**
     * Path of the row currently being bound, set at the start of each getView call.
     */
    private String item;
    /**
     * home_storages_names and home_storages_pathes are parallel lists rebuilt from preferences on
     * every getView call: the name at index i labels the path at index i.
     */
    public ArrayList<String> home_storages_names = new ArrayList<String>();
    public ArrayList<String> home_storages_pathes = new ArrayList<String>();
    /**
     * Holder of the row currently being bound; setMemoryBar reads it, so it must only be called
     * after getView has set it.
     */
    private ViewHolder viewHolder;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    private String activefilelist_list_text;
    /**
     * memorybar_color is chosen in getView before setMemoryBar uses it; icons_style is one of
     * "normal", "flat" or "custom" by the checks below.
     */
    private String memorybar_color, icons_style;
    private SharedPreferences preferences;
    private static final String PREFERENCES_NAME = "Preferences", ICONS_STYLE = "icons_style",
            ACTIVE_FILELIST_LIST_TEXT = "activefilelist_list_text";

    /**
     * Reads the icons style and list-text colour once, with defaults "normal" and "#ffffffff". For
     * a list of 3 paths listsize becomes 2; an empty list gives -1, which no position matches.
     */
    public AdapterHome(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        listsize = objects.size()-1;
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        icons_style = preferences.getString(ICONS_STYLE, "normal");
        activefilelist_list_text = preferences.getString(ACTIVE_FILELIST_LIST_TEXT, "#ffffffff");
        resource = textViewResourceId;
    }

    /**
     * Caches a row's child views so that a reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout memorybar, iconlayout;
        TableRow leftfreebar;
        View topmargin, bottommargin;
        ImageView ikonka;
        TextView label, size;
        ImageButton context_menu;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout RowView;
        // If getItem throws, the trace is printed and item keeps the previous row's path.
        try {
            item = getItem(position);
        } catch (Exception e){
            e.printStackTrace();
        }
        // A new listener is created and registered on every call; the field keeps only the latest
        // one.
        listener = new PreferenceChangeListener();
        preferences.registerOnSharedPreferenceChangeListener(listener);
        // A new row inflates the layout into a fresh LinearLayout (attachToRoot true), so the
        // returned row wraps the inflated layout.
        if (convertView == null) {
            RowView = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resource, RowView, true);
            viewHolder = new ViewHolder();

            viewHolder.memorybar = (LinearLayout) RowView.findViewById(R.id.memorybar);
            viewHolder.iconlayout = (LinearLayout) RowView.findViewById(R.id.iconlayout);
            // Converts 72dp to pixels with rounding: at density 2.0, 72*2.0+0.5 = 144.5, cast to
            // 144.
            final float scale = getContext().getResources().getDisplayMetrics().density;
            imagesize = (int) (72*scale + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imagesize, imagesize);
            viewHolder.iconlayout.setLayoutParams(params);
            viewHolder.leftfreebar = (TableRow) RowView.findViewById(R.id.leftfreebar);
            viewHolder.label = (TextView) RowView.findViewById(R.id.label);
            viewHolder.topmargin = RowView.findViewById(R.id.topmargin);
            viewHolder.bottommargin = RowView.findViewById(R.id.bottommargin);

            viewHolder.ikonka = (ImageView) RowView.findViewById(R.id.icon);
            // The icon's tag is set only when the row is created, so a reused row keeps the path
            // it was first built for.
            viewHolder.ikonka.setTag(item);
            viewHolder.size = (TextView) RowView.findViewById(R.id.size);
            viewHolder.context_menu = (ImageButton) RowView.findViewById(R.id.context_menu);
            // Not focusable, so the row itself can still receive list clicks beside the menu
            // button.
            viewHolder.context_menu.setFocusable(false);
            // The forwarder reads onItemMenuClickListener at click time, so a listener set after
            // the rows exist still receives clicks.
            viewHolder.context_menu.setOnClickListener(new ContextMenuClickForwarder());
            RowView.setTag(viewHolder);
        } else {
            RowView = (LinearLayout) convertView;
            viewHolder = (ViewHolder) RowView.getTag();
        }
        // Only the exact value "#ffffffff" (any case) selects light text; every other value
        // selects the dark resources. The icon checks below instead test for "#d9000000", so any
        // third value gets dark text with light icons.
        if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
            viewHolder.label.setTextColor(getContext().getResources().getColor(R.color.lightlabel));
            viewHolder.size.setTextColor(getContext().getResources().getColor(R.color.lightsublabel));
            viewHolder.context_menu.setImageResource(R.drawable.menu_white);
            viewHolder.context_menu.setBackgroundResource(R.drawable.light_ripple_borderless_listcontextmenu);
            memorybar_color = "#26ffffff";
        } else {
            viewHolder.label.setTextColor(getContext().getResources().getColor(R.color.darklabel));
            viewHolder.size.setTextColor(getContext().getResources().getColor(R.color.darksublabel));
            viewHolder.context_menu.setImageResource(R.drawable.menu_dark);
            viewHolder.context_menu.setBackgroundResource(R.drawable.dark_ripple_borderless_listcontextmenu);
            memorybar_color = "#1a000000";
        }

        // First row shows the top margin, the row at listsize shows the bottom margin, others show
        // neither. With one item listsize is 0, so position 0 takes the first branch and only the
        // top margin shows.
        if (position == 0) {
            viewHolder.topmargin.setVisibility(View.VISIBLE);
            viewHolder.bottommargin.setVisibility(View.GONE);
        } else {
            if (position == listsize) {
                viewHolder.bottommargin.setVisibility(View.VISIBLE);
                viewHolder.topmargin.setVisibility(View.GONE);
            } else {
                viewHolder.topmargin.setVisibility(View.GONE);
                viewHolder.bottommargin.setVisibility(View.GONE);
            }
        }
        File file = new File(item);
        // The count key tells how many "pathes_i"/"names_i" pairs to read; a missing entry is
        // added as null.
        int storages = preferences.getInt("home_storages_pathes_size", 0);
        home_storages_pathes.clear();
        home_storages_names.clear();
        for (int i=0; i<storages; i++) {
            home_storages_pathes.add(preferences.getString("pathes_"+i, null));
            home_storages_names.add(preferences.getString("names_"+i, null));
        }
        // Reapplied on every bind so a reused row keeps the 72dp icon size.
        viewHolder.ikonka.setLayoutParams(new LinearLayout.LayoutParams(imagesize, imagesize));
        // Exact string match against the external storage path; any other path falls to the else
        // branch and is first drawn as an external card.
        if (item.equals(Environment.getExternalStorageDirectory().getPath())) {
            // "normal" picks a themed icon by the text colour, "flat" the classic icon, and
            // "custom" a PNG from the icons folder on external storage; any other style leaves the
            // current image unchanged.
            if (icons_style.equals("normal")) {
                if (activefilelist_list_text.toLowerCase().equals("#d9000000")) {
                    viewHolder.ikonka.setImageResource(R.drawable.phone);
                } else {
                    viewHolder.ikonka.setImageResource(R.drawable.phone_light);
                }
            } else {
                if (icons_style.equals("flat")) {
                    viewHolder.ikonka.setImageResource(R.drawable.phone_classic);
                } else {
                    if (icons_style.equals("custom")) {
                        Bitmap bm = null;
                        // decodeFile returns null when the file cannot be decoded, which also
                        // falls back to the bundled icon below.
                        if (new File(Environment.getExternalStorageDirectory()+"/daifilemanager/icons/phone.png").exists()) {
                            bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/daifilemanager/icons/phone.png");
                        }
                        if (bm != null) {
                            viewHolder.ikonka.setImageBitmap(bm);
                        } else {
                            viewHolder.ikonka.setImageResource(R.drawable.phone);
                        }
                    }
                }
            }
            // A saved name replaces the default label; file.getName() adds the last path segment,
            // so "/storage/emulated/0" gets the suffix "(0)".
            if (home_storages_pathes.contains(item)) {
                int index = home_storages_pathes.indexOf(item);
                viewHolder.label.setText(home_storages_names.get(index) + " (" + file.getName() + ")");
            } else {
                viewHolder.label.setText(getContext().getText(R.string.internalmemory)+ " (" + file.getName() + ")");
            }
            // Both values are divided by 1024 before use; setMemoryBar only uses their ratio, so
            // the shared unit cancels out.
            setMemoryBar((FileFunction.getFreeMemory(Environment.getExternalStorageDirectory().getPath())/1024), (FileFunction.getTotalMemory(Environment.getExternalStorageDirectory().getPath())/1024));
            viewHolder.size.setText(getContext().getText(R.string.free) + " " + FileFunction.getBytesSize(FileFunction.getFreeMemory(file.getPath())) + " "
                    + getContext().getText(R.string.of) + " " + FileFunction.getBytesSize(FileFunction.getTotalMemory(file.getPath())));
        } else {
            if (icons_style.equals("normal")) {
                if (activefilelist_list_text.toLowerCase().equals("#d9000000")) {
                    viewHolder.ikonka.setImageResource(R.drawable.sdcard);
                } else {
                    viewHolder.ikonka.setImageResource(R.drawable.sdcard_light);
                }
            } else {
                if (icons_style.equals("flat")) {
                    viewHolder.ikonka.setImageResource(R.drawable.sdcard_classic);
                } else {
                    if (icons_style.equals("custom")) {
                        Bitmap bm = null;
                        if (new File(Environment.getExternalStorageDirectory()+"/daifilemanager/icons/sdcard.png").exists()) {
                            bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/daifilemanager/icons/sdcard.png");
                        }
                        if (bm != null) {
                            viewHolder.ikonka.setImageBitmap(bm);
                        } else {
                            viewHolder.ikonka.setImageResource(R.drawable.sdcard);
                        }
                    }
                }
            }
            if (home_storages_pathes.contains(item)) {
                int index = home_storages_pathes.indexOf(item);
                viewHolder.label.setText(home_storages_names.get(index) + " (" + file.getName() + ")");
            } else {
                viewHolder.label.setText(getContext().getText(R.string.externalmemory)+ " (" + file.getName() + ")");
            }
            setMemoryBar((FileFunction.getFreeMemory(file.getPath())/1024), (FileFunction.getTotalMemory(file.getPath())/1024));
            viewHolder.size.setText(getContext().getText(R.string.free) + " " + FileFunction.getBytesSize(FileFunction.getFreeMemory(file.getPath())) + " "
                    + getContext().getText(R.string.of) + " " + FileFunction.getBytesSize(FileFunction.getTotalMemory(file.getPath())));
        }

        // "/" has an empty getName(), so the label adds "(/)" by hand; the space figures come from
        // Environment.getRootDirectory() rather than from "/".
        if (file.getAbsolutePath().equals("/")) {
            if (icons_style.equals("normal")) {
                if (activefilelist_list_text.toLowerCase().equals("#d9000000")) {
                    viewHolder.ikonka.setImageResource(R.drawable.phone);
                } else {
                    viewHolder.ikonka.setImageResource(R.drawable.phone_light);
                }
            } else {
                if (icons_style.equals("flat")) {
                    viewHolder.ikonka.setImageResource(R.drawable.phone_classic);
                } else {
                    if (icons_style.equals("custom")) {
                        Bitmap bm = null;
                        if (new File(Environment.getExternalStorageDirectory()+"/daifilemanager/icons/phone.png").exists()) {
                            bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/daifilemanager/icons/phone.png");
                        }
                        if (bm != null) {
                            viewHolder.ikonka.setImageBitmap(bm);
                        } else {
                            viewHolder.ikonka.setImageResource(R.drawable.phone);
                        }
                    }
                }
            }
            if (home_storages_pathes.contains(item)) {
                int index = home_storages_pathes.indexOf(item);
                viewHolder.label.setText(home_storages_names.get(index) + " (/)");
            } else {
                viewHolder.label.setText(getContext().getText(R.string.rootdir)+ " (/)");
            }
            setMemoryBar((FileFunction.getFreeMemory(Environment.getRootDirectory().getPath()) / 1024),
                    (FileFunction.getTotalMemory(Environment.getRootDirectory().getAbsolutePath()) / 1024));
            viewHolder.size.setText(getContext().getText(R.string.free)+ " " + FileFunction.getBytesSize(FileFunction.getFreeMemory(Environment.getRootDirectory().getAbsolutePath())) +
                    " " + getContext().getText(R.string.of) + " " + FileFunction.getBytesSize(FileFunction.getTotalMemory(Environment.getRootDirectory().getAbsolutePath())));
        }

        // Any path containing "usb" in any case overrides the icon, label and bar set by the
        // branches above.
        if (item.toLowerCase().contains("usb")) {
            if (icons_style.equals("normal")) {
                if (activefilelist_list_text.toLowerCase().equals("#d9000000")) {
                    viewHolder.ikonka.setImageResource(R.drawable.usb);
                } else {
                    viewHolder.ikonka.setImageResource(R.drawable.usb_light);
                }
            } else {
                if (icons_style.equals("flat")) {
                    viewHolder.ikonka.setImageResource(R.drawable.usb_classic);
                } else {
                    if (icons_style.equals("custom")) {
                        Bitmap bm = null;
                        if (new File(Environment.getExternalStorageDirectory()+"/daifilemanager/icons/usb.png").exists()) {
                            bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/daifilemanager/icons/usb.png");
                        }
                        if (bm != null) {
                            viewHolder.ikonka.setImageBitmap(bm);
                        } else {
                            viewHolder.ikonka.setImageResource(R.drawable.usb);
                        }
                    }
                }
            }
            if (home_storages_pathes.contains(item)) {
                int index = home_storages_pathes.indexOf(item);
                viewHolder.label.setText(home_storages_names.get(index) + " (" + file.getName() + ")");
            } else {
                viewHolder.label.setText(getContext().getText(R.string.usbstorage)+ " (" + file.getName() + ")");
            }
            setMemoryBar((FileFunction.getFreeMemory(file.getPath())/1024), (FileFunction.getTotalMemory(file.getPath())/1024));
            viewHolder.size.setText(getContext().getText(R.string.free)+ " " + FileFunction.getBytesSize(FileFunction.getFreeMemory(file.getPath())) +
                    " " + getContext().getText(R.string.of)+ " " + FileFunction.getBytesSize(FileFunction.getTotalMemory(file.getPath())));
        }

        // The trash folder's row hides the bar and shows an entry count; listFiles() returns null
        // when the path is not a readable directory, which counts as 0.
        if (file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")) {
            if (icons_style.equals("normal")) {
                if (activefilelist_list_text.toLowerCase().equals("#d9000000")) {
                    viewHolder.ikonka.setImageResource(R.drawable.bin);
                } else {
                    viewHolder.ikonka.setImageResource(R.drawable.bin_light);
                }
            } else {
                if (icons_style.equals("flat")) {
                    viewHolder.ikonka.setImageResource(R.drawable.bin);
                } else {
                    if (icons_style.equals("custom")) {
                        Bitmap bm = null;
                        if (new File(Environment.getExternalStorageDirectory()+"/daifilemanager/icons/bin.png").exists()) {
                            bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/daifilemanager/icons/bin.png");
                        }
                        if (bm != null) {
                            viewHolder.ikonka.setImageBitmap(bm);
                        } else {
                            viewHolder.ikonka.setImageResource(R.drawable.bin);
                        }
                    }
                }
            }
            viewHolder.label.setText(getContext().getText(R.string.recyclebin));
            viewHolder.memorybar.setVisibility(View.GONE);
            File[] trash = file.listFiles();
            viewHolder.size.setText(getContext().getText(R.string.elements)+ " " + (trash != null ? trash.length : 0));
        } else {
            // Reused rows may come from the trash row, so the bar is made visible again here.
            viewHolder.memorybar.setVisibility(View.VISIBLE);
        }
        // The position tag lets the menu click listener tell which row was pressed.
        viewHolder.context_menu.setTag(position);
        return RowView;
    }

    // Sizes the used-space bar (200dp wide) and tints it by how much space is free
    private void setMemoryBar (double free, double total) {
        // Widths are in dp out of 200: free 30 of total 100 gives freewidth 60 and notfreewidth
        // 140. With free and total both 0 the division gives NaN, which casts to 0 for both
        // widths.
        int freewidth = (int) ((200 * free) / total);
        int notfreewidth = (int) (200-((200 * free) / total));
        // Both backgrounds must be LayerDrawables holding gradient layers with these ids, or the
        // casts throw.
        GradientDrawable leftfreebar = (GradientDrawable) ((LayerDrawable) viewHolder.leftfreebar.getBackground()).findDrawableByLayerId(R.id.free_memory);
        GradientDrawable memorybar = (GradientDrawable) ((LayerDrawable) viewHolder.memorybar.getBackground()).findDrawableByLayerId(R.id.memory_bar);
        // freewidth above 40 means more than 20% free and keeps the neutral colours; the later
        // checks override this, turning the used part orange at 20% or less and red at 5% or less,
        // since the red test runs last.
        if (freewidth > 40) {
            memorybar.setColor(Color.parseColor(memorybar_color));
            if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
                leftfreebar.setColor(Color.parseColor("#8Cffffff"));
            } else {
                leftfreebar.setColor(Color.parseColor("#8C000000"));
            }
        }
        if (freewidth <= 40) {
            memorybar.setColor(Color.parseColor(memorybar_color));
            leftfreebar.setColor(Color.parseColor("#ffef6c00"));
        }
        if (freewidth <= 10) {
            memorybar.setColor(Color.parseColor(memorybar_color));
            leftfreebar.setColor(Color.parseColor("#dd191d"));
        }
        // leftfreebar is given the used width notfreewidth and a 16dp height, both converted to
        // pixels with rounding; the label is fixed at 25dp high.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        int labelheight  = (int) (25*scale + 0.5f);
        viewHolder.leftfreebar.setLayoutParams(new LinearLayout.LayoutParams((int) (notfreewidth*scale + 0.5f), (int) (16*scale + 0.5f)));
        viewHolder.label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelheight));
    }

    /**
     * The listener receives the menu button view, whose tag holds the row position.
     */
    public void setOnItemMenuClickListener(View.OnClickListener onItemMenuClickListener) {
        this.onItemMenuClickListener = onItemMenuClickListener;
    }

    /**
     * Forwards menu clicks to the listener set on the adapter, doing nothing while none is set.
     */
    class ContextMenuClickForwarder implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (onItemMenuClickListener != null)
                onItemMenuClickListener.onClick(v);
        }
    }

    /**
     * Reacts only to the icons style and list-text colour keys: it rereads the changed value with
     * the same default as the constructor, and notifyDataSetChanged makes the list rebind its rows
     * with it.
     */
    class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (key.equals(ICONS_STYLE)) {
                icons_style = preferences.getString(ICONS_STYLE, "normal");
                notifyDataSetChanged();
            } else {
                if (key.equals(ACTIVE_FILELIST_LIST_TEXT)) {
                    activefilelist_list_text = preferences.getString(ACTIVE_FILELIST_LIST_TEXT, "#ffffffff");
                    notifyDataSetChanged();
                }
            }
        }
    }
}
