/*
 * Runs the right-hand pane of a two-pane file browser. One ListView shows one of four listings,
 * picked by the mode string moderight: a directory, the entries of an open zip archive, the
 * storage home list, or search results. Navigation calls getDirRight or getZipRight, which start
 * the background task getDir to refill pathright; quickRefresh then sorts that list and installs
 * an adapter, while createPathBar keeps a row of breadcrumb buttons in step with the path. File
 * actions collect paths into copiedfile and pass them to the host activity through
 * FileRightListener, and the paste, move and extract floating buttons are mirrored on the left
 * pane FileLeft. State that must outlive the view, such as listing, mode, scroll position,
 * selection and floating-button flags, is copied into MainFileActivity in onDestroyView and read
 * back in onCreateView and onResume.
 */
package com.valradex.media.filemanager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valradex.media.filemanager.adapters.AdapterArchives;
import com.valradex.media.filemanager.adapters.AdapterFiles;
import com.valradex.media.filemanager.adapters.AdapterHome;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Implements View.OnClickListener so that every toolbar, search and floating button registered
 * with setOnClickListener(this) is dispatched through the single onClick method below.
 */
public class FileRight extends Fragment implements View.OnClickListener {
    /**
     * Preference keys. The code below reads preferences with the same literal strings rather than
     * through these constants, so renaming a key here alone changes nothing; each getString,
     * getBoolean and listener comparison must change too.
     */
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
    /**
     * Parallel lists: the name at index i is the user's label for the storage path at index i.
     * onCreateView refills both from the "pathes_i"/"names_i" preference pairs, and addButtons
     * uses them to label breadcrumb buttons. They are static, so every instance of this fragment
     * shares them.
     */
    public static ArrayList<String> home_storages_names = new ArrayList<String>();
    public static ArrayList<String> home_storages_pathes = new ArrayList<String>();
    /**
     * Paths the user chose to hide. normalDir skips them unless hidden files are shown,
     * refreshHiddenElements persists them as the "hidden_elements" string set, and the preference
     * listener reloads them from that set.
     */
    public ArrayList<String> hiddenelements = new ArrayList<String>();
    /**
     * Current listing mode: "file", "home", "search", or the absolute path of the open archive.
     * Archive mode has no fixed value, so branches detect it with toLowerCase().endsWith(".zip").
     */
    public String moderight = "file";
    /**
     * The host activity, cast in onAttach; every user action that needs the activity goes through
     * it.
     */
    private FileRightListener mCallback;
    public LinearLayout ActionBar1;
    public LinearLayout ActionBar2;
    public LinearLayout StatusBar;
    public ImageButton extract;
    /**
     * Forward button. It is enabled only while backpathright holds entries that oneForwardRight
     * can pop.
     */
    public View nextbutton;
    private String root;
    public View FView;
    /**
     * True while any of the paste, move or extract floating buttons should be shown. While it is
     * set, the scroll listener and getDir keep the directory-count badge hidden.
     */
    public boolean visiblefab = false;
    /*Display*/
    public TextView textright;
    public View drawer;
    /**
     * The paths shown in the list. The adapters are built on this same list object and
     * MainFileActivity.pathright is pointed at it, so it is replaced (not only cleared) by
     * normalDir, suDir and getZip before quickRefresh republishes it.
     */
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
    /**
     * Every entry name of the open archive, filled on the first getZip call and reused for its
     * subfolders so the zip is read only once; getZip clears it when a new archive is entered.
     */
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
    /**
     * True while the contextual action bar is open; it switches item clicks from opening to
     * toggling selection.
     */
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
    /**
     * Mirror of the checked row positions, kept in step by toggleChecked and copied into the
     * activity in onDestroyView so onResume can restore the selection.
     */
    private ArrayList<Integer> selectedPosition;
    private boolean showtwowindows;
    private LinearLayout shadowleft;
    private boolean showclosebutton;
    private View view;
    private boolean showarrowsbutton;
    private String DeviceType;
    private String DeviceTypePath;
    // Insert files to copied list
    private ArrayList<String> copiedfile;
    /**
     * Forward history: oneBackRight pushes the path it leaves, oneForwardRight pops the last
     * entry, and entering a folder by tapping clears it. The list object is shared with
     * MainFileActivity.backpathright.
     */
    public ArrayList<String> backpathright;
    private AdapterArchives adapterarchivesright;
    private AdapterHome adapterhome;
    /**
     * Handles both the top and bottom contextual toolbars. Most actions first call
     * createFileListFromSelected so copiedfile holds the checked paths before the activity
     * callback reads it.
     */
    private Toolbar.OnMenuItemClickListener CABtoolbarOnMenuItemClickListener =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.move:
                            createFileListFromSelected();

                            // The move is finished later by tapping the move floating button in a
                            // destination pane; here the button is only shown and the selection
                            // closed.
                            visibleMove();
                            hideCAB();
                            return true;
                        case R.id.delete:
                            createFileListFromSelected();
                            // Write access is checked on the current directory, not on each
                            // selected file, because all selected entries live in that one
                            // directory.
                            File file = new File(textright.getText().toString());
                            if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                                // Without the recycle bin every delete is permanent (false). With
                                // it, entries already inside the .trash folder under external
                                // storage are deleted for good and everything else is moved to the
                                // bin (true).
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
                                    if (!rootaccess) {
                                        Toast.makeText(getActivity(), R.string.cannotdelete, Toast.LENGTH_LONG).show();
                                    } else if (rootaccess) {
                                        // With root, a read-only mount opens the remount dialog
                                        // and the delete is not performed; only a writable mount
                                        // deletes, permanently.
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
                                if (!rootaccess) {
                                    Toast.makeText(getActivity(), R.string.cannotdelete, Toast.LENGTH_LONG).show();
                                } else if (rootaccess) {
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

                            // buttonmode records where copied paths come from: "file" for real
                            // files, or the archive path when copying out of a zip. It is stored
                            // both here and in the activity so the paste side can tell which
                            // applies.
                            if (moderight.equals("file") || moderight.equals("home") || moderight.equals("search")) {
                                buttonmode = "file";
                                if (getActivity() != null) {
                                    ((MainFileActivity) getActivity()).buttonmode = "file";
                                }
                            } else if (moderight.toLowerCase().endsWith(".zip")) {
                                buttonmode = moderight;
                                if (getActivity() != null) {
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

                            // Properties leave the selection open, so no hideCAB here.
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

                            // sendAllDirCount is only read here; when it is positive the user is
                            // told to compress folders, and sendAll runs either way.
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
    /**
     * Broadcast that lets other components refresh this list in place; the receiver is registered
     * in onResume and unregistered in onDestroyView.
     */
    private IntentFilter filter = new IntentFilter("com.valradex.media.filemanager.REFRESH_LIST");
    /**
     * A "filepath" extra removes that path from the listing. A "moveto" extra scrolls to that
     * path, but only while this pane is the active one.
     */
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
            // Defaults to "right" while detached, so the scroll step below still runs with no
            // activity to ask.
            String light = "right";
            if (getActivity() != null) {
                light = MainFileActivity.light;
            }
            if (moveto != null && light.equals("right")) {
                // Scroll rules, with first visible 10 and last visible 20: pos 21 scrolls so row
                // 12 is on top, pos 22 gives 13, pos 30 gives 28, pos 5 gives 3 and pos 1 gives 0.
                // A pos strictly between first and last, or equal to either, does not scroll.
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
    /**
     * Does nothing in home mode. Otherwise the first long press opens the action bar and checks
     * the row, and later long presses extend the selection.
     */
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
                        // The ends of the range are the first and last entries of the adapter's
                        // checked list. With checks at 3 and 5, a long press on 8 toggles 6, 7 and
                        // 8, a press on 1 toggles 1 and 2, and a press on 4 toggles 4 and 5.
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
        // In selection mode a tap toggles the row, and the bar closes when the adapter's
        // stopSelecting reports true. Otherwise a tap opens a folder or archive, or hands a file
        // to the activity.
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
                    // "home" and "search" rows hold real file paths, so they share the directory
                    // branch with "file" mode.
                    File file = new File(pathright.get(position));

                    // The first visible row is pushed before navigating so that a later back step
                    // can pop it in getDir.onPostExecute and restore the scroll position.
                    if (file.isDirectory()) {

                        ((MainFileActivity) getActivity()).indexrightlist.add(FileList.getFirstVisiblePosition());
                        if (moderight.equals("search")) {
                            closeSearchBarDirectory();
                        }

                        if (clearsearch.getVisibility() == View.VISIBLE) {
                            closeSearch();
                        }

                        // Unreadable folders can still be opened with root, because getDir then
                        // lists them through suDir.
                        if (file.canRead()) {
                            getDirRight(pathright.get(position), "normal");
                            // Entering a folder by tap starts a new branch of history, so forward
                            // entries are dropped and the forward button is disabled.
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
                        // A zip file opens as a browsable listing. getZipRight is called while
                        // moderight is still "file" or "search", which is how it knows the path is
                        // the archive itself.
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

                    // ZipEntry.isDirectory is true for names ending in "/", which is how getZip
                    // marks subfolders; taps on file entries inside an archive do nothing.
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
    /**
     * Guards showPopupWindow, because the menu button's touch listener fires on every touch event;
     * the dismiss listener resets it.
     */
    private boolean popupwindowsvisible = false;
    /**
     * First visible row at the last scroll-state change, compared with the new one to tell scroll
     * direction.
     */
    int scrollListPosition = 0;
    private int sendAllDirCount = 0;
    /**
     * Set while a finger drags the list, so the delayed hideDirNumber leaves the badge up.
     */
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

    //interface is an agreement between two objects (in this case, between Fragment and Activity) that says
    //“I promise to send you a certain kind of information in a certain form.”
    public interface FileRightListener {
        /**
         * Callbacks the host activity must provide; this pane calls them for actions that involve
         * both panes or app-wide state.
         */
        void refresh();

        void addtobook(String path);

        void hideRightPanel();

        void setAsHome(String path);

        void createShortcut(String name, String path);

        /**
         * Callers pass true to move the entries in copiedfile to the recycle bin, and false to
         * delete them permanently.
         */
        void deletefile(boolean toBin);

        // Method for passing a file rename request from right window to MainActivity
        void renameFile(String path, String paneDir);

        // Method for passing a file move request from right  to MainActivity
        void moveFile(String dest);

        // Method for passing a file copy request from right window to MainActivity
        void copyFile(String dest);

        void compressFile();

        // Method for passing a create new folder request from right window to MainActivity
        void newfolder(String path);

        // Method for passing a create new file request from right window to MainActivity
        void newfile(String path);

        /**
         * lightLeft and lightRight are called whenever the user moves focus between panes; this
         * pane calls lightRight on nearly every touch inside it.
         */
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

        void openfile(String path);

        void viewType();

        void openRightDrawer();

        void SearchFile(String searchname, String currentDir);
    }

    /**
     * Tapping a row's icon toggles selection directly, opening the action bar first if needed. The
     * adapter stores the row position as an Integer tag on the icon view.
     */
    class IconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tap reaches countSelected after the branch below, so the counter stays current
            // after toggling.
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

    /**
     * Handler for each row's menu button; it finds the row through the same Integer position tag.
     */
    class ItemContextMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //Opens the context menu for the clicked row
            int position = (Integer) v.getTag();
            mCallback.lightRight();

            showPopupContextMenu(v, pathright.get(position));
        }
    }

    /*Methods*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are read before any view is set up, because initActionBar and the color code
        // below use those values.
        FView = inflater.inflate(R.layout.fileright, container, false);
        DeviceType =  getResources().getString(R.string.type);
        DeviceTypePath =  getResources().getString(R.string.typepath);
        ((MainFileActivity)getActivity()).TagFragmentFileRight=getTag();
        // MODE_MULTI_PROCESS makes each read reload the file, so values written by other processes
        // are seen.
        preferences = getActivity().getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        sortby_right= preferences.getString("sort_files_right", "byname_ascending_folderfirst");
        hidden_files_right = preferences.getBoolean("hidden_files_right", false);
        bar_color = preferences.getString("bar_color", "#ff1976d2");
        bar_color_text = preferences.getString("bar_color_text", "#ffffffff");
        inactive_bar_color = preferences.getString("inactive_bar_color", "#ff1565c0");
        rootaccess = preferences.getBoolean("rootaccess", false);
        root = preferences.getString("homedir_right", "/");
        showtwowindows = preferences.getBoolean("showtwowindows", false);
        activefilelist_list_background = preferences.getString("activefilelist_list_background", "#fffafafa");
        activefilelist_list_text = preferences.getString("activefilelist_list_text", "#d9000000");
        icon_size_right = preferences.getInt("icon_size_right", 68);
        view_type_right = preferences.getString("view_type_right", "simplelist");
        showclosebutton = preferences.getBoolean("showclosebutton", false);
        showviewandsortbutton = preferences.getBoolean("showviewandsortbutton", false);
        showarrowsbutton = preferences.getBoolean("showarrowsbutton", false);
        accent_color = preferences.getString("accent_color", "#ffd32f2f");
        showrootdir = preferences.getBoolean("showrootdir", false);
        directlybacktohomepage = preferences.getBoolean("directlybacktohomepage", true);
        loadfolderanimation = preferences.getBoolean("loadfolderanimation", true);
        smallbar  = preferences.getBoolean("narrowactionbar", false);
        usedarktheme  = preferences.getBoolean("usedarktheme", false);
        bottomCABbar  = preferences.getBoolean("bottomCABbar", false);
        userecyclebin = preferences.getBoolean("userecyclebin", false);

        // getStringSet may return null when the key has never been saved; the guard keeps
        // hiddenelements empty in that case.
        Set<String> set=preferences.getStringSet("hidden_elements", null);
        if (set!=null) hiddenelements.addAll(set);

        // The names and paths are stored as numbered keys plus a size; a missing key adds null, so
        // the two lists always stay the same length.
        int size=preferences.getInt("home_storages_pathes_size",0);
        home_storages_pathes.clear();
        home_storages_names.clear();
        for(int i=0;i<size;i++) {
            home_storages_pathes.add(preferences.getString("pathes_"+i, null));
            home_storages_names.add(preferences.getString("names_"+i, null));
        }

        // animations
        scaleUp = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        scaleDown = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down);
        slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_slide_up);
        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_slide_down);
        ListViewSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_listview_slide);
        hideRightWindow = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_right_window);
        deletePathButton = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_path_button);
        addPathButton = AnimationUtils.loadAnimation(getActivity(), R.anim.add_path_button);
        EmptyBoxSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.emptybox_slide);

        CABActionBar = (LinearLayout) FView.findViewById(R.id.CABActionBar);
        closeCAB = FView.findViewById(R.id.closeCAB);
        closeCAB.setOnClickListener(this);
        CABcount = (TextView) FView.findViewById(R.id.CABcount);
        CABtoolbar = (Toolbar) FView.findViewById(R.id.CABtoolbar);
        CABtoolbar.setOnMenuItemClickListener(CABtoolbarOnMenuItemClickListener);
        CABtoolbar.inflateMenu(R.menu.rowselection);
        CABBottomActionBar = (LinearLayout) FView.findViewById(R.id.CABBottomActionBar);
        CABBottomtoolbar = (Toolbar) FView.findViewById(R.id.CABBottomtoolbar);
        CABBottomtoolbar.setOnMenuItemClickListener(CABtoolbarOnMenuItemClickListener);
        CABBottomtoolbar.inflateMenu(R.menu.rowbottomselection);
        ActionBar1 = (LinearLayout) FView.findViewById(R.id.ActionBar1);
        close = FView.findViewById(R.id.close);
        close.setOnClickListener(this);
        mCallback.showHelpToast(close);
        view = FView.findViewById(R.id.view);
        view.setOnClickListener(this);
        mCallback.showHelpToast(view);
        sort = FView.findViewById(R.id.sort);
        sort.setOnClickListener(this);
        mCallback.showHelpToast(sort);
        StatusBar = (LinearLayout) FView.findViewById(R.id.StatusBar);
        CABStatusBar = (LinearLayout) FView.findViewById(R.id.CABStatusBar);
        // From KitKat on, the bar spacers are sized to the system status_bar_height, which
        // getStatusBarHeight returns as 0 when the dimension does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBar.getLayoutParams().height = getStatusBarHeight();
            CABStatusBar.getLayoutParams().height = getStatusBarHeight();
            StatusBar.setVisibility(View.VISIBLE);
            CABStatusBar.setVisibility(View.VISIBLE);
        }

        // Must run before anything below touches drawer, backbutton, nextbutton or textright,
        // because it assigns them from whichever action bar layout is in use.
        initActionBar();

        linearright = (RelativeLayout)FView.findViewById(R.id.linearright);
        linearright.setBackgroundColor(Color.parseColor(activefilelist_list_background));
        FileList = (ListView) FView.findViewById(R.id.FileList);
        FileList.setDividerHeight(0);
        FileList.setOnItemClickListener(onItemClickListenerRight);
        FileList.setOnItemLongClickListener(myOnItemLongClickListener);
        emptybox = (LinearLayout) FView.findViewById(R.id.emptybox);
        emptyimage = (ImageView) FView.findViewById(R.id.emptyimage);
        emptytext = (TextView) FView.findViewById(R.id.emptytext);
        // A white list text color means a dark list background, so light empty-state colors and
        // images are used; any other color keeps the dark variants.
        if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
            emptytext.setTextColor(getResources().getColor(R.color.lightsublabel));
            emptyimage.setImageResource(R.drawable.empty_folder_white);
        }
        else emptytext.setTextColor(getResources().getColor(R.color.darksublabel));

        directorynumber=(TextView)FView.findViewById(R.id.directorynumber);
        directorynumber.setTextColor(Color.parseColor("#d9ffffff"));
        directorynumber.setVisibility(View.VISIBLE);
        directorynumber.startAnimation(slideUp);

        paste = (ImageButton)FView.findViewById(R.id.paste);
        FView.findViewById(R.id.paste).setOnClickListener(this);
        move = (ImageButton)FView.findViewById(R.id.move);
        FView.findViewById(R.id.move).setOnClickListener(this);
        extract = (ImageButton)FView.findViewById(R.id.extract);
        FView.findViewById(R.id.extract).setOnClickListener(this);
        backpathright=new ArrayList<String>();
        pathright=new ArrayList<String>();
        zippathright=new ArrayList<String>();
        shadowleft=(LinearLayout)FView.findViewById(R.id.shadowleft);
        shadowright=(LinearLayout)FView.findViewById(R.id.shadowright);
        // Each floating button's background is a LayerDrawable with fab_shadow and fab_surface
        // layers. The surface is tinted with the accent color, and the paste shadow radius is 34
        // dp in pixels (34 × 3 = 102 px at density 3).
        LayerDrawable pastelayers = (LayerDrawable)paste.getBackground();
        GradientDrawable pasteshapeshadow = (GradientDrawable)pastelayers.findDrawableByLayerId(R.id.fab_shadow);
        GradientDrawable pasteshapesurface = (GradientDrawable)pastelayers.findDrawableByLayerId(R.id.fab_surface);
        pasteshapesurface.setColor(Color.parseColor(accent_color));
        pasteshapeshadow.setGradientRadius(34 * getActivity().getResources().getDisplayMetrics().density);
        LayerDrawable movelayers = (LayerDrawable)move.getBackground();
        GradientDrawable moveshapesurface = (GradientDrawable)movelayers.findDrawableByLayerId(R.id.fab_surface);
        moveshapesurface.setColor(Color.parseColor(accent_color));
        LayerDrawable extractlayers = (LayerDrawable)extract.getBackground();
        GradientDrawable extractshapesurface = (GradientDrawable)extractlayers.findDrawableByLayerId(R.id.fab_surface);
        extractshapesurface.setColor(Color.parseColor(accent_color));
        // The pane starts in the inactive colors; setActiveBar switches them when this pane gains
        // focus.
        setInactiveBar();
        copiedfile=new ArrayList<String>();
        // On the tablet7 layout the drawer button is hidden and the right-edge shadow shown.
        if (DeviceType.equals("tablet7")) {
            drawer.setVisibility(View.GONE);
            shadowright.setVisibility(View.VISIBLE);
        }

        if (!showclosebutton) {
            close.setVisibility(View.GONE);
        }
        if(!showviewandsortbutton) {
            view.setVisibility(View.GONE);
            sort.setVisibility(View.GONE);
        }
        if (!showarrowsbutton) {
            backbutton.setVisibility(View.GONE);
            nextbutton.setVisibility(View.GONE);
        }

        // On phones the previous mode and directory are restored here; tablet10 restores them in
        // onResume instead.
        if(getActivity()!=null&&DeviceType.equals("mobile")) {
            moderight = ((MainFileActivity) getActivity()).moderight;
            final String toOpen = ((MainFileActivity) getActivity()).dirPathRight;
            loadWindow(moderight, toOpen);
        }

        /*Preference listener */
        listener = new FileRightPreferenceListener();
        preferences.registerOnSharedPreferenceChangeListener(listener);

        return FView;
    }

    /**
     * Chooses what the pane opens with. An explicit path becomes the activity's dirPathRight and
     * the mode is kept; otherwise two-window mode tries the configured home directory, and every
     * remaining case falls back to the storage home list.
     */
    public void loadWindow(String mode, String toOpenParam) {
        moderight=mode;
        if (toOpenParam != null) ((MainFileActivity)getActivity()).dirPathRight =toOpenParam;
        else if (showtwowindows) {
            // "homemode" is the value setAsHome stores when the home list itself is chosen as
            // home.
            if (root.equals("homemode")) {
                ((MainFileActivity)getActivity()).moderight="home";
                moderight = "home";
            }
            else if (new File(root).exists()&&new File(root).canRead())
                ((MainFileActivity)getActivity()).dirPathRight = root;
            else {
                ((MainFileActivity)getActivity()).moderight="home";
                moderight = "home";
                Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
            }
        }
        else if(((MainFileActivity) getActivity()).dirPathRight==null) {
            ((MainFileActivity)getActivity()).moderight="home";
            moderight = "home";
        }
        else {
            ((MainFileActivity)getActivity()).moderight="home";
            moderight = "home";
        }

        initLoadWindow();
    }

    /**
     * Rebuilds the view for the current mode, reusing the activity's saved listing where it exists
     * instead of reading the disk again. It is also called by preference changes that need a
     * redraw.
     */
    private void initLoadWindow() {
        if(getActivity()!=null) {
            if (moderight.equals("file")) {
                // An empty saved listing means the directory must be loaded. While a file
                // operation runs, the disk is not re-read; only the path text and bar are
                // restored.
                if (((MainFileActivity) getActivity()).pathright.isEmpty())	{
                    final String dirpathright = ((MainFileActivity) getActivity()).dirPathRight;
                    if (dirpathright != null) {
                        if (((MainFileActivity) getActivity()).fileOperationOngoing) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        if (dirpathright != null) createPathBar(dirpathright);
                                    }
                                }
                            }, 550);
                            textright.setText(dirpathright);
                            quickRefresh(false);
                            directorynumber.setText("" + pathright.size());
                        } else getDirRight(dirpathright, "remembered");	//open the filedirectory here through getDirRight()
                    }
                } else {
                    // The saved list object is adopted by reference, so the activity and this pane
                    // go on sharing one listing.
                    pathright = ((MainFileActivity) getActivity()).pathright;
                    final String dirpathright = ((MainFileActivity) getActivity()).dirPathRight;
                    if (dirpathright != null) {
                        // The path bar is built 550 ms later so the bar has been laid out and
                        // measured; the runnable checks getActivity again because the fragment may
                        // detach in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    if (dirpathright != null)
                                        createPathBar(dirpathright);
                                }
                            }
                        }, 550);
                        textright.setText(dirpathright);
                        quickRefresh(false);
                        FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexright, ((MainFileActivity) getActivity()).topright);
                        if (!pathright.isEmpty()) emptybox.setVisibility(View.GONE);
                        else {
                            if (loadfolderanimation) {
                                emptybox.startAnimation(EmptyBoxSlide);
                                emptybox.setVisibility(View.VISIBLE);
                            } else emptybox.setVisibility(View.VISIBLE);
                        }
                        directorynumber.setText("" + pathright.size());
                    }
                }
            } else if (moderight.equals("search")) {
                // Search mode rebuilds from the activity's stored results and label rather than
                // running the search again.
                searchright(((MainFileActivity) getActivity()).searchpathright, ((MainFileActivity) getActivity()).searchpathrightname);
                FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexright, ((MainFileActivity) getActivity()).topright);
            }
            else if (moderight.toLowerCase().endsWith(".zip")) {
                pathright = ((MainFileActivity) getActivity()).pathright;
                // In archive mode CreatePathBarRunnable reads dirPathRight when it fires, not now.
                new Handler().postDelayed(new CreatePathBarRunnable(), 550);
                textright.setText(((MainFileActivity) getActivity()).dirPathRight);
                quickRefresh(false);
                FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexright, ((MainFileActivity) getActivity()).topright);
                if (!pathright.isEmpty()) emptybox.setVisibility(View.GONE);
                else {
                    if (loadfolderanimation) {
                        emptybox.startAnimation(EmptyBoxSlide);
                        emptybox.setVisibility(View.VISIBLE);
                    } else emptybox.setVisibility(View.VISIBLE);
                }
                directorynumber.setText("" + pathright.size());
            } else {
                home();
            }
        }
    }

