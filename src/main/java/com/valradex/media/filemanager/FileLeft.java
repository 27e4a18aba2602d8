package com.valradex.media.filemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valradex.media.filemanager.adapters.AdapterArchives;
import com.valradex.media.filemanager.adapters.AdapterFiles;
import com.valradex.media.filemanager.adapters.AdapterHome;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

public class FileLeft extends Fragment implements View.OnClickListener{

    public interface FileLeftListener {
        void lightLeft();
        void lightRight();
        void deletefile(boolean b);
        void newfile(String name);
        void newfolder(String name);
        void refresh();
        void finish();
        void hideRightPanel();
        void showRightPanel();

        void compressFile();

        void sendAll();
        void chooseSelected();
        void moveFile(String name);
        void copyFile(String name);
        void setAsHome(String name);
        void viewType();
        void sortFile();
        void openLeftDrawer();
        void showHelpToast(View v);
        void openfile(String dir);
        void openAs(String dir);
        void toextract(String dir);
        void remount();
        void propertiesAllFile(ArrayList<String> mFileListRight);
        void remountDialog(RootFile rootFile);
        void renameFile(String file, String name);

        void renameHomeStorage(String name);

        void createShortcut(String file, String name);

        void SearchFile(String toSearch, String startPathDirect);
        void addtobook(String name);
    }
    FileLeftListener mCallback;

    private static final String PREFERENCES_NAME = "Preferences";
    private static final String ICON_SIZE_LEFT = "icon_size_left";

    private static final String VIEW_TYPE_LEFT = "view_type_left";
    private static final String SORT_FILES_LEFT = "sort_files_left";

    private static final String HIDDEN_FILES_CHECKBOX_LEFT = "hidden_files_left";
    private static final String HIDDEN_ELEMENTS = "hidden_elements";
    private static final String HOME_DIR = "homedir";
    private static final String USE_RECYCLE_BIN_CHECKBOX = "userecyclebin";
    private static final String ROOT_CHECKBOX = "rootaccess";
    private static final String SHOW_ROOT_DIR_CHECKBOX = "showrootdir";
    private static final String DIRECTLY_BACK_TO_HOMEPAGE_CHECKBOX = "directlybacktohomepage";
    private static final String NARROW_BAR_CHECKBOX = "narrowactionbar";
    private static final String LOAD_FOLDER_ANIMATION_CHECKBOX = "loadfolderanimation";
    private static final String CLOSEBUTTON_CHECKBOX = "showclosebutton";
    private static final String ARROWSBUTTON_CHECKBOX = "showarrowsbutton";
    private static final String VIEWANDSORTBUTTON_CHECKBOX = "showviewandsortbutton";
    private static final String TWOWINDOWS_CHECKBOX = "showtwowindows";
    private static final String BAR_COLOR = "bar_color";
    private static final String INACTIVE_BAR_COLOR = "inactive_bar_color";
    private static final String ACCENT_COLOR = "accent_color";
    private static final String ACTIVE_FILELIST_LIST_BACKGROUND = "activefilelist_list_background";
    private static final String ACTIVE_FILELIST_LIST_TEXT = "activefilelist_list_text";
    private final static String DARKTHEME_CHECKBOX = "usedarktheme";
    private static final String BOTTOM_CAB_BAR = "bottomCABbar";
    private static final String BAR_COLOR_TEXT = "bar_color_text";
    public static ArrayList<String> home_storages_names = new ArrayList<>();
    public static ArrayList<String> home_storages_pathes = new ArrayList<>();

    public String buttonmode = "file";

    private CustomHorizontalScrollView horizontalscrollpathbar;

