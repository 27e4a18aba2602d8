package com.valradex.media.filemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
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

public class FileRight extends Fragment implements View.OnClickListener {
    private static final String PREFERENCES_NAME = "Preferences";
    private static final String ACTIVE_FILELIST_LIST_BACKGROUND = "activefilelist_list_background";
    private static final String ACTIVE_FILELIST_LIST_TEXT = "activefilelist_list_text";
    private static final String ACCENT_COLOR = "accent_color";
    private static final String BAR_COLOR = "bar_color";
    private static final String DIRECTLY_BACK_TO_HOMEPAGE_CHECKBOX = "directlybacktohomepage";
    private static final String BAR_COLOR_TEXT = "bar_color_text";
    private static final String ROOT_CHECKBOX = "rootaccess";
    private static final String HOME_DIR_RIGHT = "homedir_right";
    private static final String SHOW_ROOT_DIR_CHECKBOX = "showrootdir";
    private static final String HIDDEN_FILES_CHECKBOX_RIGHT = "hidden_files_right";
    private static final String ARROWSBUTTON_CHECKBOX = "showarrowsbutton";
    private static final String HIDDEN_ELEMENTS = "hidden_elements";
    private static final String INACTIVE_BAR_COLOR = "inactive_bar_color";
    private static final String DARKTHEME_CHECKBOX = "usedarktheme";
    private static final String USE_RECYCLE_BIN_CHECKBOX = "userecyclebin";
    private static final String LOAD_FOLDER_ANIMATION_CHECKBOX = "loadfolderanimation";
    private static final String VIEW_TYPE_RIGHT = "view_type_right";
    private static final String ICON_SIZE_RIGHT = "icon_size_right";
    private static final String BOTTOM_CAB_BAR = "bottomCABbar";
    private static final String SORT_FILES_RIGHT = "sort_files_right";
    private static final String TWOWINDOWS_CHECKBOX = "showtwowindows";
    private static final String CLOSEBUTTON_CHECKBOX = "showclosebutton";
    private static final String NARROW_BAR_CHECKBOX = "narrowactionbar";
    private static final String VIEWANDSORTBUTTON_CHECKBOX = "showviewandsortbutton";
    public static ArrayList<String> home_storages_names = new ArrayList<String>();
    public static ArrayList<String> home_storages_pathes = new ArrayList<String>();
    public ArrayList<String> hiddenelements = new ArrayList<String>();
    public String moderight = "file";
    private FileRightListener mCallback;
    public LinearLayout ActionBar1;
    public LinearLayout ActionBar2;
    public LinearLayout StatusBar;
    public ImageButton extract;
    public View nextbutton;
    private String root;
    public View FView;
    public boolean visiblefab = false;
    public TextView textright;
    public View drawer;
    public ArrayList<String> pathright = null;
    public RelativeLayout linearright;
    public TextView directorynumber;
    public LinearLayout CABActionBar;
    private Toolbar CABtoolbar, CABBottomtoolbar;
    public LinearLayout CABStatusBar;
    private TextView CABcount;
    public LinearLayout CABBottomActionBar;
    public ListView FileList;
    public AdapterFiles adapterfilesright;
    public ImageButton move;
    public ImageButton paste;
    public ArrayList<String> zippathright = null;
    private View sort, menuSearch;
    private Animation scaleUp, scaleDown, addPathButton,
            ListViewSlide,
            slideUp,
            hideRightWindow,
            slideDown;
    private Animation deletePathButton;
    private Animation EmptyBoxSlide;
    private CustomHorizontalScrollView horizontalscrollpathbar;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    private SharedPreferences preferences;
    private String accent_color, bar_color_text, inactive_bar_color;
    private String sortby_right;
    private boolean directlybacktohomepage;
    private LinearLayout emptybox;
    private ImageView emptyimage;
    private TextView emptytext;
    private boolean multiplSelectionMode = false;
    private View clearsearch;
    private View closeCAB;
    private View menu;
    private View close;
    private View backbutton;
    private String activefilelist_list_background, activefilelist_list_text;
    private boolean hidden_files_right;
    private boolean rootaccess;
    private boolean showrootdir;
    private boolean showviewandsortbutton;
    private boolean smallbar;
    private boolean usedarktheme;
    private boolean userecyclebin;
    private boolean bottomCABbar;
    private String bar_color;
    private LinearLayout NavigationBar;
    private LinearLayout shadowright;
    private LinearLayout pathbar;
    private LinearLayout SearchBar;
    private int icon_size_right;
    private View closesearch;
    private View search;
    private EditText searchedit;
    private TextView searchtext;
    private View ActionBarSeperator;
    private boolean loadfolderanimation;
    private String view_type_right;
    private ArrayList<Integer> selectedPosition;
    private boolean showtwowindows;
    private LinearLayout shadowleft;
    private boolean showclosebutton;
    private View view;
    private boolean showarrowsbutton;
    private String DeviceType;
    private String DeviceTypePath;
    private ArrayList<String> copiedfile;
    public ArrayList<String> backpathright;
    private AdapterArchives adapterarchivesright;
    private AdapterHome adapterhome;
    private Toolbar.OnMenuItemClickListener CABtoolbarOnMenuItemClickListener =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.move:
                            createFileListFromSelected();