/**
 * Picks the narrow or the full action bar and binds every toolbar field to the views of that
 * variant, hiding the other one. It runs again when the narrowactionbar preference changes, so
 * later code always uses the visible bar.
 */
private void initActionBar() {
	if(smallbar){
		FView.findViewById(R.id.ActionIconBar).setVisibility(View.GONE);
		ActionBar2 = (LinearLayout) FView.findViewById(R.id.ActionBarSmall);
		ActionBar2.setVisibility(View.VISIBLE);
		NavigationBar = (LinearLayout) FView.findViewById(R.id.NavigationBarSmall);
		drawer =  FView.findViewById(R.id.drawerSmall);
		drawer.setOnClickListener(this);
		backbutton =  FView.findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		mCallback.showHelpToast(backbutton);
		nextbutton =  FView.findViewById(R.id.nextbutton);
		nextbutton.setOnClickListener(this);
		mCallback.showHelpToast(nextbutton);
		textright = (TextView) FView.findViewById(R.id.textrightSmall);
		horizontalscrollpathbar = (CustomHorizontalScrollView) FView.findViewById(R.id.horizontalscrollpathbarSmall);
		pathbar = (LinearLayout) FView.findViewById(R.id.pathbarSmall);
		search =  FView.findViewById(R.id.searchSmall);
		search.setOnClickListener(this);
		mCallback.showHelpToast(search);
		SearchBar = (LinearLayout) FView.findViewById(R.id.SearchBarSmall);
		closesearch =  FView.findViewById(R.id.closesearchSmall);
		closesearch.setOnClickListener(this);
		searchedit = (EditText) FView.findViewById(R.id.searcheditSmall);
		searchtext = (TextView) FView.findViewById(R.id.searchtextSmall);
		clearsearch =  FView.findViewById(R.id.clearsearchSmall);
		clearsearch.setOnClickListener(this);
		mCallback.showHelpToast(clearsearch);
		menu =  FView.findViewById(R.id.menuSmall);
		menuSearch =  FView.findViewById(R.id.menuSearchSmall);
		ActionBarSeperator =  FView.findViewById(R.id.ActionBarSeperator);
		ActionBarSeperator.setVisibility(View.GONE);
		FView.findViewById(R.id.ActionBar2).setVisibility(View.GONE);
	}
	else {
		FView.findViewById(R.id.ActionIconBar).setVisibility(View.VISIBLE);
		ActionBar2 = (LinearLayout) FView.findViewById(R.id.ActionBar2);
		ActionBar2.setVisibility(View.VISIBLE);
		NavigationBar = (LinearLayout) FView.findViewById(R.id.NavigationBar);
		drawer =  FView.findViewById(R.id.drawer);
		drawer.setOnClickListener(this);
		backbutton =  FView.findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		mCallback.showHelpToast(backbutton);
		nextbutton =  FView.findViewById(R.id.nextbutton);
		nextbutton.setOnClickListener(this);
		mCallback.showHelpToast(nextbutton);
		textright = (TextView) FView.findViewById(R.id.textright);
		horizontalscrollpathbar = (CustomHorizontalScrollView) FView.findViewById(R.id.horizontalscrollpathbar);
		pathbar = (LinearLayout) FView.findViewById(R.id.pathbar);
		search =  FView.findViewById(R.id.search);
		search.setOnClickListener(this);
		mCallback.showHelpToast(search);
		SearchBar = (LinearLayout) FView.findViewById(R.id.SearchBar);
		closesearch =  FView.findViewById(R.id.closesearch);
		closesearch.setOnClickListener(this);
		searchedit = (EditText) FView.findViewById(R.id.searchedit);
		searchtext = (TextView) FView.findViewById(R.id.searchtext);
		clearsearch =  FView.findViewById(R.id.clearsearch);
		clearsearch.setOnClickListener(this);
		mCallback.showHelpToast(clearsearch);
		menu =  FView.findViewById(R.id.menu);
		menuSearch =  FView.findViewById(R.id.menuSearchSmall);
		ActionBarSeperator =  FView.findViewById(R.id.ActionBarSeperator);
		ActionBarSeperator.setVisibility(View.VISIBLE);
		FView.findViewById(R.id.ActionBarSmall).setVisibility(View.GONE);	}
	// The overflow menus open on touch rather than click; see MenuTouchListener.
	menu.setOnTouchListener(new MenuTouchListener());
		menuSearch.setOnTouchListener(new MenuSearchTouchListener());
		initActionBarColors();}

	/**
	 * Returns early when the fragment is detached, because getResources needs an attached context.
	 */
	private void initActionBarColors() {
		if (!isAdded())return;
		searchtext.setTextColor(Color.parseColor(bar_color_text));
		searchedit.setTextColor(Color.parseColor(bar_color_text));
		CABcount.setTextColor(Color.parseColor(bar_color_text));
		// Only an exact white text color (any letter case) selects white icons with the light
		// ripple; every other text color gets the dark set, including each contextual toolbar
		// icon.
		if(bar_color_text.toLowerCase().equals("#ffffffff")){
			((ImageButton) drawer).setImageResource(R.drawable.drawer_white);
			drawer.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) close).setImageResource(R.drawable.close_white);
			close.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) view).setImageResource(R.drawable.view_button_white);
			view.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) sort).setImageResource(R.drawable.sort_button_white);
			sort.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) menu).setImageResource(R.drawable.menu_white);
			menu.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) menuSearch).setImageResource(R.drawable.menu_white);
			menuSearch.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) clearsearch).setImageResource(R.drawable.clear_white);
			clearsearch.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) search).setImageResource(R.drawable.search_button_white);
			search.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) backbutton).setImageResource(R.drawable.back_button_white);
			backbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) nextbutton).setImageResource(R.drawable.forward_button_white);
			nextbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) closesearch).setImageResource(R.drawable.back_button_white);
			closesearch.setBackgroundResource(R.drawable.light_ripple_borderless);
			searchedit.setHintTextColor(getResources().getColor(R.color.lighthint));
			((ImageButton) closeCAB).setImageResource(R.drawable.back_button_white);
			closeCAB.setBackgroundResource(R.drawable.light_ripple_borderless);
			CABtoolbar.setOverflowIcon(getResources().getDrawable(R.drawable.menu_white));
			CABtoolbar.getMenu().findItem(R.id.chooseselected).setIcon(R.drawable.done_white);
			CABtoolbar.getMenu().findItem(R.id.delete).setIcon(R.drawable.delete_white);
			CABtoolbar.getMenu().findItem(R.id.copy).setIcon(R.drawable.copy_white);
			CABtoolbar.getMenu().findItem(R.id.move).setIcon(R.drawable.move_white);
			CABtoolbar.getMenu().findItem(R.id.compress).setIcon(R.drawable.compress_white);
			CABtoolbar.getMenu().findItem(R.id.selectall).setIcon(R.drawable.selectall_white);
			CABtoolbar.getMenu().findItem(R.id.properties).setIcon(R.drawable.ic_info_white_24dp);
			CABBottomtoolbar.setOverflowIcon(getResources().getDrawable(R.drawable.menu_white));
			CABBottomtoolbar.getMenu().findItem(R.id.chooseselected).setIcon(R.drawable.done_white);
			CABBottomtoolbar.getMenu().findItem(R.id.delete).setIcon(R.drawable.delete_white);
			CABBottomtoolbar.getMenu().findItem(R.id.copy).setIcon(R.drawable.copy_white);
			CABBottomtoolbar.getMenu().findItem(R.id.move).setIcon(R.drawable.move_white);
			CABBottomtoolbar.getMenu().findItem(R.id.compress).setIcon(R.drawable.compress_white);
			CABBottomtoolbar.getMenu().findItem(R.id.selectall).setIcon(R.drawable.selectall_white);
			CABBottomtoolbar.getMenu().findItem(R.id.properties).setIcon(R.drawable.ic_info_white_24dp);
		}
		else{
			((ImageButton) drawer).setImageResource(R.drawable.drawer_dark);
			drawer.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) close).setImageResource(R.drawable.close_dark);
			close.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) view).setImageResource(R.drawable.view_button_dark);
			view.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) sort).setImageResource(R.drawable.sort_button_dark);
			sort.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) menu).setImageResource(R.drawable.menu_dark);
			menu.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) menuSearch).setImageResource(R.drawable.menu_dark);
			menuSearch.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) clearsearch).setImageResource(R.drawable.clear_dark);
			clearsearch.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) search).setImageResource(R.drawable.search_button_dark);
			search.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) backbutton).setImageResource(R.drawable.back_button_dark);
			backbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) nextbutton).setImageResource(R.drawable.forward_button_dark);
			nextbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) closesearch).setImageResource(R.drawable.back_button_dark);
			closesearch.setBackgroundResource(R.drawable.dark_ripple_borderless);
			searchedit.setHintTextColor(getResources().getColor(R.color.darkhint));
			((ImageButton) closeCAB).setImageResource(R.drawable.back_button_dark);
			closeCAB.setBackgroundResource(R.drawable.dark_ripple_borderless);
			CABtoolbar.setOverflowIcon(getResources().getDrawable(R.drawable.menu_dark));
			CABtoolbar.getMenu().findItem(R.id.chooseselected).setIcon(R.drawable.done_dark);
			CABtoolbar.getMenu().findItem(R.id.delete).setIcon(R.drawable.delete_dark);
			CABtoolbar.getMenu().findItem(R.id.copy).setIcon(R.drawable.copy_dark);
			CABtoolbar.getMenu().findItem(R.id.move).setIcon(R.drawable.move_dark);
			CABtoolbar.getMenu().findItem(R.id.compress).setIcon(R.drawable.compress_dark);
			CABtoolbar.getMenu().findItem(R.id.selectall).setIcon(R.drawable.selectall_dark);
			CABtoolbar.getMenu().findItem(R.id.properties).setIcon(R.drawable.ic_info_black_24dp);
			CABBottomtoolbar.setOverflowIcon(getResources().getDrawable(R.drawable.menu_dark));
			CABBottomtoolbar.getMenu().findItem(R.id.chooseselected).setIcon(R.drawable.done_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.delete).setIcon(R.drawable.delete_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.copy).setIcon(R.drawable.copy_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.move).setIcon(R.drawable.move_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.compress).setIcon(R.drawable.compress_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.selectall).setIcon(R.drawable.selectall_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.properties).setIcon(R.drawable.ic_info_black_24dp);
		}}

	/**
	 * Routes every button that registered this listener. Each switch has a single case and view
	 * ids are distinct, so exactly one block runs per click.
	 */
	@Override
	public void onClick(View view) {
		// Read before the switches because paste, move and extract use the current directory as
		// their target.
		File currentFile = new File(textright.getText().toString());
		switch (view.getId()){
			case R.id.drawer:
				mCallback.openRightDrawer();
				mCallback.lightRight();
		}
		switch (view.getId()){
			case R.id.drawerSmall:
				mCallback.openRightDrawer();
				mCallback.lightRight();
		}
		switch (view.getId()){
			// In two-window mode the close button finishes the activity; otherwise only this pane
			// closes.
			case R.id.close:
				if (!showtwowindows) closewindow();
				else { mCallback.finish();
		}}
		switch (view.getId()){
			case R.id.view:
				mCallback.viewType();
				mCallback.lightRight();
		}
		switch (view.getId()){
			case R.id.sort:
				mCallback.sortFile();
				mCallback.lightRight();
		}
		switch (view.getId()){
			case R.id.backbutton:
				// While selecting, back, forward and search buttons only close the selection
				// instead of navigating.
				if (!multiplSelectionMode) {
					oneBackRight();
					mCallback.lightRight();
		} else {
					hideCAB();}
		}
		switch (view.getId()){
			case R.id.nextbutton:
				if (!multiplSelectionMode) {
					oneForwardRight();
					mCallback.lightRight();
				} else {
					hideCAB();}
		}
		switch (view.getId()){
			case R.id.search:
				if (!multiplSelectionMode) {
					Search();
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.closesearch:
				if (!multiplSelectionMode) {
					closeSearchBar();
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.clearsearch:
				if (!multiplSelectionMode) {
					searchedit.setText("");
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.searchSmall:
				if (!multiplSelectionMode) {
					Search();
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.closesearchSmall:
				if (!multiplSelectionMode) {
					closeSearchBar();
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.clearsearchSmall:
				if (!multiplSelectionMode) {
					searchedit.setText("");
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		// Pasting is refused in home mode, where there is no directory to paste into. Elsewhere
		// the same access ladder as delete applies: write access, then the Lollipop access grant,
		// then root with a remount check.
		switch (view.getId()){
			case R.id.paste:
				mCallback.lightRight();
				if(!moderight.equals("home")){
				if(FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,currentFile.getPath())){
					gonePaste();
					// The target is the text path, which is the directory this pane currently
					// shows.
					mCallback.copyFile(textright.getText().toString());
				} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && (!currentFile.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) && FileIOService.startsWithExternalMount(currentFile.getPath())) {
					((MainFileActivity)getActivity()).grantAccessLollipop();
				} else if (rootaccess) {
					if(rootaccess) {
						RootFile rootFile = new RootFile(currentFile);
						if(rootFile.checkRORW().equals("ro")){
							mCallback.remountDialog(rootFile);
						} else {
							gonePaste();
							mCallback.copyFile(textright.getText().toString());}}
				} else Toast.makeText(getActivity(),R.string.cannotpaste,Toast.LENGTH_LONG).show();
				} else Toast.makeText(getActivity(),R.string.cannotpaste,Toast.LENGTH_LONG).show();
		}
		switch (view.getId()){
			case R.id.move:
				mCallback.lightRight();
				// Reads the first path in copiedfile, so this branch needs at least one queued
				// path. A move must also be able to write the source's parent folder, since the
				// entry is removed from there.
				File source = new File(copiedfile.get(0));
				if(!moderight.equals("home")){
				if(FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,currentFile.getPath())&&FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,source.getParentFile().getPath())){
					goneMove();
					mCallback.moveFile(textright.getText().toString());
				} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && (!currentFile.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) && FileIOService.startsWithExternalMount(currentFile.getPath())) {
					((MainFileActivity)getActivity()).grantAccessLollipop();
				} else if (rootaccess) {
					if(rootaccess) {
						RootFile rootFile = new RootFile(currentFile);
						if(rootFile.checkRORW().equals("ro")){
							mCallback.remountDialog(rootFile);
						} else {
							goneMove();
							mCallback.moveFile(textright.getText().toString());}
					}} else Toast.makeText(getActivity(),R.string.cannotmove,Toast.LENGTH_LONG).show();
				} else Toast.makeText(getActivity(),R.string.cannotmove,Toast.LENGTH_LONG).show();
		}
		switch (view.getId()){
			case R.id.extract:
				mCallback.lightRight();
				// Extraction checks the archive's folder as well as the target folder; unlike
				// paste and move there is no root fallback.
				File source = new File(copiedfile.get(0));
				if(!moderight.equals("home")){
				if(FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,currentFile.getPath())&&FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,source.getParentFile().getPath())){
					goneExtract();
					mCallback.toextract(textright.getText().toString());
				} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && (!currentFile.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) && FileIOService.startsWithExternalMount(currentFile.getPath())) {
					((MainFileActivity)getActivity()).grantAccessLollipop();
				} else Toast.makeText(getActivity(),R.string.cannotextract,Toast.LENGTH_LONG).show();
				} else Toast.makeText(getActivity(),R.string.cannotextract,Toast.LENGTH_LONG).show();
		}
		switch (view.getId()){
			case R.id.closeCAB:
				hideCAB();
				mCallback.lightRight();
		}
	}

    /**
     * Builds the overflow menu from two parallel lists, labels and ids. Every removal below takes
     * a label and its id together, so index i of the labels always names id i, which the click
     * handler relies on.
     */
    private void showPopupWindow(View v) {
        if (!popupwindowsvisible) {
            popupwindowsvisible = true;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popupwindow, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            LinearLayout popupwindowlayout = (LinearLayout) popupView.findViewById(R.id.popupwindowlayout);
            ImageButton viewbutton = (ImageButton) popupView.findViewById(R.id.viewbutton);
            ImageButton sortbutton = (ImageButton) popupView.findViewById(R.id.sortbutton);
            ImageButton closebutton = (ImageButton) popupView.findViewById(R.id.closebutton);
            ListView listview = (ListView) popupView.findViewById(R.id.listview);
            listview.setDividerHeight(0);
            if (usedarktheme) {
                popupwindowlayout.setBackgroundResource(R.drawable.menubcg_dark);
                viewbutton.setImageResource(R.drawable.view_white);
                viewbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
                sortbutton.setImageResource(R.drawable.sort_white);
                sortbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
                closebutton.setImageResource(R.drawable.close_white);
                closebutton.setBackgroundResource(R.drawable.light_ripple_borderless);
            } else {
                viewbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
                sortbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
                closebutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
            }
            viewbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCAB();
                    popupWindow.dismiss();
                    mCallback.viewType();
                }
            });
            sortbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCAB();
                    popupWindow.dismiss();
                    mCallback.sortFile();
                }
            });
            closebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCAB();
                    popupWindow.dismiss();
                    if (showtwowindows)
                        mCallback.finish();
                    else
                        closewindow();
                }
            });
            final List<String> optionsnames = new ArrayList<>();
            final List<String> optionsids = new ArrayList<>();
            String[] options = new String[] {
                    getString(R.string.emptyrecyclebin),
                    getString(R.string.view),
                    getString(R.string.newfolder),
                    getString(R.string.newfile),
                    getString(R.string.addbookmark),
                    getString(R.string.opennexttoright),
                    getString(R.string.remount),
                    getString(R.string.setashome),
                    getString(R.string.properties),
                    getString(R.string.closewindow),
                    getString(R.string.closeapp)
            };
            String[] ids = new String[] {
                    "emptyrecyclebin",
                    "view",
                    "newfolder",
                    "newfile",
                    "addbookmark",
                    "opennextto",
                    "remount",
                    "setashome",
                    "properties",
                    "closewindow",
                    "closeapp"
            };
            for (String option : options)
                optionsnames.add(option);
            for (String id : ids)
                optionsids.add(id);
            // When the toolbar already shows close, or view, sort and close, those icons are
            // hidden in the popup's header.
            if (showclosebutton)
                closebutton.setVisibility(View.GONE);
            if (showviewandsortbutton) {
                viewbutton.setVisibility(View.GONE);
                sortbutton.setVisibility(View.GONE);
                closebutton.setVisibility(View.GONE);
            }
            // In home mode, without a close button and with one window, the list ends as: open
            // next to right, set as home, close window.
            if (moderight.equals("home")) {
                optionsnames.remove(getString(R.string.emptyrecyclebin));
                optionsids.remove("emptyrecyclebin");
                optionsnames.remove(getString(R.string.view));
                optionsids.remove("view");
                optionsnames.remove(getString(R.string.addbookmark));
                optionsids.remove("addbookmark");
                optionsnames.remove(getString(R.string.newfolder));
                optionsids.remove("newfolder");
                optionsnames.remove(getString(R.string.newfile));
                optionsids.remove("newfile");
                optionsnames.remove(getString(R.string.remount));
                optionsids.remove("remount");
                optionsnames.remove(getString(R.string.properties));
                optionsids.remove("properties");
                // Both branches below do the same thing: a close button removes both close
                // options, two windows remove only close window, and a single window removes only
                // close app.
                if (showviewandsortbutton) {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                } else {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                }
                viewbutton.setVisibility(View.GONE);
                sortbutton.setVisibility(View.GONE);
                closebutton.setVisibility(View.GONE);
            }

            // In search mode, with view/sort hidden, no close button and one window, the list ends
            // as: view, close window.
            if (moderight.equals("search")) {
                optionsnames.remove(getString(R.string.emptyrecyclebin));
                optionsids.remove("emptyrecyclebin");
                optionsnames.remove(getString(R.string.addbookmark));
                optionsids.remove("addbookmark");
                optionsnames.remove(getString(R.string.newfolder));
                optionsids.remove("newfolder");
                optionsnames.remove(getString(R.string.newfile));
                optionsids.remove("newfile");
                optionsnames.remove(getString(R.string.remount));
                optionsids.remove("remount");
                optionsnames.remove(getString(R.string.setashome));
                optionsids.remove("setashome");
                optionsnames.remove(getString(R.string.opennexttoright));
                optionsids.remove("opennextto");
                optionsnames.remove(getString(R.string.properties));
                optionsids.remove("properties");
                if (showviewandsortbutton) {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                    optionsnames.remove(getString(R.string.view));
                    optionsids.remove("view");
                } else {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                }
                viewbutton.setVisibility(View.GONE);
                sortbutton.setVisibility(View.GONE);
                closebutton.setVisibility(View.GONE);
            }
            if (moderight.equals("file")) {
                // inside the recycle bin only emptying it makes sense
                if (userecyclebin && textright.getText().toString().startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash"))  {
                    optionsnames.remove(getString(R.string.newfolder));
                    optionsids.remove("newfolder");
                    optionsnames.remove(getString(R.string.newfile));
                    optionsids.remove("newfile");
                    optionsnames.remove(getString(R.string.remount));
                    optionsids.remove("remount");
                    optionsnames.remove(getString(R.string.setashome));
                    optionsids.remove("setashome");
                } else {
                    optionsnames.remove(getString(R.string.emptyrecyclebin));
                    optionsids.remove("emptyrecyclebin");
                }
                // File mode never lists "view" here. Without the view/sort toolbar buttons it also
                // drops both close options, so the header icons cover view, sort and close.
                optionsnames.remove(getString(R.string.view));
                optionsids.remove("view");
                if (!showviewandsortbutton) {
                    optionsnames.remove(getString(R.string.closewindow));
                    optionsids.remove("closewindow");
                    optionsnames.remove(getString(R.string.closeapp));
                    optionsids.remove("closeapp");
                } else {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                }
            }
            // Remount is meaningful only with root.
            if (!rootaccess) {
                optionsnames.remove(getString(R.string.remount));
                optionsids.remove("remount");
            }
            // Archive listings allow none of the write, bookmark or home actions.
            if (moderight.toLowerCase().endsWith(".zip")) {
                optionsnames.remove(getString(R.string.emptyrecyclebin));
                optionsids.remove("emptyrecyclebin");
                optionsnames.remove(getString(R.string.addbookmark));
                optionsids.remove("addbookmark");
                optionsnames.remove(getString(R.string.newfolder));
                optionsids.remove("newfolder");
                optionsnames.remove(getString(R.string.newfile));
                optionsids.remove("newfile");
                optionsnames.remove(getString(R.string.remount));
                optionsids.remove("remount");
                optionsnames.remove(getString(R.string.setashome));
                optionsids.remove("setashome");
                optionsnames.remove(getString(R.string.view));
                optionsids.remove("view");
                if (!showviewandsortbutton) {
                    optionsnames.remove(getString(R.string.closewindow));
                    optionsids.remove("closewindow");
                    optionsnames.remove(getString(R.string.closeapp));
                    optionsids.remove("closeapp");
                } else {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                }
            }
            PopUpWindowAdapter adapter = new PopUpWindowAdapter(getActivity(), R.layout.popupwindowllistrow, R.id.label, optionsnames);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView,
                                        int position, long id) {
                    // Options act on the current directory, not on a row.
                    File file = new File(textright.getText().toString());
                    String option = optionsids.get(position);
                    // Same access ladder as paste. On the root path the selection closes before
                    // the read-only check, and a read-only mount opens the remount dialog.
                    if (option.equals("newfolder")) {
                        if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                            hideCAB();
                            mCallback.newfolder(textright.getText().toString());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                MainFileActivity.TREE_URI == null &&
                                !file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) &&
                                FileIOService.startsWithExternalMount(file.getPath())) {
                            ((MainFileActivity) getActivity()).grantAccessLollipop();
                        } else if (!rootaccess)
                            Toast.makeText(getActivity(), R.string.cannotcreate, Toast.LENGTH_LONG).show();
                        else if (rootaccess) {
                            hideCAB();
                            RootFile f = new RootFile(file);
                            String ret = f.checkRORW();
                            if (ret.equals("ro"))
                                mCallback.remountDialog(f);
                            else
                                mCallback.newfolder(textright.getText().toString());
                        }
                        popupWindow.dismiss();
                    } else if (option.equals("newfile")) {
                        if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                            hideCAB();
                            mCallback.newfile(textright.getText().toString());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                MainFileActivity.TREE_URI == null &&
                                !file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) &&
                                FileIOService.startsWithExternalMount(file.getPath())) {
                            ((MainFileActivity) getActivity()).grantAccessLollipop();
                        } else if (!rootaccess)
                            Toast.makeText(getActivity(), R.string.cannotcreatefile, Toast.LENGTH_LONG).show();
                        else if (rootaccess) {
                            hideCAB();
                            RootFile f = new RootFile(file);
                            String ret = f.checkRORW();
                            if (ret.equals("ro"))
                                mCallback.remountDialog(f);
                            else
                                mCallback.newfile(textright.getText().toString());
                        }
                        popupWindow.dismiss();
                    } else if (option.equals("addbookmark")) {
                        mCallback.addtobook(textright.getText().toString());
                        popupWindow.dismiss();
                    } else if (option.equals("opennextto")) {
                        // Opens the current location in the left pane in the matching mode: a
                        // directory, the storage home list, or the archive path.
                        if (moderight.equals("file") || moderight.equals("search")) {
                            if (file.isDirectory()) {
                                if (file.canRead())
                                    opennextto(textright.getText().toString(), "file");
                                else if (rootaccess)
                                    opennextto(textright.getText().toString(), "file");
                                else
                                    Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
                            }
                        } else if (moderight.equals("home")) {
                            opennextto(textright.getText().toString(), "home");
                        } else if (moderight.toLowerCase().endsWith(".zip")) {
                            System.out.println(textright.getText().toString());
                            opennextto(textright.getText().toString(), "zip");
                        }
                        popupWindow.dismiss();
                    } else if (option.equals("remount")) {
                        hideCAB();
                        mCallback.remount();
                        popupWindow.dismiss();
                    } else if (option.equals("setashome")) {
                        // Choosing the home list stores "homemode", which loadWindow recognizes on
                        // the next start.
                        if (moderight.equals("home")) {
                            mCallback.setAsHome("homemode");
                        } else {
                            mCallback.setAsHome(textright.getText().toString());
                        }
                        popupWindow.dismiss();
                    } else if (option.equals("properties")) {
                        // Shows properties of the current directory, with the mode so the window
                        // can tell archive paths apart.
                        PropertiesWindow.propertiesFile(getActivity(), getActivity(), file.getPath(), moderight, usedarktheme, rootaccess);
                        popupWindow.dismiss();
                    } else if (option.equals("closewindow")) {
                        popupWindow.dismiss();
                        hideCAB();
                        closewindow();
                    } else if (option.equals("view")) {
                        hideCAB();
                        mCallback.viewType();
                        popupWindow.dismiss();
                    } else if (option.equals("closeapp")) {
                        popupWindow.dismiss();
                        mCallback.finish();
                    } else if (option.equals("emptyrecyclebin")) {
                        hideCAB();
                        copiedfile.clear();
                        if (pathright.size() != 0) {
                            copiedfile.addAll(pathright);
                            if (file.canWrite()) {
                                mCallback.deletefile(false);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.recyclebinisempty, Toast.LENGTH_LONG).show();
                        }
                        popupWindow.dismiss();
                    }
                }
            });
            // A background drawable is set so that outside touches and focus changes dismiss the
            // popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.PopUpWindowAnimation);
            // Negative offsets move the popup left and up from the anchor by the PopUpRightMargin
            // and PopUpHeight dimensions.
            popupWindow.showAsDropDown(v, -(int) getResources().getDimension(R.dimen.PopUpRightMargin),
                    -(int) getResources().getDimension(R.dimen.PopUpHeight));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupwindowsvisible = false;
                }
            });
        }
    }

    /**
     * Inflates the full row menu, then removes the items that do not apply to this entry and mode
     * and makes some items visible, so every rule below only removes or reveals items.
     */
    private void showPopupContextMenu(View v, final String dirPath) {
        final PopupMenu popupMenu;

        popupMenu = new PopupMenu(getActivity(), v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.popupcontextright,
                popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Built once per menu from the row's path; in archive mode it is an entry path, not a
            // real file on disk.
            File file = new File(dirPath);
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        deleteFile(file, dirPath);
                        hideCAB();
                        return true;
                    case R.id.copy:
                        // Copying a single row replaces any earlier queue, then sets buttonmode
                        // exactly as the toolbar copy does.
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visiblePaste();
                        if (moderight.equals("file") || moderight.equals("home")
                                || moderight.equals("search")) {
                            buttonmode = "file";
                            if (getActivity() != null) {
                                ((MainFileActivity) getActivity()).buttonmode = "file";
                            }
                        } else if (moderight.toLowerCase().endsWith(".zip")) {
                            buttonmode = moderight;
                            if (getActivity() != null) {
                                ((MainFileActivity) getActivity()).buttonmode = moderight;
                            }
                        }
                        hideCAB();
                        return true;
                    case R.id.move:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visibleMove();
                        hideCAB();
                        return true;
                    // In home mode rename changes only the storage's display label. Elsewhere the
                    // parent folder must be writable, since renaming changes the parent's entries.
                    case R.id.rename:
                        if (moderight.equals("home")) {
                            mCallback.renameHomeStorage(dirPath);
                        } else if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getParentFile().getPath())) {
                            mCallback.renameFile(dirPath, textright.getText().toString());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && !file.getParentFile().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) && FileIOService.startsWithExternalMount(file.getParentFile().getPath())) {
                            ((MainFileActivity) getActivity()).grantAccessLollipop();
                        } else if (!rootaccess) {
                            Toast.makeText(getActivity(), R.string.cannotrename, Toast.LENGTH_LONG).show();
                        } else if (rootaccess) {
                            // The remount check runs on the parent folder, which is the one a
                            // rename writes to.
                            RootFile rootFile = new RootFile(file.getParent());
                            if (rootFile.checkRORW().equals("ro")) {
                                mCallback.remountDialog(rootFile);
                            } else {
                                mCallback.renameFile(dirPath, textright.getText().toString());
                            }
                        }
                        hideCAB();
                        return true;
                    case R.id.send:
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        Uri sendfile = Uri.parse("file://" + dirPath);
                        if (dirPath.toLowerCase().endsWith(".apk")) {
                            sharingIntent.setType("image/jpeg");
                        } else {
                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                            String data = MimeTypeMap.getFileExtensionFromUrl(sendfile.toString());
                            String mimetype = myMime.getMimeTypeFromExtension(data);
                            if (mimetype != null) {
                                sharingIntent.setType(mimetype);
                            } else {
                                sharingIntent.setType("application/*");
                            }
                        }
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, sendfile);
                        startActivity(Intent.createChooser(sharingIntent,
                                getResources().getText(R.string.send)));
                        hideCAB();
                        return true;
                    case R.id.properties:
                        PropertiesWindow.propertiesFile(getActivity(), getActivity(), dirPath, moderight, usedarktheme, rootaccess);
                        return true;
                    case R.id.setashome:
                        mCallback.setAsHome(dirPath);
                        return true;
                    case R.id.addbookmark:
                        mCallback.addtobook(dirPath);
                        return true;
                    case R.id.compress:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        mCallback.compressFile();
                        hideCAB();
                        return true;
                    case R.id.extractzip:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visibleExtract();
                        hideCAB();
                        return true;
                    case R.id.extractrar:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visibleExtract();
                        hideCAB();
                        return true;
                    case R.id.extractaszip:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visibleExtract();
                        hideCAB();
                        return true;
                    case R.id.setasringtone:
                        FileFunction.setAsRingtone(getActivity(), dirPath);
                        return true;
                    case R.id.openas:
                        mCallback.openAs(dirPath);
                        return true;
                    case R.id.setas:
                        FileFunction.setAsWallpaper(getActivity(), dirPath);
                        return true;
                    case R.id.opennextto:
                        if (moderight.equals("file") || moderight.equals("home")
                                || moderight.equals("search")) {
                            if (file.isDirectory()) {
                                if (file.canRead()) {
                                    opennextto(dirPath, "file");
                                } else if (rootaccess) {
                                    opennextto(dirPath, "file");
                                } else {
                                    Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (moderight.toLowerCase().endsWith(".zip")) {
                            opennextto(dirPath, "zip");
                        }
                        return true;
                    case R.id.openlocation:
                        openLocation(file);
                        return true;
                    case R.id.createshortcut:
                        mCallback.createShortcut(file.getName(), dirPath);
                        return true;
                    // Changing the set through refreshHiddenElements commits the preference, which
                    // fires the preference listener to reload the set and refresh the adapter.
                    case R.id.hide:
                        hiddenelements.add(dirPath);
                        refreshHiddenElements();
                        hideCAB();
                        return true;
                    case R.id.show:
                        hiddenelements.remove(dirPath);
                        refreshHiddenElements();
                        hideCAB();
                        return true;
                    case R.id.unmount:
                        final Intent unmount = new Intent(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS);
                        startActivity(unmount);
                        hideCAB();
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Folder-only actions go for files. Archive mode is exempt because entry paths are not
        // real files, so its own rules follow further down.
        final File file = new File(dirPath);
        if (!file.isDirectory() && !moderight.toLowerCase().endsWith(".zip")) {
            popupMenu.getMenu().removeItem(R.id.opennextto);
            popupMenu.getMenu().removeItem(R.id.setashome);
            popupMenu.getMenu().removeItem(R.id.addbookmark);
        }
        if (file.isDirectory()) {
            popupMenu.getMenu().removeItem(R.id.send);
            popupMenu.getMenu().removeItem(R.id.extractaszip);
            popupMenu.getMenu().removeItem(R.id.openas);
        }
        // Already-hidden entries swap "hide" for "show".
        if (hiddenelements.contains(dirPath)) {
            popupMenu.getMenu().removeItem(R.id.hide);
            popupMenu.getMenu().findItem(R.id.show).setVisible(true);
        }
        if (file.isHidden()) {
            popupMenu.getMenu().removeItem(R.id.hide);
        }
        // Only audio files by extension offer set-as-ringtone, and only PNG or JPEG images offer
        // set-as-wallpaper.
        if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".mp3") || file.getName().toLowerCase().endsWith(".ogg") || file.getName().toLowerCase().endsWith(".wma") || file.getName().toLowerCase().endsWith(".m4a") || file.getName().toLowerCase().endsWith(".wav"))) {
            popupMenu.getMenu().findItem(R.id.setasringtone).setVisible(true);
        }
        if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".jpeg"))) {
            popupMenu.getMenu().findItem(R.id.setas).setVisible(true);
        }
        if (!file.getName().toLowerCase().endsWith(".apk")) {
            popupMenu.getMenu().removeItem(R.id.extractaszip);
        }
        if (file.getName().toLowerCase().endsWith(".apk")) {
            popupMenu.getMenu().removeItem(R.id.openas);
        }
        if (!file.getName().toLowerCase().endsWith(".zip")) {
            popupMenu.getMenu().removeItem(R.id.extractzip);
        }
        if (!file.getName().toLowerCase().endsWith(".rar")) {
            popupMenu.getMenu().removeItem(R.id.extractrar);
        }
        // Home rows are storage roots, so file operations are removed. Unmount is removed for
        // primary storage and "/", and the recycle bin row keeps neither rename, home nor unmount.
        if (moderight.equals("home")) {
            popupMenu.getMenu().removeItem(R.id.delete);
            popupMenu.getMenu().removeItem(R.id.copy);
            popupMenu.getMenu().removeItem(R.id.move);
            popupMenu.getMenu().removeItem(R.id.compress);
            popupMenu.getMenu().removeItem(R.id.openas);
            popupMenu.getMenu().removeItem(R.id.hide);
            popupMenu.getMenu().removeItem(R.id.show);
            if (file.getPath().equals(Environment.getExternalStorageDirectory().getPath())) {
                popupMenu.getMenu().removeItem(R.id.unmount);
            } else if (file.getPath().equals("/")) {
                popupMenu.getMenu().removeItem(R.id.unmount);
            }
            if (file.getPath().equals(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                popupMenu.getMenu().removeItem(R.id.rename);
                popupMenu.getMenu().removeItem(R.id.setashome);
                popupMenu.getMenu().removeItem(R.id.unmount);
            }
        }
        // "Open location" is meaningful only for search results, whose parents differ from row to
        // row.
        if (!moderight.equals("search")) {
            popupMenu.getMenu().removeItem(R.id.openlocation);
        }

        if (!file.canRead()) {
            popupMenu.getMenu().removeItem(R.id.compress);
            popupMenu.getMenu().removeItem(R.id.setashome);
        }
        // Outside home, compress needs a writable parent to create the archive next to the entry.
        if (!moderight.equals("home")) {
            if (!FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getParentFile().getPath())) {
                popupMenu.getMenu().removeItem(R.id.compress);
            }
            popupMenu.getMenu().removeItem(R.id.unmount);
            if (file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                popupMenu.getMenu().removeItem(R.id.setashome);
                popupMenu.getMenu().removeItem(R.id.addbookmark);
                popupMenu.getMenu().removeItem(R.id.rename);
                popupMenu.getMenu().removeItem(R.id.compress);
                popupMenu.getMenu().removeItem(R.id.createshortcut);
            }
        }
        // Archive entries can only be copied, opened next to, shown in properties or used by the
        // few items that remain; opening next to is kept only for folder entries.
        if (moderight.toLowerCase().endsWith(".zip")) {
            ZipEntry ze = new ZipEntry(dirPath);
            if (!ze.isDirectory()) {
                popupMenu.getMenu().removeItem(R.id.opennextto);
            }
            popupMenu.getMenu().removeItem(R.id.setashome);
            popupMenu.getMenu().removeItem(R.id.addbookmark);
            popupMenu.getMenu().removeItem(R.id.rename);
            popupMenu.getMenu().removeItem(R.id.delete);
            popupMenu.getMenu().removeItem(R.id.move);
            popupMenu.getMenu().removeItem(R.id.compress);
            popupMenu.getMenu().removeItem(R.id.openas);
            popupMenu.getMenu().removeItem(R.id.send);
            popupMenu.getMenu().removeItem(R.id.extractaszip);
            popupMenu.getMenu().removeItem(R.id.extractrar);
            popupMenu.getMenu().removeItem(R.id.extractzip);
            popupMenu.getMenu().removeItem(R.id.createshortcut);
            popupMenu.getMenu().removeItem(R.id.hide);
            popupMenu.getMenu().removeItem(R.id.show);
        }
        popupMenu.show();
    }

    /**
     * Deletes one entry. Its parent must be writable; otherwise the Lollipop access grant, then
     * root with a remount check, are tried.
     */
    public void deleteFile(File file, String dirPath) {
        if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getParentFile().getPath())) {
            // Clearing copiedfile and hiding the floating buttons drops any pending paste, move or
            // extract, because copiedfile is reused to pass the one path to delete.
            copiedfile.clear();
            gonePaste();
            goneMove();
            goneExtract();
            copiedfile.add(dirPath);
            if (!userecyclebin) {
                mCallback.deletefile(false);
            } else {
                if (dirPath.startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                    mCallback.deletefile(false);
                } else {
                    mCallback.deletefile(true);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && !file.getParentFile().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) && FileIOService.startsWithExternalMount(file.getParentFile().getPath())) {
            ((MainFileActivity) getActivity()).grantAccessLollipop();
        } else if (!rootaccess) {
            Toast.makeText(getActivity(), R.string.cannotdelete, Toast.LENGTH_LONG).show();
        } else if (rootaccess) {
            // The root path always deletes permanently, even when the recycle bin is on.
            RootFile rootFile = new RootFile(file.getParent());
            if (rootFile.checkRORW().equals("ro")) {
                mCallback.remountDialog(rootFile);
            } else {
                copiedfile.clear();
                gonePaste();
                goneMove();
                goneExtract();
                copiedfile.add(dirPath);
                mCallback.deletefile(false);
            }
        }
    }

    /**
     * Used from search results. The file's path is passed as the direction, so
     * getDir.onPostExecute focuses that row once the parent folder loads.
     */
    public void openLocation(File file) {
        String parent = file.getParent();
        getDirRight(parent, file.getPath());
        backpathright.clear();

        if (backpathright.isEmpty()) {
            nextbutton.setEnabled(false);
        }
        closeSearch();
    }

    /**
     * commit() writes synchronously, so the preference listener has reloaded hiddenelements before
     * this returns.
     */
    protected void refreshHiddenElements() {

        SharedPreferences.Editor editor = preferences.edit();
        Set<String> set = new HashSet<String>();
        set.addAll(hiddenelements);
        editor.putStringSet("hidden_elements", set);
        editor.commit();
    }

    /**
     * listFiles returns null when the path is not a readable directory; that case leaves the
     * listing empty, and getDir then shows the empty box.
     */
    private void normalDir(String dirPath) {
        // runs on getDir's thread: fills a new list, which quickRefresh gives the list view on the UI thread
        pathright = new ArrayList<String>();
        File f = new File(dirPath);
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (hidden_files_right) {
                    pathright.add(files[i].toString());
                } else {
                    if (!files[i].isHidden() && !hiddenelements.contains(files[i].getPath())) {
                        pathright.add(files[i].toString());
                    }
                }
            }
        }
    }

    /**
     * Used when File.canRead refuses the folder. RootFile lists the names, and each is joined to
     * dirPath to form a full path.
     */
    private void suDir(String dirPath) {
        pathright = new ArrayList<String>();
        RootFile rootFile = new RootFile(dirPath);

        Iterator<String> iterator = rootFile.getFileList().iterator();
        while (iterator.hasNext()) {
            String st = iterator.next();
            if (hidden_files_right) {
                pathright.add(dirPath + "/" + st);
            } else {
                File filehidden = new File(dirPath + "/" + st);
                // Hidden status is still tested through File.isHidden on the joined path, which
                // for Unix names means a leading dot.
                if (!filehidden.isHidden()) {
                    pathright.add(dirPath + "/" + st);
                }
            }
        }
    }

    /**
     * Navigates to a real directory. The order matters: the task starts first, then the path bar
     * and text are updated and the mode becomes "file", all on the UI thread while the listing
     * loads.
     */
    public void getDirRight(String dirPath, String direction) {

        search.setEnabled(true);
        view.setEnabled(true);
        sort.setEnabled(true);
        backbutton.setEnabled(true);

        new getDir(direction, "file").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dirPath);

        // The raw path text stays hidden; it serves as the current-directory value while the
        // breadcrumb bar shows the path.
        textright.setVisibility(View.GONE);

        createPathBar(dirPath);

        textright.setText(dirPath);

        if (getActivity() != null) {
            ((MainFileActivity) getActivity()).dirPathRight = dirPath;
        }
        moderight = "file";
        if (getActivity() != null) {
            ((MainFileActivity) getActivity()).moderight = "file";
        }
        // Re-shows floating buttons that scrolling had slid away, after the list animation has had
        // time to run.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideFabUp();
            }
        }, 900);
    }

    /**
     * Opens an archive or a folder inside one. Search is disabled, since it works only on real
     * directories.
     */
    public void getZipRight(String path, String direction) {

        search.setEnabled(false);
        view.setEnabled(true);
        sort.setEnabled(true);
        backbutton.setEnabled(true);

        textright.setVisibility(View.GONE);

        // Called from "file" or "search", the path is the archive file itself. Called in archive
        // mode, it is an entry path with a trailing slash.
        if (moderight.equals("file") || moderight.equals("search")) {
            createPathBar(path);
            textright.setText(path);
            ((MainFileActivity) getActivity()).dirPathRight = path;
        } else if (moderight.toLowerCase().endsWith(".zip")) {
            // Show the archive path followed by the entry path without its trailing slash
            createPathBar(moderight + path.substring(0, path.length() - 1));
            // With moderight "/sdcard/a.zip" and path "/docs/", both the bar and the text show
            // "/sdcard/a.zip/docs".
            textright.setText(moderight + path.substring(0, path.length() - 1));
            ((MainFileActivity) getActivity()).dirPathRight = moderight + path.substring(0, path.length() - 1);
        }

        // The task runs after the checks above have read moderight, because getZip changes
        // moderight to the archive path when entering.
        new getDir(direction, "zip").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideFabUp();
            }
        }, 900);
    }

    /**
     * Runs on getDir's background thread and builds the direct children of one archive folder.
     * Entering an archive sets moderight to its path and empties the entry cache; inside an
     * archive, path is the folder to list.
     */
    private void getZip(String path) {
        String zip=null;
        String toparchivepath=null;

        pathright = new ArrayList<String>();

        if(moderight.equals("file") || moderight.equals("search")){
            toparchivepath="/";
            zip = path;
            moderight = path;
            ((MainFileActivity) getActivity()).moderight = path;
            zippathright.clear();
        }
        else if(moderight.toLowerCase().endsWith(".zip")) {
            zip = moderight;
            toparchivepath=path;
        }

        // An empty cache means the archive is read from disk and each entry name is cached on the
        // way; otherwise the cached names are filtered again.
        if(zippathright.isEmpty()){
            ZipFile zf = null;
            try {
                zf = new ZipFile(zip);
            } catch (IOException e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                // A failed open reports through runOnUiThread, since Toast needs the UI thread.
                // The cache stays empty, so the next call tries to open the file again.
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.cannotopen, Toast.LENGTH_LONG).show();
                    }
                });
            }

            if (zf != null)
            {
                Enumeration<? extends ZipEntry>  entries = zf.entries();
                while(entries.hasMoreElements())
                {
                    ZipEntry entry = entries.nextElement();
                    String dirdata = entry.getName();
                    zippathright.add(dirdata);
                    // Names are given a leading slash so they compare with the folder path.
                    // Listing "/" over "docs/a.txt", "docs/img/b.png" and "c.txt" yields "/docs/"
                    // once and "/c.txt".
                    if(!dirdata.startsWith("/"))dirdata="/"+dirdata;
                    if(dirdata.startsWith(toparchivepath)){
                        String test = dirdata.substring(toparchivepath.length(),dirdata.length());
                        if(test.contains("/")){
                            // A deeper entry is shortened to its first segment plus a slash, so a
                            // subfolder appears once however many entries it holds. Listing
                            // "/docs/" over the same names yields "/docs/a.txt" and "/docs/img/".
                            test=toparchivepath+test.split("/")[0]+"/";
                            // The folder's own entry (such as "docs/", which becomes "/docs/") is
                            // skipped so it does not list itself.
                            if(!pathright.contains(test) && !test.equals(toparchivepath)){
                                pathright.add(test);
                            }
                        }
                        else {
                            if(!dirdata.equals(toparchivepath))pathright.add(dirdata);
                        }
                    }
                }
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // Same filter as above, run over the cached names without opening the archive.
            for (String dirdata : zippathright) {
                if (!dirdata.startsWith("/")) dirdata = "/" + dirdata;
                if (dirdata.startsWith(toparchivepath)) {
                    String test = dirdata.substring(toparchivepath.length(), dirdata.length());
                    if (test.contains("/")) {
                        test = toparchivepath + test.split("/")[0] + "/";
                        if (!pathright.contains(test) && !test.equals(toparchivepath)) {
                            pathright.add(test);
                        }
                    } else {
                        if (!dirdata.equals(toparchivepath)) pathright.add(dirdata);
                    }
                }
            }
        }
    }

    /**
     * Enters selection mode. It starts an empty selectedPosition, records the mode in the
     * activity, closes the left pane's selection so only one pane selects at a time, and hides the
     * floating buttons.
     */
    private void createCAB(){
        selectedPosition =new ArrayList<>();
        multiplSelectionMode = true;
        if(getActivity() != null)((MainFileActivity) getActivity()).multiplSelectionModeRight = true;
            CABActionBar.startAnimation(addPathButton);
            CABActionBar.setVisibility(View.VISIBLE);
        FileLeft fileleft;
            fileleft = (FileLeft) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
            if(fileleft!=null)fileleft.hideCAB();

            gonePaste();
            goneMove();
            goneExtract();

        File file = new File(textright.getText().toString());
        // With the bottom bar, the list gets a bottom margin equal to the action bar height so the
        // bar does not cover the last row; hideCAB sets it back to 0.
        if (bottomCABbar) {
                CABBottomActionBar.setVisibility(View.VISIBLE);
                CABBottomActionBar.startAnimation(addPathButton);
                CABtoolbar.setVisibility(View.GONE);
                LinearLayout.MarginLayoutParams p = (LinearLayout.MarginLayoutParams) FileList.getLayoutParams();
                p.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.actionbar));
                FileList.setLayoutParams(p);
            // These visibility calls take their value from the fragment's isVisible(), negated for
            // archive listings, for an unwritable folder (compress) and for sessions that are not
            // a file picker on Jelly Bean or later (choose selected).
            if(moderight.toLowerCase().endsWith(".zip")){
                CABBottomtoolbar.getMenu().findItem(R.id.delete).setVisible(!isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.move).setVisible(!isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.compress).setVisible(!isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.sendall).setVisible(!isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(!isVisible());
            }
            else {
                CABBottomtoolbar.getMenu().findItem(R.id.delete).setVisible(isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.move).setVisible(isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.compress).setVisible(isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.sendall).setVisible(isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(isVisible());
            }
            if(!moderight.equals("home") && !FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,file.getPath())) {
                CABBottomtoolbar.getMenu().findItem(R.id.compress).setVisible(!isVisible());
            }
            if(!(((MainFileActivity) getActivity()).filepicker) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                CABBottomtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(!isVisible());
            }
        }
        else{
                CABBottomActionBar.setVisibility(View.GONE);
                CABtoolbar.setVisibility(View.VISIBLE);
            if(moderight.toLowerCase().endsWith(".zip")){
                CABtoolbar.getMenu().findItem(R.id.delete).setVisible(!isVisible());
                CABtoolbar.getMenu().findItem(R.id.move).setVisible(!isVisible());
                CABtoolbar.getMenu().findItem(R.id.compress).setVisible(!isVisible());
                CABtoolbar.getMenu().findItem(R.id.sendall).setVisible(!isVisible());
                CABtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(!isVisible());
            }
            else {
                CABtoolbar.getMenu().findItem(R.id.delete).setVisible(isVisible());
                CABtoolbar.getMenu().findItem(R.id.move).setVisible(isVisible());
                CABtoolbar.getMenu().findItem(R.id.compress).setVisible(isVisible());
                CABtoolbar.getMenu().findItem(R.id.sendall).setVisible(isVisible());
                CABtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(isVisible());
            }
            if(!moderight.equals("home") && !FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,file.getPath()))  {
                CABtoolbar.getMenu().findItem(R.id.compress).setVisible(!isVisible());
            }
            if(!(((MainFileActivity) getActivity()).filepicker) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                CABtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(!isVisible());
            }
        }
    }

    /**
     * Does nothing unless selecting. It clears the check on every row the adapter reports as
     * checked, through toggleChecked, so selectedPosition is emptied too.
     */
    public void hideCAB(){
        if(multiplSelectionMode){
            multiplSelectionMode=false;
            if(getActivity() != null)((MainFileActivity) getActivity()).multiplSelectionModeRight = false;
                CABActionBar.startAnimation(deletePathButton);
                CABActionBar.setVisibility(View.GONE);
            if(bottomCABbar){
                CABBottomActionBar.startAnimation(deletePathButton);
                CABBottomActionBar.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) FileList.getLayoutParams();
                p.setMargins(0, 0, 0, 0);
                FileList.setLayoutParams(p);
            }
            List<Integer> resultList;
            if(moderight.toLowerCase().endsWith(".zip")){
                resultList=adapterarchivesright.getCheckedItemPositions();
            }
            else {
                resultList=adapterfilesright.getCheckedItemPositions();
            }
            for(int i=0;i<resultList.size();i++) {
                toggleChecked(resultList.get(i));
            }
        }
    }

    /**
     * Marks every row through the adapter's allToggleChecked; selectedPosition is not updated
     * here.
     */
    public void selectAll(){
        for(int i=0;i<pathright.size();i++){
            if(moderight.toLowerCase().endsWith(".zip")){
                adapterarchivesright.allToggleChecked(i);
            }
            else {
                adapterfilesright.allToggleChecked(i);
            }
        }
        countSelected();
    }

    /**
     * Turns checked positions into paths in the order the adapter reports them; the positions
     * index pathright, so the listing must not change in between.
     */
    private void createFileListFromSelected(){
        copiedfile.clear();
        List<Integer> resultList;
        if(moderight.toLowerCase().endsWith(".zip")){
            resultList=adapterarchivesright.getCheckedItemPositions();
        }
        else {
            resultList=adapterfilesright.getCheckedItemPositions();
        }
        for(int i=0;i<resultList.size();i++){
            copiedfile.add(pathright.get(resultList.get(i)));
        }
    }

    /**
     * Shows the localized "selected" label followed by the count, for example the label then " 3"
     * with three rows checked.
     */
    private void countSelected(){
        List<Integer> resultList;
        if(moderight.toLowerCase().endsWith(".zip")){
            resultList=adapterarchivesright.getCheckedItemPositions();
        }
        else {
            resultList=adapterfilesright.getCheckedItemPositions();
        }
        String text = getText(R.string.selected).toString()+" "+resultList.size();
        CABcount.setText(text);
    }

    /**
     * Keeps selectedPosition and the adapter's checks in step for one row.
     */
    private void toggleChecked(int rightPosition)
    {
        if(!selectedPosition.contains(rightPosition)){
            selectedPosition.add(rightPosition);
        }
        else if(selectedPosition.contains(rightPosition)){
            // remove(indexOf(...)) removes by index. Calling remove with the Integer itself would
            // take the remove(Object) overload, and an int argument would remove the wrong
            // element.
            selectedPosition.remove(selectedPosition.indexOf(rightPosition));
        }
        if(moderight.toLowerCase().endsWith(".zip")){
            adapterarchivesright.toggleChecked(rightPosition);
        }
        else {
            adapterfilesright.toggleChecked(rightPosition);
        }
    }

    /**
     * Rebuilds the breadcrumb bar 250 ms later, once the bar has been measured. It compares the
     * new path with the tag of the last button: going up trims buttons, going deeper adds buttons,
     * and any other path rebuilds the bar.
     */
    private void createPathBar(final String path){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(path!=null){
                    // Marker prefixed to a path so addButtons creates a button labelled as the
                    // root directory with path "/".
                    final String rootdirectory = "/$R00T$DIR$";
                    // An empty bar first gets the "home" button, which is never removed
                    // afterwards.
                    if(pathbar.getChildCount()==0){
                        if(FileRight.this.isAdded()){
                            addOneButton(getString(R.string.storage),"home",true);
                        }
                        if(path.equals("home")){
                            Button_Path lastbutton = (Button_Path) pathbar.findViewWithTag("home");
                            if(lastbutton!=null){
                                if(showarrowsbutton || smallbar) {
                                    if(smallbar){
                                        int countmargin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutDrawerButtonAndSmallbarMargin);
                                        LinearLayout.LayoutParams paramsbutton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        paramsbutton.setMargins(countmargin, 0, 0, 0);
                                        lastbutton.setLayoutParams(paramsbutton);
                                    }

                                }
                                else{
                                    int countmargin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                                    if(countmargin<0){
                                        countmargin=0;
                                    }
                                    LinearLayout.LayoutParams paramsbutton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    paramsbutton.setMargins(countmargin, 0, 0, 0);
                                    lastbutton.setLayoutParams(paramsbutton);
                                }
                                lastbutton.setAsPrevious(false);
                            }
                        }
                    }
                    final int child = pathbar.getChildCount();
                    if(child!=0){
                        String lastpath = pathbar.getChildAt(pathbar.getChildCount() - 1).getTag().toString();
                        // Going up to an ancestor, or to the home list from anywhere.
                        if((lastpath.startsWith(path) || path.startsWith("home")) && !path.equals(lastpath) && !lastpath.equals("home")) {
                            File file = new File(cutPath(path));
                            int ifpath=0;
                            int countcuttedpath=-1;
                            if(path.equals("/") || path.equals("home")){
                                ifpath=-1;
                            }

                            if(directlybacktohomepage || path.startsWith(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")){
                                if(file.getParent()!=null){
                                    countcuttedpath=file.getParent().length()-file.getParent().replace("/","").length();
                                }
                            }
                            // Index of the first button to remove. For "/storage/emulated/0/Music"
                            // with the bar rooted at a mount "/storage/emulated/0": 4 slashes + 1
                            // − 2 = 3, keeping home, the storage button and Music. With the bar
                            // rooted at "/": 4 + 1 + 1 = 6. For "/": 2; for "home": 1.
                            int countpath=path.length()-path.replace("/","").length()+1-countcuttedpath+ifpath;//countslash
                            final int countlastpath=child;
                            final int margin = path.equals("home") ? 0 : (int) getResources().getDimension(R.dimen.ButtonPathArrowMargin);
                            final Button_Path button_Path = (Button_Path) pathbar.findViewWithTag(path);
                            if(button_Path!=null){
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        int marginWithoutArrows = 0;
                                        if(!showarrowsbutton && !smallbar){
                                            marginWithoutArrows = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                                        }
                                        int smallbarmargin = 0;
                                        if(smallbar){
                                            smallbarmargin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutDrawerButtonAndSmallbarMargin);
                                        }

                                        // The bar is scrolled back only when it sits past the
                                        // target button, so that button is fully shown.
                                        int howfarmove = button_Path.getLeft()+margin-marginWithoutArrows-smallbarmargin;

                                        if(horizontalscrollpathbar.getScrollX()>howfarmove) horizontalscrollpathbar.smoothScrollTo(howfarmove,0);
                                        button_Path.setAsPrevious(false);
                                    }
                                }, 150);
                            }
                            // Each delayed run removes the child at countpath, so the buttons
                            // after it shift down and the loop clears them one by one. With 8
                            // children and countpath 3, five runs remove the last five buttons.
                            for(int i=countpath;i<countlastpath;i++) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(DeviceTypePath.equals("mobile")){
                                            if(button_Path!=null){
                                                int marginWithoutArrows = 0;
                                                int lefthomemargin = 0;
                                                if(!showarrowsbutton && !smallbar){
                                                    marginWithoutArrows = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                                                    if(path.equals("home"))lefthomemargin = marginWithoutArrows;//only if is home include it
                                                }
                                                int smallbarmargin = 0;
                                                if(smallbar){
                                                    smallbarmargin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutDrawerButtonAndSmallbarMargin);
                                                    if(path.equals("home"))lefthomemargin = smallbarmargin;
                                                }

                                                // On phones the last button gets a right margin of
                                                // the bar width minus the button width minus the
                                                // left margin, so it can scroll to the left edge.
                                                // For a 1080 px bar and a 200 px button with no
                                                // extra margins this gives 880 px, clamped at 0.
                                                int countmargin=horizontalscrollpathbar.getMeasuredWidth()-button_Path.getSize()-marginWithoutArrows-smallbarmargin;
                                                if(countmargin<0){
                                                    countmargin=0;
                                                }
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                params.setMargins(lefthomemargin, 0, countmargin, 0);
                                                button_Path.setLayoutParams(params);
                                            }
                                        }
                                        if(pathbar.getChildAt(countpath)!= null){
                                            pathbar.getChildAt(countpath).startAnimation(deletePathButton);
                                            pathbar.removeViewAt(countpath);
                                        }
                                    }
                                }, 350);
                            }
                        }
                        else if(path.startsWith(lastpath) && !lastpath.equals("home")){//ie if was child of
                            // Going deeper usually just appends buttons. The bar is rebuilt
                            // instead when it must start at a storage root or the bin, it still
                            // starts at "/", and the new path is on an external mount.
                            if(!(directlybacktohomepage || path.startsWith(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")) || !pathbar.getChildAt(1).getTag().toString().equals("/") || (!FileIOService.startsWithExternalMount(path)) ){
                                if(!path.equals(lastpath)) {
                                    // The new segments are the part after the last path:
                                    // "/storage/emulated/0" to "/storage/emulated/0/Music/Rock"
                                    // gives "/Music/Rock" and two new buttons; from "/" the whole
                                    // path is used.
                                    int ifnotpath=lastpath.length();
                                    if(lastpath.equals("/"))ifnotpath=0;
                                    String cuttedpath=path.substring(ifnotpath, path.length());
                                    addButtons(cuttedpath, path, lastpath,child);
                                }
                            }
                            else{
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        horizontalscrollpathbar.smoothScrollTo(0,0);
                                    }
                                }, 150);
                                final String finallastpath = lastpath;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        totallyNewPath(child,path,finallastpath,rootdirectory);
                                    }
                                }, 250);
                            }
                        }
                        else if((!lastpath.startsWith(path) || lastpath.equals("home"))){
                            totallyNewPath(child,path,lastpath,rootdirectory);
                        }
                    }
                }
            }

        }, 250);
    }

    /**
     * Returns the folder the bar may start from: the bin folder for paths inside it, otherwise the
     * first mount from FileIOService.getExternalMounts that prefixes the path, or "" when none
     * does. new File("").getParent() is null, so callers then skip the cut.
     */
    private String cutPath(String path){
        String rootfiledir;
        if(path.startsWith(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")){
            rootfiledir = Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash";
        }
        else {
            List<String> mounts = new ArrayList<String>(FileIOService.getExternalMounts());

            for (String mount : mounts) {
                if (path.startsWith(mount)) {
                    rootfiledir=mount;
                    return rootfiledir;
                }
            }
            rootfiledir="";
        }
        return rootfiledir;
    }

    /**
     * Clears everything after the home button and builds the bar from scratch. "/data/local"
     * becomes "/$R00T$DIR$/data/local", giving a root button, then "data" and "local".
     */
    private void totallyNewPath(final int child, final String path, String lastpath, final String rootdirectory){
        pathbar.removeViewsInLayout(1, child-1);
        if(!path.equals("home")) {
            String cuttedpath=rootdirectory+path;
            if(path.equals("/")){
                cuttedpath=rootdirectory;
            }
            else if(path.equals("home")){
                cuttedpath=path;
            }
            // When the bar must start at a storage root, the mount's parent is cut off. With mount
            // "/storage/emulated/0", "/storage/emulated/0/Music" becomes "/0/Music", and
            // addButtons labels the "0" button as internal memory.
            if(directlybacktohomepage || path.startsWith(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")){
                File file = new File(cutPath(path));
                if(file.getParent()!=null){
                    cuttedpath=path.substring(file.getParent().length(),path.length());
                }
            }
            addButtons(cuttedpath, path, lastpath,child);
        }
    }

    /**
     * pathes buttons methods
     */
    private boolean addButtons(String nextpath, String intentiondir, String pathinbutton, int childcount) {

        //Previous button Path
        Button_Path mybutton;
        // addButtons appends one button per segment of nextpath, working out each button's full
        // path from intentiondir. First the previous last button, tagged pathinbutton, is restyled
        // as a non-final button.
        mybutton = (Button_Path) pathbar.findViewWithTag(pathinbutton);
        if (mybutton != null) {
            mybutton.setAsPrevious(true);
        }

        //Reset margins of the previous child, with a left margin if it is the first one
        View childAt = pathbar.getChildAt(childcount - 1);
        // The previous last button loses the right margin it had as the final button; if it is the
        // first button, it keeps the left margin the bar layout needs.
        if (childAt != null) {
            int marginleft = 0;
            if (childcount == 1 && (!showarrowsbutton && !smallbar)) {
                marginleft = (int) this.getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
            } else if (childcount == 1 && smallbar) {
                marginleft = (int) this.getResources().getDimension(R.dimen.ButtonPathWithoutDrawerButtonAndSmallbarMargin);
            }

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp1.setMargins(marginleft, 0, 0, 0);
            childAt.setLayoutParams(lp1);
        }

        //Create buttons
        int countnext = nextpath.length() - (nextpath.replace("/", "").length());
        // The number of slashes in nextpath is the number of segments, so "/Music/Rock" creates
        // two buttons.
        for (int i = 0; countnext > i; i++) {
            String nametobuttonpath = null;
            String pathtobuttonpath = null;
            if (nextpath.split("/").length > 0) {
                // Splitting "/Music/Rock" gives "", "Music", "Rock", so i + 1 skips the empty
                // leading part.
                nametobuttonpath = nextpath.split("/")[i + 1];
                if (nametobuttonpath.equals("$R00T$DIR$")) {
                    nametobuttonpath = this.getString(R.string.rootdir);
                    pathtobuttonpath = "/";
                } else {
                    // A button's path is intentiondir cut just after its own segment. For
                    // "/storage/emulated/0/Music/Rock" and segment "Music" this is
                    // "/storage/emulated/0/Music"; the final segment takes the whole intentiondir.
                    if (intentiondir.split(Pattern.quote("/" + nametobuttonpath)).length > 0) {
                        if (intentiondir.endsWith("/" + nametobuttonpath)) {
                            pathtobuttonpath = intentiondir;
                        } else {
                            pathtobuttonpath = intentiondir.split(Pattern.quote("/" + nametobuttonpath + "/"))[0] + "/" + nametobuttonpath;
                        }

                        // Storage roots are labeled with the user's saved name if one exists,
                        // otherwise with a generic label; mounts whose path contains "usb" get the
                        // USB label, and the bin folder gets the recycle bin label.
                        if (pathtobuttonpath.equals(Environment.getExternalStorageDirectory().getPath())) {
                            if (home_storages_pathes.contains(pathtobuttonpath)) {
                                nametobuttonpath = home_storages_names.get(home_storages_pathes.indexOf(pathtobuttonpath));
                            } else {
                                nametobuttonpath = this.getString(R.string.internalmemory);
                            }
                        } else if (FileIOService.getExternalMounts().contains(pathtobuttonpath)) {
                            if (pathtobuttonpath.toLowerCase().contains("usb")) {
                                if (home_storages_pathes.contains(pathtobuttonpath)) {
                                    nametobuttonpath = home_storages_names.get(home_storages_pathes.indexOf(pathtobuttonpath));
                                } else {
                                    nametobuttonpath = this.getString(R.string.usbstorage);
                                }
                            } else {
                                if (home_storages_pathes.contains(pathtobuttonpath)) {
                                    nametobuttonpath = home_storages_names.get(home_storages_pathes.indexOf(pathtobuttonpath));
                                } else {
                                    nametobuttonpath = this.getString(R.string.externalmemory);
                                }
                            }
                        } else if (pathtobuttonpath.equals(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                            nametobuttonpath = this.getString(R.string.recyclebin);
                        }

                    } else {
                        pathtobuttonpath = "/" + nametobuttonpath;
                    }
                }

                //show button path
                addOneButton(nametobuttonpath, pathtobuttonpath, false);
            }

            //Last button Path
            if (countnext - 1 == i) {
                // The final button is styled as current and, on phones, given the right margin
                // that lets it scroll to the left edge.
                Button_Path mynextbutton;
                mynextbutton = (Button_Path) pathbar.findViewWithTag(pathtobuttonpath);
                if (mynextbutton != null) {
                    mynextbutton.setAsPrevious(false);
                    //Set margin to the Last Button PATH when smalldevices
                    if (DeviceTypePath.equals("mobile")) {
                        int marginleft = 0;
                        if (!showarrowsbutton && !smallbar) {
                            marginleft = (int) this.getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                        }
                        int marginsmallbar = 0;
                        if (smallbar) {
                            marginsmallbar = (int) this.getResources().getDimension(R.dimen.ButtonPathWithoutDrawerButtonAndSmallbarMargin);
                        }
                        int lastMargin = horizontalscrollpathbar.getMeasuredWidth() - mynextbutton.getSize() - marginleft - marginsmallbar;
                        if (lastMargin < 0) {
                            lastMargin = 0;
                        }
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp1.setMargins(0, 0, lastMargin, 0);
                        mynextbutton.setLayoutParams(lp1);
                    }
                }
            }
        }
        return true;
    }

    //Add one button to the pathbar
    private void addOneButton(String nametobuttonpath, final String pathtobuttonpath, boolean arrowhidden) {
        // The button's tag holds its full path. Taps navigate with goDir and long presses open the
        // path menu; new buttons start styled as non-final until addButtons restyles the last one.
        if (this.getActivity() != null) {
            final Button_Path button_path = new Button_Path(this.getActivity(), null, bar_color_text);
            button_path.setLabel(nametobuttonpath);
            button_path.setTag(pathtobuttonpath);
            button_path.hideArrow(arrowhidden);
            button_path.setAsPrevious(true);

            button_path.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.lightRight();
                    goDir(button_path.getTag().toString());
                }
            });

            button_path.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupContextMenuButtonPath(v, pathtobuttonpath);
                    return true;
                }
            });

            pathbar.addView(button_path);
            button_path.startAnimation(addPathButton);
        }
    }

    //context menu of a path button
    private void showPopupContextMenuButtonPath(View v, final String path) {
        //Creating the instance of PopupMenu
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        //Inflating the Popup using xml file
        popupMenu.getMenuInflater().inflate(R.menu.popupcontextbuttonpathright, popupMenu.getMenu());

        //registering popup with OnMenuItemClickListener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            private File file = new File(path);

            // Returns true only for the two items it handles. "opennextto" on "home" opens the
            // home list in the left pane.
            public boolean onMenuItemClick(MenuItem item) {
                boolean ok = false;

                switch (item.getItemId()) {
                    case R.id.opennextto: {
                        ok = true;
                        if (path.equals("home")) {
                            opennextto(textright.getText().toString(), "home");
                        } else if (moderight.equals("file")) {
                            if (file.isDirectory()) {
                                if (file.canRead()) {
                                    opennextto(path, "file");
                                } else if (rootaccess) {
                                    opennextto(path, "file");
                                } else
                                    Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
                            }
                        } else if (moderight.toLowerCase().endsWith(".zip")) {
                            // In archive mode a path at least as long as the archive path lies
                            // inside the archive and opens as an archive entry; a shorter path is
                            // a real folder above the archive.
                            if (path.length() >= moderight.length()) {
                                opennextto(path, "zip");
                            } else if (file.isDirectory()) {
                                if (file.canRead()) {
                                    opennextto(path, "file");
                                } else if (rootaccess) {
                                    opennextto(path, "file");
                                } else
                                    Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    }
                    case R.id.copypath: {
                        ok = true;
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clipboard gets the button's full path; this item is removed for the
                        // home button, whose tag is "home" rather than a path.
                        ClipData clip = ClipData.newPlainText("BUTTON PATH", path);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), R.string.copiedtoclipboard, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                return ok;
            }
        });

        //remove certain items if path is HOME
        if (path.equals("home")) {
            popupMenu.getMenu().removeItem(R.id.copypath);
        }

        popupMenu.show();
    }

    /**
     * Follows a tapped breadcrumb. In archive mode "/sdcard/a.zip" + "/docs" opens entry "/docs/",
     * the archive path itself opens "/", and shorter paths leave the archive.
     */
    private void goDir(String path) {
        System.out.println(path);
        if (path.equals("home")) {
            this.home();
        } else {
            if (moderight.equals("file")) {
                getDirRight(path, "normal");
            } else if (moderight.toLowerCase().endsWith(".zip")) {
                if (path.length() >= moderight.length()) {
                    getZipRight(path.substring(moderight.length(), path.length()) + "/", "normal");
                } else {
                    getDirRight(path, "normal");
                }
            }
        }
    }

    /**
     * Change margins and remove counted margins in pathbar
     */
    private void changeMarginsInPathBar() {
        //Set margin to HOME Button PATH
        Button_Path homeButton = (Button_Path) pathbar.findViewWithTag("home");
        // Sets the home button's left margin for the current toolbar variant after the arrows
        // setting changes; the narrow-bar case leaves it as it was.
        if (homeButton != null) {
            if (!smallbar && !showarrowsbutton) {
                int homemargin = (int) this.getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lp1.setMargins(homemargin, 0, 0, 0);
                homeButton.setLayoutParams(lp1);
            } else if (!smallbar && showarrowsbutton) {
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lp1.setMargins(0, 0, 0, 0);
                homeButton.setLayoutParams(lp1);
            }
        }

        //Set margin to the Last Button PATH when smalldevices
        if (DeviceTypePath.equals("mobile")) {
            // On phones the last button's right margin is recomputed 550 ms later, after the new
            // toolbar layout has been measured.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    int countchild = pathbar.getChildCount();
                    if (countchild > 1) {
                        Button_Path mynextbutton = (Button_Path) pathbar.getChildAt(countchild - 1);
                        int marginleft = 0;
                        if (mynextbutton != null) {
                            if (!showarrowsbutton && !smallbar) {
                                marginleft = (int) FileRight.this.getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                            }
                            int marginsmallbar = 0;
                            if (smallbar) {
                                marginsmallbar = (int) FileRight.this.getResources().getDimension(R.dimen.ButtonPathWithoutDrawerButtonAndSmallbarMargin);
                            }
                            int lastMargin = horizontalscrollpathbar.getMeasuredWidth() - mynextbutton.getSize() - marginleft - marginsmallbar;
                            if (lastMargin < 0) {
                                lastMargin = 0;
                            }
                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp1.setMargins(0, 0, lastMargin, 0);
                            mynextbutton.setLayoutParams(lp1);
                        }
                    }
                }
            }, 550);
        }

    }

    /**
     * apply the current text color to the pathbar buttons
     */
    private void changeColorsInPathBar() {
        // Gives every button the new text color; the last button gets the current style and the
        // others the non-final style.
        int countchild = pathbar.getChildCount();
        for (int i = 0; i < countchild; i++) {
            Button_Path button = (Button_Path) pathbar.getChildAt(i);
            if (button != null) {
                button.color = bar_color_text;

                if (i == countchild - 1) {
                    button.setAsPrevious(false);
                } else {
                    button.setAsPrevious(true);
                }

                button.changeArrowColors();
            }

        }
    }

    /**
     * Back
     */
    public void oneBackRight() {
        //if multiple selection is ON
        if (multiplSelectionMode) {
            // Back first closes an open selection, then an open search bar, and only then
            // navigates.
            hideCAB();

        } else {
            if (SearchBar.getVisibility() == View.VISIBLE) {
                closeSearchBar();
            } else {
                if (backbutton.isEnabled()) {
                    // The path being left is pushed onto the forward history unless it is already
                    // on top, so repeated back presses from one place do not stack duplicates.
                    if (backpathright.isEmpty()) {
                        backpathright.add(textright.getText().toString());
                        ((MainFileActivity) getActivity()).backpathright = backpathright;
                        nextbutton.setEnabled(true);
                    } else if (!backpathright.get(backpathright.size() - 1).equals(textright.getText().toString())) {
                        backpathright.add(textright.getText().toString());
                        ((MainFileActivity) getActivity()).backpathright = backpathright;
                        nextbutton.setEnabled(true);
                    }

                    // Going back from "/", or with directlybacktohomepage from a mount root or
                    // from the bin, shows the storage home list instead of a parent folder.
                    if (textright.getText().toString().equals("/")) {
                        home();
                    } else if (directlybacktohomepage || textright.getText().toString().equals(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                        if (new ArrayList<>(FileIOService.getExternalMounts()).contains(textright.getText().toString()) || textright.getText().toString().equals(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash"))
                            home();
                        else {
                            if (moderight.equals("file")) {
                                getDirRight(new File(textright.getText().toString()).getParent(), "back");
                            } else if (moderight.toLowerCase().endsWith(".zip")) {
                                File zipparent = new File(textright.getText().toString());
                                // In an archive, the archive root goes back to the real folder
                                // holding the archive. Otherwise the parent entry is opened:
                                // "/sdcard/a.zip/docs/img" goes to "/docs/", and
                                // "/sdcard/a.zip/docs" to "/".
                                if (zipparent.toString().equals(moderight)) {
                                    getDirRight(zipparent.getParent(), "back");
                                } else {
                                    getZipRight(zipparent.getParent().substring(moderight.length(), zipparent.getParent().length()) + "/", "back");
                                }
                            }
                        }
                    } else {
                        if (moderight.equals("file")) {
                            getDirRight(new File(textright.getText().toString()).getParent(), "back");
                        } else if (moderight.toLowerCase().endsWith(".zip")) {
                            File zipparent = new File(textright.getText().toString());
                            if (zipparent.toString().equals(moderight)) {
                                getDirRight(zipparent.getParent(), "back");
                            } else {
                                getZipRight(zipparent.getParent().substring(moderight.length(), zipparent.getParent().length()) + "/", "back");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forward next
     */
    private void oneForwardRight() {
        // Pops the last path from the forward history. A real path is reopened as a folder or an
        // archive, a path that no longer exists is skipped, and in archive mode the archive prefix
        // is cut off to get the entry path.
        if (!backpathright.isEmpty()) {
            if (moderight.equals("file") || moderight.equals("home")) {
                File f = new File(backpathright.get(backpathright.size() - 1));
                if (f.exists()) {
                    if (backpathright.get(backpathright.size() - 1).toLowerCase().endsWith(".zip")) {
                        getZipRight(backpathright.get(backpathright.size() - 1), "normal");
                    } else {
                        getDirRight(backpathright.get(backpathright.size() - 1), "normal");
                    }
                }
                backpathright.remove(backpathright.size() - 1);
            } else if (moderight.toLowerCase().endsWith(".zip")) {
                getZipRight(backpathright.get(backpathright.size() - 1).substring(moderight.length(), backpathright.get(backpathright.size() - 1).length()) + "/", "normal");
                backpathright.remove(backpathright.size() - 1);
            }
        }

        // The button is disabled when nothing is left to pop.
        if (backpathright.isEmpty()) {
            nextbutton.setEnabled(false);
        }
    }

    /**
     * changing left fragment
     */
    private void getDirLeft(String newdir) {
        // Opens a directory in the left pane, if that fragment exists.
        FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
        if (fileleft != null) {
            fileleft.getDirLeft(newdir, "normal");
        }
    }

    /**
     * Opens an archive path in the left pane, emptying its entry cache first. The archive path
     * itself is opened with left mode "file" so getZipLeft enters it; "/sdcard/a.zip/docs" sets
     * the left mode to the archive and opens "/docs/".
     */
    private void getZipLeft(String newdir) {
        FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
        if (fileleft != null) {
            fileleft.zippathleft.clear();
            if (newdir.equals(moderight)) {
                fileleft.modeleft = "file";
                ((MainFileActivity) getActivity()).modeleft = "file";
                fileleft.getZipLeft(newdir, "normal");
            } else if (newdir.startsWith(moderight)) {
                fileleft.modeleft = moderight;
                ((MainFileActivity) getActivity()).modeleft = moderight;
                fileleft.getZipLeft(newdir.substring(moderight.length(), newdir.length()) + "/", "normal");
            } else {
                fileleft.modeleft = moderight;
                ((MainFileActivity) getActivity()).modeleft = moderight;
                fileleft.getZipLeft(newdir, "normal");
            }
        }
    }

    /**
     * paste
     */
    private void visiblePaste() {
        // Only one of paste, move and extract shows at a time, on both panes. The activity's
        // record is what onResume uses to restore the buttons.
        this.goneMove();
        this.goneExtract();

        visiblepaste = true;
        visiblefab = true;
        directorynumber.setVisibility(View.GONE);

        //RightPaste
        paste.startAnimation(scaleUp);
        paste.setVisibility(View.VISIBLE);

        //LeftPaste
        FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
        if (fileleft != null) {
            fileleft.paste.startAnimation(scaleUp);
            fileleft.paste.setVisibility(View.VISIBLE);
            fileleft.visiblepaste = true;
            fileleft.visiblefab = true;
        }

        ((MainFileActivity) getActivity()).setVisiblePaste("visible");
    }

    /**
     * visiblefab is shared by all three buttons, so hiding paste also clears it while a move or
     * extract button is shown. The shrink animation runs only if the button was visible.
     */
    public void gonePaste() {
        visiblepaste = false;
        visiblefab = false;
        //RightPaste
        if (paste.getVisibility() == View.VISIBLE) {
            paste.startAnimation(scaleDown);
        }
        paste.setVisibility(View.GONE);

        //LeftPaste
        FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
        if (fileleft != null) {
            if (fileleft.paste.getVisibility() == View.VISIBLE) {
                fileleft.paste.startAnimation(scaleDown);
            }
            fileleft.paste.setVisibility(View.GONE);
            fileleft.visiblepaste = false;
            fileleft.visiblefab = false;
        }

        ((MainFileActivity) getActivity()).setVisiblePaste("gone");
    }

    /**
     * move
     */
    private void visibleMove() {
        this.gonePaste();
        this.goneExtract();

        visiblemove = true;
        visiblefab = true;
        directorynumber.setVisibility(View.GONE);

        //RightMove
        move.startAnimation(scaleUp);
        move.setVisibility(View.VISIBLE);

        //LeftMove
        FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
        if (fileleft != null) {
            fileleft.move.startAnimation(scaleUp);
            fileleft.move.setVisibility(View.VISIBLE);
            fileleft.visiblemove = true;
            fileleft.visiblefab = true;
        }

        ((MainFileActivity) getActivity()).setVisibleMove("visible");
    }

    public void goneMove() {
        visiblemove = false;
        visiblefab = false;
        //RightMove
        if (move.getVisibility() == View.VISIBLE) {
            move.startAnimation(scaleDown);
        }
        move.setVisibility(View.GONE);

        //LeftMove
        FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
        if (fileleft != null) {
            if (fileleft.move.getVisibility() == View.VISIBLE) {
                fileleft.move.startAnimation(scaleDown);
            }
            fileleft.move.setVisibility(View.GONE);
            fileleft.visiblemove = false;
            fileleft.visiblefab = false;
        }

        ((MainFileActivity) getActivity()).setVisibleMove("gone");
    }

    /**
     * extract
     */
    public void visibleExtract() {
        this.goneMove();
        this.gonePaste();

        visibleextract = true;
        visiblefab = true;
        directorynumber.setVisibility(View.GONE);

        //RightExtract
        extract.startAnimation(scaleUp);
        extract.setVisibility(View.VISIBLE);

        //LeftExtract
        FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
        if (fileleft != null) {
            fileleft.extract.startAnimation(scaleUp);
            fileleft.extract.setVisibility(View.VISIBLE);
            fileleft.visibleextract = true;
            fileleft.visiblefab = true;
        }

        ((MainFileActivity) getActivity()).setVisibleExtract("visible");
    }

    public void goneExtract() {
        visibleextract = false;
        visiblefab = false;
        //RightExtract
        if (extract.getVisibility() == View.VISIBLE) {
            extract.startAnimation(scaleDown);
        }
        extract.setVisibility(View.GONE);

        //LeftExtract
        FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
        if (fileleft != null) {
            if (fileleft.extract.getVisibility() == View.VISIBLE) {
                fileleft.extract.startAnimation(scaleDown);
            }
            fileleft.extract.setVisibility(View.GONE);
            fileleft.visibleextract = false;
            fileleft.visiblefab = false;
        }

        ((MainFileActivity) getActivity()).setVisibleExtract("gone");
    }

	/**
	 * Opens dirPath in the left pane. That pane's search and selection are closed and its forward
	 * history cleared first; mode "file" or "zip" picks the loader, and anything else shows the
	 * left home list.
	 */
	public void	opennextto(String dirPath, String mode){
		FileLeft fragmentLeft = (FileLeft) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity)getActivity()).TagFragmentFileLeft);
		if(fragmentLeft!=null){
			fragmentLeft.closeSearchBarDirectory();
			fragmentLeft.hideCAB();
			fragmentLeft.backpathleft.clear();
		}
		if(mode.equals("file")){
			getDirLeft(dirPath);
		}else if(mode.equals("zip")){
			getZipLeft(dirPath);
		}else{
			fragmentLeft.home();
		}
	}

	/**
	 * Removes paths in place after an operation and restores the saved scroll position instead of
	 * reloading the folder.
	 */
	public void removeFromPathRight(ArrayList<String> toRemove) { 
		pathright.removeAll(toRemove);
		if (adapterfilesright != null) {
			adapterfilesright.notifyDataSetChanged();
			FileList.setSelectionFromTop(((MainFileActivity)getActivity()).indexright, ((MainFileActivity)getActivity()).topright);
			if(!pathright.isEmpty()){
				emptybox.setVisibility(View.GONE);
			}else{
				if(loadfolderanimation){
					emptybox.startAnimation(EmptyBoxSlide);
					emptybox.setVisibility(View.VISIBLE);
				}else{
					emptybox.setVisibility(View.VISIBLE);
				}
			}
			directorynumber.setText(""+pathright.size());
		}
	}

	/**
	 * Needs a non-empty list. Paths are added only when the first one lies under the current
	 * directory. With changeListPosition the list scrolls to pathposition and saves that scroll.
	 */
	public void addToPathRight(ArrayList<String> toAdd, String pathposition, boolean changeListPosition) {
		if(toAdd.get(0).startsWith(textright.getText().toString())){
			pathright.addAll(toAdd);
			if (adapterfilesright != null) {
				adapterfilesright.refreshList(pathright);
			}
			quickRefresh(true);
			if(changeListPosition){
				int pos = pathright.indexOf(pathposition);
				adapterfilesright.focusChild(pos);
				FileList.setSelectionFromTop(pos, 0);
				((MainFileActivity)getActivity()).indexright = pos;
				((MainFileActivity)getActivity()).topright = 0;
			}else{
				FileList.setSelectionFromTop(((MainFileActivity)getActivity()).indexright, ((MainFileActivity)getActivity()).topright);
			}
			if(!pathright.isEmpty()){
				emptybox.setVisibility(View.GONE);
			}else{
				if(loadfolderanimation){
					emptybox.startAnimation(EmptyBoxSlide);
					emptybox.setVisibility(View.VISIBLE);
				}else{
					emptybox.setVisibility(View.VISIBLE);
				}
			}
			directorynumber.setText(""+pathright.size());
		}
	}

	//refresh the list without return to home screen or reload list
	public void quickRefresh(boolean quicker){
		if(sortby_right.equals("byname_ascending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Name_Ascending_Folder_First);
		}else if(sortby_right.equals("byname_ascending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Name_Ascending_Folder_Second);
		}else if(sortby_right.equals("byname_descending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Name_Descending_Folder_First);
		}else if(sortby_right.equals("byname_descending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Name_Descending_Folder_Second);
		}else if(sortby_right.equals("bydatemodified_ascending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_LastModified_Ascending_Folder_First);
		}else if(sortby_right.equals("bydatemodified_ascending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_LastModified_Ascending_Folder_Second);
		}else if(sortby_right.equals("bydatemodified_descending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_LastModified_Descending_Folder_First);
		}else if(sortby_right.equals("bydatemodified_descending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_LastModified_Descending_Folder_Second);
		}else if(sortby_right.equals("bysize_ascending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Size_Ascending_Folder_First);
		}else if(sortby_right.equals("bysize_ascending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Size_Ascending_Folder_Second);
		}else if(sortby_right.equals("bysize_descending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Size_Descending_Folder_First);
		}else if(sortby_right.equals("bysize_descending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Size_Descending_Folder_Second);
		}else if(sortby_right.equals("byextension_ascending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Extension_Ascending_Folder_First);
		}else if(sortby_right.equals("byextension_ascending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Extension_Ascending_Folder_Second);
		}else if(sortby_right.equals("byextension_descending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Extension_Descending_Folder_First);
		}else if(sortby_right.equals("byextension_descending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Extension_Descending_Folder_Second);
		}else{
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Name_Ascending_Folder_First);
		}
		
		// quicker only notifies the current adapter. Otherwise a new adapter is built on
		// pathright, which is needed whenever pathright was replaced by a new list.
		if(quicker){
			if(moderight.equals("file") || moderight.equals("home") || moderight.equals("search")){
				if(adapterfilesright!=null){
					adapterfilesright.notifyDataSetChanged();
				}
			}else{
				if(moderight.toLowerCase().endsWith(".zip")){
					if(adapterarchivesright!=null){
						adapterarchivesright.notifyDataSetChanged();
					}
				}
			}
		}else{
			if(getActivity()!=null){
				if(moderight.equals("file") || moderight.equals("home") || moderight.equals("search")){
					adapterfilesright = new AdapterFiles(getActivity(), R.layout.mobilefilelistrow, pathright, moderight, icon_size_right, view_type_right, hiddenelements);
					if(adapterfilesright!=null){
						FileList.setAdapter(adapterfilesright);
						adapterfilesright.notifyDataSetChanged();
						adapterfilesright.setOnItemMenuClickListener(onItemMenuClickListenerRight);
						adapterfilesright.setOnIconClickListener(onIconClickListenerRight);
					}
				}else{
					if(moderight.toLowerCase().endsWith(".zip")){
						adapterarchivesright = new AdapterArchives(getActivity(), R.layout.mobilefilelistrow, pathright, moderight, icon_size_right, view_type_right, hiddenelements);
						if(adapterarchivesright!=null){
							FileList.setAdapter(adapterarchivesright);
							adapterarchivesright.notifyDataSetChanged();
							adapterarchivesright.setOnItemMenuClickListener(onItemMenuClickListenerRight);
							adapterarchivesright.setOnIconClickListener(onIconClickListenerRight);
						}
					}
				}
			}
		}
		
		// The activity always holds the same list object this pane shows.
		if(getActivity()!=null){
			((MainFileActivity)getActivity()).pathright = pathright;
		}
		FileListRightFunction();
	}

	/**
	 * Installs the touch and scroll listeners again after every adapter change. The touch
	 * listeners return false, so they only mark the pane active and normal touch handling still
	 * runs.
	 */
	private void FileListRightFunction(){
		FileList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCallback.lightRight();
				return false;
			}
		});
		
		ActionBar1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCallback.lightRight();
				return false;
			}
		});
		
		ActionBar2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCallback.lightRight();
				return false;
			}
		});
		
		horizontalscrollpathbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCallback.lightRight();
				return false;
			}
		});
		
		//detect when listview is scrolled and hide fab buttons
		FileList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				final int currentFirstVisibleItem = FileList.getFirstVisiblePosition();
				// Direction comes from the first visible row: moving from row 8 to 12 slides the
				// floating buttons away, and moving back up shows them again.
				if (currentFirstVisibleItem > scrollListPosition) {
					slideFabDown();
				} else if (currentFirstVisibleItem < scrollListPosition) {
					slideFabUp();
				}
				scrollListPosition = currentFirstVisibleItem;
				// this two line save the position and index on top of listview when scroll
				switch (scrollState) {
					// When scrolling stops, the first row and its pixel offset are saved in the
					// activity, so reloads and recreation can restore the exact position.
					case SCROLL_STATE_IDLE:
						View v = FileList.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();
						((MainFileActivity)getActivity()).indexright = FileList.getFirstVisiblePosition();
						((MainFileActivity)getActivity()).topright = top;
						hideDirNumber();
						stillscroll = false;
					break;
					case SCROLL_STATE_TOUCH_SCROLL:
						stillscroll = true;
						// During a drag the item-count badge shows only when no floating button
						// occupies its place.
						if(visiblefab){directorynumber.setVisibility(View.GONE);}
						if(!visiblefab){visibleDirNumber();}
					break;
					default:
					break;
				}
			}
			@Override
		    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			  
		    }
		});
	}

	/**
	 * Only buttons whose flag is set and that are currently gone slide back in; a button closed
	 * through gonePaste, goneMove or goneExtract stays hidden.
	 */
	public void slideFabUp(){
		if(visiblepaste && paste.getVisibility()==View.GONE){
			paste.startAnimation(slideUp);
			paste.setVisibility(View.VISIBLE);
		}
		if(visiblemove && move.getVisibility()==View.GONE){
			move.startAnimation(slideUp);
			move.setVisibility(View.VISIBLE);
		}
		if(visibleextract && extract.getVisibility()==View.GONE){
			extract.startAnimation(slideUp);
			extract.setVisibility(View.VISIBLE);
		}
	}

	public void slideFabDown(){
		if(visiblepaste && paste.getVisibility()==View.VISIBLE){
			paste.startAnimation(slideDown);
			paste.setVisibility(View.GONE);
		}
		if(visiblemove && move.getVisibility()==View.VISIBLE){
			move.startAnimation(slideDown);
			move.setVisibility(View.GONE);
		}
		if(visibleextract && extract.getVisibility()==View.VISIBLE){
			extract.startAnimation(slideDown);
			extract.setVisibility(View.GONE);
		}
	}

	/**
	 * Animates only if the badge was hidden, so repeated calls do not restart the animation.
	 */
	private void visibleDirNumber(){
		if(directorynumber.getVisibility()!=View.VISIBLE){directorynumber.startAnimation(slideUp);}
		directorynumber.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the badge after one second unless a new drag has started in the meantime.
	 */
	private void hideDirNumber(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() { 
				if(directorynumber.getVisibility()==View.VISIBLE){
					if(!stillscroll){
						directorynumber.startAnimation(slideDown);
						directorynumber.setVisibility(View.GONE);
					}
				}
			}
		}, 1000); 
	}

	/**
	 * Shows the storage home list: "/" when showrootdir is set, then each external mount, then the
	 * bin when the recycle bin is on. With root shown, two mounts and the bin there are 4 rows.
	 * Back, search, view and sort are disabled here.
	 */
	public void home(){
		createPathBar("home");
		if(isAdded()){
			textright.setText(getText(R.string.storage));
		}
		emptybox.setVisibility(View.GONE);
		backbutton.setEnabled(false);
		search.setEnabled(false);
		view.setEnabled(false);
		sort.setEnabled(false);
		moderight = "home";
		if(getActivity()!=null){
			((MainFileActivity)getActivity()).moderight = "home";
		}
		pathright.clear();
		if(showrootdir){
			pathright.add("/");
		}
		ArrayList<String> realPaths = new ArrayList<String>(FileIOService.getExternalMounts());
		for(String path: realPaths ){
			pathright.add(path);
		}
		if(userecyclebin){
			pathright.add(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/"+".trash");
		}
		directorynumber.setText(""+pathright.size());
		if(!visiblefab){visibleDirNumber(); hideDirNumber();}
		if(isAdded()){
			adapterhome = new AdapterHome(getActivity(), R.layout.homelistrow, pathright);
			FileList.setAdapter(adapterhome);
			adapterhome.setOnItemMenuClickListener(onItemMenuClickListenerRight);
		}
		if(loadfolderanimation){
			FileList.startAnimation(ListViewSlide);
			FileList.setVisibility(View.VISIBLE);
		}else{
			FileList.setVisibility(View.VISIBLE);
		}
		FileListRightFunction();
	}

	/**
	 * Shows the search field in place of the path bar. Pressing Enter sends the text and the
	 * current directory to the activity, which returns results through searchright.
	 */
	public void Search(){
		NavigationBar.setVisibility(View.GONE);
		if(DeviceType.equals("mobile") && smallbar){drawer.setVisibility(View.GONE);}
		if(DeviceType.equals("tablet10") && smallbar){drawer.setVisibility(View.GONE);}
		SearchBar.setVisibility(View.VISIBLE);
		searchedit.setText("");
		((MainFileActivity)getActivity()).showKeyboard();
		searchedit.requestFocus();
		searchedit.setOnKeyListener(new View.OnKeyListener(){
		    public boolean onKey(View v, int keyCode, KeyEvent event){
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) 
		            && (keyCode == KeyEvent.KEYCODE_ENTER)) {
		            //close keyboard input and call search function
		            ((MainFileActivity)getActivity()).hideKeyboard(searchedit);
		            mCallback.SearchFile(searchedit.getText().toString(), textright.getText().toString());
		            return true;
		        }
		        return false;
		    }
		});
	}

	/**
	 * Shows results, or the no-results box when the first element is the "NO_RESULTS" marker.
	 * Results always use the "detailedlist" row type, and the search bar shows the query as fixed
	 * text.
	 */
	public void searchright(ArrayList<String> searchpath, String searchname){
		searchtext.setText(searchname);
		moderight = "search";
		((MainFileActivity)getActivity()).moderight = "search";
		if(searchpath.get(0).equals("NO_RESULTS")){
			emptytext.setText(getText(R.string.noresults));
			if(activefilelist_list_text.toLowerCase().equals("#ffffffff")){emptyimage.setImageResource(R.drawable.no_result_white);}else{emptyimage.setImageResource(R.drawable.no_result_dark);}
			if(loadfolderanimation){
				emptybox.startAnimation(EmptyBoxSlide);
				emptybox.setVisibility(View.VISIBLE);
			}else{
				emptybox.setVisibility(View.VISIBLE);
			}
			FileList.setVisibility(View.GONE);
			directorynumber.setText("0");
			if(!visiblefab){visibleDirNumber(); hideDirNumber();}
		}else{
			// The results list itself becomes pathright, so later clicks index into it.
			pathright = searchpath;
			directorynumber.setText(""+pathright.size());
			if(!visiblefab){visibleDirNumber(); hideDirNumber();}
			adapterfilesright = new AdapterFiles(getActivity(), R.layout.mobilefilelistrow, pathright, moderight, icon_size_right, "detailedlist", hiddenelements);
			FileList.setAdapter(adapterfilesright);
			adapterfilesright.setOnItemMenuClickListener(onItemMenuClickListenerRight);
			adapterfilesright.setOnIconClickListener(onIconClickListenerRight);
		}
		FileListRightFunction();
		NavigationBar.setVisibility(View.GONE);
		SearchBar.setVisibility(View.VISIBLE);
		searchtext.setVisibility(View.VISIBLE);
		searchedit.setVisibility(View.GONE);
		clearsearch.setVisibility(View.GONE);
	}

	/**
	 * A hidden clear button means results are shown, so closing also reloads the directory the
	 * search started from. While the query is still being typed, only the bar closes.
	 */
	public void closeSearchBar(){
		if(!emptytext.getText().equals(getString(R.string.emptyfolder))){emptybox.setVisibility(View.GONE);}
		emptytext.setText(getText(R.string.emptyfolder));
		if(activefilelist_list_text.toLowerCase().equals("#ffffffff")){emptyimage.setImageResource(R.drawable.empty_folder_white);}else{emptyimage.setImageResource(R.drawable.empty_folder_dark);}
		if(clearsearch.getVisibility()==View.GONE){
			closeSearch();
			getDirRight(((MainFileActivity) getActivity()).dirPathRight, "normal");
		}else if(clearsearch.getVisibility()==View.VISIBLE){closeSearch();}
	}

	public void closeSearchBarDirectory(){
		emptybox.setVisibility(View.GONE);
		emptytext.setText(getText(R.string.emptyfolder));
		if(activefilelist_list_text.toLowerCase().equals("#ffffffff")){emptyimage.setImageResource(R.drawable.empty_folder_white);}else{emptyimage.setImageResource(R.drawable.empty_folder_dark);}
		closeSearch();
	}

	/**
	 * Returns to "file" mode and the path bar; callers that need the listing reloaded do it
	 * themselves.
	 */
	private void closeSearch(){
		view.setEnabled(true);
		if(getActivity()!=null){
			((MainFileActivity)getActivity()).moderight = "file";
		}
		moderight = "file";
		if(getActivity()!=null){
			((MainFileActivity)getActivity()).hideKeyboard(searchedit);
		}
		searchtext.setVisibility(View.GONE);
		searchedit.setVisibility(View.VISIBLE);
		clearsearch.setVisibility(View.VISIBLE);
		NavigationBar.setVisibility(View.VISIBLE);
		if(DeviceType.equals("mobile") && smallbar){drawer.setVisibility(View.VISIBLE);}
		if(DeviceType.equals("tablet10") && smallbar){drawer.setVisibility(View.VISIBLE);}
		SearchBar.setVisibility(View.GONE);
	}

	/**
	 * Colors this pane's bars as active and sets the edge shadows for the device layout.
	 */
	public void setActiveBar(){
		StatusBar.setBackgroundColor(Color.parseColor(bar_color));
		ActionBar2.setBackgroundColor(Color.parseColor(bar_color));
		ActionBar1.setBackgroundColor(Color.parseColor(bar_color));
		CABActionBar.setBackgroundColor(Color.parseColor(bar_color));
		CABBottomtoolbar.setBackgroundColor(Color.parseColor(bar_color));
		if(DeviceType.equals("tablet10")){shadowleft.setVisibility(View.GONE);}
		if(DeviceType.equals("mobile")){shadowleft.setVisibility(View.GONE); shadowright.setVisibility(View.GONE);}
		if(DeviceType.equals("tablet7")){shadowleft.setVisibility(View.GONE); shadowright.setVisibility(View.VISIBLE);}
	}

    /**
     * On every layout the inactive pane shows its left shadow; tablet7 also keeps the right one.
     */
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

    /**
     * Hides this pane and hands focus to the left one. The left pane, the activity and the left
     * bookmarks are all set to one-window mode.
     */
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

    /**
     * Looks up the system "status_bar_height" dimension; 0 when it is missing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Restores what onDestroyView saved: the receiver, the queued paths, forward history and
     * floating buttons. On tablet10 the listing loads here instead of in onCreateView.
     */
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

        // The activity's selected-files list becomes copiedfile, so a pending paste or move
        // survives recreation.
        copiedfile = selectedfiles;


        // Each saved visibility string turns the button and its flag back on. visiblefab is set
        // but not cleared here, since any of the three may need it.
        if(visiblepastebt.contains("visible")) {
            paste.setVisibility(View.VISIBLE);
            visiblepaste = true;visiblefab = true;
            directorynumber.setVisibility(View.GONE);
        }else {
            paste.setVisibility(View.GONE);
            visiblepaste = false;
        }

        if(visiblemovebt.contains("visible")) {
            move.setVisibility(View.VISIBLE);
            visiblemove = true;visiblefab = true;
            directorynumber.setVisibility(View.GONE);
        }else {
            move.setVisibility(View.GONE);
            visiblemove = false;
        }

        if(visibleextractbt.contains("visible")) {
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
            // Selection is restored 300 ms later, after loadWindow has installed an adapter for
            // toggleChecked to act on.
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

    /**
     * Saves the queued paths, selection, floating-button visibility, mode and buttonmode into the
     * activity so onResume can restore them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is caught and logged.
        try {
        getActivity().unregisterReceiver(broadcast); }
        catch (Exception e) {e.printStackTrace();}
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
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

    /**
     * Loads a listing off the UI thread. "file" uses normalDir, or suDir when File.canRead
     * refuses; "zip" uses getZip. direction then decides where the list scrolls.
     */
    private class getDir extends AsyncTask<String, Void, Void> {
        String direction = "normal", modetype = "file";

        public getDir(String dir,String mt) {
            direction = dir;modetype = mt;
        }

        @Override
        protected void onPreExecute() {
            // The list is hidden while loading and shown again, optionally animated, in
            // onPostExecute.
            FileList.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... dirPath) {
            if(modetype.equals("file")) {
                if (new File(dirPath[0]).canRead()) normalDir(dirPath[0]);
                else suDir(dirPath[0]);
            }else if (modetype.equals("zip")) getZip(dirPath[0]);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Skipped when detached, since every step below needs views and resources.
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
                        // Without a saved index, the folder just left is placed two rows below the
                        // top: if it is at index 7, row 5 becomes the first visible row.
                        FileList.setSelectionFromTop(pathright.indexOf(backpathright.get(backpathright.size() - 1)) - 2, 0);
                    } else {
                        // Normally the index pushed when the folder was entered is popped, so the
                        // view returns to where the user was.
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

    /**
     * Keeps the fields read in onCreateView up to date. Keys that change the look also redraw the
     * affected views, and some rebuild the listing with initLoadWindow.
     */
    class FileRightPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged (SharedPreferences preferences, String key) {
            if (key.equals("sort_files_right")) {
                sortby_right = preferences.getString("sort_files_right", "byname_ascending_folderfirst");
                // Re-sorting in place is enough because the adapter keeps the same list.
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
                // Icon size and view type are fixed when an adapter is built, so a new adapter is
                // made and the saved scroll position restored.
                quickRefresh(false);
                if (getActivity() != null) {
                    FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexright, ((MainFileActivity) getActivity()).topright);
                }
            } else if (key.equals("view_type_right")) {
                view_type_right = preferences.getString("view_type_right", "simplelist");

                quickRefresh(false);
                if (getActivity() != null) {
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
                // The toolbar fields must be rebound to the other bar variant before the listing
                // and path bar are rebuilt.
                initActionBar();
                initLoadWindow();
            } else if (key.equals("usedarktheme")) {
                usedarktheme = preferences.getBoolean("usedarktheme", false);
            } else if (key.equals("hidden_elements")) {
                // Reloaded from the saved set, which refreshHiddenElements writes;
                // notifyDataSetChanged lets rows redraw their hidden state.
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

    /**
     * Builds the path bar from the activity's dirPathRight as it is when the runnable fires,
     * skipping a null path.
     */
    class CreatePathBarRunnable implements Runnable {
        @Override
        public void run() {
            String path = ((MainFileActivity) getActivity()).dirPathRight;
            if (path != null)
                createPathBar(path);
        }
    }

    /**
     * onTouch fires for every touch event; showPopupWindow's visibility flag keeps a second popup
     * from opening. Returning false leaves the event to normal handling.
     */
    class MenuTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            showPopupWindow(view);
            mCallback.lightRight();
            return false;
        }
    }

    /**
     * Same behavior for the menu button shown on the search bar.
     */
    class MenuSearchTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            showPopupWindow(view);
            mCallback.lightRight();
            return false;
        }
    }
}