    public String howmanywindows = "one";
    public String modeleft = "file";
    private String sortby_left;
    private String view_type_left;
    private boolean hidden_files_left;
    public ArrayList<String> hiddenelements = new ArrayList<>();
    private boolean rootaccess;
    private boolean directlybacktohomepage;
    private int icon_size_left;
    private boolean showrootdir;
    private String root;
    private boolean multiplSelectionMode = false;
    private boolean smallbar;
    private boolean loadfolderanimation;
    private boolean showclosebutton;
    private boolean showarrowsbutton;
    private boolean showviewandsortbutton;
    private boolean showtwowindows;
    private boolean bottomCABbar;
    private String bar_color;
    private String bar_color_text;
    private String inactive_bar_color;
    private String accent_color;
    private String activefilelist_list_background;
    private String activefilelist_list_text;
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    public AdapterFiles adapterfilesleft;
    private AdapterHome adapterhome;
    public ArrayList<String> pathleft = null;
    public ArrayList<String> zippathleft = null;
    public ArrayList<String> backpathleft;
    private boolean usedarktheme;

    boolean visibleextract = false;
    boolean visiblemove = false;
    boolean visiblepaste = false;

    private AdapterArchives adapterarchivesleft;
    public boolean visiblefab = false;

    public LinearLayout ActionBar1;
    public LinearLayout ActionBar2;
    public RelativeLayout linearleft;
    public LinearLayout shadowleft;
    private LinearLayout SearchBar;
    public LinearLayout StatusBar;
    public LinearLayout CABActionBar;
    public LinearLayout CABStatusBar;
    public LinearLayout CABBottomActionBar;
    private LinearLayout shadowright;
    private View ActionBarSeperator;

    public View nextbutton;
    private View backbutton;
    private LinearLayout NavigationBar;
    private View clearsearch;
    public View drawer;
    public ImageButton extract;
    private View menu;
    private View close;
    private View search;
    public ImageButton move;
    private LinearLayout pathbar;
    public ImageButton paste;
    private View sort;
    private View menuSearch;
    public ListView FileList;
    public TextView textleft;
    public TextView directorynumber;
    private ArrayList<Integer> selectedPosition;
    private TextView CABcount;
    private ArrayList<String> copiedfile;
    private Toolbar CABtoolbar;
    private Toolbar CABBottomtoolbar;
    private TextView emptytext;
    private LinearLayout emptybox;
    private ImageView emptyimage;
    private Animation ListViewSlide;
    private Animation EmptyBoxSlide;
    private Animation showLeftWindow;
    private Animation hideLeftWindow;
    private Animation slideUp;
    private Animation slideDown;
    private Animation scaleUp;
    private Animation scaleDown;
    private Animation addPathButton;
    private Animation deletePathButton;
    private View closeCAB;
    private View closesearch;
    private View FView;
    private View view;
    private String DeviceType;
    private String DeviceTypePath;
    private TextView searchtext;
    private EditText searchedit;
    private boolean userecyclebin;

