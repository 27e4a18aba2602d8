package com.valradex.media.filemanager;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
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

public class FileRight extends Fragment implements View.OnClickListener {

    private FileRightListener mCallback;

    private LinearLayout shadowleft,shadowright;
    private String bar_color,bar_color_text,inactive_bar_color,activefilelist_list_background,activefilelist_list_text,accent_color;
    private String sortby_right,view_type_right;
    private boolean hidden_files_right,rootaccess;
    private int icon_size_right;
    public ListView FileList;
    private boolean showarrowsbutton,showviewandsortbutton,showclosebutton,showrootdir;
    private boolean loadfolderanimation;
    private boolean usedarktheme,smallbar;
    private String root;
    private String DeviceType;
    public AdapterFiles adapterfilesright;
    private AdapterArchives adapterarchivesright;
    private IntentFilter filter = new IntentFilter("com.valradex.media.filemanager.REFRESH_LIST");
    public LinearLayout StatusBar, ActionBar2,ActionBar1, CABActionBar;
    private Toolbar CABBottomtoolbar;
    public RelativeLayout linearright;
    public ArrayList<String> backpathright;
    public ArrayList<String> hiddenelements = new ArrayList<>();
    public String moderight = "file";
    public ImageButton extract;
    public ImageButton paste, move;
    public String buttonmode = "file";
    private Animation EmptyBoxSlide,ListViewSlide,hideRightWindow;
    private View backbutton,sort,view,close;
    public View nextbutton;
    private boolean directlybacktohomepage,bottomCABbar, userecyclebin;
    public View FView;
    public TextView directorynumber;
    private ArrayList<Integer> selectedPosition;
    public ArrayList<String> pathright = null;
    boolean visibleextract = false;
    private LinearLayout emptybox;
    private ImageView emptyimage;
    private TextView emptytext;
    public boolean visiblefab = false;
    boolean visiblemove = false, visiblepaste = false;
    private boolean multiplSelectionMode = false;
    private SharedPreferences preferences;
    private ArrayList<String> copiedfile;

    public void setInactiveBar() {
        StatusBar.setBackgroundColor(Color.parseColor(inactive_bar_color));
        ActionBar2.setBackgroundColor(Color.parseColor(inactive_bar_color));
        ActionBar1.setBackgroundColor(Color.parseColor(inactive_bar_color));
        CABActionBar.setBackgroundColor(Color.parseColor(inactive_bar_color));
        CABBottomtoolbar.setBackgroundColor(Color.parseColor(inactive_bar_color));
        if (DeviceType.equals("tablet10")) {
            shadowleft.setVisibility(View.VISIBLE);
            shadowright.setVisibility(View.GONE);
        }
        if (DeviceType.equals("mobile")) {
            shadowleft.setVisibility(View.VISIBLE);
            shadowright.setVisibility(View.GONE);
        }
        if (DeviceType.equals("tablet7")) {
            shadowleft.setVisibility(View.VISIBLE);
            shadowright.setVisibility(View.VISIBLE);
        }
    }