                            visibleMove();
                            hideCAB();
                            return true;
                        case R.id.delete:
                            createFileListFromSelected();
                            File file = new File(textright.getText().toString());
                            if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                                if (!userecyclebin) {
                                    mCallback.deletefile(false);
                                } else {
                                    if (file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                                        mCallback.deletefile(false);
                                    } else {
                                        mCallback.deletefile(true);
                                    }
                                }
                                hideCAB();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (MainFileActivity.TREE_URI == null && !file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())
                                        && FileIOService.startsWithExternalMount(file.getPath())
                                        ) {
                                    ((MainFileActivity) getActivity()).grantAccessLollipop();
                                } else {
                                    if (rootaccess == false) {
                                        Toast.makeText(getActivity(), R.string.cannotdelete, Toast.LENGTH_LONG).show();
                                    } else if (rootaccess == true) {
                                        RootFile rootFile = new RootFile(file);
                                        if (rootFile.checkRORW().equals("ro")) {
                                            mCallback.remountDialog(rootFile);
                                        } else {
                                            mCallback.deletefile(false);
                                            hideCAB();
                                        }
                                    }
                                }
                            } else {
                                if (rootaccess == false) {
                                    Toast.makeText(getActivity(), R.string.cannotdelete, Toast.LENGTH_LONG).show();
                                } else if (rootaccess == true) {
                                    RootFile rootFile = new RootFile(file);
                                    if (rootFile.checkRORW().equals("ro")) {
                                        mCallback.remountDialog(rootFile);
                                    } else {
                                        mCallback.deletefile(false);
                                        hideCAB();
                                    }
                                }
                            }
                            return true;
                        case R.id.copy:
                            createFileListFromSelected();

                            visiblePaste();

                            if (moderight.equals("file") || moderight.equals("home") || moderight.equals("search")) {
                                buttonmode = "file";
                                if ((MainFileActivity) getActivity() != null) {
                                    ((MainFileActivity) getActivity()).buttonmode = "file";
                                }
                            } else if (moderight.toLowerCase().endsWith(".zip")) {
                                buttonmode = moderight;
                                if ((MainFileActivity) getActivity() != null) {
                                    ((MainFileActivity) getActivity()).buttonmode = moderight;
                                }
                            }
                            hideCAB();
                            return true;
                        case R.id.compress:
                            createFileListFromSelected();

                            mCallback.compressFile();
                            hideCAB();
                            return true;
                        case R.id.properties:
                            createFileListFromSelected();

                            mCallback.propertiesAllFile(copiedfile);
                            return true;
                        case R.id.chooseselected:
                            createFileListFromSelected();

                            mCallback.chooseSelected();
                            hideCAB();
                            return true;
                        case R.id.selectall:
                            selectAll();
                            return true;
                        case R.id.sendall:
                            createFileListFromSelected();

                            if (sendAllDirCount > 0) {
                                Toast.makeText(getActivity(), R.string.compressfolder, Toast.LENGTH_LONG).show();
                            }
                            mCallback.sendAll();
                            hideCAB();
                            return true;
                        default:
                            return false;
                    }
                }
            };
    public String buttonmode = "file";
    private IntentFilter filter = new IntentFilter("com.valradex.media.filemanager.REFRESH_LIST");
    private BroadcastReceiver broadcast
            = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filepath = intent.getStringExtra("filepath");
            String moveto = intent.getStringExtra("moveto");
            if (filepath != null) {
                pathright.remove(filepath);
                if (adapterfilesright != null) {
                    adapterfilesright.notifyDataSetChanged();
                }
            }
            String light = "right";
            if ((MainFileActivity) getActivity() != null) {
                light = MainFileActivity.light;
            }
            if (moveto != null && light.equals("right")) {
                int pos = pathright.indexOf(moveto);
                int firstpos = FileList.getFirstVisiblePosition();
                int lastpos = FileList.getLastVisiblePosition();
                if (adapterfilesright != null) {
                    adapterfilesright.focusChild(pos);
                }
                if (firstpos < pos) {
                    if (pos >= lastpos) {
                        if (pos > lastpos) {
                            if (pos == lastpos + 1) {
                                FileList.setSelectionFromTop(firstpos + 2, 0);
                            } else if (pos == lastpos + 2) {
                                FileList.setSelectionFromTop(firstpos + 3, 0);
                            } else {
                                FileList.setSelectionFromTop(pos - 2, 0);
                            }
                        }
                    }
                } else if (pos < firstpos) {
                    if (pos - 2 <= 0) {
                        FileList.setSelectionFromTop(0, 0);
                    } else {
                        FileList.setSelectionFromTop(pos - 2, 0);
                    }
                }
            }
        }
    };
    AdapterView.OnItemLongClickListener myOnItemLongClickListener
            = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (!moderight.equals("home")) {
                if (multiplSelectionMode) {
                    List<Integer> checkedItemPositions;
                    if (moderight.toLowerCase().endsWith(".zip")) {
                        checkedItemPositions = adapterarchivesright.getCheckedItemPositions();
                    } else {
                        checkedItemPositions = adapterfilesright.getCheckedItemPositions();
                    }
                    // Extend the selection range up to the long-pressed item
                    if (!checkedItemPositions.isEmpty()) {
                        int firstPosition = checkedItemPositions.get(0);
                        int lastPosition = checkedItemPositions.get(checkedItemPositions.size() - 1);
                        if (position <= firstPosition) {
                            for (int i = position; i < firstPosition; i++) {
                                toggleChecked(i);
                            }
                        } else if (position >= lastPosition) {
                            for (int i = lastPosition + 1; i < position + 1; i++) {
                                toggleChecked(i);
                            }
                        } else if (position <= lastPosition) {
                            for (int i = position; i < lastPosition + 1; i++) {
                                toggleChecked(i);
                            }
                        }
                    }
                } else {
                    createCAB();
                    toggleChecked(position);
                }
                countSelected();
            }
            return true;
        }
    };
    private View.OnClickListener onIconClickListenerRight = new IconClickListener();
    private AdapterView.OnItemClickListener onItemClickListenerRight
            = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

            if (multiplSelectionMode) {

                if (moderight.toLowerCase().endsWith(".zip")) {
                    toggleChecked(position);
                    boolean stopselect = adapterarchivesright.stopSelecting();
                    if (stopselect) {
                        hideCAB();
                    }
                } else {
                    toggleChecked(position);
                    boolean stopselect = adapterfilesright.stopSelecting();
                    if (stopselect) {
                        hideCAB();
                    }
                }

                countSelected();
            } else {
                if (moderight.equals("file") || moderight.equals("home") || moderight.equals("search")) {
                    File file = new File(pathright.get(position));

                    if (file.isDirectory()) {

                        ((MainFileActivity) getActivity()).indexrightlist.add(FileList.getFirstVisiblePosition());
                        if (moderight.equals("search")) {
                            closeSearchBarDirectory();
                        }

                        if (clearsearch.getVisibility() == View.VISIBLE) {
                            closeSearch();
                        }

                        if (file.canRead()) {
                            getDirRight(pathright.get(position), "normal");
                            backpathright.clear();
                            if (backpathright.isEmpty()) {
                                nextbutton.setEnabled(false);
                            }
                        } else if (rootaccess) {
                            getDirRight(pathright.get(position), "normal");
                            backpathright.clear();
                            if (backpathright.isEmpty()) {
                                nextbutton.setEnabled(false);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (file.getName().toLowerCase().endsWith(".zip")) {
                            if (moderight.equals("search")) {
                                closeSearchBarDirectory();
                            }

                            if (clearsearch.getVisibility() == View.VISIBLE) {
                                closeSearch();
                            }

                            ((MainFileActivity) getActivity()).indexrightlist.add(FileList.getFirstVisiblePosition());
                            getZipRight(pathright.get(position), "normal");

                        } else {
                            mCallback.openfile(pathright.get(position));
                        }
                    }
                } else if (moderight.toLowerCase().endsWith(".zip")) {

                    if (new ZipEntry(pathright.get(position)).isDirectory()) {
                        getZipRight(pathright.get(position), "normal");
                        ((MainFileActivity) getActivity()).indexrightlist.add(FileList.getFirstVisiblePosition());
                        backpathright.clear();
                        if (backpathright.isEmpty()) {
                            nextbutton.setEnabled(false);
                        }
                    }
                }
            }
        }
    };
    private View.OnClickListener onItemMenuClickListenerRight = new ItemContextMenuClickListener();
    private boolean popupwindowsvisible = false;
    int scrollListPosition = 0;
    private int sendAllDirCount = 0;
    private boolean stillscroll = false;
    boolean visibleextract = false;
    boolean visiblemove = false;
    boolean visiblepaste = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach is called by our MainActivity, so we check if it implements our interface and therefore assume it's our parent
        try {
            // If the parent does not implement the interface this will throw an exception
            mCallback = (FileRightListener) activity;
        } catch (ClassCastException e) {
            // In case the parent does not implement the interface it's necessary to throw an exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnNextWindowLeftListener");
        }
    }

    public interface FileRightListener {
        void refresh();

        void addtobook(String path);

        void hideRightPanel();

        void setAsHome(String path);

        void createShortcut(String pathiconella, String pathIcon0);

        void deletefile(boolean internet);

        // Method for passing a file rename request from right window to MainActivity
        void renameFile(String a, String b);

        // Method for passing a file move request from right  to MainActivity
        void moveFile(String anchorleft);

        // Method for passing a file copy request from right window to MainActivity
        void copyFile(String a);

        void compressFile();

        // Method for passing a create new folder request from right window to MainActivity
        void newfolder(String path);

        // Method for passing a create new file request from right window to MainActivity
        void newfile(String path);

        void lightLeft();

        void toextract(String path);

        void lightRight();

        void remountDialog(RootFile rootFile);

        void renameHomeStorage(String path);

        void remount();

        void openAs(String realpath);

        void finish();

        void showHelpToast(View v);

        void sortFile();

        void chooseSelected();

        void propertiesAllFile(ArrayList<String> copiedfile);

        void sendAll();

        void openfile(String name);

        void viewType();

        void openRightDrawer();

        void SearchFile(String searchname, String currentDir);
    }

    class IconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            mCallback.lightRight();

            if (!moderight.equals("home")) {
                if (multiplSelectionMode) {
                    if (moderight.toLowerCase().endsWith(".zip")) {
                        toggleChecked(position);
                        boolean stopselect = adapterarchivesright.stopSelecting();
                        if (stopselect) {
                            hideCAB();
                        }
                    } else {
                        toggleChecked(position);
                        boolean stopselect = adapterfilesright.stopSelecting();
                        if (stopselect) {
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

    class ItemContextMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            mCallback.lightRight();

            showPopupContextMenu(v, pathright.get(position));
        }
    }
}