    private boolean newversion = false;
    private boolean popupwindowsvisible = false;
    int scrollListPosition = 0;
    private int sendAllDirCount = 0;
    private boolean stillscroll = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (FileLeftListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNextWindowLeftListener");
        }
    }

    private Toolbar.OnMenuItemClickListener CABtoolbarOnMenuItemClickListener =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean return_value = false;
                    switch(item.getItemId()) {
                        case R.id.chooseselected:
                            createFileListFromSelected();
                            mCallback.chooseSelected();
                            hideCAB();
                            return_value = true;
                            break;
                        case R.id.properties:
                            createFileListFromSelected();
                            mCallback.propertiesAllFile(copiedfile);
                            return_value = true;
                            break;
                        case R.id.selectall:
                            selectAll();
                            return_value = true;
                            break;
                        case R.id.move:
                            createFileListFromSelected();
                            visibleMove();
                            hideCAB();
                            return_value = true;
                            break;
                        case R.id.delete:
                            createFileListFromSelected();
                            File file = new File(textleft.getText().toString());
                            if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                                if(userecyclebin) {
                                    // items already inside the trash are deleted for good
                                    if(file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")){
                                        mCallback.deletefile(false);}
                                    else mCallback.deletefile(true);
                                }
                                else mCallback.deletefile(false);
                                hideCAB();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && !file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) && FileIOService.startsWithExternalMount(file.getPath())) {
                                ((MainFileActivity)getActivity()).grantAccessLollipop();
                            } else {
                                if (!rootaccess)
                                    Toast.makeText(getActivity(), R.string.cannotdelete, Toast.LENGTH_LONG).show();
                                else if (rootaccess) {
                                    RootFile rootFile=new RootFile(file);
                                    if(rootFile.checkRORW().equals("ro"))
                                        mCallback.remountDialog(rootFile);
                                    else {
                                        mCallback.deletefile(false);
                                        hideCAB();
                                    }
                                }
                            }
                            return_value = true;
                            break;
                        case R.id.copy:
                            createFileListFromSelected();
                            visiblePaste();
                            if (modeleft.equals("file") || modeleft.equals("home") || modeleft.equals("search")) {
                                buttonmode = "file";
                                if(((MainFileActivity)getActivity()) != null) ((MainFileActivity) getActivity()).buttonmode = "file";
                            } else if (modeleft.toLowerCase().endsWith(".zip")) {
                                buttonmode = modeleft;
                                if(((MainFileActivity)getActivity()) != null) ((MainFileActivity) getActivity()).buttonmode = modeleft;
                            }
                            hideCAB();
                            return_value = true;
                            break;
                        case R.id.compress:
                            createFileListFromSelected();
                            mCallback.compressFile();
                            hideCAB();
                            return_value = true;
                            break;
                        case R.id.sendall:
                            createFileListFromSelected();
                            if(sendAllDirCount>0) Toast.makeText(getActivity(), R.string.compressfolder, Toast.LENGTH_LONG).show();
                            mCallback.sendAll();
                            hideCAB();
                            return_value = true;
                            break;
                    }
                    return return_value;
                }
            };

    private Bundle value = null;

    private IntentFilter filter = new IntentFilter("com.valradex.media.filemanager.REFRESH_LIST");

    private BroadcastReceiver broadcast= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String what = intent.getStringExtra("filepath");
            String moveto = intent.getStringExtra("moveto");
            if(what!=null) {
                pathleft.remove(what);
                if(adapterfilesleft!=null) adapterfilesleft.notifyDataSetChanged();
            }

            String light="left";
            if(((MainFileActivity)getActivity()) != null) light=MainFileActivity.light;
            if (moveto!=null && light.equals("left")) {
                int moveToPos=pathleft.indexOf(moveto);
                int firstvisible=FileList.getFirstVisiblePosition();
                int lastvisible=FileList.getLastVisiblePosition();
                if(adapterfilesleft!=null) adapterfilesleft.focusChild(moveToPos);
                // scroll so that the moved item becomes visible
                if(firstvisible<moveToPos){
                    if(moveToPos>=lastvisible){
                        if(moveToPos>lastvisible){
                            if((moveToPos)==(lastvisible+1)) FileList.setSelectionFromTop(firstvisible+2,0);
                            else if((moveToPos)==(lastvisible+2)) FileList.setSelectionFromTop(firstvisible+3,0);
                            else FileList.setSelectionFromTop(moveToPos-2,0);
                        }
                    }
                }
                else if(moveToPos<firstvisible){
                    if( (moveToPos-2) <=0 ) FileList.setSelectionFromTop(0,0);
                    else FileList.setSelectionFromTop(moveToPos-2,0);
                }
            }
        }
    };

    AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if(!modeleft.equals("home")) {
                if(multiplSelectionMode){
                    List<Integer> checkedItemPositions;
                    if(modeleft.toLowerCase().endsWith(".zip"))
                        checkedItemPositions = adapterarchivesleft.getCheckedItemPositions();
                    else
                        checkedItemPositions = adapterfilesleft.getCheckedItemPositions();
                    // extend the selection between the long-pressed item and the checked range
                    if(!checkedItemPositions.isEmpty()) {
                        int firstPosition = checkedItemPositions.get(0);
                        int lastPosition = checkedItemPositions.get(checkedItemPositions.size() - 1);
                        if(position <= firstPosition) {
                            for(int i = position; i < firstPosition; i++) toggleChecked(i);
                        }
                        else if(position >= lastPosition) {
                            for(int i = lastPosition + 1; i < position + 1; i++) toggleChecked(i);
                        }
                        else if(position <= lastPosition) {
                            for(int i = position; i < lastPosition + 1; i++) toggleChecked(i);
                        }
                    }
                }
                else{
                    createCAB();
                    toggleChecked(position);}
                countSelected();
            }
            return true;
        }
    };

    private View.OnClickListener onIconClickListenerLeft=new FileItemClickListener();

    private View.OnClickListener onItemMenuClickListenerLeft=new FileItemMenuClickListener();

    private AdapterView.OnItemClickListener onItemClickListenerLeft=new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            if(multiplSelectionMode){
                if(modeleft.toLowerCase().endsWith(".zip")) {
                    toggleChecked(position);
                    if (adapterarchivesleft.stopSelecting()) {
                        hideCAB();
                    }
                }
                else {toggleChecked(position);
                    if (adapterfilesleft.stopSelecting()) {
                        hideCAB();
                    }
                }
                countSelected();
            }
            else if (modeleft.equals("file") || modeleft.equals("home") || modeleft.equals("search")) {
                File mFile = new File(pathleft.get(position));
                if (mFile.isDirectory()) {
                    ((MainFileActivity) getActivity()).indexleftlist.add(FileList.getFirstVisiblePosition());
                    if(modeleft.equals("search")) closeSearchBarDirectory();
                    if (clearsearch.getVisibility() == View.VISIBLE) {
                        closeSearch();
                    }
                    if (mFile.canRead()) {
                        getDirLeft(pathleft.get(position), "normal");
                        backpathleft.clear();
                        if (backpathleft.isEmpty()) nextbutton.setEnabled(false);
                    } else if (rootaccess) {
                        getDirLeft(pathleft.get(position), "normal");
                        backpathleft.clear();
                        if (backpathleft.isEmpty()) nextbutton.setEnabled(false);
                    } else{
                        Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (mFile.getName().toLowerCase().endsWith(".zip")) {
                        if(modeleft.equals("search")) closeSearchBarDirectory();
                        if (clearsearch.getVisibility() == View.VISIBLE) {
                            closeSearch();
                        }
                        ((MainFileActivity) getActivity()).indexleftlist.add(FileList.getFirstVisiblePosition());
                        getZipLeft(pathleft.get(position), "normal");
                    } else if (mFile.getName().toLowerCase().endsWith(".rar") && newversion);
                    else mCallback.openfile(pathleft.get(position));
                }
            } else if (modeleft.toLowerCase().endsWith(".zip")) {
                ZipEntry ze = new ZipEntry(pathleft.get(position));
                if(ze.isDirectory()) {
                    getZipLeft(pathleft.get(position), "normal");
                    ((MainFileActivity)getActivity()).indexleftlist.add(FileList.getFirstVisiblePosition());
                    backpathleft.clear();
                    if(backpathleft.isEmpty()) nextbutton.setEnabled(false);
                }
            }
        }
    };


    class FileItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();
            mCallback.lightLeft();
            if(!modeleft.equals("home")) {
                if(multiplSelectionMode){
                    if(modeleft.toLowerCase().endsWith(".zip")) {
                        toggleChecked(position);
                        if (adapterarchivesleft.stopSelecting()) {
                            hideCAB();
                        }
                    }
                    else {toggleChecked(position);
                        if (adapterfilesleft.stopSelecting()) {
                            hideCAB();
                        }
                    }
                    countSelected();
                }
                else{
                    createCAB();
                    toggleChecked(position);}
                countSelected();
            }
        }
    }


    class FileItemMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();
            mCallback.lightLeft();
            showPopupContextMenu(v,pathleft.get(position));
        }
    }
}
