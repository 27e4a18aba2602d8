package com.valradex.media.filemanager;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valradex.media.filemanager.adapters.AdapterArchives;
import com.valradex.media.filemanager.adapters.AdapterFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class FileLeft extends Fragment implements View.OnClickListener {
    
    public static ArrayList<String> home_storages_names = new ArrayList<>();
    public static ArrayList<String> home_storages_pathes = new ArrayList<>();
    
    private IntentFilter filter = new IntentFilter("com.valradex.media.filemanager.REFRESH_LIST");
    
    private SharedPreferences preferences;
    
    FileLeftListener mCallback;
    
    private View close;
    private View view;
    private View sort;
    
    private View backbutton;
    public View nextbutton;

    public ImageButton paste;
    public ImageButton move;
    public ImageButton extract;
    
    boolean visibleextract = false;
    public boolean visiblefab = false;
    boolean visiblemove = false;
    boolean visiblepaste = false;
    
    private boolean showclosebutton;
    private boolean showviewandsortbutton;
    private boolean showarrowsbutton;
    private boolean directlybacktohomepage;
    private boolean userecyclebin;
    private boolean bottomCABbar;
    private boolean showrootdir;
    private boolean loadfolderanimation;
    private boolean smallbar;
    private boolean usedarktheme;
    
    public TextView directorynumber;
    
    public View drawer;
    
    private LinearLayout emptybox;
    private ImageView emptyimage;
    private TextView emptytext;
    
    public RelativeLayout linearleft;
    
    private ArrayList<String> copiedfile;
    
    private Animation EmptyBoxSlide;
    private Animation ListViewSlide;
    private String activefilelist_list_text;
    
    public String buttonmode = "file";
    
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    @Override
    public void onResume() {
        
        super.onResume();
        
        getActivity().registerReceiver(broadcast, filter);
        
        ArrayList<String> selectedfiles = ((MainFileActivity) getActivity())
                .getSelectedFiles();
        String visiblepastebt = ((MainFileActivity) getActivity())
                .getVisiblePaste();
        String visiblemovebt = ((MainFileActivity) getActivity())
                .getVisibleMove();
        String visibleextractbt = ((MainFileActivity) getActivity())
                .getVisibleExtract();
        backpathleft = ((MainFileActivity) getActivity()).backpathleft;
        
        if (backpathleft.isEmpty()) {
            nextbutton.setEnabled(false);
        } else {
            nextbutton.setEnabled(true);
        }
        
        copiedfile = selectedfiles;
        
        if (visiblepastebt.contains("visible")) {
            paste.setVisibility(View.VISIBLE);
            visiblepaste = true;
            visiblefab = true;
            directorynumber.setVisibility(View.GONE);
        } else {
            paste.setVisibility(View.GONE);
            visiblepaste = false;
        }
        
        if (visiblemovebt.contains("visible")) {
            move.setVisibility(View.VISIBLE);
            visiblemove = true;
            visiblefab = true;
            directorynumber.setVisibility(View.GONE);
            
        } else {
            move.setVisibility(View.GONE);
            visiblemove = false;
        }
        
        if (visibleextractbt.contains("visible")) {
            extract.setVisibility(View.VISIBLE);
            visibleextract = true;
            visiblefab = true;
            directorynumber.setVisibility(View.GONE);
        } else {
            extract.setVisibility(View.GONE);
            visibleextract = false;
        }
        
        howmanywindows = ((MainFileActivity) getActivity()).howmanywindows;
        buttonmode = ((MainFileActivity) getActivity()).buttonmode;
        
        if (DeviceType.equals("tablet10")) {
            
            modeleft = ((MainFileActivity) getActivity()).modeleft;
            
            loadWindow(modeleft, ((MainFileActivity) getActivity())
                    .dirPathLeft);
            
        }
        
        if (((MainFileActivity) getActivity()).multiplSelectionModeLeft) {
            
            // Restore the previous multi-selection once the list is laid out.
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    
                    createCAB();
                    
                    ArrayList<Integer> sp = new ArrayList<Integer>(
                            ((MainFileActivity) getActivity()).selectedPosition);
                    for (int i = 0; i < sp.size(); i++) {
                        toggleChecked(sp.get(i));
                    }
                    countSelected();
                }
            }, 300);
            
        }
    }
    
    @Override
    public void onDestroyView() {
        
        super.onDestroyView();
        
        try {
            getActivity().unregisterReceiver(broadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        ((MainFileActivity) getActivity()).setSelectedFiles(copiedfile);
        
        if (selectedPosition != null) {
            
            ((MainFileActivity) getActivity()).selectedPosition
                    .clear();
            ((MainFileActivity) getActivity()).selectedPosition
                    .addAll(selectedPosition);
            
        }
        
        if (paste.getVisibility() == View.VISIBLE) {
            ((MainFileActivity) getActivity()).setVisiblePaste("visible");
            
        }
        
        if (move.getVisibility() == View.VISIBLE) {
            ((MainFileActivity) getActivity()).setVisibleMove("visible");
            
        }
        
        if (extract.getVisibility() == View.VISIBLE) {
            ((MainFileActivity) getActivity()).setVisibleExtract("visible");
            
        }
        
        ((MainFileActivity) getActivity()).modeleft = modeleft;
        ((MainFileActivity) getActivity()).buttonmode = buttonmode;
        
    }
    
    // Lists a directory or archive in the background, then restores the list position
    // given by the direction.
    private class getDir extends AsyncTask<String, Void, Void> {
        
        String direction = "normal";
        String modetype = "file";
        
        public getDir(String dir, String mt) {
            direction = dir;
            modetype = mt;
        }
        
        @Override
        protected void onPreExecute() {
            
            FileList.setVisibility(View.GONE);
            
        }
        
        @Override
        protected Void doInBackground(String... dirPath) {
            
            if (modetype.equals("file")) {
                
                if (new File(dirPath[0]).canRead()) {
                    
                    normalDir(dirPath[0]);
                    
                } else {
                    
                    suDir(dirPath[0]);
                    
                }
                
            } else if (modetype.equals("zip")) {
                
                getZip(dirPath[0]);
                
            }
            
            return null;
            
        }
        
        @Override
        protected void onPostExecute(Void result) {
            
            super.onPostExecute(result);
            
            if (isAdded()) {
                
                directorynumber.setText(pathleft.size() + "");
                
                if (pathleft.isEmpty()) {
                    
                    if (loadfolderanimation) {
                        emptybox.startAnimation(EmptyBoxSlide);
                        emptybox.setVisibility(View.VISIBLE);
                    } else {
                        emptybox.setVisibility(View.VISIBLE);
                    }
                    directorynumber.setVisibility(View.GONE);
                    
                } else {
                    
                    emptybox.setVisibility(View.GONE);
                    
                    if (visiblefab != true) {
                        
                        visibleDirNumber();
                        hideDirNumber();
                    }
                }
                
                quickRefresh(false);
                
                if (direction.equals("normal")) {
                    FileList.setSelectionFromTop(0, 0);
                } else if (direction.equals("back")) {
                    
                    ArrayList<Integer> indexleftlist = ((MainFileActivity) getActivity()).indexleftlist;
                    if (indexleftlist.isEmpty()) {
                        FileList.setSelectionFromTop(pathleft
                                .indexOf(backpathleft.get(backpathleft.size() - 1)) - 2, 0);
                    } else {
                        
                        int pos = indexleftlist.get(indexleftlist.size() - 1);
                        
                        indexleftlist.remove(indexleftlist.size() - 1);
                        
                        FileList.setSelectionFromTop(pos, 0);
                        
                    }
                } else if (direction.equals("remembered")) {
                    
                    FileList.setSelectionFromTop(
                            ((MainFileActivity) getActivity()).indexleft,
                            ((MainFileActivity) getActivity()).topleft);
                    
                } else if (direction.equals("remembered_right")) {
                    
                    FileList.setSelectionFromTop(
                            ((MainFileActivity) getActivity()).indexright,
                            ((MainFileActivity) getActivity()).topright);
                    
                } else {
                    
                    // Any other direction is the path of an entry to focus.
                    int pos = pathleft.indexOf(direction);
                    adapterfilesleft.focusChild(pos);
                    FileList.setSelectionFromTop(pos, 0);
                    
                }
                
                if (loadfolderanimation) {
                    FileList.startAnimation(ListViewSlide);
                    FileList.setVisibility(View.VISIBLE);
                } else {
                    FileList.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    public interface FileLeftListener {
        void SearchFile(String query, String dirPath);

        void addtobook(String path);

        void chooseSelected();

        void compressFile();

        void copyFile(String path);

        void createShortcut(String path, String name);

        void deletefile(boolean useRecycleBin);

        void finish();

        void hideRightPanel();

        void lightLeft();

        void lightRight();

        void moveFile(String path);

        void newfile(String dirPath);

        void newfolder(String dirPath);

        void openAs(String path);

        void openLeftDrawer();

        void openfile(String path);

        void propertiesAllFile(ArrayList<String> paths);

        void refresh();

        void remount();

        void remountDialog(RootFile rootFile);

        void renameFile(String path, String name);

        void renameHomeStorage(String path);

        void sendAll();

        void setAsHome(String path);

        void showHelpToast(View v);

        void showRightPanel();

        void sortFile();

        void toextract(String path);

        void viewType();
    }
    
    class PreferenceChangeListener implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key) {
            
            if (key.equals("sort_files_left")) {
                
                sortby_left = sharedPreferences.getString(
                        "sort_files_left",
                        "byname_ascending_folderfirst");
                quickRefresh(true);
                
            } else if (key.equals("hidden_files_left")) {
                
                hidden_files_left = sharedPreferences.getBoolean(
                        "hidden_files_left",
                        false);
                
            } else if (key.equals("bar_color")) {
                
                bar_color = sharedPreferences.getString("bar_color",
                        "#ff1976d2");
                
            } else if (key.equals("bar_color_text")) {
                bar_color_text = sharedPreferences.getString("bar_color_text",
                        "#ffffffff");
                initActionBarColors();
                changeColorsInPathBar();
                
            } else if (key.equals("inactive_bar_color")) {
                
                inactive_bar_color = sharedPreferences.getString("inactive_bar_color",
                        "#ff1565c0");
                
            } else if (key.equals("rootaccess")) {
                rootaccess = sharedPreferences.getBoolean(
                        "rootaccess", false);
            } else if (key.equals("activefilelist_list_background")) {
                activefilelist_list_background = sharedPreferences.getString(
                        "activefilelist_list_background", "#fffafafa");
                linearleft.setBackgroundColor(Color.parseColor(activefilelist_list_background));
                FileList.setDividerHeight(0);
                initLoadWindow();
            } else if (key.equals("activefilelist_list_text")) {
                activefilelist_list_text = sharedPreferences.getString(
                        "activefilelist_list_text", "#d9000000");
                if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
                    emptytext.setTextColor(getResources().getColor(R.color.lightsublabel));
                    emptyimage.setImageResource(R.drawable.empty_folder_white);
                } else {
                    emptytext.setTextColor(getResources().getColor(R.color.darksublabel));
                    emptyimage.setImageResource(R.drawable.empty_folder_dark);
                }
            } else if (key.equals("icon_size_left")) {
                
                icon_size_left = sharedPreferences.getInt("icon_size_left", 68);
                
                quickRefresh(false);
                if ((MainFileActivity) getActivity() != null) {
                    FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft, ((MainFileActivity) getActivity()).topleft);
                }
            } else if (key.equals("view_type_left")) {
                
                view_type_left = sharedPreferences.getString("view_type_left",
                        "simplelist");
                
                quickRefresh(false);
                if ((MainFileActivity) getActivity() != null) {
                    FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft, ((MainFileActivity) getActivity()).topleft);
                }
            } else if (key.equals("accent_color")) {
                
                accent_color = sharedPreferences.getString("accent_color",
                        "#ffd32f2f");
                
                GradientDrawable gd = (GradientDrawable) ((LayerDrawable) paste
                        .getBackground())
                        .findDrawableByLayerId(R.id.fab_surface);
                gd.setColor(Color.parseColor(accent_color));
                
                gd = (GradientDrawable) ((LayerDrawable) move
                        .getBackground())
                        .findDrawableByLayerId(R.id.fab_surface);
                gd.setColor(Color.parseColor(accent_color));
                
                gd = (GradientDrawable) ((LayerDrawable) extract
                        .getBackground())
                        .findDrawableByLayerId(R.id.fab_surface);
                gd.setColor(Color.parseColor(accent_color));
                
            } else if (key.equals("showclosebutton")) {
                
                showclosebutton = sharedPreferences.getBoolean(
                        "showclosebutton",
                        false);
                
                if (showclosebutton) {
                    
                    close.setVisibility(View.VISIBLE);
                    
                } else {
                    
                    close.setVisibility(View.GONE);
                    
                }
            } else if (key.equals("showviewandsortbutton")) {
                
                showviewandsortbutton = sharedPreferences.getBoolean(
                        "showviewandsortbutton",
                        false);
                
                if (showviewandsortbutton) {
                    
                    view.setVisibility(View.VISIBLE);
                    sort.setVisibility(View.VISIBLE);
                    
                } else {
                    
                    view.setVisibility(View.GONE);
                    sort.setVisibility(View.GONE);
                }
                
            } else if (key.equals("showarrowsbutton")) {
                
                showarrowsbutton = sharedPreferences.getBoolean(
                        "showarrowsbutton",
                        false);
                
                if (showarrowsbutton) {
                    
                    backbutton.setVisibility(View.VISIBLE);
                    nextbutton.setVisibility(View.VISIBLE);
                    
                } else {
                    
                    backbutton.setVisibility(View.GONE);
                    nextbutton.setVisibility(View.GONE);
                    
                }
                
                if (isAdded()) {
                    changeMarginsInPathBar();
                }
                
            } else if (key.equals("homedir")) {
                
                root = sharedPreferences.getString("homedir", "/");
            } else if (key.equals("showrootdir")) {
                
                showrootdir = sharedPreferences.getBoolean("showrootdir", false);
                initLoadWindow();
                
            } else if (key.equals("directlybacktohomepage")) {
                
                directlybacktohomepage = sharedPreferences.getBoolean("directlybacktohomepage", true);
                
            } else if (key.equals("loadfolderanimation")) {
                
                loadfolderanimation = sharedPreferences.getBoolean("loadfolderanimation", true);
                
            } else if (key.equals("narrowactionbar")) {
                smallbar = sharedPreferences.getBoolean("narrowactionbar", false);
                initActionBar();
                if (DeviceType.equals("tablet7")) {
                    drawer.setVisibility(View.GONE);
                }
                if (DeviceType.equals("tablet10") &&
                        howmanywindows.equals("one")) {
                    drawer.setVisibility(View.GONE);
                } else if (DeviceType.equals("tablet10") &&
                        howmanywindows.equals("two")) {
                    drawer.setVisibility(View.VISIBLE);
                }
                initLoadWindow();
            } else if (key.equals("usedarktheme")) {
                usedarktheme = sharedPreferences.getBoolean("usedarktheme", false);
            } else if (key.equals("home_storages_pathes_size")) {
                
                home_storages_names.clear();
                home_storages_pathes.clear();
                int size = sharedPreferences.getInt("home_storages_pathes_size", 0);
                
                for (int i = 0; i < size; i++) {
                    home_storages_pathes.add(sharedPreferences.getString("pathes_" + i, null));
                    home_storages_names.add(sharedPreferences.getString("names_" + i, null));
                }
                
            } else if (key.equals("hidden_elements")) {
                
                hiddenelements.clear();
                Set<String> set = sharedPreferences.getStringSet("hidden_elements", null);
                if (set != null) {
                    hiddenelements.addAll(set);
                }
                if (adapterfilesleft != null) {
                    adapterfilesleft.notifyDataSetChanged();
                }
            } else if (key.equals("bottomCABbar")) {
                bottomCABbar = sharedPreferences.getBoolean("bottomCABbar", false);
            } else if (key.equals("userecyclebin")) {
                userecyclebin = sharedPreferences.getBoolean("userecyclebin", false);
            }
        }
    }
    
    private boolean hidden_files_left;
    private boolean rootaccess;
    public ListView FileList;
    
    public AdapterFiles adapterfilesleft;
    private AdapterArchives adapterarchivesleft;
    
    public ArrayList<String> hiddenelements = new ArrayList<String>();

    private String root;
    private String view_type_left;
    private int icon_size_left;
    private String sortby_left;
    
    private String DeviceType;
    
    public String howmanywindows = "one";
    
    public String modeleft = "file";
    private boolean multiplSelectionMode = false;
    public ArrayList<String> pathleft = null;
    
    private String bar_color;
    private String bar_color_text;
    private String inactive_bar_color;
    private String accent_color;
    private String activefilelist_list_background;

    private ArrayList<Integer> selectedPosition;
    public ArrayList<String> backpathleft;
    
    class CreatePathBarRetryTask implements Runnable {
        
        @Override
        public void run() {
            
            if ((MainFileActivity) getActivity() != null) {
                
                String path = ((MainFileActivity) getActivity()).dirPathLeft;
                
                if (path != null) {
                    
                    createPathBar(path);
                }
            }
            
        }
        
    }
    
    class CreatePathBarRunnable implements Runnable {
        
        @Override
        public void run() {
            
            if ((MainFileActivity) getActivity() != null) {
                
                String path = ((MainFileActivity) getActivity()).dirPathLeft;
                
                if (path != null) {
                    
                    createPathBar(path);
                    
                }
            }
            
        }
        
    }
    
    class FileItemClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            
            int position = (Integer) v.getTag();
            
            mCallback.lightLeft();
            
            if (!modeleft.equals("home")) {
                
                if (multiplSelectionMode) {
                    
                    if (modeleft.toLowerCase().endsWith(".zip")) {
                        
                        toggleChecked(position);
                        if (adapterarchivesleft.stopSelecting()) {
                            hideCAB();
                        }
                    } else {
                        
                        toggleChecked(position);
                        
                        if (adapterfilesleft.stopSelecting()) {
                            hideCAB();
                        }
                        
                    }
                    countSelected();
                    
                } else {
                    
                    createCAB();
                    toggleChecked(position);
                    
                }
                countSelected();
                
            }
        }
        
    }
    
    class FileItemMenuClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            
            int position = (Integer) v.getTag();
            mCallback.lightLeft();
            
            showPopupContextMenu(v, pathleft.get(position));
            
        }
        
    }
    
    class GoHomeRunnable implements Runnable {
        
        @Override
        public void run() {
            
            if (isAdded()) {
                home();
            }
        }
    }
}