    public void closewindow() {
        final FileLeft fileleft = (FileLeft)(getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft));
        BookmarksLeft bookmarksleft = (BookmarksLeft) getFragmentManager().findFragmentByTag("bookleft");
        mCallback.hideRightPanel();
        if (DeviceType.equals("mobile")) {
            FView.startAnimation(hideRightWindow);
            FView.setVisibility(View.GONE);
        }
        mCallback.lightLeft();
        if (fileleft!= null) {
            fileleft.howmanywindows = "one";
            if (DeviceType.equals("tablet10")) {
                fileleft.shadowleft.setVisibility(View.VISIBLE);
            }
        }
        ((MainFileActivity) getActivity()).howmanywindows = "one";
        if (bookmarksleft != null) {
            bookmarksleft.howmanywindows = "one";
            bookmarksleft.BookmarksList.setSelectionFromTop(0, 0);
        }
    }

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
        getActivity().registerReceiver(broadcast,filter);

        ArrayList<String> selectedfiles = ((MainFileActivity) getActivity()).getSelectedFiles();
        String visiblepastebt = ((MainFileActivity) getActivity()).getVisiblePaste();
        String visiblemovebt = ((MainFileActivity) getActivity()).getVisibleMove();
        String visibleextractbt = ((MainFileActivity) getActivity()).getVisibleExtract();
        backpathright = ((MainFileActivity) getActivity()).backpathright;

        if(backpathright.isEmpty()) {
            nextbutton.setEnabled(false);
        }else {
            nextbutton.setEnabled(true);
        }

        copiedfile = selectedfiles;


        if(visiblepastebt.toString().contains("visible")) {
            paste.setVisibility(View.VISIBLE);
            visiblepaste = true;visiblefab = true;
            directorynumber.setVisibility(View.GONE);
        }else {
            paste.setVisibility(View.GONE);
            visiblepaste = false;
        }

        if(visiblemovebt.toString().contains("visible")) {
            move.setVisibility(View.VISIBLE);
            visiblemove = true;visiblefab = true;
            directorynumber.setVisibility(View.GONE);
        }else {
            move.setVisibility(View.GONE);
            visiblemove = false;
        }

        if(visibleextractbt.toString().contains("visible")) {
            extract.setVisibility(View.VISIBLE);
            visibleextract = true;visiblefab = true;
            directorynumber.setVisibility(View.GONE);
        }else {
            extract.setVisibility(View.GONE);
            visibleextract = false;
        }

        if(MainFileActivity.light.equals("right"))
            ((MainFileActivity) getActivity()).lightRight();
        buttonmode = ((MainFileActivity) getActivity()).buttonmode;

        if(DeviceType.equals("tablet10")) {
            moderight = ((MainFileActivity) getActivity()).moderight;
            loadWindow(moderight, ((MainFileActivity) getActivity()).dirPathRight);
        }

        //RESTORE MULTIPLE SELECTION
        if (((MainFileActivity) getActivity()).multiplSelectionModeRight){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    createCAB();
                    ArrayList<Integer> sp = new ArrayList<>(((MainFileActivity) getActivity()).selectedPosition);

                    for (int i =0; i< sp.size();i++){
                        toggleChecked(sp.get(i));}
                    countSelected();
                }
            }, 300);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
        getActivity().unregisterReceiver(broadcast); }
        catch (Exception e) {e.printStackTrace();}
        ((MainFileActivity) getActivity()).setSelectedFiles(copiedfile);
        if (selectedPosition != null) {
            ((MainFileActivity) getActivity()).selectedPosition.clear();
            ((MainFileActivity) getActivity()).selectedPosition.addAll(selectedPosition);
        }

        if(paste.getVisibility() == View.VISIBLE)
            ((MainFileActivity) getActivity()).setVisiblePaste("visible");

        if(move.getVisibility() == View.VISIBLE)
            ((MainFileActivity) getActivity()).setVisibleMove("visible");

        if(extract.getVisibility() == View.VISIBLE)
            ((MainFileActivity) getActivity()).setVisibleExtract("visible");

        ((MainFileActivity) getActivity()).moderight = moderight;
        ((MainFileActivity) getActivity()).buttonmode = buttonmode;
    }

    //interface is an agreement between two objects (in this case, between Fragment and Activity) that says
    //“I promise to send you a certain kind of information in a certain form.”
    public interface FileRightListener {
        public void createShortcut(String directorypath, String filename);

        public void newfolder(String mode);

        public void newfile(String mode);

        public void finish();

        public void refresh();

        public void sortFile();

        public void viewType();

        public void renameHomeStorage(String mode);

        public void remount();

        public void remountDialog(RootFile useRootMode);

        public void lightLeft();

        public void lightRight();

        public void SearchFile(String query, String path);

        public void hideRightPanel();

        public void openfile(String file);

        public void openAs(String file);

        public void addtobook(String file);

        public void renameFile(String mode, String filename);

        public void chooseSelected();

        public void propertiesAllFile(ArrayList<String> fromdrawer);

        public void copyFile(String mode);

        public void moveFile(String mode);

        public void compressFile();

        public void toextract(String tozip);

        public void openRightDrawer();

        public void setAsHome(String path);

        public void sendAll();

        public void showHelpToast(View v);

        public void deletefile(boolean paste);
    }

    private class getDir extends AsyncTask<String, Void, Void> {
        String direction = "normal", modetype = "file";

        public getDir(String dir,String mt) {
            direction = dir;modetype = mt;
        }

        @Override
        protected void onPreExecute() {
            FileList.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... dirPath) {
            if(modetype.equals("file")) {
                boolean dir = new File(dirPath[0]).canRead();
                if (dir) normalDir(dirPath[0]);
                else suDir(dirPath[0]);
            }else if (modetype.equals("zip")) getZip(dirPath[0]);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(isAdded()) {
                directorynumber.setText("" + pathright.size());
                if (pathright.isEmpty()) {
                    if (loadfolderanimation) {
                        emptybox.startAnimation(EmptyBoxSlide);
                        emptybox.setVisibility(View.VISIBLE);
                    } else {
                        emptybox.setVisibility(View.VISIBLE);
                    }
                    directorynumber.setVisibility(View.GONE);
                } else {
                    emptybox.setVisibility(View.GONE);
                    if (!visiblefab) {
                        visibleDirNumber();
                        hideDirNumber();
                    }
                }
                quickRefresh(false);
                //NORMALE == STA ENTRANDO DI FILE IN FILE
                if (direction.equals("normal")) {
                    FileList.setSelectionFromTop(0, 0);
                }//BACK == PREMUTO IL TASTO BACK
                else if (direction.equals("back")) {
                    ArrayList<Integer> indexrightlist = ((MainFileActivity) getActivity()).indexrightlist;

                    if (indexrightlist.isEmpty()) {
                        FileList.setSelectionFromTop(pathright.indexOf(backpathright.get(backpathright.size() - 1)) - 2, 0);
                    } else {
                        int pos = indexrightlist.get(indexrightlist.size() - 1);
                        indexrightlist.remove(indexrightlist.size() - 1);
                        FileList.setSelectionFromTop(pos, 0);
                    }
                }
                else if (direction.equals("remembered")) {
                    FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexright, ((MainFileActivity) getActivity()).topright);
                }//ANY OTHER DIRECTION IS THE PATH OF THE ITEM TO FOCUS
                else {
                    int pos = pathright.indexOf(direction);
                    adapterfilesright.focusChild(pos);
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

    class FileRightPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged (SharedPreferences preferences, String key) {
            if (key.equals("sort_files_right")) {
                sortby_right = preferences.getString("sort_files_right", "byname_ascending_folderfirst");
                quickRefresh(true);
            } else if (key.equals("hidden_files_right")) {
                hidden_files_right = preferences.getBoolean("hidden_files_right", false);
            } else if (key.equals("bar_color")) {
                bar_color = preferences.getString("bar_color", "#ff1976d2");
            } else if (key.equals("bar_color_text")) {
                bar_color_text = preferences.getString("bar_color_text", "#ffffffff");
                initActionBarColors();
                changeColorsInPathBar();
            } else if (key.equals("inactive_bar_color")) {
                inactive_bar_color = preferences.getString("inactive_bar_color", "#ff1565c0");
            } else if (key.equals("rootaccess")) {
                rootaccess = preferences.getBoolean("rootaccess", false);
            } else if (key.equals("activefilelist_list_background")) {
                activefilelist_list_background = preferences.getString("activefilelist_list_background", "#fffafafa");
                linearright.setBackgroundColor(Color.parseColor(activefilelist_list_background));
                FileList.setDividerHeight(0);
                initLoadWindow();
            } else if (key.equals("activefilelist_list_text")) {
                activefilelist_list_text = preferences.getString("activefilelist_list_text", "#d9000000");
                //EMPTY BOX
                if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
                    emptytext.setTextColor(getResources().getColor(R.color.lightsublabel));
                    emptyimage.setImageResource(R.drawable.empty_folder_white);
                } else {
                    emptytext.setTextColor(getResources().getColor(R.color.darksublabel));
                    emptyimage.setImageResource(R.drawable.empty_folder_dark);
                }
            } else if (key.equals("icon_size_right")) {
                icon_size_right = preferences.getInt("icon_size_right", 68);
                quickRefresh(false);
                if (((MainFileActivity) getActivity()) != null) {
                    FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexright, ((MainFileActivity) getActivity()).topright);
                }
            } else if (key.equals("view_type_right")) {
                view_type_right = preferences.getString("view_type_right", "simplelist");

                quickRefresh(false);
                if (((MainFileActivity) getActivity()) != null) {
                    FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexright, ((MainFileActivity) getActivity()).topright);
                }
            } else if (key.equals("accent_color")) {
                accent_color = preferences.getString("accent_color", "#ffd32f2f");

                GradientDrawable padd = (GradientDrawable) ((LayerDrawable) paste.getBackground()).findDrawableByLayerId(R.id.fab_surface);
                padd.setColor(Color.parseColor(accent_color));
                GradientDrawable pmove = (GradientDrawable) ((LayerDrawable) move.getBackground()).findDrawableByLayerId(R.id.fab_surface);
                pmove.setColor(Color.parseColor(accent_color));
                GradientDrawable pextract = (GradientDrawable) ((LayerDrawable) extract.getBackground()).findDrawableByLayerId(R.id.fab_surface);
                pextract.setColor(Color.parseColor(accent_color));
            } else if (key.equals("showclosebutton")) {
                showclosebutton = preferences.getBoolean("showclosebutton", false);
                if (showclosebutton) {
                    close.setVisibility(View.VISIBLE);
                } else {
                    close.setVisibility(View.GONE);
                }
            } else if (key.equals("showviewandsortbutton")) {
                showviewandsortbutton = preferences.getBoolean("showviewandsortbutton", false);
                if (showviewandsortbutton) {
                    view.setVisibility(View.VISIBLE);
                    sort.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                    sort.setVisibility(View.GONE);
                }
            } else if (key.equals("showarrowsbutton")) {
                showarrowsbutton = preferences.getBoolean("showarrowsbutton", false);
                if (showarrowsbutton) {
                    backbutton.setVisibility(View.VISIBLE);
                    nextbutton.setVisibility(View.VISIBLE);
                } else {
                    backbutton.setVisibility(View.GONE);
                    nextbutton.setVisibility(View.GONE);
                }
                if (isAdded())
                    changeMarginsInPathBar();
            } else if (key.equals("homedir_right")) {
                root = preferences.getString("homedir_right", "/");
            } else if (key.equals("showrootdir")) {
                showrootdir = preferences.getBoolean("showrootdir", false);
                initLoadWindow();
            } else if (key.equals("directlybacktohomepage")) {
                directlybacktohomepage = preferences.getBoolean("directlybacktohomepage", true);
            } else if (key.equals("loadfolderanimation")) {
                loadfolderanimation = preferences.getBoolean("loadfolderanimation", true);
            } else if (key.equals("narrowactionbar")) {
                smallbar = preferences.getBoolean("narrowactionbar", false);
                initActionBar();
                initLoadWindow();
            } else if (key.equals("usedarktheme")) {
                usedarktheme = preferences.getBoolean("usedarktheme", false);
            } else if (key.equals("hidden_elements")) {
                hiddenelements.clear();
                Set<String> set = preferences.getStringSet("hidden_elements",null);
                if(set!=null){
                    hiddenelements.addAll(set);}
                if(adapterfilesright!=null)
                    adapterfilesright.notifyDataSetChanged();
            } else if (key.equals("bottomCABbar")) {
                bottomCABbar = preferences.getBoolean("bottomCABbar", false);
            } else if (key.equals("userecyclebin")) {
                userecyclebin = preferences.getBoolean("userecyclebin", false);
            }
        }
    }

    class CreatePathBarRunnable implements Runnable {
        @Override
        public void run() {
            String path = ((MainFileActivity) getActivity()).dirPathRight;
            if (path != null)
                createPathBar(path);
        }
    }

    class MenuTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            showPopupWindow(view);
            mCallback.lightRight();
            return false;
        }
    }

    class MenuSearchTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            showPopupWindow(view);
            mCallback.lightRight();
            return false;
        }
    }

    class IconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int position = (Integer) v.getTag();
            mCallback.lightRight();
            if (!moderight.equals("home")) {
                if (multiplSelectionMode) {
                    if (moderight.toLowerCase().endsWith(".zip")) {
                        toggleChecked(position);
                        if (adapterarchivesright.stopSelecting())
                            hideCAB();
                    }
                    else {
                        toggleChecked(position);
                        if (adapterfilesright.stopSelecting())
                            hideCAB();
                    }
                    countSelected();
                }else {
                    createCAB();
                    toggleChecked(position);
                }
                countSelected();
            }
        }
    }

    class ItemContextMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //Opens the context menu for the clicked row
            final int position = (Integer) v.getTag();
            mCallback.lightRight();
            showPopupContextMenu(v, pathright.get(position));
        }
    }

}
