/*
 * Runs the left pane of the file manager. It shows one of four listings in a single ListView: a
 * folder, a folder inside a zip archive, the storage roots ("home") or search results. Around that
 * listing it keeps a tappable breadcrumb bar, a selection toolbar, popup menus and floating paste,
 * move and extract buttons. The string modeleft picks the branch almost everywhere: it is "file",
 * "home", "search", or the archive's own path ending in ".zip". Navigation goes through getDirLeft
 * or getZipLeft, which redraw the path bar at once and start the getDir task; its worker fills a
 * fresh pathleft, and onPostExecute calls quickRefresh to sort it and bind an adapter. Path, mode,
 * listing, scroll position, history and staged files are mirrored into MainFileActivity so they
 * survive view re-creation, and file operations are delegated to the host activity through
 * FileLeftListener.
 */
package com.valradex.media.filemanager;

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
 * Also serves as the click listener for the toolbar, search and floating buttons registered in
 * onCreateView and initActionBar; onClick tells them apart by view id.
 */
public class FileLeft extends Fragment implements View.OnClickListener{

    /**
     * Callbacks the host activity must provide; onAttach casts the activity to this type. Calls
     * such as deletefile, copyFile, moveFile, compressFile and sendAll take no list of files:
     * before calling them this fragment stages the affected paths in copiedfile.
     */
    public interface FileLeftListener {
        void lightLeft();
        void lightRight();
        /**
         * Callers here pass true only when the recycle bin setting is on and the item lies outside
         * the trash folder; items already in the trash, and every root-mode delete, pass false.
         */
        void deletefile(boolean toBin);
        void newfile(String path);
        void newfolder(String path);
        void refresh();
        void finish();
        void hideRightPanel();
        void showRightPanel();

        void compressFile();

        void sendAll();
        void chooseSelected();
        void moveFile(String dest);
        void copyFile(String dest);
        void setAsHome(String path);
        void viewType();
        void sortFile();
        void openLeftDrawer();
        void showHelpToast(View v);
        void openfile(String path);
        void openAs(String path);
        void toextract(String path);
        void remount();
        void propertiesAllFile(ArrayList<String> paths);
        void remountDialog(RootFile rootFile);
        void renameFile(String path, String paneDir);

        void renameHomeStorage(String path);

        void createShortcut(String name, String path);

        void SearchFile(String toSearch, String startPathDirect);
        void addtobook(String path);
    }
    /**
     * Assigned in onAttach, which throws if the activity does not implement the interface, and
     * used by nearly every handler below.
     */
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
    /**
     * Parallel, index-aligned lists of custom display names for storage roots: the name at index i
     * labels the path at index i. They are static, so all instances share them; onCreateView and
     * the preference listener clear them and reload them from the numbered preference keys.
     */
    public static ArrayList<String> home_storages_names = new ArrayList<>();
    public static ArrayList<String> home_storages_pathes = new ArrayList<>();

    /**
     * Kind of source the pending copy came from: "file" for ordinary paths, or the archive path
     * when the copied entries sit inside a zip. It is mirrored into the activity whenever it is
     * set here, saved in onDestroyView and read back in onResume.
     */
    public String buttonmode = "file";

    private CustomHorizontalScrollView horizontalscrollpathbar;

    /**
     * "one" or "two". It is read from the activity in onResume and switched by opennextto and
     * closewindow, and it decides whether the close actions finish the app or only fold this pane
     * away.
     */
    public String howmanywindows = "one";
    /**
     * Current listing mode: "file", "home", "search", or, while browsing an archive, the archive's
     * file path. The keywords are tested with equals and archives with a case-insensitive
     * endsWith(".zip").
     */
    public String modeleft = "file";
    private String sortby_left;
    private String view_type_left;
    private boolean hidden_files_left;
    /**
     * Paths the user chose to hide. refreshHiddenElements persists them as the "hidden_elements"
     * string set, they are passed to the adapters, and normalDir drops them from listings unless
     * hidden files are shown.
     */
    public ArrayList<String> hiddenelements = new ArrayList<>();
    private boolean rootaccess;
    private boolean directlybacktohomepage;
    private int icon_size_left;
    private boolean showrootdir;
    private String root;
    /**
     * True while the contextual selection bar is open; createCAB sets it, hideCAB clears it, and
     * the activity keeps a copy so onResume can rebuild the selection.
     */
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
    /**
     * Full paths of the rows currently listed, in display order; list positions index into it.
     * normalDir, suDir and getZip replace it with a new list and home() clears it in place.
     * quickRefresh hands the same object to the activity, so after a refresh both refer to one
     * list.
     */
    public ArrayList<String> pathleft = null;
    /**
     * Every entry name of the open archive, exactly as stored in the zip, filled the first time
     * getZip reads the file. Later folder changes inside the same archive are answered from this
     * list without reopening the zip. It is cleared when an archive is opened from file or search
     * mode.
     */
    public ArrayList<String> zippathleft = null;
    /**
     * Stack of paths for the forward button. oneBackLeft pushes the folder it leaves,
     * oneForwardLeft pops and reopens the top, and ordinary navigation clears it. onResume
     * replaces it with the activity's list, so both share one object.
     */
    public ArrayList<String> backpathleft;
    private boolean usedarktheme;

    /**
     * Whether the paste, move or extract button is meant to be shown. slideFabDown and slideFabUp
     * use these flags to hide the buttons while scrolling and to bring back only the ones that
     * were shown.
     */
    boolean visibleextract = false;
    boolean visiblemove = false;
    boolean visiblepaste = false;

    private AdapterArchives adapterarchivesleft;
    /**
     * True while any floating action button is pending; while it is set, the folder counter stays
     * hidden during scrolling and after a listing.
     */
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
    /**
     * Row positions toggled during the current selection, kept alongside the adapter's own checked
     * state so onDestroyView can save them to the activity and onResume can re-apply them. It is
     * created in createCAB, so toggleChecked must not run before a selection bar has been opened.
     */
    private ArrayList<Integer> selectedPosition;
    private TextView CABcount;
    /**
     * Paths that the next paste, move, extract, delete, compress, send or properties action works
     * on. They are filled from the checked rows by createFileListFromSelected or with a single
     * path from a context menu, and onResume swaps in the activity's list.
     */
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
    /**
     * Set while the overflow popup is open and cleared by the popup's dismiss listener. The menu
     * button's touch listener fires for every touch event, and this flag stops it from stacking
     * several popups.
     */
    private boolean popupwindowsvisible = false;
    /**
     * First visible row seen at the previous scroll-state change; comparing the current row
     * against it tells whether the list moved down or up.
     */
    int scrollListPosition = 0;
    private int sendAllDirCount = 0;
    /**
     * True from the start of a touch scroll until the list comes to rest; hideDirNumber checks it
     * after its delay, so the counter stays up if scrolling resumed.
     */
    private boolean stillscroll = false;

    /**
     * Binds mCallback to the host activity. The ClassCastException is rethrown with the activity's
     * description, so an activity that does not implement FileLeftListener fails at attach time
     * rather than on the first callback.
     */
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

    /**
     * Handles the selection toolbar. The same listener serves the top and the bottom variant,
     * whose menus share item ids. Nearly every action first turns the checked rows into paths in
     * copiedfile, and true is returned only for the ids listed here.
     */
    private Toolbar.OnMenuItemClickListener CABtoolbarOnMenuItemClickListener =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean return_value = false;
                    switch(item.getItemId()) {
                        case R.id.chooseselected:
                            createFileListFromSelected();
                            // The choose item is only made visible when the activity runs as a
                            // file picker; see createCAB.
                            mCallback.chooseSelected();
                            hideCAB();
                            return_value = true;
                            break;
                        case R.id.properties:
                            createFileListFromSelected();
                            // Properties and select all leave the selection bar open; the other
                            // actions close it.
                            mCallback.propertiesAllFile(copiedfile);
                            return_value = true;
                            break;
                        case R.id.selectall:
                            selectAll();
                            return_value = true;
                            break;
                        case R.id.move:
                            createFileListFromSelected();
                            // Move and copy do not act yet. They show the floating move or paste
                            // button, and the operation runs when that button is pressed in the
                            // destination folder.
                            visibleMove();
                            hideCAB();
                            return_value = true;
                            break;
                        case R.id.delete:
                            createFileListFromSelected();
                            // Deleting requires write access to the folder currently shown, whose
                            // path is the text of textleft. The checks run in order: ordinary or
                            // tree-URI write access, then, on Lollipop and later with no tree URI,
                            // an access request for folders on an external mount outside primary
                            // storage, then root.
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
                                    // With root, a folder on a read-only mount opens the remount
                                    // dialog and leaves the selection open; otherwise the files
                                    // are deleted permanently, because root deletes never use the
                                    // recycle bin.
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
                            // buttonmode records where the copied entries come from: plain paths
                            // in file, home and search modes, or the archive path when copying out
                            // of a zip. It is stored both here and in the activity.
                            if (modeleft.equals("file") || modeleft.equals("home") || modeleft.equals("search")) {
                                buttonmode = "file";
                                if(getActivity() != null) ((MainFileActivity) getActivity()).buttonmode = "file";
                            } else if (modeleft.toLowerCase().endsWith(".zip")) {
                                buttonmode = modeleft;
                                if(getActivity() != null) ((MainFileActivity) getActivity()).buttonmode = modeleft;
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

    /**
     * Broadcast action that other components send to edit this listing; it is registered in
     * onResume and unregistered in onDestroyView.
     */
    private IntentFilter filter = new IntentFilter("com.valradex.media.filemanager.REFRESH_LIST");

    /**
     * Adjusts the list without rereading the folder. A "filepath" extra drops that path from the
     * listing, and a "moveto" extra focuses and scrolls to a path when the left pane is the active
     * one.
     */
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
            // Without an activity the pane is treated as active; otherwise MainFileActivity.light
            // names the active pane.
            if(getActivity() != null) light=MainFileActivity.light;
            if (moveto!=null && light.equals("left")) {
                // Scrolling happens only when the target lies outside the visible rows. For
                // example, with rows 10 to 20 visible, target 21 puts row 12 at the top, target 22
                // puts row 13 there and target 30 puts row 28; any target from 10 to 20 leaves the
                // list where it is.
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
                    // For a target above the visible rows, two rows of context are kept above it
                    // where possible: target 8 puts row 6 at the top, while targets 0 to 2 scroll
                    // to the very top.
                    if( (moveToPos-2) <=0 ) FileList.setSelectionFromTop(0,0);
                    else FileList.setSelectionFromTop(moveToPos-2,0);
                }
            }
        }
    };

    /**
     * A long press opens the selection bar on the pressed row or, when a selection is already
     * open, extends it as a range. On the storage list it does nothing. It always returns true, so
     * the press is not also handled as a click.
     */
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
                        // The first and last entries of the adapter's checked list are taken as
                        // the ends of the current range, and every row between the pressed row and
                        // that range is toggled. For example, with rows 5 and 6 checked, pressing
                        // 2 toggles 2, 3 and 4, and pressing 9 toggles 7, 8 and 9.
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

    /**
     * Tap on a row. In selection mode it toggles the row and closes the bar when the adapter's
     * stopSelecting reports true. Otherwise it opens folders and archives in this pane or hands
     * files to the activity.
     */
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
                // Before leaving, the first visible row is pushed onto the activity's
                // indexleftlist, so the getDir task can pop it and restore the scroll position
                // when the user comes back.
                if (mFile.isDirectory()) {
                    ((MainFileActivity) getActivity()).indexleftlist.add(FileList.getFirstVisiblePosition());
                    // Leaving search results: closing search resets modeleft to "file", the mode
                    // getDirLeft sets as well.
                    if(modeleft.equals("search")) closeSearchBarDirectory();
                    if (clearsearch.getVisibility() == View.VISIBLE) {
                        closeSearch();
                    }
                    // Unreadable folders are still opened when root is enabled, because the getDir
                    // task then lists them through RootFile. Opening a new folder drops the
                    // forward history, which disables the next button.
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
                    // A .zip file opens as an archive listing in this pane. Closing search first
                    // matters: it resets modeleft to "file", and getZipLeft treats its argument as
                    // an archive path only in file or search mode.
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
                // Inside an archive each row holds an entry path. A ZipEntry is built from it only
                // to call isDirectory, which is true when the name ends with "/", the form getZip
                // gives to folders. A plain tap on a file inside an archive does nothing.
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


    /**
     * Tap on a row's icon. It makes this pane active and starts or continues a selection, so the
     * icon acts as a checkbox while a normal tap opens the item. On the storage list it only
     * activates the pane.
     */
    class FileItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The row position is read from the view's tag, which must hold an Integer.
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


    /**
     * Tap on a row's menu button: it makes this pane active and opens the context menu for that
     * row's path.
     */
    class FileItemMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();
            mCallback.lightLeft();
            showPopupContextMenu(v,pathleft.get(position));
        }
    }

	/**
	 * Builds the pane, and the order of steps matters. Settings are read first because
	 * initActionBar and the colour setup use them. initActionBar must run before setActiveBar and
	 * before drawer, backbutton and nextbutton are used further down. The list fields exist before
	 * loadWindow starts a listing.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FView = inflater.inflate(R.layout.fileleft, container, false);

		// Device-class strings from resources; the comparisons throughout use "mobile", "tablet7"
		// and "tablet10".
		DeviceType = getResources().getString(R.string.type);
		DeviceTypePath = getResources().getString(R.string.typepath);

		((MainFileActivity) getActivity()).TagFragmentFileLeft = getTag();
		preferences = getActivity().getSharedPreferences("Preferences",Context.MODE_MULTI_PROCESS);
		// Read the settings, with their default values
		sortby_left = preferences.getString("sort_files_left", "byname_ascending_folderfirst");
		hidden_files_left = preferences.getBoolean("hidden_files_left", false);
		bar_color = preferences.getString("bar_color", "#ff1976d2");
		bar_color_text = preferences.getString("bar_color_text", "#ffffffff");
		inactive_bar_color = preferences.getString("inactive_bar_color", "#ff1565c0");
		root = preferences.getString("homedir", "/");
		rootaccess = preferences.getBoolean("rootaccess", false);
		activefilelist_list_background = preferences.getString("activefilelist_list_background", "#fffafafa");
		activefilelist_list_text = preferences.getString("activefilelist_list_text", "#d9000000");
		icon_size_left = preferences.getInt("icon_size_left", 68); 
		view_type_left = preferences.getString("view_type_left", "simplelist"); 
		showclosebutton = preferences.getBoolean("showclosebutton", false);
		showviewandsortbutton = preferences.getBoolean("showviewandsortbutton", false);
		showarrowsbutton = preferences.getBoolean("showarrowsbutton", false);
		accent_color = preferences.getString("accent_color", "#ffd32f2f");
		showrootdir = preferences.getBoolean("showrootdir", false);
		directlybacktohomepage = preferences.getBoolean("directlybacktohomepage", true);
		showtwowindows = preferences.getBoolean("showtwowindows", false);
		loadfolderanimation = preferences.getBoolean("loadfolderanimation", true);
		smallbar = preferences.getBoolean("narrowactionbar", false);
		usedarktheme = preferences.getBoolean("usedarktheme", false);
		bottomCABbar = preferences.getBoolean("bottomCABbar", false);
		userecyclebin = preferences.getBoolean("userecyclebin", false);

		// The set is copied into the list rather than kept, since SharedPreferences forbids
		// modifying the set instance getStringSet returns.
		Set<String> set = preferences.getStringSet("hidden_elements", null);
		if (set != null)
			hiddenelements.addAll(set);

		// Custom storage names are stored as a count plus numbered keys: with a count of 2, the
		// keys pathes_0, names_0, pathes_1 and names_1 are read. The static lists are cleared
		// first so that a new view does not append a second copy.
		int size = preferences.getInt("home_storages_pathes_size", 0);
		home_storages_pathes.clear();
		home_storages_names.clear();
		for (int i = 0; i < size; i++) {
			home_storages_pathes.add(preferences.getString("pathes_" + i, null));
			home_storages_names.add(preferences.getString("names_" + i, null));
		}


		scaleUp = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
		scaleDown = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down);
		slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_slide_up);
		slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_slide_down);
		ListViewSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_listview_slide);
		hideLeftWindow = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_left_window);
		showLeftWindow = AnimationUtils.loadAnimation(getActivity(), R.anim.show_left_window);
		deletePathButton = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_path_button);
		addPathButton = AnimationUtils.loadAnimation(getActivity(), R.anim.add_path_button);
		EmptyBoxSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.emptybox_slide);

		CABActionBar = (LinearLayout) FView.findViewById(R.id.CABActionBar);
		closeCAB = FView.findViewById(R.id.closeCAB);
		closeCAB.setOnClickListener(this);
		CABcount = (TextView) FView.findViewById(R.id.CABcount);

		CABtoolbar=(Toolbar)FView.findViewById(R.id.CABtoolbar);
		CABtoolbar.setOnMenuItemClickListener(CABtoolbarOnMenuItemClickListener);
		CABtoolbar.inflateMenu(R.menu.rowselection);

		CABBottomActionBar = (LinearLayout) FView.findViewById(R.id.CABBottomActionBar);
		CABBottomtoolbar=(Toolbar)FView.findViewById(R.id.CABBottomtoolbar);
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
		CABStatusBar  = (LinearLayout) FView.findViewById(R.id.CABStatusBar);
		// From KitKat on, the two status-bar spacer views are sized to the system status bar
		// height from getStatusBarHeight and shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StatusBar.getLayoutParams().height = getStatusBarHeight();
			CABStatusBar.getLayoutParams().height = getStatusBarHeight();
			StatusBar.setVisibility(View.VISIBLE);
			CABStatusBar.setVisibility(View.VISIBLE);
		}

		// Execute all changes to the style of the layout
		initActionBar();

		linearleft = (RelativeLayout) FView.findViewById(R.id.linearleft);
		// Colours are stored as strings such as "#fffafafa" and parsed by Color.parseColor, which
		// throws IllegalArgumentException for a malformed value.
		linearleft.setBackgroundColor(Color.parseColor(activefilelist_list_background));

		FileList = (ListView) FView.findViewById(R.id.FileList);

		FileList.setDividerHeight(0);
		FileList.setOnItemClickListener(onItemClickListenerLeft);
		FileList.setOnItemLongClickListener(myOnItemLongClickListener);

		emptybox = (LinearLayout) FView.findViewById(R.id.emptybox);
		emptyimage = (ImageView) FView.findViewById(R.id.emptyimage);
		emptytext = (TextView) FView.findViewById(R.id.emptytext);

		// Only an exact white text colour, compared case-insensitively, selects the light
		// empty-folder label and the white image; any other value gets the dark label and keeps
		// the image from the layout.
		if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) { 
			emptytext.setTextColor(getResources().getColor(R.color.lightsublabel));
			emptyimage.setImageResource(R.drawable.empty_folder_white);
		} else 
			emptytext.setTextColor(getResources().getColor(R.color.darksublabel));

		directorynumber = (TextView) FView.findViewById(R.id.directorynumber);
		// The folder counter shows the number of entries. It slides in here; hideDirNumber hides
		// it after scrolling stops, and it stays hidden while a floating button is visible.
		directorynumber.setTextColor(Color.parseColor("#d9ffffff"));
		directorynumber.setVisibility(View.VISIBLE);
		directorynumber.startAnimation(slideUp);

		paste = (ImageButton) FView.findViewById(R.id.paste);	
		// The three floating buttons share onClick; each acts on copiedfile and on the folder
		// shown at the moment it is pressed.
		FView.findViewById(R.id.paste).setOnClickListener(this);
		move = (ImageButton) FView.findViewById(R.id.move);	
		FView.findViewById(R.id.move).setOnClickListener(this);
		extract = (ImageButton) FView.findViewById(R.id.extract);	
		FView.findViewById(R.id.extract).setOnClickListener(this);

		// These lists start empty. initLoadWindow replaces pathleft with the activity's cached
		// listing, and onResume replaces backpathleft with the activity's list.
		backpathleft = new ArrayList<String>();
		pathleft = new ArrayList<String>();
		zippathleft = new ArrayList<String>();

		shadowleft = (LinearLayout) FView.findViewById(R.id.shadowleft);
		shadowright = (LinearLayout) FView.findViewById(R.id.shadowright);

		// paste button
		LayerDrawable pastelayers = (LayerDrawable) paste.getBackground();
		// The floating buttons' backgrounds are layer lists. The surface layer is found by id and
		// tinted with the accent colour, and for paste the shadow layer also gets its gradient
		// radius.
		GradientDrawable pasteshapeshadow = (GradientDrawable) pastelayers.findDrawableByLayerId(R.id.fab_shadow);
		// put the color
		GradientDrawable shape_paste_surface = (GradientDrawable) pastelayers.findDrawableByLayerId(R.id.fab_surface);
		shape_paste_surface.setColor(Color.parseColor(accent_color));
		// fix the radial gradient
		float densityMultiplier = getActivity().getResources().getDisplayMetrics().density;        
		// The radius is 34 density-independent pixels converted to pixels: on a screen with
		// density 2.0 it is 68 px.
		float radius = 34f * densityMultiplier;
		pasteshapeshadow.setGradientRadius(radius);

		// move button
		LayerDrawable move_button = (LayerDrawable) move.getBackground();
		GradientDrawable move_button_shape_surface = (GradientDrawable) move_button.findDrawableByLayerId(R.id.fab_surface);
		move_button_shape_surface.setColor(Color.parseColor(accent_color));
		// extract button
		LayerDrawable extract_button = (LayerDrawable) extract.getBackground();
		GradientDrawable extract_button_shape_surface = (GradientDrawable) extract_button.findDrawableByLayerId(R.id.fab_surface);
		extract_button_shape_surface.setColor(Color.parseColor(accent_color));

		// The pane starts in the active colours; setInactiveBar applies the other set.
		setActiveBar();

		copiedfile = new ArrayList<String>();

		// On 7-inch tablets, and on 10-inch tablets showing one window, the drawer button is
		// hidden and the left shadow shown.
		if (DeviceType.equals("tablet7")){
			drawer.setVisibility(View.GONE);
			shadowleft.setVisibility(View.VISIBLE);
		}
		if (DeviceType.equals("tablet10") && howmanywindows.equals("one")) {
			drawer.setVisibility(View.GONE);
			shadowleft.setVisibility(View.VISIBLE);
		}

		// hide the optional buttons
		if (!showclosebutton) 
			close.setVisibility(View.GONE);
		if (!showviewandsortbutton) {
			view.setVisibility(View.GONE);
			sort.setVisibility(View.GONE);
		}
		if (!showarrowsbutton) {
			backbutton.setVisibility(View.GONE);
			nextbutton.setVisibility(View.GONE);
		}

		// On "mobile" the saved mode and path are loaded right away; for "tablet10", onResume
		// calls loadWindow instead.
		if (getActivity()!=null){
			if (DeviceType.equals("mobile")){
				modeleft = ((MainFileActivity)getActivity()).modeleft;
				String toOpen = ((MainFileActivity) getActivity()).dirPathLeft;
				loadWindow(modeleft, toOpen);
			}
		}

		// Registered last, after the views exist, and unregistered in onDestroyView.
		// SharedPreferences keeps no strong reference to listeners, so this field keeps the
		// listener alive.
		listener = new PreferenceChangeListener();
		preferences.registerOnSharedPreferenceChangeListener(listener);

		return FView;
	}

	/**
	 * Chooses the folder to show and stores it in the activity's dirPathLeft before initLoadWindow
	 * draws it. The priority is the given path, then a "PATH" extra in the launch intent, then the
	 * home setting. In the home setting, "homemode" means the storage list, a readable folder
	 * opens that folder, and anything else falls back to the storage list.
	 */
	public void loadWindow(String mode, String toOpen) {
		modeleft = mode;
		if (toOpen == null)	{
			value = getActivity().getIntent().getExtras();
			// If the intent has extras but no "PATH", dirPathLeft becomes null, and the check
			// further down then applies the home setting.
			if (value != null) {
				((MainFileActivity) getActivity()).dirPathLeft = value.getString("PATH");
				value = null;
			} else {
				if (root.equals("homemode")) {
					((MainFileActivity) getActivity()).modeleft = "home";
					modeleft = "home";
				} else {
					if(new File(root).exists() && new File(root).canRead()) {
						((MainFileActivity) getActivity()).dirPathLeft = root;
					} else {
						((MainFileActivity) getActivity()).modeleft = "home";
						modeleft = "home";
					}
				}
			}
		} else {
			((MainFileActivity) getActivity()).dirPathLeft = toOpen;
		}

		// if after all these operations the path is still null, fall back to root, or to the home page if root can't be read
		if (((MainFileActivity) getActivity()).dirPathLeft==null) {
			if(new File(root).exists() && new File(root).canRead()) {
				((MainFileActivity) getActivity()).dirPathLeft = root;
			} else {
				((MainFileActivity) getActivity()).modeleft = "home";
				modeleft = "home";
			}		
		}
		initLoadWindow();
	}

	/**
	 * Draws whatever loadWindow decided. In file mode, a listing cached in the activity is reused
	 * without touching the disk and the scroll position is restored; with no cache, the folder is
	 * read after 550 ms, and "remembered" tells the getDir task to restore the saved scroll
	 * position. Search results and archives are shown again from the activity's state, and any
	 * other mode shows the storage list.
	 */
	private void initLoadWindow() {
		if (getActivity()!=null){
			if (modeleft.equals("file")) {
				if (!((MainFileActivity) getActivity()).pathleft.isEmpty()) {
					// The activity's list object is adopted directly, so changes made here are
					// seen there too.
					pathleft = ((MainFileActivity) getActivity()).pathleft;

					Handler paintpathleft = new Handler();
					// The path bar is drawn 550 ms later from whatever dirPathLeft holds at that
					// moment; createPathBar adds a further 250 ms of its own.
					paintpathleft.postDelayed(new CreatePathBarRunnable(), 550);

					textleft.setText(((MainFileActivity) getActivity()).dirPathLeft);

					// quickRefresh(false) sorts the cached entries and binds a new adapter; the
					// scroll position is then restored on that adapter.
					quickRefresh(false);
					// keep listview position
					FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft, ((MainFileActivity) getActivity()).topleft);

					if (!pathleft.isEmpty()) 
						emptybox.setVisibility(View.GONE);
					else {
						if(loadfolderanimation) {
							emptybox.startAnimation(EmptyBoxSlide);
							emptybox.setVisibility(View.VISIBLE);
						} else
							emptybox.setVisibility(View.VISIBLE);
					}
					directorynumber.setText(pathleft.size() + "");
				} else {
					// While the activity reports a file operation in progress, the folder is not
					// read: the current, empty listing is kept and only the path and counter are
					// drawn.
					if (((MainFileActivity) getActivity()).fileOperationOngoing) {
						Handler paintpathleft = new Handler();
						paintpathleft.postDelayed(new CreatePathBarRetryTask(), 550);

						textleft.setText(((MainFileActivity) getActivity()).dirPathLeft);

						quickRefresh(false);
						directorynumber.setText(pathleft.size() + "");
					} else {
						String dirpathleft = ((MainFileActivity) getActivity()).dirPathLeft;					
						if (dirpathleft != null) {
							final File file = new File(dirpathleft);						
							// An unreadable start folder is still opened with root enabled,
							// because getDir then lists it through RootFile. Without root a
							// message is shown and the storage list opened.
							if (file.canRead() && file.exists()) {
								new Handler().postDelayed(new Runnable() { 
									public void run() {
										// open the remembered folder after 0.55s
										getDirLeft(file.getPath(), "remembered");
									}
								}, 550); 
							} else {
								if (rootaccess) {
									new Handler().postDelayed(new Runnable() { 
										public void run() {
											// open the remembered folder after 0.55s
											getDirLeft(file.getPath(), "remembered");
										}
									}, 550);
								} else {
									Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
									new Handler().postDelayed(new GoHomeRunnable(), 550);
								}
							}
						}
					}
				}
			} else if (modeleft.equals("search"))	{
				// Search mode runs searchleft again on the activity's saved results and query,
				// then restores the scroll offset.
				searchleft(((MainFileActivity) getActivity()).searchpathleft, ((MainFileActivity) getActivity()).searchpathleftname);
				// keep listview position
				FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft, ((MainFileActivity) getActivity()).topleft);
			} else if (modeleft.toLowerCase().endsWith(".zip")) {
				pathleft = ((MainFileActivity) getActivity()).pathleft;
				// In archive mode dirPathLeft is the archive path plus the folder inside it, such
				// as "/sdcard/a.zip/docs", and the path bar is drawn from it as is.
				final String path = ((MainFileActivity) getActivity()).dirPathLeft;
				
				Handler intenthandler = new Handler();
				intenthandler.postDelayed(new Runnable() { 
					public void run() {
						if (path!=null)
							createPathBar(path);
					}
				}, 550); 
				
				textleft.setText(((MainFileActivity) getActivity()).dirPathLeft);

				quickRefresh(false);
				// keep listview position
				FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft, ((MainFileActivity) getActivity()).topleft);

				if (!pathleft.isEmpty()) 
					emptybox.setVisibility(View.GONE);
				else {
					if(loadfolderanimation) {
						emptybox.startAnimation(EmptyBoxSlide);
						emptybox.setVisibility(View.VISIBLE);
					} else
						emptybox.setVisibility(View.VISIBLE);
				}

				directorynumber.setText(pathleft.size() + "");
			} else {
				Handler intenthandler = new Handler();
				intenthandler.postDelayed(new Runnable() { 
					public void run() {
						home();
					}
				}, 550); 
			}
		}
	}

    /**
     * Binds the shared toolbar fields to either the narrow or the normal action bar, whose views
     * have different ids. The rest of the class only uses the fields, so it works with either
     * layout. It runs again when the narrow-bar setting changes, rebinding fields and listeners
     * and hiding the other bar.
     */
    private void initActionBar() {
        if (smallbar) {
            FView.findViewById(R.id.ActionIconBar).setVisibility(View.GONE);
            ActionBar2 = (LinearLayout) FView.findViewById(R.id.ActionBarSmall);
            ActionBar2.setVisibility(View.VISIBLE);
            NavigationBar = (LinearLayout) FView
                    .findViewById(R.id.NavigationBarSmall);
            drawer = FView.findViewById(R.id.drawerSmall);
            drawer.setOnClickListener(this);
            backbutton = FView.findViewById(R.id.backbutton);
            backbutton.setOnClickListener(this);
            mCallback.showHelpToast(backbutton);
            nextbutton = FView.findViewById(R.id.nextbutton);
            nextbutton.setOnClickListener(this);
            mCallback.showHelpToast(nextbutton);
            textleft = (TextView) FView.findViewById(R.id.textleftSmall);
            horizontalscrollpathbar = (CustomHorizontalScrollView) FView
                    .findViewById(R.id.horizontalscrollpathbarSmall);
            pathbar = (LinearLayout) FView.findViewById(R.id.pathbarSmall);
            search = FView.findViewById(R.id.searchSmall);
            search.setOnClickListener(this);
            mCallback.showHelpToast(search);
            SearchBar = (LinearLayout) FView.findViewById(R.id.SearchBarSmall);
            closesearch = FView.findViewById(R.id.closesearchSmall);
            closesearch.setOnClickListener(this);
            searchedit = (EditText) FView.findViewById(R.id.searcheditSmall);
            searchtext = (TextView) FView.findViewById(R.id.searchtextSmall);
            clearsearch = FView.findViewById(R.id.clearsearchSmall);
            clearsearch.setOnClickListener(this);
            mCallback.showHelpToast(clearsearch);
            menu = FView.findViewById(R.id.menuSmall);
            menuSearch = FView.findViewById(R.id.menuSearchSmall);
            ActionBarSeperator = FView.findViewById(R.id.ActionBarSeperator);
            ActionBarSeperator.setVisibility(View.GONE);
            FView.findViewById(R.id.ActionBar2).setVisibility(View.GONE);
        } else {
            FView.findViewById(R.id.ActionIconBar).setVisibility(View.VISIBLE);
            ActionBar2 = (LinearLayout) FView.findViewById(R.id.ActionBar2);
            ActionBar2.setVisibility(View.VISIBLE);
            NavigationBar = (LinearLayout) FView.findViewById(R.id.NavigationBar);
            drawer = FView.findViewById(R.id.drawer);
            drawer.setOnClickListener(this);
            backbutton = FView.findViewById(R.id.backbutton);
            backbutton.setOnClickListener(this);
            mCallback.showHelpToast(backbutton);
            nextbutton = FView.findViewById(R.id.nextbutton);
            nextbutton.setOnClickListener(this);
            mCallback.showHelpToast(nextbutton);
            textleft = (TextView) FView.findViewById(R.id.textleft);
            horizontalscrollpathbar = (CustomHorizontalScrollView) FView.findViewById(R.id.horizontalscrollpathbar);
            pathbar = (LinearLayout) FView.findViewById(R.id.pathbar);
            search = FView.findViewById(R.id.search);
            search.setOnClickListener(this);
            mCallback.showHelpToast(search);
            SearchBar = (LinearLayout) FView.findViewById(R.id.SearchBar);
            closesearch = FView.findViewById(R.id.closesearch);
            closesearch.setOnClickListener(this);
            searchedit = (EditText) FView.findViewById(R.id.searchedit);
            searchtext = (TextView) FView.findViewById(R.id.searchtext);
            clearsearch = FView.findViewById(R.id.clearsearch);
            clearsearch.setOnClickListener(this);
            mCallback.showHelpToast(clearsearch);
            menu = FView.findViewById(R.id.menu);
            menuSearch = FView.findViewById(R.id.menuSearchSmall);
            ActionBarSeperator = FView.findViewById(R.id.ActionBarSeperator);
            ActionBarSeperator.setVisibility(View.VISIBLE);
            FView.findViewById(R.id.ActionBarSmall).setVisibility(View.GONE);

        }
        // A touch listener, not a click listener, opens the popup as soon as the menu button is
        // touched. One touch delivers several events, so showPopupWindow's popupwindowsvisible
        // flag lets only one popup open. Returning false keeps normal touch handling.
        menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showPopupWindow(v);
                mCallback.lightLeft();
                return false;
            }

        });
        menuSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showPopupWindow(v);
                mCallback.lightLeft();
                return false;
            }

        });
        // Icons are chosen only after the views are bound, because the choice depends on the bar
        // text colour.
        initActionBarColors();

    }

    /**
     * Chooses white or dark icons and ripples to match the bar text colour; only the exact value
     * "#ffffffff", compared case-insensitively, gets the white set. It runs only while the
     * fragment is attached, since getResources needs the activity. The preference listener calls
     * it again when the text colour changes.
     */
    private void initActionBarColors() {
        if (isAdded()) {

            searchtext.setTextColor(Color.parseColor(bar_color_text));
            searchedit.setTextColor(Color.parseColor(bar_color_text));
            CABcount.setTextColor(Color.parseColor(bar_color_text));
            // Light icons for white bar text, dark icons otherwise

            if (bar_color_text.toLowerCase().equals("#ffffffff")) {
                ((ImageButton) drawer)
                        .setImageResource(R.drawable.drawer_white);
                drawer.setBackgroundResource(R.drawable.light_ripple_borderless);
                ((ImageButton) close).setImageResource(R.drawable.close_white);
                close.setBackgroundResource(R.drawable.light_ripple_borderless);
                ((ImageButton) view)
                        .setImageResource(R.drawable.view_button_white);
                view.setBackgroundResource(R.drawable.light_ripple_borderless);
                ((ImageButton) sort)
                        .setImageResource(R.drawable.sort_button_white);
                sort.setBackgroundResource(R.drawable.light_ripple_borderless);
                ((ImageButton) menu).setImageResource(R.drawable.menu_white);
                menu.setBackgroundResource(R.drawable.light_ripple_borderless);
                ((ImageButton) menuSearch)
                        .setImageResource(R.drawable.menu_white);
                menuSearch
                        .setBackgroundResource(R.drawable.light_ripple_borderless);
                ((ImageButton) clearsearch)
                        .setImageResource(R.drawable.clear_white);
                clearsearch
                        .setBackgroundResource(R.drawable.light_ripple_borderless);
                ((ImageButton) search)
                        .setImageResource(R.drawable.search_button_white);
                search.setBackgroundResource(R.drawable.light_ripple_borderless);
                ((ImageButton) backbutton)
                        .setImageResource(R.drawable.back_button_white);
                backbutton
                        .setBackgroundResource(R.drawable.light_ripple_borderless);
                ((ImageButton) nextbutton)
                        .setImageResource(R.drawable.forward_button_white);
                nextbutton
                        .setBackgroundResource(R.drawable.light_ripple_borderless);
                ((ImageButton) closesearch)
                        .setImageResource(R.drawable.back_button_white);
                closesearch
                        .setBackgroundResource(R.drawable.light_ripple_borderless);
                searchedit.setHintTextColor(getResources().getColor(
                        R.color.lighthint));
                ((ImageButton) closeCAB)
                        .setImageResource(R.drawable.back_button_white);
                closeCAB.setBackgroundResource(R.drawable.light_ripple_borderless);
                // Both selection toolbars get the same icons, because either one may be shown
                // depending on the bottom-bar setting.
                CABtoolbar.setOverflowIcon(getResources()
                        .getDrawable(R.drawable.menu_white));
                CABtoolbar.getMenu().findItem(R.id.chooseselected)
                        .setIcon(R.drawable.done_white);
                CABtoolbar.getMenu().findItem(R.id.delete)
                        .setIcon(R.drawable.delete_white);
                CABtoolbar.getMenu().findItem(R.id.copy)
                        .setIcon(R.drawable.copy_white);
                CABtoolbar.getMenu().findItem(R.id.move)
                        .setIcon(R.drawable.move_white);
                CABtoolbar.getMenu().findItem(R.id.compress)
                        .setIcon(R.drawable.compress_white);
                CABtoolbar.getMenu().findItem(R.id.selectall)
                        .setIcon(R.drawable.selectall_white);
                CABtoolbar.getMenu().findItem(R.id.properties)
                        .setIcon(R.drawable.ic_info_white_24dp);

                CABBottomtoolbar.setOverflowIcon(getResources().getDrawable(
                        R.drawable.menu_white));
                CABBottomtoolbar.getMenu().findItem(R.id.chooseselected)
                        .setIcon(R.drawable.done_white);
                CABBottomtoolbar.getMenu().findItem(R.id.delete)
                        .setIcon(R.drawable.delete_white);
                CABBottomtoolbar.getMenu().findItem(R.id.copy)
                        .setIcon(R.drawable.copy_white);
                CABBottomtoolbar.getMenu().findItem(R.id.move)
                        .setIcon(R.drawable.move_white);
                CABBottomtoolbar.getMenu().findItem(R.id.compress)
                        .setIcon(R.drawable.compress_white);
                CABBottomtoolbar.getMenu().findItem(R.id.selectall)
                        .setIcon(R.drawable.selectall_white);
                CABBottomtoolbar.getMenu().findItem(R.id.properties)
                        .setIcon(R.drawable.ic_info_white_24dp);

            } else {
                ((ImageButton) drawer).setImageResource(R.drawable.drawer_dark);
                drawer.setBackgroundResource(R.drawable.dark_ripple_borderless);
                ((ImageButton) close).setImageResource(R.drawable.close_dark);
                close.setBackgroundResource(R.drawable.dark_ripple_borderless);
                ((ImageButton) view)
                        .setImageResource(R.drawable.view_button_dark);
                view.setBackgroundResource(R.drawable.dark_ripple_borderless);
                ((ImageButton) sort)
                        .setImageResource(R.drawable.sort_button_dark);
                sort.setBackgroundResource(R.drawable.dark_ripple_borderless);
                ((ImageButton) menu).setImageResource(R.drawable.menu_dark);
                menu.setBackgroundResource(R.drawable.dark_ripple_borderless);
                ((ImageButton) menuSearch).setImageResource(R.drawable.menu_dark);
                menuSearch
                        .setBackgroundResource(R.drawable.dark_ripple_borderless);
                ((ImageButton) clearsearch).setImageResource(R.drawable.clear_dark);
                clearsearch
                        .setBackgroundResource(R.drawable.dark_ripple_borderless);
                ((ImageButton) search)
                        .setImageResource(R.drawable.search_button_dark);
                search.setBackgroundResource(R.drawable.dark_ripple_borderless);
                ((ImageButton) backbutton)
                        .setImageResource(R.drawable.back_button_dark);
                backbutton
                        .setBackgroundResource(R.drawable.dark_ripple_borderless);
                ((ImageButton) nextbutton)
                        .setImageResource(R.drawable.forward_button_dark);
                nextbutton
                        .setBackgroundResource(R.drawable.dark_ripple_borderless);
                ((ImageButton) closesearch)
                        .setImageResource(R.drawable.back_button_dark);
                closesearch
                        .setBackgroundResource(R.drawable.dark_ripple_borderless);
                searchedit.setHintTextColor(getResources().getColor(
                        R.color.darkhint));
                ((ImageButton) closeCAB)
                        .setImageResource(R.drawable.back_button_dark);
                closeCAB.setBackgroundResource(R.drawable.dark_ripple_borderless);
                CABtoolbar.setOverflowIcon(getResources().getDrawable(
                        R.drawable.menu_dark));
                CABtoolbar.getMenu().findItem(R.id.chooseselected)
                        .setIcon(R.drawable.done_dark);
                CABtoolbar.getMenu().findItem(R.id.delete)
                        .setIcon(R.drawable.delete_dark);
                CABtoolbar.getMenu().findItem(R.id.copy)
                        .setIcon(R.drawable.copy_dark);
                CABtoolbar.getMenu().findItem(R.id.move)
                        .setIcon(R.drawable.move_dark);
                CABtoolbar.getMenu().findItem(R.id.compress)
                        .setIcon(R.drawable.compress_dark);
                CABtoolbar.getMenu().findItem(R.id.selectall)
                        .setIcon(R.drawable.selectall_dark);
                CABtoolbar.getMenu().findItem(R.id.properties)
                        .setIcon(R.drawable.ic_info_black_24dp);

                CABBottomtoolbar.setOverflowIcon(getResources().getDrawable(
                        R.drawable.menu_dark));
                CABBottomtoolbar.getMenu().findItem(R.id.chooseselected)
                        .setIcon(R.drawable.done_dark);
                CABBottomtoolbar.getMenu().findItem(R.id.delete)
                        .setIcon(R.drawable.delete_dark);
                CABBottomtoolbar.getMenu().findItem(R.id.copy)
                        .setIcon(R.drawable.copy_dark);
                CABBottomtoolbar.getMenu().findItem(R.id.move)
                        .setIcon(R.drawable.move_dark);
                CABBottomtoolbar.getMenu().findItem(R.id.compress)
                        .setIcon(R.drawable.compress_dark);
                CABBottomtoolbar.getMenu().findItem(R.id.selectall)
                        .setIcon(R.drawable.selectall_dark);
                CABBottomtoolbar.getMenu().findItem(R.id.properties)
                        .setIcon(R.drawable.ic_info_black_24dp);

            }
        }
    }

    /**
     * Handles toolbar and floating-button clicks by view id. The current folder is whatever
     * textleft holds, so the permission checks below test the folder shown, which is the
     * destination for paste, move and extract.
     */
    @Override
    public void onClick(View v) {
        File file = new File(textleft.getText().toString());

        switch (v.getId()) {
            case R.id.drawer:
                mCallback.openLeftDrawer();
                mCallback.lightLeft();
                break;
        }

        switch (v.getId()) {
            case R.id.drawerSmall:
                mCallback.openLeftDrawer();
                mCallback.lightLeft();

                break;
        }

        switch (v.getId()) {
            case R.id.close:

                // Closing finishes the app when only one window is shown or the two-window setting
                // is on. Otherwise only this pane closes, and the right pane's folder takes its
                // place.
                if (howmanywindows.equals("one")) {
                    mCallback.finish();
                } else if (showtwowindows) {
                    mCallback.finish();
                } else {
                    closewindow();
                }

                mCallback.lightLeft();
                break;
        }
        switch (v.getId()) {
            case R.id.view:

                mCallback.viewType();
                mCallback.lightLeft();
                break;
        }

        switch (v.getId()) {
            case R.id.sort:

                mCallback.sortFile();
                mCallback.lightLeft();
                break;
        }

        switch (v.getId()) {
            case R.id.backbutton:
                // While rows are selected, the back, forward and search buttons only close the
                // selection.
                if (!multiplSelectionMode) {

                    oneBackLeft();

                    mCallback.lightLeft();
                } else {
                    hideCAB();
                }
                break;
        }

        switch (v.getId()) {
            case R.id.nextbutton:
                if (!multiplSelectionMode) {

                    oneForwardLeft();
                    mCallback.lightLeft();
                } else {
                    hideCAB();
                }
                break;
        }
        switch (v.getId()) {
            case R.id.search:
                if (!multiplSelectionMode) {

                    Search();

                    mCallback.lightLeft();
                } else {
                    hideCAB();
                }
                break;
        }

        switch (v.getId()) {
            case R.id.closesearch:
                if (!multiplSelectionMode) {

                    closeSearchBar();

                    mCallback.lightLeft();
                } else {
                    hideCAB();
                }
                break;
        }
        switch (v.getId()) {
            case R.id.clearsearch:
                if (!multiplSelectionMode) {

                    searchedit.setText("");

                    mCallback.lightLeft();
                } else {
                    hideCAB();
                }
                break;
        }

        switch (v.getId()) {
            case R.id.searchSmall:
                if (!multiplSelectionMode) {

                    Search();

                    mCallback.lightLeft();
                } else {
                    hideCAB();
                }
                break;
        }

        switch (v.getId()) {
            case R.id.closesearchSmall:
                if (!multiplSelectionMode) {

                    closeSearchBar();

                    mCallback.lightLeft();
                } else {
                    hideCAB();
                }
                break;
        }
        switch (v.getId()) {
            case R.id.clearsearchSmall:
                if (!multiplSelectionMode) {

                    searchedit.setText("");

                    mCallback.lightLeft();
                } else {
                    hideCAB();
                }
                break;
        }

        switch (v.getId()) {
            // Paste copies the staged paths into the folder shown. It is refused in home, search
            // and archive modes. For a folder without write access the Lollipop access request
            // comes next, then root, where a read-only mount opens the remount dialog.
            case R.id.paste:

                mCallback.lightLeft();
                if (modeleft.equals("file")) {
                    if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                        gonePaste();

                        mCallback.copyFile(textleft.getText().toString());

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && !file.getPath() .startsWith(Environment .getExternalStorageDirectory().getPath()) && FileIOService.startsWithExternalMount(file.getPath())) {
                        ((MainFileActivity) getActivity()) .grantAccessLollipop();
                    } else if (rootaccess) {
                        if (rootaccess) {

                            RootFile mFile = new RootFile(file);

                            if (!mFile.checkRORW().equals("ro")) {
                                gonePaste();

                                mCallback.copyFile(textleft.getText().toString());
                            } else{

                                mCallback.remountDialog(mFile);
                            }

                        }
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.cannotpaste, Toast.LENGTH_LONG)
                                .show();
                    }

                } else {
                    Toast.makeText(getActivity(),
                            R.string.cannotpaste, Toast.LENGTH_LONG).show();
                }
                break;
        }

        switch (v.getId()) {
            case R.id.move:

                mCallback.lightLeft();

                // Moving also needs write access to the folder the files leave; the parent of the
                // first staged path stands for all sources.
                File f = new File(copiedfile.get(0));

                if (modeleft.equals("home")) {

                    Toast.makeText(getActivity(),
                            R.string.cannotmove, Toast.LENGTH_LONG)
                            .show();

                } else {

                    if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath()) && FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, f.getParentFile().getPath())) {
                        goneMove();

                        mCallback.moveFile(textleft.getText().toString());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && !file.getPath() .startsWith(Environment.getExternalStorageDirectory() .getPath()) && FileIOService.startsWithExternalMount(file.getPath())) {
                        ((MainFileActivity) getActivity()) .grantAccessLollipop();
                    } else if (rootaccess) {
                        if (rootaccess) {
                            RootFile mFile = new RootFile(file);

                            if(!mFile.checkRORW().equals("ro")){

                                goneMove();

                                mCallback.moveFile(textleft.getText().toString());
                            } else {
                                mCallback.remountDialog(mFile);
                            }

                        }
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.cannotmove, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
        }

        switch (v.getId()) {
            case R.id.extract:

                mCallback.lightLeft();

                // Extraction checks write access to both the destination and the folder holding
                // the staged archive; unlike paste and move, it has no root fallback.
                File f2 = new File(copiedfile.get(0));

                if (modeleft.equals("home")) {

                    Toast.makeText(getActivity(),
                            R.string.cannotextract, Toast.LENGTH_LONG)
                            .show();

                } else {

                    if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath()) && FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, f2.getParentFile().getPath())) {
                        goneExtract();

                        mCallback.toextract(textleft.getText().toString());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && !file.getPath() .startsWith(Environment.getExternalStorageDirectory() .getPath()) && FileIOService.startsWithExternalMount(file.getPath())) {
                        ((MainFileActivity) getActivity()) .grantAccessLollipop();
                    }  else {
                        Toast.makeText(getActivity(),
                                R.string.cannotextract, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
        }

        switch (v.getId()) {
            case R.id.closeCAB:
                hideCAB();
                mCallback.lightLeft();
                break;
        }

    }

	//popupmenu
    
    private void showPopupWindow(final View v) {
    	//prevents double click on popup menu button
		if(!popupwindowsvisible){
			// Builds the overflow popup. Labels and ids live in two parallel lists: the labels
			// feed the adapter, and the id at the tapped position selects the action. Every
			// removal below therefore takes the item out of both lists, keeping their indexes
			// aligned.
			popupwindowsvisible = true;
	    	LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	//inflate view
	    	View popupView = layoutInflater.inflate(R.layout.popupwindow, null);
	    	//create popupwindow
	    	final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	
	    	LinearLayout popupwindowlayout = (LinearLayout) popupView.findViewById(R.id.popupwindowlayout);
	    	//find viewbutton
	    	final ImageButton viewbutton = (ImageButton) popupView.findViewById(R.id.viewbutton);	    	
	    	//find sortbutton
	    	final ImageButton sortbutton = (ImageButton) popupView.findViewById(R.id.sortbutton);	    	
	    	//find closebutton
	    	final ImageButton closebutton = (ImageButton) popupView.findViewById(R.id.closebutton);	    	
	    	//find listview
	    	ListView listview = (ListView) popupView.findViewById(R.id.listview);
	    	listview.setDividerHeight(0);
	    	
	    	if (usedarktheme) {
	    		popupwindowlayout.setBackgroundResource(R.drawable.menubcg_dark);
	    		//white icons
	    		viewbutton.setImageResource(R.drawable.view_white);
	    		viewbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
	    		sortbutton.setImageResource(R.drawable.sort_white);
	    		sortbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
	    		closebutton.setImageResource(R.drawable.close_white);
	    		closebutton.setBackgroundResource(R.drawable.light_ripple_borderless);
			}else{
				viewbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
				sortbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
				closebutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
			}	    	
	    	//buttons events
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
					if (howmanywindows.equals("one") || showtwowindows) {
						mCallback.finish();
					}else{
						closewindow();
					}
				}
			});

	    	final List<String> optionsnames = new ArrayList<>();
	    	final List<String> optionsids = new ArrayList<>();
	    	// Eleven options in a fixed order, with labels and ids matched by index. Removing by
	    	// label works because each list element is the same localised string that getString
	    	// returns again.
	    	final String[] resourcesnames = {getString(R.string.emptyrecyclebin), getString(R.string.view), getString(R.string.newfolder), getString(R.string.newfile), getString(R.string.addbookmark), getString(R.string.opennexttoright), getString(R.string.remount), getString(R.string.setashome), getString(R.string.properties), getString(R.string.closewindow), getString(R.string.closeapp)};
	    	final String[] resourcesids = {"emptyrecyclebin", "view", "newfolder", "newfile", "addbookmark", "opennextto", "remount", "setashome", "properties", "closewindow", "closeapp"};
	    	for(String name : resourcesnames){
	    		optionsnames.add(name);
	    	}
	    	for(String id : resourcesids){
	    		optionsids.add(id);
	    	}
	    	//hide close button if showclosebutton is enabled
	    	if (showclosebutton) {
				closebutton.setVisibility(View.GONE);	    		
			}
	    	//hide view, sort & close buttons if showviewandsortbutton is enabled
	    	if (showviewandsortbutton) {
	    		viewbutton.setVisibility(View.GONE);
		    	sortbutton.setVisibility(View.GONE);
				closebutton.setVisibility(View.GONE);
			}	    	


	    // On the storage list only "open next to right", "set as home" and one close action can
	    // remain. On the storage list and in search results, the close options follow one rule:
	    // with the close button in the bar neither is offered, with the two-window setting only
	    // "close app" is offered, and otherwise only "close window".
	    if (modeleft.equals("home")) {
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

		    if (showviewandsortbutton) {
		    	//hide close window
				if (showclosebutton) {
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));	
					optionsids.remove("closeapp");
				}
			}else {
				if (showclosebutton) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));	
					optionsids.remove("closeapp");
				}
			}
			
			// On the storage list and in search results, the view, sort and close buttons at the
			// top of the popup are hidden.
			viewbutton.setVisibility(View.GONE);
			sortbutton.setVisibility(View.GONE);
			closebutton.setVisibility(View.GONE);
		}
	    // Search results offer "view" only while the view button is not already in the bar, plus
	    // the close options; folder actions do not apply to a result list.
	    if (modeleft.equals("search")) {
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
		    	//hide close window
				if (showclosebutton) {
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				}
				optionsnames.remove(getString(R.string.view));
				optionsids.remove("view");
			}else {
				if (showclosebutton) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					
					optionsids.remove("closeapp");
				}
			}
			viewbutton.setVisibility(View.GONE);
			sortbutton.setVisibility(View.GONE);
			closebutton.setVisibility(View.GONE);
		}
		
		
		if (modeleft.equals("file")) {
			//outside the recycle bin hide emptyrecyclebin, inside it hide the create, remount & setashome options
			if (!userecyclebin || !textleft.getText().toString().startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
				optionsnames.remove(getString(R.string.emptyrecyclebin));	
				optionsids.remove("emptyrecyclebin");
			}else{
				optionsnames.remove(getString(R.string.newfolder));
				optionsids.remove("newfolder");
				
				optionsnames.remove(getString(R.string.newfile));
				optionsids.remove("newfile");
				
				optionsnames.remove(getString(R.string.remount));
				optionsids.remove("remount");
				
				optionsnames.remove(getString(R.string.setashome));
				optionsids.remove("setashome");
			}
			
			//hide view option
			optionsnames.remove(getString(R.string.view));
			optionsids.remove("view");
			
			//without view & sort buttons hide close window/app
		    if (!showviewandsortbutton) {
				optionsnames.remove(getString(R.string.closewindow));
				optionsids.remove("closewindow");
				optionsnames.remove(getString(R.string.closeapp));
				optionsids.remove("closeapp");
			}else {
				if (showclosebutton) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					
					optionsids.remove("closeapp");
				}
			}
		}
	    //if rootaccess isn't available
		if (!rootaccess) {
			optionsnames.remove(getString(R.string.remount));
			optionsids.remove("remount");
		}
		
		// Inside archives only "open next to right", "properties" and the close options can
		// remain; creating items, bookmarks, home and remount do not apply inside a zip.
		if (modeleft.toLowerCase().endsWith(".zip")) {
			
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
			
			//hide view option
				optionsnames.remove(getString(R.string.view));
				optionsids.remove("view");
			
			//without view & sort buttons hide close window/app
		    if (!showviewandsortbutton) {
				optionsnames.remove(getString(R.string.closewindow));
				optionsids.remove("closewindow");
				optionsnames.remove(getString(R.string.closeapp));
				
				optionsids.remove("closeapp");
			}else {
				if (showclosebutton) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				}
			}
		}
		
		
			// The adapter receives the filtered labels, and the click handler looks up the id at
			// the same position.
			listview.setAdapter(new PopUpWindowAdapter(getActivity(), R.layout.popupwindowllistrow, R.id.label, optionsnames));			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					File file = new File(textleft.getText().toString());
					String option = optionsids.get(position);
					if (option.equals("newfolder")) {
						// Creating a folder follows the usual permission order. First comes plain
						// or tree-URI write access. On Lollipop and later, with no tree URI, an
						// external mount outside primary storage gets an access request. Root
						// comes last, where a read-only mount opens the remount dialog. Without
						// root the user sees a message.
						if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
							hideCAB();
							mCallback.newfolder(textleft.getText().toString());
						}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null) {
							if (!file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
								if (FileIOService.startsWithExternalMount(file.getPath())) {
									((MainFileActivity) getActivity()).grantAccessLollipop();
								} else if (!rootaccess) {
									Toast.makeText(getActivity(), R.string.cannotcreate, Toast.LENGTH_LONG).show();
								}else if (rootaccess) {
							    	hideCAB();
							    	RootFile root = new RootFile(file);
							    	if (root.checkRORW().equals("ro")) {
										mCallback.remountDialog(root);
									}else{
										mCallback.newfolder(textleft.getText().toString());
									}
								}
							}else if (!rootaccess) {
								Toast.makeText(getActivity(), R.string.cannotcreate, Toast.LENGTH_LONG).show();
							}else if (rootaccess) {
						    	hideCAB();
						    	RootFile root = new RootFile(file);
						    	if (root.checkRORW().equals("ro")) {
									mCallback.remountDialog(root);
								}else{
									mCallback.newfolder(textleft.getText().toString());
								}
							}
						}else if (!rootaccess) {
							Toast.makeText(getActivity(), R.string.cannotcreate, Toast.LENGTH_LONG).show();
						}else if (rootaccess) {
					    	hideCAB();
					    	RootFile root = new RootFile(file);
					    	if (root.checkRORW().equals("ro")) {
								mCallback.remountDialog(root);								
							}else{
								mCallback.newfolder(textleft.getText().toString());
							}
						}
						popupWindow.dismiss();
					}else if (option.equals("newfile")) {
						// Creating a file runs exactly the same checks as creating a folder, with
						// its own failure message.
						if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
							hideCAB();
							mCallback.newfile(textleft.getText().toString());
						}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null) {
							if (!file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
								if (FileIOService.startsWithExternalMount(file.getPath())) {
									((MainFileActivity) getActivity()).grantAccessLollipop();
								} else if (!rootaccess) {
									Toast.makeText(getActivity(), R.string.cannotcreatefile, Toast.LENGTH_LONG).show();
								}else if (rootaccess) {
									hideCAB();				 
							    	RootFile root = new RootFile(file);
							    	if (root.checkRORW().equals("ro")) {
										mCallback.remountDialog(root);
									}else{
										mCallback.newfile(textleft.getText().toString());
									}
								}
							}else if (!rootaccess) {
								Toast.makeText(getActivity(), R.string.cannotcreatefile, Toast.LENGTH_LONG).show();
							}else if (rootaccess) {
								hideCAB();				 
						    	RootFile root = new RootFile(file);
						    	if (root.checkRORW().equals("ro")) {
									mCallback.remountDialog(root);
								}else{
									mCallback.newfile(textleft.getText().toString());
								}
							}
						}else if (!rootaccess) {
							Toast.makeText(getActivity(), R.string.cannotcreatefile, Toast.LENGTH_LONG).show();
						}else if (rootaccess) {
							hideCAB();				 
					    	RootFile root = new RootFile(file);
					    	if (root.checkRORW().equals("ro")) {
								mCallback.remountDialog(root);								
							}else{
								mCallback.newfile(textleft.getText().toString());
							}
						}					
						popupWindow.dismiss();
					}else if (option.equals("addbookmark")) {
						mCallback.addtobook(textleft.getText().toString());
						popupWindow.dismiss();
					}else if (option.equals("opennextto")) {
							// From a folder or search view, the current folder opens in the right
							// pane only if it is a directory that is readable or root is enabled.
							// The storage list and archives open there in their own modes.
							if (modeleft.equals("file") || modeleft.equals("search")) {
								if (file.isDirectory()) {
									if (file.canRead()) {
										opennextto(textleft.getText().toString(), "file");
									}else if(rootaccess){
										opennextto(textleft.getText().toString(), "file");
									}else{
										Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
									}
								}
							}else if (modeleft.equals("home")) {
								opennextto(textleft.getText().toString(), "home");
							}else if (modeleft.toLowerCase().endsWith(".zip")) {
								System.out.println(textleft.getText().toString());
								opennextto(textleft.getText().toString(), "zip");
							}
						popupWindow.dismiss();
					}else if (option.equals("remount")) {
						hideCAB();
						mCallback.remount();						
						popupWindow.dismiss();
					}else if (option.equals("setashome")) {
						if (modeleft.equals("home")) {
							// "homemode" is the stored home value that loadWindow reads as "show
							// the storage list".
							mCallback.setAsHome("homemode");
						}else{
							mCallback.setAsHome(textleft.getText().toString());
						}
						popupWindow.dismiss();
					}else if (option.equals("properties")) {
						PropertiesWindow.propertiesFile(getActivity(), getActivity(), file.getPath(), modeleft, usedarktheme, rootaccess);
						popupWindow.dismiss();
					}else if (option.equals("closewindow")) {
						popupWindow.dismiss();
						if (howmanywindows.equals("one")) {
							mCallback.finish();
						}else{
							closewindow();
						}
					}else if (option.equals("view")) {
						hideCAB();
						mCallback.viewType();
						popupWindow.dismiss();
					}else if (option.equals("closeapp")) {
						popupWindow.dismiss();
						mCallback.finish();
					}else if (option.equals("emptyrecyclebin")) {
						hideCAB();
						copiedfile.clear();
						if (pathleft.size() != 0) {
							copiedfile.addAll(pathleft);
							if (file.canWrite()) {
								mCallback.deletefile(false);
							}
						}else{
						Toast.makeText(getActivity(), R.string.recyclebinisempty, Toast.LENGTH_LONG).show();
						}
						popupWindow.dismiss();
					}
				}
			});
	    	
			// A background drawable is set so that touches outside the popup can dismiss it;
			// together with focusable it also closes on back.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());	    	
	    	popupWindow.setOutsideTouchable(true);
	    	popupWindow.setFocusable(true);
	    	popupWindow.setAnimationStyle(R.style.PopUpWindowAnimation);
	    	
	    	// The popup appears below the button, shifted left by PopUpLeftMargin and up by
	    	// PopUpHeight, both dimension resources.
	    	popupWindow.showAsDropDown(v, -(int)getResources().getDimension(R.dimen.PopUpLeftMargin), -(int)getResources().getDimension(R.dimen.PopUpHeight));
	    	
		    	// Clearing the flag on dismissal lets the menu button open the popup again.
		    	popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		            @Override
		            public void onDismiss() {
		            	popupwindowsvisible = false;
		            }
		    	});
		}
    }
//	popupmenu end

    private void showPopupContextMenu(View v, final String dirPath){
        // Context menu for one row or storage root. dirPath is the row's full path, or inside an
        // archive its entry path. The menu is inflated with every item and then pruned below
        // according to the item type and the mode.
        PopupMenu poppyContext = new PopupMenu(getActivity(),v);
        poppyContext.getMenuInflater().inflate(R.menu.popupcontextleft, poppyContext.getMenu());

        poppyContext.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            File file = new File(dirPath);
            public boolean onMenuItemClick(MenuItem item){
                boolean b;
                switch(item.getItemId()){

                    case R.id.show:
                        // Hiding and unhiding write the updated set through refreshHiddenElements;
                        // the preference listener then reloads hiddenelements and refreshes the
                        // adapter.
                        hiddenelements.remove(dirPath);
                        refreshHiddenElements();
                        hideCAB();
                        b = true;
                        break;
                    case R.id.hide:
                        hiddenelements.add(dirPath);
                        refreshHiddenElements();
                        hideCAB();
                        b = true;
                        break;
                    case R.id.unmount:
                        // Unmounting is left to the system storage settings screen.
                        Intent storagepanel = new Intent(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS);
                        startActivity(storagepanel);
                        hideCAB();
                        b = true;
                        break;
                    case R.id.copy:
                        copiedfile.clear();
                        // A single-item copy replaces whatever was staged before.
                        copiedfile.add(dirPath);
                        visiblePaste();
                        if(!modeleft.equals("file") && !modeleft.equals("home") && !modeleft.equals("search")){
                            if(modeleft.toLowerCase().endsWith(".zip")){
                                buttonmode = modeleft;
                                if(getActivity() != null) {
                                    ((MainFileActivity) getActivity()).buttonmode = modeleft;
                                }
                            }
                        }
                        else{
                            buttonmode = "file";
                            if(getActivity() != null) {
                                ((MainFileActivity) getActivity()).buttonmode = "file";
                            }
                        }
                        hideCAB();
                        b = true;
                        break;
                    case R.id.openlocation:
                        openLocation(file);
                        b = true;
                        break;
                    case R.id.compress:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        mCallback.compressFile();
                        hideCAB();
                        b = true;
                        break;
                    case R.id.move:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visibleMove();
                        hideCAB();
                        b=true;
                        break;
                    // All three extract items stage the one archive and show the extract button;
                    // the extraction runs when that button is pressed in the destination folder.
                    case R.id.extractzip:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visibleExtract();
                        hideCAB();
                        b = true;
                        break;
                    case R.id.extractrar:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visibleExtract();
                        hideCAB();
                        b = true;
                        break;
                    case R.id.extractaszip:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visibleExtract();
                        hideCAB();
                        b = true;
                        break;
                    case R.id.rename:
                        // On the storage list, renaming changes the root's display name. Elsewhere
                        // it needs write access to the folder holding the item, with the same
                        // Lollipop and root fallbacks as delete.
                        if(modeleft.equals("home")){
                            mCallback.renameHomeStorage(dirPath);
                        }
                        else if(FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,file.getParentFile().getPath())){
                            mCallback.renameFile(dirPath,textleft.getText().toString());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && !file.getParentFile().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) && FileIOService.startsWithExternalMount(file.getParentFile().getPath())) {
                             ((MainFileActivity)getActivity()).grantAccessLollipop();
                            }
                        else if(!rootaccess){
                            Toast.makeText(getActivity(),R.string.cannotrename,Toast.LENGTH_LONG).show();
                        }
                        //root mode
                        else if(rootaccess){
                            final RootFile rootfile = new RootFile(file.getParent());
                            String result = rootfile.checkRORW();
                            if(result.equals("ro")) {
                                mCallback.remountDialog(rootfile);
                            }
                            else {
                                mCallback.renameFile(dirPath,textleft.getText().toString());
                            }
                        }
                        hideCAB();
                        b = true;
                        break;
                    case R.id.delete:
                         deleteFile(file, dirPath);
                            hideCAB();
                            b = true;
                            break;
                    case R.id.properties:
                        PropertiesWindow.propertiesFile(getActivity(), getActivity(), dirPath, modeleft, usedarktheme, rootaccess);
                        b = true;
                        break;
                    // Folders open as folders in the right pane, including storage roots; inside
                    // an archive the entry is passed in zip mode.
                    case R.id.opennextto:
                        if(modeleft.equals("file") || modeleft.equals("home") || modeleft.equals("search")) {
                            if(file.isDirectory()){
                                if(file.canRead()){
                                    opennextto(dirPath,"file");
                                }
                                else if(rootaccess){
                                    opennextto(dirPath,"file");
                                } else {
                                    Toast.makeText(getActivity(),R.string.cannotopen,Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                        else{
                            if(modeleft.toLowerCase().endsWith(".zip")){
                                opennextto(dirPath,"zip");
                            }
                        }
                        b = true;
                        break;
                    case R.id.send:
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        Uri sendfile = Uri.parse("file://"+dirPath);
                        if(dirPath.toLowerCase().endsWith(".apk")){
                            sharingIntent.setType("image/jpeg");
                        }
                        else{
                        String type = null;
                        String extension = MimeTypeMap.getFileExtensionFromUrl(sendfile.toString());
                        if (extension != null) {
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            type = mime.getMimeTypeFromExtension(extension);
                        }
                        if (type != null) {
                            sharingIntent.setType(type);
                        }else{
                            sharingIntent.setType("application/*");
                        }}

                        sharingIntent.putExtra(Intent.EXTRA_STREAM, sendfile);
                        startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.send)));
                        hideCAB();
                        b = true;
                        break;
                    case R.id.openas:
                       mCallback.openAs(dirPath);
                        b = true;
                        break;
                    case R.id.setas:
                        FileFunction.setAsWallpaper(getActivity(), dirPath);
                        b = true;
                        break;
                    case R.id.setasringtone:
                        FileFunction.setAsRingtone(getActivity(), dirPath);
                        b = true;
                        break;
                    case R.id.addbookmark:
                        mCallback.addtobook(dirPath);
                        b = true;
                        break;
                    case R.id.setashome:
                        mCallback.setAsHome(dirPath);
                        b = true;
                        break;
                    case R.id.createshortcut:
                        mCallback.createShortcut(file.getName(),dirPath);
                        b = true;
                        break;
                    default:
                        b = false;
                        break;
                }
                return(b);
            }
        });
        // Menu pruning. Removing an id that is already gone does nothing, so several rules may
        // remove the same item.
        File file = new File(dirPath);
        // Plain files outside archives lose the folder-only items: open next to, set as home and
        // add bookmark.
        if(!file.isDirectory() && !modeleft.toLowerCase().endsWith(".zip")){
            poppyContext.getMenu().removeItem(R.id.opennextto);
            poppyContext.getMenu().removeItem(R.id.setashome);
            poppyContext.getMenu().removeItem(R.id.addbookmark);
        }
        // Folders cannot be sent, opened as another type or extracted as zip.
        if(file.isDirectory()){
            poppyContext.getMenu().removeItem(R.id.send);
            poppyContext.getMenu().removeItem(R.id.openas);
            poppyContext.getMenu().removeItem(R.id.extractaszip);
        }
        // For a path the user has hidden, the "show" item replaces "hide".
        if(hiddenelements.contains(dirPath)){
            poppyContext.getMenu().removeItem(R.id.hide);
            poppyContext.getMenu().findItem(R.id.show).setVisible(true);
        }
        if(file.isHidden()){
            poppyContext.getMenu().removeItem(R.id.hide);
        }
        // The ringtone item appears for .mp3, .ogg, .wma, .m4a and .wav files, and the wallpaper
        // item for .png, .jpg and .jpeg. Both items are made visible only here.
        if(!file.isDirectory() && (file.getName().toLowerCase().endsWith(".mp3") || file.getName().toLowerCase().endsWith(".ogg") || file.getName().toLowerCase().endsWith(".wma") || file.getName().toLowerCase().endsWith(".m4a")  || file.getName().toLowerCase().endsWith(".wav"))){
           poppyContext.getMenu().findItem(R.id.setasringtone).setVisible(true);
        }
        if(!file.isDirectory() && (file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".jpeg"))){
            poppyContext.getMenu().findItem(R.id.setas).setVisible(true);
        }

        // "Extract as zip" is offered only for .apk files, and .apk files cannot be opened as
        // another type.
        if(!file.getName().toLowerCase().endsWith(".apk")){
            poppyContext.getMenu().removeItem(R.id.extractaszip);
        }
        if(file.getName().toLowerCase().endsWith(".apk")){
            poppyContext.getMenu().removeItem(R.id.openas);
        }
        if(!file.getName().toLowerCase().endsWith(".zip")){
            poppyContext.getMenu().removeItem(R.id.extractzip);
        }
        if(!file.getName().toLowerCase().endsWith(".rar")){
            poppyContext.getMenu().removeItem(R.id.extractrar);
        }

        // Storage roots cannot be deleted, copied, moved, compressed or hidden. Unmount stays only
        // for roots other than primary storage, "/" and the trash folder, and the trash root also
        // loses rename and set as home.
        if(modeleft.equals("home")){
            poppyContext.getMenu().removeItem(R.id.delete);
            poppyContext.getMenu().removeItem(R.id.copy);
            poppyContext.getMenu().removeItem(R.id.move);
            poppyContext.getMenu().removeItem(R.id.compress);
            poppyContext.getMenu().removeItem(R.id.openas);
            poppyContext.getMenu().removeItem(R.id.hide);
            poppyContext.getMenu().removeItem(R.id.show);
            if(file.getPath().equals(Environment.getExternalStorageDirectory().getPath())){
                poppyContext.getMenu().removeItem(R.id.unmount);
            }
            else if(file.getPath().equals("/")){
                poppyContext.getMenu().removeItem(R.id.unmount);
            }
            if(file.getPath().equals(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")){
                poppyContext.getMenu().removeItem(R.id.rename);
                poppyContext.getMenu().removeItem(R.id.setashome);
                poppyContext.getMenu().removeItem(R.id.unmount);
            }
        }
        // "Open location" is kept only for search results.
        if(!modeleft.equals("search")){
            poppyContext.getMenu().removeItem(R.id.openlocation);
        }
        if(!file.canRead()){
            poppyContext.getMenu().removeItem(R.id.compress);
            poppyContext.getMenu().removeItem(R.id.setashome);
            }
        // Outside the storage list, compress requires a writable parent and unmount never applies.
        // Items inside the trash also lose set as home, bookmark, rename, compress and shortcut.
        if(!modeleft.equals("home")) {
            if(!FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,file.getParentFile().getPath())) {
                poppyContext.getMenu().removeItem(R.id.compress);
            }
            poppyContext.getMenu().removeItem(R.id.unmount);
            if (file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                poppyContext.getMenu().removeItem(R.id.setashome);
                poppyContext.getMenu().removeItem(R.id.addbookmark);
                poppyContext.getMenu().removeItem(R.id.rename);
                poppyContext.getMenu().removeItem(R.id.compress);
                poppyContext.getMenu().removeItem(R.id.createshortcut);
            }
        }

        // For archive entries, only the line after this if depends on it, so "open next to" stays
        // for folder entries alone. Every other removal below applies to all entries.
        if(modeleft.toLowerCase().endsWith(".zip")){
            ZipEntry e = new ZipEntry(dirPath);
            if(!e.isDirectory())
            poppyContext.getMenu().removeItem(R.id.opennextto);
            poppyContext.getMenu().removeItem(R.id.setashome);
            poppyContext.getMenu().removeItem(R.id.addbookmark);
            poppyContext.getMenu().removeItem(R.id.rename);
            poppyContext.getMenu().removeItem(R.id.delete);
            poppyContext.getMenu().removeItem(R.id.move);
            poppyContext.getMenu().removeItem(R.id.compress);
            poppyContext.getMenu().removeItem(R.id.openas);
            poppyContext.getMenu().removeItem(R.id.send);
            poppyContext.getMenu().removeItem(R.id.extractaszip);
            poppyContext.getMenu().removeItem(R.id.extractrar);
            poppyContext.getMenu().removeItem(R.id.extractzip);
            poppyContext.getMenu().removeItem(R.id.createshortcut);
            poppyContext.getMenu().removeItem(R.id.hide);
            poppyContext.getMenu().removeItem(R.id.show);
            }
        poppyContext.show();
    }

    /**
     * Deletes one item from a context menu. With write access to the containing folder, it stages
     * the path alone and hides any pending paste, move or extract button. It then deletes to the
     * bin, unless the bin is off or the item is already in the trash. Without write access, the
     * Lollipop access request or root applies, and root deletes are permanent.
     */
    public void deleteFile(File file,String dirPath) {
        if(FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,file.getParentFile().getPath())){
            copiedfile.clear();
            gonePaste();
            goneMove();
            goneExtract();
            copiedfile.add(dirPath);
            if (!userecyclebin) {
                mCallback.deletefile(false);
            } else if (dirPath.startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                mCallback.deletefile(false);}
            else{
                mCallback.deletefile(true);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainFileActivity.TREE_URI == null && !file.getParentFile().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) && FileIOService.startsWithExternalMount(file.getParentFile().getPath())) {
            ((MainFileActivity)getActivity()).grantAccessLollipop();
        }
        else if(!rootaccess){
            Toast.makeText(getActivity(),R.string.cannotdelete,Toast.LENGTH_LONG).show();
        }
        else if(rootaccess){
            final RootFile rootfile = new RootFile(file.getParent());
            String result = rootfile.checkRORW();
            if(result.equals("ro")){
                mCallback.remountDialog(rootfile);
            }
            else{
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
     * Opens the folder containing a search result and passes the file path as the direction, so
     * the getDir task focuses and scrolls to that entry once the folder is listed.
     */
    public void openLocation(File file){
        getDirLeft(file.getParent(),file.getPath());
        backpathleft.clear();
        if(backpathleft.isEmpty()){
            nextbutton.setEnabled(false);
        }
        closeSearch();
        hideCAB();

    }

    /**
     * Persists hiddenelements as a fresh HashSet, because the set that SharedPreferences returns
     * must not be changed. commit writes synchronously and fires the preference listener, which
     * reloads the list.
     */
    protected void refreshHiddenElements(){
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> se = new HashSet<String>();
        se.addAll(hiddenelements);
        editor.putStringSet("hidden_elements",se);
        editor.commit();
    }

    private void normalDir(String dir){
        // runs on getDir's thread: fills a new list, which quickRefresh gives the list view on the UI thread
        pathleft = new ArrayList<String>();
        // listFiles returns null for an unreadable folder or an I/O error, which leaves the
        // listing empty.
        File f = new File(dir);
        File[] file = f.listFiles();

        if(file != null) {

            for (int i = 0; i < file.length; i++) {
                // With hidden files shown, every entry is listed, including user-hidden ones;
                // otherwise dot-hidden entries and paths in hiddenelements are dropped.
                if(hidden_files_left){
                    pathleft.add(file[i].toString());
                }
                else{
                    if(!file[i].isHidden() && !hiddenelements.contains(file[i].getPath())){
                        pathleft.add(file[i].toString());
                    }
                }
            }
        }
    }

    /**
     * Root listing of a folder that plain File access cannot read. Each name from RootFile is
     * joined to the folder, so "/data" and "app" give "/data/app". When hidden files are off, only
     * File.isHidden is consulted.
     */
    private void suDir(String dir){
        pathleft = new ArrayList<String>();
        RootFile rootfile = new RootFile(dir);
        for(String line : rootfile.getFileList()){
            if(hidden_files_left){
                pathleft.add(dir + "/" + line);
            }
            else{
                File f = new File(dir + "/" + line);
                if(!f.isHidden()){
                    pathleft.add(dir + "/" + line);
                }
            }
        }
    }

    /**
     * Opens a folder in file mode. The path bar, text and saved path change at once while the
     * getDir task reads the folder on the thread pool, and the list stays hidden until
     * onPostExecute binds the new entries. Buttons disabled by home() are enabled again, and the
     * floating buttons slide back after 900 ms.
     */
    public void getDirLeft(String dir, String direction){
        backbutton.setEnabled(true);
        search.setEnabled(true);
        view.setEnabled(true);
        sort.setEnabled(true);
        getDir rundir = new getDir(direction,"file");
        rundir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,dir);
        // textleft is hidden but still holds the current path, and most handlers read the current
        // folder from it.
        textleft.setVisibility(View.GONE);

        createPathBar(dir);
        textleft.setText(dir);

        if(getActivity() != null) {
            ((MainFileActivity) getActivity()).dirPathLeft = dir;
        }
        // onPostExecute runs on this thread only after this method returns, so the mode set here
        // is already "file" when quickRefresh binds the new adapter.
        modeleft = "file";
        if(getActivity() != null) {
            ((MainFileActivity) getActivity()).modeleft = "file";
        }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideFabUp();
                }
            }, 900);
    }

    /**
     * Opens an archive or a folder inside it. In file or search mode, dir is the archive's path;
     * in archive mode, it is a folder inside the archive with leading and trailing slashes. With
     * modeleft "/sdcard/a.zip" and dir "/docs/", the bar and saved path become
     * "/sdcard/a.zip/docs". Search is disabled inside archives.
     */
    public void getZipLeft(String dir, String direction){
        backbutton.setEnabled(true);
        search.setEnabled(false);
        view.setEnabled(true);
        sort.setEnabled(true);
        textleft.setVisibility(View.GONE);
        if(modeleft.equals("file") || modeleft.equals("search")) {
            createPathBar(dir);
            textleft.setText(dir);
            ((MainFileActivity) getActivity()).dirPathLeft = dir;
        }
        else if(modeleft.toLowerCase().endsWith(".zip")){
            // Dropping the last character removes the trailing slash; for the archive root "/" the
            // result is the archive path itself.
            createPathBar(modeleft + dir.substring(0,dir.length()-1));
            textleft.setText(modeleft + dir.substring(0,dir.length()-1));
            ((MainFileActivity) getActivity()).dirPathLeft = modeleft + dir.substring(0,dir.length()-1);
        }
        getDir rundir = new getDir(direction,"zip");
        rundir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,dir);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideFabUp();
            }
        }, 900);
    }

    /**
     * Runs on the getDir worker. The mode decides which folder to list and which archive to read,
     * and the folder's direct children are then taken from the archive entries. Opening an archive
     * from file or search mode clears the entry cache and switches modeleft, here and in the
     * activity, to the archive path; later calls reuse the cached names.
     */
    private void getZip(String dir){
        String folder = null;
        String zip = null;
        pathleft = new ArrayList<String>();
        if(modeleft.equals("file") || modeleft.equals("search")){
            folder = "/";
            zip = dir;
            zippathleft.clear();
            modeleft = dir;
            ((MainFileActivity) getActivity()).modeleft = dir;
        }
        else if(modeleft.toLowerCase().endsWith(".zip")){
            folder = dir;
            zip = modeleft;
        }

        // The archive is opened only while the cache is empty. If opening fails, the cache and the
        // listing stay empty, so a later call tries again, and the message is posted to the UI
        // thread because this code runs off it.
        if(zippathleft.isEmpty()){
            ZipFile zf = null;
            try {
                zf = new ZipFile(zip);
            } catch (IOException e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.cannotopen, Toast.LENGTH_LONG).show();
                    }
                });
            }
            if(zf != null){
                for (Enumeration e = zf.entries(); e.hasMoreElements();) {
                    String ze = ((ZipEntry)e.nextElement()).getName();
                    zippathleft.add(ze);
                    String ze2 = null;
                    // Each name gets a leading slash so it can be compared with folder paths such
                    // as "/docs/".
                    if(!ze.startsWith("/")){
                        ze2 = "/" + ze;
                    }
                    else{
                        ze2 = ze;
                    }
                    // Only direct children are kept. With folder "/" and entries "docs/a.txt",
                    // "docs/img/b.png" and "c.txt", the result is "/docs/" and "/c.txt"; with
                    // folder "/docs/" it is "/docs/a.txt" and "/docs/img/". A deeper entry yields
                    // its first remaining segment plus "/", added only once, and the folder's own
                    // entry is skipped.
                    if(ze2.startsWith(folder)){
                        if(ze2.substring(folder.length(),ze2.length()).contains("/"))
                        {
                            String newfolder = folder + ze2.substring(folder.length(),ze2.length()).split("/")[0] + "/";
                            if(!pathleft.contains(newfolder) && !newfolder.equals(folder)){
                                pathleft.add(newfolder);
                            }
                        }
                        else{
                            if(!ze2.equals(folder)){
                                pathleft.add(ze2);
                            }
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
        else{
             // The same rules as above, applied to the cached names.
             for(String s : zippathleft) {
                String entry = null;
                if(!s.startsWith("/")){
                    entry = "/" + s;
                }
                else{
                    entry = s;
                }
                if(entry.startsWith(folder)) {
                    if(entry.substring(folder.length(),entry.length()).contains("/"))
                    {
                        String newfolder = folder + entry.substring(folder.length(),entry.length()).split("/")[0] + "/";
                        if(!pathleft.contains(newfolder) && !newfolder.equals(folder)){
                            pathleft.add(newfolder);
                        }
                    }
                    else{
                        if(!entry.equals(folder)){
                            pathleft.add(entry);
                        }
                    }

                }
            }
        }
    }

    /**
     * Opens the selection bar. The right pane's selection is closed and pending floating buttons
     * are hidden. Menu items are toggled with isVisible(), which is true while the fragment is
     * shown: archive entries cannot be deleted, moved, compressed, sent or chosen. Compress also
     * needs a writable current folder, except on the storage list.
     */
    private void createCAB() {
        selectedPosition = new ArrayList<>();
        multiplSelectionMode = true;
        if (getActivity() != null) {
            ((MainFileActivity) getActivity()).multiplSelectionModeLeft = true;
        }
        CABActionBar.startAnimation(addPathButton);
        CABActionBar.setVisibility(View.VISIBLE);

        FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().
                findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);

        if (fileright != null) {
            fileright.hideCAB();
        }

        gonePaste();
        goneMove();
        goneExtract();

        File file = new File(textleft.getText().toString());

        if (bottomCABbar) {
            CABBottomActionBar.setVisibility(View.VISIBLE);
            CABBottomActionBar.startAnimation(addPathButton);
            CABtoolbar.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams) FileList.getLayoutParams());
            // While the bottom bar is shown the list gets a bottom margin of one action-bar
            // height; hideCAB sets it back to zero.
            mlp.setMargins(0, 0, 0, ((int) getResources().getDimension(R.dimen.actionbar)));
            FileList.setLayoutParams(mlp);

            if (modeleft.toLowerCase().endsWith(".zip")) {
                CABBottomtoolbar.getMenu().findItem(R.id.delete).setVisible(!isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.move).setVisible(!isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.compress).setVisible(!isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.sendall).setVisible(!isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(!isVisible());
            } else {
                CABBottomtoolbar.getMenu().findItem(R.id.delete).setVisible(isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.move).setVisible(isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.compress).setVisible(isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.sendall).setVisible(isVisible());
                CABBottomtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(isVisible());
            }

            if (!modeleft.equals("home") && !FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                CABBottomtoolbar.getMenu().findItem(R.id.compress).setVisible(!isVisible());
            }

            // "Choose" is offered only when the activity runs as a file picker on Jelly Bean or
            // later.
            if (!((MainFileActivity) getActivity()).filepicker || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                CABBottomtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(!isVisible());
            }

        } else {
            CABBottomActionBar.setVisibility(View.GONE);
            CABtoolbar.setVisibility(View.VISIBLE);

            if (modeleft.toLowerCase().endsWith(".zip")) {
                CABtoolbar.getMenu().findItem(R.id.delete).setVisible(!isVisible());
                CABtoolbar.getMenu().findItem(R.id.move).setVisible(!isVisible());
                CABtoolbar.getMenu().findItem(R.id.compress).setVisible(!isVisible());
                CABtoolbar.getMenu().findItem(R.id.sendall).setVisible(!isVisible());
                CABtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(!isVisible());
            } else {
                CABtoolbar.getMenu().findItem(R.id.delete).setVisible(isVisible());
                CABtoolbar.getMenu().findItem(R.id.move).setVisible(isVisible());
                CABtoolbar.getMenu().findItem(R.id.compress).setVisible(isVisible());
                CABtoolbar.getMenu().findItem(R.id.sendall).setVisible(isVisible());
                CABtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(isVisible());
            }

            if (!modeleft.equals("home") && !FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                CABtoolbar.getMenu().findItem(R.id.compress).setVisible(!isVisible());
            }

            if (!((MainFileActivity) getActivity()).filepicker ||
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                CABtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(!isVisible());
            }
        }
    }

    /**
     * Closes the selection bar if one is open and unchecks the rows by passing each checked
     * position to toggleChecked, which also updates selectedPosition. Without an open selection it
     * does nothing, so handlers can call it freely.
     */
    public void hideCAB() {
        if (multiplSelectionMode) {
            multiplSelectionMode = false;
            if (getActivity() != null) {
                ((MainFileActivity) getActivity()).multiplSelectionModeLeft = false;
            }
            CABActionBar.startAnimation(deletePathButton);
            CABActionBar.setVisibility(View.GONE);

            if (bottomCABbar) {
                CABBottomActionBar.startAnimation(deletePathButton);
                CABBottomActionBar.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams) FileList.getLayoutParams());
                mlp.setMargins(0, 0, 0, 0);
                FileList.setLayoutParams(mlp);
            }

            List<Integer> checkedList;
            if (modeleft.toLowerCase().endsWith(".zip")) {
                checkedList = adapterarchivesleft.getCheckedItemPositions();
            } else {
                checkedList = adapterfilesleft.getCheckedItemPositions();
            }
            for (int i = 0; i < checkedList.size(); i++) {
                toggleChecked(checkedList.get(i));
            }
        }
    }

    /**
     * Calls the adapter's allToggleChecked for every row index, then updates the count.
     */
    public void selectAll() {
        for (int i = 0; i < pathleft.size(); i++) {
            if (modeleft.toLowerCase().endsWith(".zip")) {
                adapterarchivesleft.allToggleChecked(i);
            } else {
                adapterfilesleft.allToggleChecked(i);
            }
        }
        countSelected();
    }

    /**
     * Copies the paths of the checked rows into copiedfile in the order the adapter reports them;
     * the positions index into pathleft.
     */
    private void createFileListFromSelected() {
        copiedfile.clear();
        List<Integer> list_checked;

        if (modeleft.toLowerCase().endsWith(".zip")) {
            list_checked = adapterarchivesleft.getCheckedItemPositions();
        } else {
            list_checked = adapterfilesleft.getCheckedItemPositions();
        }

        for (int i = 0; i < list_checked.size(); i++) {
            copiedfile.add(pathleft.get(list_checked.get(i)));

        }
    }

    private void countSelected() {
        List<Integer> list_checked;
        if (modeleft.toLowerCase().endsWith(".zip")) {
            list_checked = adapterarchivesleft.getCheckedItemPositions();
        } else {
            list_checked = adapterfilesleft.getCheckedItemPositions();
        }
        // Produces, for example, "Selected 3", with the localised label.
        CABcount.setText(getText(R.string.selected).toString() + " " + list_checked.size());
    }

    /**
     * Flips one row's selection. The position is removed at the index found by indexOf, because
     * remove with an int argument removes by index, not by value. selectedPosition is created in
     * createCAB, which must have run first.
     */
    private void toggleChecked(int position) {
        if (!selectedPosition.contains(position)) {
            selectedPosition.add(position);
        } else if (selectedPosition.contains(position)) {
            selectedPosition.remove(selectedPosition.indexOf(position));
        }

        if (modeleft.toLowerCase().endsWith(".zip")) {
            adapterarchivesleft.toggleChecked(position);
        } else {
            adapterfilesleft.toggleChecked(position);
        }
    }

    /**
     * Updates the breadcrumb bar for path after 250 ms. Buttons are tagged with their paths, and
     * the last one is the current folder. Going deeper appends buttons for the new segments, going
     * up removes trailing buttons, and a path on another branch rebuilds everything after the
     * storage button. "home" stands for the storage list.
     */
    private void createPathBar(final String path) {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (path != null) {
                    // An empty bar always starts with the storage button, which needs the fragment
                    // attached for its label.
                    if (pathbar.getChildCount() == 0) {
                        if (isAdded()) {
                            addOneButton(getString(R.string.storage), "home", true);
                        }

                        if (path.equals("home")) {
                            Button_Path lastbutton = (Button_Path) pathbar.findViewWithTag("home");
                            if (lastbutton != null) {
                                if (!showarrowsbutton && !smallbar) {
                                    int countmargin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                                    if (countmargin < 0) {
                                        countmargin = 0;
                                    }
                                    LinearLayout.LayoutParams paramslayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    paramslayout.setMargins(countmargin, 0, 0, 0);
                                    lastbutton.setLayoutParams(paramslayout);
                                } else if (smallbar && drawer.getVisibility() == View.GONE) {
                                    int margin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutDrawerButtonAndSmallbarMargin);
                                    LinearLayout.LayoutParams paramslayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    paramslayout.setMargins(margin, 0, 0, 0);
                                    lastbutton.setLayoutParams(paramslayout);
                                }
                                lastbutton.setAsPrevious(false);
                            }
                        }
                    }

                    final int child = pathbar.getChildCount();

                    if (child != 0) {
                        String lastpath = pathbar.getChildAt(pathbar.getChildCount() - 1).getTag().toString();
                        // The forward case applies when the current last button's path does not
                        // start with the new path, when the paths are equal, or when the bar ends
                        // at the storage button. Otherwise the new path is an ancestor, or "home",
                        // and trailing buttons are removed further down.
                        if (!lastpath.startsWith(path) && !path.startsWith("home") || path.equals(lastpath)
                                || lastpath.equals("home")) {

                            if (path.startsWith(lastpath) && !lastpath.equals("home")) {
                                // Going deeper appends only the missing segments. The exception is
                                // when direct-to-home mode is on or the path is in the trash, the
                                // second button is the root "/", and the path is on an external
                                // mount. Then the bar scrolls to its start and is rebuilt from the
                                // mount.
                                if (!directlybacktohomepage
                                        && !path.startsWith(Environment.getExternalStorageDirectory().getPath()
                                        + "/.daifilemanager/.trash")
                                        || !pathbar.getChildAt(1).getTag().toString().equals("/")
                                        || !FileIOService.startsWithExternalMount(path)) {

                                    if (!path.equals(lastpath)) {
                                        // Only the part after the last button's path becomes
                                        // buttons. From "/storage/emulated/0" to
                                        // "/storage/emulated/0/Music/Rock" the new part is
                                        // "/Music/Rock", which gives two buttons. After the root
                                        // button "/" nothing is cut, so every segment gets its own
                                        // button.
                                        int ifnotpath = lastpath.length();
                                        if (lastpath.equals("/")) {
                                            ifnotpath = 0;
                                        }
                                        String cuttedpath = path.substring(ifnotpath, path.length());

                                        addButtons(cuttedpath, path, lastpath, child);
                                    }

                                } else {
                                    new Handler().postDelayed(new ScrollToStartRunnable(), 150);
                                    final String finallastpath = lastpath;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            totallyNewPath(child, path, finallastpath, "/$R00T$DIR$");
                                        }
                                    }, 250);
                                }
                            } else if (!lastpath.startsWith(path) || lastpath.equals("home")) {
                                // A path on a different branch, or one reached from the storage
                                // list, rebuilds every button after the storage button.
                                final String rootdirectory = "/$R00T$DIR$";

                                totallyNewPath(child, path, lastpath, rootdirectory);
                            }

                        } else {

                            // Going up. The number of buttons to keep is the path's slash count
                            // plus one. From that, the slashes of the mount's parent are
                            // subtracted in direct mode, while one is added for the root button
                            // otherwise. One more is subtracted for "/" and "home".
                            String rootdirectory = "/$R00T$DIR$";

                            File file = new File(cutPath(path));

                            System.out.println("TO2 : ");
                            System.out.println("path : " + path);
                            System.out.println("lastpath : " + lastpath);
                            System.out.println("rootdirectory : " + rootdirectory);
                            //remove button


                            int countcuttedpath = -1;
                            int ifpath = 0;

                            if (path.equals("/") || path.equals("home")) {
                                ifpath = -1;
                            }

                            if (directlybacktohomepage || path.startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                                if (file.getParent() != null) {
                                    countcuttedpath = file.getParent().length() - file.getParent().replace("/", "").length();
                                }
                            }
                            // Worked counts. Without direct mode, "/storage/emulated/0/Music"
                            // keeps 4 + 1 + 1 = 6 buttons: storage list, root, storage, emulated,
                            // 0 and Music. In direct mode, with mount "/storage/emulated/0", whose
                            // parent has 2 slashes, it keeps 4 + 1 - 2 = 3: storage list, the
                            // mount and Music. "/" keeps 2 buttons and "home" keeps 1.
                            final int countpath = path.length() - path.replace("/", "").length() + 1 - countcuttedpath
                                    + ifpath;

                            final int countlastpath = child;

                            int margin = 0;
                            if (!path.equals("home")) {
                                margin = (int) getResources().getDimension(R.dimen.ButtonPathArrowMargin);
                            }

                            final int finalMargin = margin;

                            // The button for the target path is scrolled into view and marked
                            // current 150 ms later.
                            final Button_Path button_Path = (Button_Path) pathbar.findViewWithTag(path);

                            if (button_Path != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        int marginWithoutArrows = 0;
                                        if (!showarrowsbutton && !smallbar) {
                                            marginWithoutArrows = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                                        }

                                        // Scroll offset that brings the button's left edge, less
                                        // the arrow margin, into view; the bar scrolls back only
                                        // when it sits further right than that.
                                        int howfarmove = ((button_Path.getLeft() + finalMargin) - marginWithoutArrows);

                                        if (horizontalscrollpathbar.getScrollX() > howfarmove) {
                                            horizontalscrollpathbar.smoothScrollTo(howfarmove, 0);
                                        }

                                        button_Path.setAsPrevious(false);
                                    }
                                }, 150);
                            }

                            // Removes the trailing buttons 350 ms later. Each pass removes the
                            // child at countpath, and the next button then moves into that index.
                            // On mobile the target button also gets a right margin of the bar
                            // width minus its own width, clamped at zero.
                            for (int i = countpath; i < countlastpath; i++) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (DeviceTypePath.equals("mobile") && button_Path != null) {
                                            int countmargin;
                                            int marginWithoutArrows = 0;
                                            int lefthomemargin = 0;
                                            if (!showarrowsbutton && !smallbar) {
                                                marginWithoutArrows = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                                                if (path.equals("home")) {
                                                    lefthomemargin = marginWithoutArrows;
                                                }
                                            }

                                            countmargin = ((horizontalscrollpathbar.getMeasuredWidth() -
                                                    button_Path.getSize()) - marginWithoutArrows);
                                            if (countmargin < 0) {
                                                countmargin = 0;
                                            }
                                            LinearLayout.LayoutParams paramslayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            paramslayout.setMargins(lefthomemargin, 0, countmargin, 0);
                                            button_Path.setLayoutParams(paramslayout);
                                        }
                                        if (pathbar.getChildAt(countpath) != null) {
                                            pathbar.getChildAt(countpath).startAnimation(deletePathButton);
                                            pathbar.removeViewAt(countpath);
                                        }
                                    }
                                }, 350);
                            }
                        }
                    }
                }
            }

            // Scrolls the bar back to its start before a rebuild.
            class ScrollToStartRunnable implements Runnable {
                public void run() {
                    horizontalscrollpathbar.smoothScrollTo(0, 0);
                }
            }
        }, 250);
    }

    /**
     * Removes every button after the storage button and adds buttons for path. Without direct mode
     * the path is prefixed with the root marker, which addButtons turns into a button for "/"; for
     * example, "/storage/emulated/0/DCIM" becomes "/$R00T$DIR$/storage/emulated/0/DCIM", five
     * buttons. In direct mode, or in the trash, it starts from the mount's parent, so with mount
     * "/storage/emulated/0" it becomes "/0/DCIM".
     */
    private void totallyNewPath(int child, String path, String lastpath, String rootdirectory) {
        pathbar.removeViewsInLayout(1, child - 1);

        if (!path.equals("home")) {
            String cuttedpath;
            String newpath = rootdirectory + path;

            if (path.equals("/")) {
                newpath = rootdirectory;
            } else if (path.equals("home")) {
                newpath = path;
            }

            if (directlybacktohomepage || path.startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                File file = new File(cutPath(path));
                // For a path outside every mount, cutPath returns "", whose File has no parent, so
                // the path keeps the root form.
                if (file.getParent() != null) {
                    int position = file.getParent().length();
                    cuttedpath = path.substring(position, path.length());
                } else {
                    cuttedpath = newpath;
                }
            } else {
                cuttedpath = newpath;
            }

            addButtons(cuttedpath, path, lastpath, child);

        }
    }

    /**
     * Returns the first external mount from FileIOService that path starts with, the trash folder
     * for paths inside it, or "" when nothing matches.
     */
    private String cutPath(String path) {
        String mount;
        if (!path.startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
            ArrayList<String> mounts = new ArrayList<String>(FileIOService.getExternalMounts());
            Iterator<String> it = mounts.iterator();
            while (it.hasNext()) {
                mount = it.next();
                if (path.startsWith(mount)) {
                    return mount;
                }
            }
        } else {
            mount = Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash";
            return mount;
        }
        return "";
    }

    /**
     * Appends one button per segment of newpath, each tagged with the full path up to that
     * segment. The previous last button stops being current and loses its right-end margin; only
     * as the first button does it keep a left margin for the bar style. Returns true in every
     * case.
     */
    private boolean addButtons(String newpath, String path, String lastpath, int child) {

        Button_Path previousbutton = (Button_Path) pathbar.findViewWithTag(lastpath);
        if (previousbutton != null) {
            previousbutton.setAsPrevious(true);
        }

        View pv = pathbar.getChildAt(child - 1);
        if (pv != null) {
            int margin = 0;
            if (child == 1) {
                if (!showarrowsbutton && !smallbar) {
                    margin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                } else if (smallbar && drawer.getVisibility() == View.GONE) {
                    margin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutDrawerButtonAndSmallbarMargin);
                }
            }
            LinearLayout.LayoutParams paramslayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramslayout.setMargins(margin, 0, 0, 0);
            pv.setLayoutParams(paramslayout);
        }
        // Segments are counted by slashes. split("/") yields an empty first element for the
        // leading slash, so segment i is element i + 1.
        int count = newpath.length() - newpath.replace("/", "").length();

        for (int i = 0; i < count; i++) {

            String pathforname = null;

            if ((newpath.split("/").length) > 0) {
                String name = newpath.split("/")[i + 1];
                String nameofpath = name;

                if (name.equals("$R00T$DIR$")) {
                    nameofpath = getString(R.string.rootdir);
                    pathforname = "/";
                } else {
                    if ((path.split(Pattern.quote("/" + name)).length) > 0) {
                        if (path.endsWith("/" + name)) {
                            pathforname = path;
                        } else {
                            // Full path of a segment: everything in path before "/name/", plus
                            // "/name". For example, "Music" in "/storage/emulated/0/Music/Rock"
                            // gives "/storage/emulated/0/Music", and the last segment is the whole
                            // path.
                            pathforname = path.split(Pattern.quote("/" + name + "/"))[0] + "/" + name;
                        }
                        // Storage roots get friendly labels. A custom name from home_storages
                        // comes first; otherwise primary storage is labelled internal memory, a
                        // mount whose path contains "usb" is labelled USB storage, and other
                        // mounts external memory. The trash folder is labelled recycle bin.
                        if (pathforname.equals(Environment.getExternalStorageDirectory().getPath())) {

                            if (home_storages_pathes.contains(pathforname)) {
                                nameofpath = home_storages_names.get(home_storages_pathes.indexOf(pathforname));
                            } else {
                                nameofpath = getString(R.string.internalmemory);
                            }

                        } else if (FileIOService.getExternalMounts().contains(pathforname)) {
                            if (pathforname.toLowerCase().contains("usb")) {
                                if (home_storages_pathes.contains(pathforname)) {
                                    nameofpath = home_storages_names.get(home_storages_pathes.indexOf(pathforname));
                                } else {
                                    nameofpath = getString(R.string.usbstorage);
                                }
                            } else {
                                if (home_storages_pathes.contains(pathforname)) {
                                    nameofpath = home_storages_names.get(home_storages_pathes.indexOf(pathforname));
                                } else {
                                    nameofpath = getString(R.string.externalmemory);
                                }
                            }
                        } else if (pathforname.equals(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                            nameofpath = getString(R.string.recyclebin);
                        }
                    } else {
                        pathforname = "/" + name;
                    }
                }

                addOneButton(nameofpath, pathforname, false);
            }

            // The last button becomes current; on mobile it gets a right margin of the bar width
            // minus its own width and the arrow margin, clamped at zero.
            if ((count - 1) == i) {
                Button_Path lastbutton = (Button_Path) pathbar.findViewWithTag(pathforname);

                if (lastbutton != null) {
                    int countmargin;
                    lastbutton.setAsPrevious(false);
                    if (DeviceTypePath.equals("mobile")) {

                        int marginWithoutArrows = 0;
                        if (!showarrowsbutton && !smallbar) {
                            marginWithoutArrows = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                        }

                        countmargin = ((horizontalscrollpathbar.getMeasuredWidth() -
                                lastbutton.getSize()) - marginWithoutArrows);

                        if (countmargin < 0) {
                            countmargin = 0;
                        }
                        LinearLayout.LayoutParams paramslayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramslayout.setMargins(0, 0, countmargin, 0);
                        lastbutton.setLayoutParams(paramslayout);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds a breadcrumb button labelled name and tagged with path. A tap opens the path through
     * goDir and a long press opens its menu. Nothing is added while detached, because the button
     * needs the activity as its context.
     */
    private void addOneButton(String name, final String path, boolean hidearrow) {
                if (getActivity() != null) {
                    final Button_Path button_path = new Button_Path(getActivity(), null, bar_color_text);
                    button_path.setLabel(name);
                    button_path.setTag(path);
                    button_path.hideArrow(hidearrow);
                    // Every new button starts as a previous-segment button; callers then mark the
                    // last one current.
                    button_path.setAsPrevious(true);
                    button_path.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallback.lightLeft();
                            goDir(button_path.getTag().toString());
                        }
                    });
                    button_path.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showPopupContextMenuButtonPath(v, path);
                            return true;
                        }
                    });
                    pathbar.addView(button_path);
                    button_path.startAnimation(addPathButton);
                }
    }

    /**
     * Menu for a breadcrumb button: copy its path to the clipboard, or open it in the right pane.
     * The storage button offers only the second.
     */
    private void showPopupContextMenuButtonPath(View v, final String path) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popupcontextbuttonpathleft, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            File file = new File(path);

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.copypath: {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("BUTTON PATH", path);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), R.string.copiedtoclipboard, Toast.LENGTH_LONG).show();
                        return true;
                    }
                    case R.id.opennextto: {
                        if (path.equals("home")) {
                            opennextto(textleft.getText().toString(), "home");
                        } else {
                            /**
                             * check if it's in zip mode or in file mode.
                             * If modeleft is "file" the folder can only be opened directly in file mode.
                             * If modeleft is in zip mode, the path is opened inside the zip only
                             * if it is not shorter than the zip path, otherwise in file mode.
                             */
                            if (modeleft.equals("file")) {
                                if (!file.isDirectory()) return true;
                                if (file.canRead()) {
                                    opennextto(path, "file");
                                } else {
                                    if (rootaccess) {
                                        opennextto(path, "file");
                                    } else {
                                        Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else if (modeleft.toLowerCase().endsWith(".zip")) {
                                if (path.length() < modeleft.length()) {
                                    if (!file.isDirectory()) return true;
                                    if (file.canRead()) {
                                        opennextto(path, "file");
                                    } else {
                                        if (rootaccess) {
                                            opennextto(path, "file");
                                        } else {
                                            Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    opennextto(path, "zip");
                                }
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        if (path.equals("home")) {
            popupMenu.getMenu().removeItem(R.id.copypath);
        }
        popupMenu.show();
    }

    /**
     * Navigates to a breadcrumb's path. Inside an archive, buttons at least as long as the archive
     * path are folders in it: with modeleft "/sdcard/a.zip", "/sdcard/a.zip/docs" opens "/docs/",
     * and the archive button itself opens "/". Shorter paths are real folders and leave the
     * archive.
     */
    private void goDir(String path) {
        System.out.println(path);
        if (multiplSelectionMode) {
            hideCAB();
        }
        if (path.equals("home")) {
            home();
        } else if (modeleft.equals("file")) {
            getDirLeft(path, "normal");
        } else if (modeleft.toLowerCase().endsWith(".zip")) {
            if (path.length() >= modeleft.length()) {
                getZipLeft(path.substring(modeleft.length(), path.length()) + "/", "normal");
            } else {
                getDirLeft(path, "normal");
            }
        }
    }

    /**
     * Sets the storage button's left margin to match the drawer button's visibility in the narrow
     * bar; opennextto calls it once a 10-inch tablet shows the drawer.
     */
    public void changeDrawerMarginsInPathBar() {
        Button_Path buttonpath = (Button_Path) pathbar.findViewWithTag("home");
        if (buttonpath != null) {
            if (smallbar && drawer.getVisibility() == View.GONE) {
                int margin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutDrawerButtonAndSmallbarMargin);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lparams.setMargins(margin, 0, 0, 0);
                buttonpath.setLayoutParams(lparams);
            } else if (smallbar && drawer.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lparams.setMargins(0, 0, 0, 0);
                buttonpath.setLayoutParams(lparams);
            }
        }
    }

    /**
     * Re-applies margins after the arrows setting changes. It sets the storage button's left
     * margin and, on mobile, after 550 ms, the last button's right margin from the measured bar
     * width.
     */
    private void changeMarginsInPathBar() {
        Button_Path buttonpath = (Button_Path) pathbar.findViewWithTag("home");
        if (buttonpath != null) {
            if (!smallbar && !showarrowsbutton) {
                int margin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lparams.setMargins(margin, 0, 0, 0);
                buttonpath.setLayoutParams(lparams);
            } else if (!smallbar && showarrowsbutton) {
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lparams.setMargins(0, 0, 0, 0);
                buttonpath.setLayoutParams(lparams);
            }
        }
        if (DeviceTypePath.equals("mobile")) {
            /*
            after a delay, set the right margin of the last button of the path
            from the measured width of horizontalscrollpathbar
             */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int countChild = pathbar.getChildCount();
                    if (countChild > 1) {
                        Button_Path lastbutton = (Button_Path) pathbar.getChildAt(countChild - 1);
                        if (lastbutton != null) {
                            int marginWithoutArrows = 0;
                            if (!showarrowsbutton && !smallbar) {
                                marginWithoutArrows = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                            }
                            int countmargin = horizontalscrollpathbar.getMeasuredWidth() - lastbutton.getSize() - marginWithoutArrows;
                            if (countmargin < 0) countmargin = 0;
                            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lparams.setMargins(0, 0, countmargin, 0);
                            lastbutton.setLayoutParams(lparams);
                        }

                    }
                }
            }, 550);
        }
    }

    /**
     * Recolours every breadcrumb after the bar text colour changes, keeping only the last button
     * marked current.
     */
    private void changeColorsInPathBar() {
        Button_Path buttonpath;
        int countChild = pathbar.getChildCount();
        for (int i = 0; i < countChild; i++) {
            buttonpath = (Button_Path) pathbar.getChildAt(i);
            if (buttonpath != null) {
                buttonpath.color = bar_color_text;
                if (i == countChild - 1) {
                    buttonpath.setAsPrevious(false);
                } else {
                    buttonpath.setAsPrevious(true);
                }
                buttonpath.changeArrowColors();
            }
        }
    }

    /**
     * Back action, in priority order: close the selection, close the search bar, or go to the
     * parent. The folder being left is pushed onto backpathleft, unless it is already on top, so
     * forward can return to it. "/" leads to the storage list; so does the trash folder, and in
     * direct mode any mount root.
     */
    public void oneBackLeft() {
        if (multiplSelectionMode) hideCAB();
        else if (SearchBar.getVisibility() == View.VISIBLE) {
            closeSearchBar();
        } else {
            if (backbutton.isEnabled()) {
                if (backpathleft.isEmpty()) {
                    backpathleft.add(textleft.getText().toString());
                    ((MainFileActivity) getActivity()).backpathleft = backpathleft;
                    nextbutton.setEnabled(true);
                } else {
                    if (!backpathleft.get(backpathleft.size() - 1).equals(textleft.getText().toString())) {
                        backpathleft.add(textleft.getText().toString());
                        ((MainFileActivity) getActivity()).backpathleft = backpathleft;
                        nextbutton.setEnabled(true);
                    }
                }
                if (textleft.getText().toString().equals("/")) {
                    home();
                    return;
                }
                if (!directlybacktohomepage && !textleft.getText().toString().equals(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                    if (modeleft.equals("file")) {
                        // The parent of a top-level folder such as "/sdcard" is "/", so the root
                        // is shown before the storage list.
                        getDirLeft(new File(textleft.getText().toString()).getParent(), "back");
                    } else if (modeleft.toLowerCase().endsWith(".zip")) {
                        File zipparent = new File(textleft.getText().toString());
                        // In an archive, its root goes back to the folder holding the archive, in
                        // file mode. Deeper levels go to the parent folder inside the archive:
                        // "/sdcard/a.zip/docs/img" goes to "/docs/", and "/sdcard/a.zip/docs" goes
                        // to "/".
                        if (zipparent.toString().equals(modeleft)) {
                            getDirLeft(zipparent.getParent(), "back");
                        } else {
                            getZipLeft(zipparent.getParent().substring(modeleft.length(), zipparent.getParent().length()) + "/", "back");
                        }
                    }
                } else {
                    if ((new ArrayList<String>(FileIOService.getExternalMounts()).contains(textleft.getText().toString())) || textleft.getText().toString().equals(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                        home();
                    } else {
                        if (modeleft.equals("file")) {
                            getDirLeft(new File(textleft.getText().toString()).getParent(), "back");
                        } else if (modeleft.toLowerCase().endsWith(".zip")) {
                            File zipparent = new File(textleft.getText().toString());
                            if (zipparent.toString().equals(modeleft)) {
                                getDirLeft(zipparent.getParent(), "back");
                            } else {
                                getZipLeft(zipparent.getParent().substring(modeleft.length(), zipparent.getParent().length()) + "/", "back");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forward pops the top of backpathleft and opens it. In file and storage modes only paths that
     * still exist are opened, with archives recognised by their .zip name. The entry is popped
     * either way, and the next button is disabled once the stack is empty.
     */
    private void oneForwardLeft() {
        if (!backpathleft.isEmpty()) {
            if (modeleft.equals("file") || modeleft.equals("home")) {
                if (new File(backpathleft.get(backpathleft.size() - 1)).exists()) {
                    if (backpathleft.get(backpathleft.size() - 1).toLowerCase().endsWith(".zip")) {
                        getZipLeft(backpathleft.get(backpathleft.size() - 1), "normal");
                    } else {
                        getDirLeft(backpathleft.get(backpathleft.size() - 1), "normal");
                    }
                }
                backpathleft.remove(backpathleft.size() - 1);
            } else if (modeleft.toLowerCase().endsWith(".zip")) {
                // Inside an archive the entry is a full display path; it becomes an in-archive
                // folder by cutting off the archive path and adding "/".
                getZipLeft(backpathleft.get(backpathleft.size() - 1).substring(modeleft.length(), backpathleft.get(backpathleft.size() - 1).length()) + "/", "normal");
                System.out.println(backpathleft.get(backpathleft.size() - 1).substring(modeleft.length(), backpathleft.get(backpathleft.size() - 1).length()) + "/");
                backpathleft.remove(backpathleft.size() - 1);
            }
        }
        if (backpathleft.isEmpty()) {
            nextbutton.setEnabled(false);
        }
    }

    /**
     * Loads a folder in the right pane, if that pane exists.
     */
    private void getDirRight(final String dirPath) {
        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            fileright.getDirRight(dirPath, "normal");
        }
    }

    /**
     * Opens an archive location in the right pane. Its mode is set first, because getZip reads the
     * mode to interpret its argument. The archive path itself is opened fresh from file mode; a
     * path below it becomes an in-archive folder, so "/sdcard/a.zip/docs" gives "/docs/"; anything
     * else is passed unchanged in archive mode.
     */
    private void getZipRight(final String dirPath) {
        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            fileright.zippathright.clear();
            if (dirPath.equals(modeleft)) {
                // for a zip file, modeleft always ends with ".zip", even if it's a subfolder
                fileright.moderight = "file";
                ((MainFileActivity) getActivity()).moderight = "file";
                fileright.getZipRight(dirPath, "normal");
            } else if (dirPath.startsWith(modeleft)) {
                fileright.moderight = modeleft;
                ((MainFileActivity) getActivity()).moderight = modeleft;
                fileright.getZipRight(dirPath.substring(modeleft.length(), dirPath.length()) + "/", "normal");
            } else {
                fileright.moderight = modeleft;
                ((MainFileActivity) getActivity()).moderight = modeleft;
                fileright.getZipRight(dirPath, "normal");
            }
        }
    }

    /**
     * Shows the paste button in both panes and records it in the activity, so it survives view
     * re-creation. Only one of paste, move and extract is shown at a time, so the other two are
     * hidden first.
     */
    public void visiblePaste() {
        goneMove();
        goneExtract();
        visiblepaste = true;
        visiblefab = true;
        directorynumber.setVisibility(View.GONE);
        paste.startAnimation(scaleUp);
        paste.setVisibility(View.VISIBLE);
        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            fileright.paste.startAnimation(scaleUp);
            fileright.paste.setVisibility(View.VISIBLE);
            fileright.visiblepaste = true;
            fileright.visiblefab = true;
        }
        ((MainFileActivity) getActivity()).setVisiblePaste("visible");
    }

    /**
     * Hides paste in both panes; the shrink animation plays only for a button that was visible.
     */
    public void gonePaste() {
        visiblepaste = false;
        visiblefab = false;
        if (paste.getVisibility() == View.VISIBLE) paste.startAnimation(scaleDown);
        paste.setVisibility(View.GONE);
        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            if (fileright.paste.getVisibility() == View.VISIBLE) fileright.paste.startAnimation(scaleDown);
            fileright.visiblepaste = false;
            fileright.visiblefab = false;
            fileright.paste.setVisibility(View.GONE);
        }
        ((MainFileActivity) getActivity()).setVisiblePaste("gone");
    }

    /**
     * Works like visiblePaste, for the move button.
     */
    public void visibleMove() {
        gonePaste();
        goneExtract();
        visiblemove = true;
        visiblefab = true;
        directorynumber.setVisibility(View.GONE);
        move.startAnimation(scaleUp);
        move.setVisibility(View.VISIBLE);
        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            fileright.move.startAnimation(scaleUp);
            fileright.move.setVisibility(View.VISIBLE);
            fileright.visiblemove = true;
            fileright.visiblefab = true;
        }
        ((MainFileActivity) getActivity()).setVisibleMove("visible");
    }

    public void goneMove() {
        visiblemove = false;
        visiblefab = false;
        if (move.getVisibility() == View.VISIBLE) move.startAnimation(scaleDown);
        move.setVisibility(View.GONE);
        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            if (fileright.move.getVisibility() == View.VISIBLE) fileright.move.startAnimation(scaleDown);
            fileright.visiblemove = false;
            fileright.visiblefab = false;
            fileright.move.setVisibility(View.GONE);
        }
        ((MainFileActivity) getActivity()).setVisibleMove("gone");
    }

    /**
     * Works like visiblePaste, for the extract button.
     */
    public void visibleExtract() {
        goneMove();
        gonePaste();
        visibleextract = true;
        visiblefab = true;
        directorynumber.setVisibility(View.GONE);
        extract.startAnimation(scaleUp);
        extract.setVisibility(View.VISIBLE);
        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            fileright.extract.startAnimation(scaleUp);
            fileright.extract.setVisibility(View.VISIBLE);
            fileright.visibleextract = true;
            fileright.visiblefab = true;
        }
        ((MainFileActivity) getActivity()).setVisibleExtract("visible");
    }

    public void goneExtract() {
        visibleextract = false;
        visiblefab = false;
        if (extract.getVisibility() == View.VISIBLE) extract.startAnimation(scaleDown);
        extract.setVisibility(View.GONE);
        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            if (fileright.extract.getVisibility() == View.VISIBLE) fileright.extract.startAnimation(scaleDown);
            fileright.visibleextract = false;
            fileright.visiblefab = false;
            fileright.extract.setVisibility(View.GONE);
        }
        ((MainFileActivity) getActivity()).setVisibleExtract("gone");
    }

    /**
     * Opens dirPath in the right pane; mode is "file", "zip", or anything else for the storage
     * list. With one window, the right panel is shown first (after 150 ms on 10-inch tablets) and
     * the window count is set to two here, in the activity and in the bookmarks pane. The right
     * pane's selection, search and forward history are cleared before it loads 150 ms later.
     */
    public void opennextto(final String dirPath, final String mode) {

        final BookmarksLeft bookmarksleft = (BookmarksLeft) getActivity().getSupportFragmentManager().findFragmentByTag("bookleft");

        if (howmanywindows.equals("one")) {
            if (DeviceType.equals("tablet10")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.showRightPanel();
                    }
                }, 150);
            } else mCallback.showRightPanel();

            howmanywindows = "two";
            ((MainFileActivity) getActivity()).howmanywindows = "two";
            if (bookmarksleft != null) {
                bookmarksleft.howmanywindows = "two";
            }
        }

        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            fileright.hideCAB();
            fileright.closeSearchBarDirectory();
            fileright.backpathright.clear();
            if (fileright.backpathright.isEmpty()) {
                // the forward history of the right panel is empty, so its nextbutton is disabled
                fileright.nextbutton.setEnabled(false);
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode.equals("file")) {
                    getDirRight(dirPath);
                } else if (mode.equals("zip")) {
                    getZipRight(dirPath);
                } else { //home
                    fileright.home();
                }
            }
        }, 150);
        // On 10-inch tablets the drawer button comes back and the path bar margins follow it.
        if (DeviceType.equals("tablet10")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawer.setVisibility(View.VISIBLE);
                    shadowleft.setVisibility(View.GONE);
                    if (isAdded()) changeDrawerMarginsInPathBar();
                }
            }, 150);
        }
    }

    /**
     * Removes deleted paths from the listing without rereading the folder. Views are updated only
     * once an adapter exists, and the saved scroll position is restored.
     */
    public void removeFromPathLeft(ArrayList<String> filesremoved) {
        pathleft.removeAll(filesremoved);
        if (adapterfilesleft != null) {
            adapterfilesleft.notifyDataSetChanged();
            FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft,
                    ((MainFileActivity) getActivity()).topleft);
            if (!pathleft.isEmpty()) {
                emptybox.setVisibility(View.GONE);
            } else {
                if (loadfolderanimation) {
                    emptybox.startAnimation(EmptyBoxSlide);
                    emptybox.setVisibility(View.VISIBLE);
                } else {
                    emptybox.setVisibility(View.VISIBLE);
                }
            }
            directorynumber.setText(pathleft.size() + "");
        }
    }

    public void addToPathLeft(ArrayList<String> filestoadd, String pathtofocus, boolean changeListPosition) {
        /**
         * Here we check the filestoadd.get(0) against the textleft.getText().toString() just
         * to double check that the user has not opened another directory before this method was called
         */
        if (filestoadd.get(0).startsWith(textleft.getText().toString())) {
            // The new paths are appended and the adapter given the list; quickRefresh(true) then
            // sorts in place so the new entries land in order. The focus position is looked up
            // after that sort.
            pathleft.addAll(filestoadd);
            if (adapterfilesleft != null) adapterfilesleft.refreshList(pathleft);
            quickRefresh(true);
            if (changeListPosition) {
                // The row of pathtofocus is saved as the activity's index with a zero offset, so a
                // later restore lands on it.
                int pos = pathleft.indexOf(pathtofocus);
                adapterfilesleft.focusChild(pos);
                FileList.setSelectionFromTop(pos, 0);
                ((MainFileActivity) getActivity()).indexleft = pos;
                ((MainFileActivity) getActivity()).topleft = 0;
            } else {
                FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft,
                        ((MainFileActivity) getActivity()).topleft);
            }
            if (!pathleft.isEmpty()) {
                emptybox.setVisibility(View.GONE);
            } else {
                if (loadfolderanimation) {
                    emptybox.startAnimation(EmptyBoxSlide);
                    emptybox.setVisibility(View.VISIBLE);
                } else {
                    emptybox.setVisibility(View.VISIBLE);
                }
            }
            directorynumber.setText(pathleft.size() + "");
        }
    }

    // Quick refresh of the file list
    public void quickRefresh(boolean quicker) {
        // Sorts pathleft by the sort_files_left setting, whose keys name the field, the direction
        // and where folders go; an unknown key sorts by name, ascending, folders first. With
        // quicker, only the existing adapter is notified. Otherwise a new adapter for the mode is
        // built on the same list, which also picks up icon size and view type changes.
        if (sortby_left.equals("byname_ascending_folderfirst")) {
            Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Name_Ascending_Folder_First);
        } else {
            if (sortby_left.equals("byname_ascending_foldersecond")) {
                Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Name_Ascending_Folder_Second);
            } else {
                if (sortby_left.equals("byname_descending_folderfirst")) {
                    Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Name_Descending_Folder_First);
                } else {
                    if (sortby_left.equals("byname_descending_foldersecond")) {
                        Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Name_Descending_Folder_Second);
                    } else {
                        if (sortby_left.equals("bydatemodified_ascending_folderfirst")) {
                            Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_LastModified_Ascending_Folder_First);
                        } else {
                            if (sortby_left.equals("bydatemodified_ascending_foldersecond")) {
                                Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_LastModified_Ascending_Folder_Second);
                            } else {
                                if (sortby_left.equals("bydatemodified_descending_folderfirst")) {
                                    Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_LastModified_Descending_Folder_First);
                                } else {
                                    if (sortby_left.equals("bydatemodified_descending_foldersecond")) {
                                        Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_LastModified_Descending_Folder_Second);
                                    } else {
                                        if (sortby_left.equals("bysize_ascending_folderfirst")) {
                                            Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Size_Ascending_Folder_First);
                                        } else {
                                            if (sortby_left.equals("bysize_ascending_foldersecond")) {
                                                Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Size_Ascending_Folder_Second);
                                            } else {
                                                if (sortby_left.equals("bysize_descending_folderfirst")) {
                                                    Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Size_Descending_Folder_First);
                                                } else {
                                                    if (sortby_left.equals("bysize_descending_foldersecond")) {
                                                        Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Size_Descending_Folder_Second);
                                                    } else {
                                                        if (sortby_left.equals("byextension_ascending_folderfirst")) {
                                                            Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Extension_Ascending_Folder_First);
                                                        } else {
                                                            if (sortby_left.equals("byextension_ascending_foldersecond")) {
                                                                Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Extension_Ascending_Folder_Second);
                                                            } else {
                                                                if (sortby_left.equals("byextension_descending_folderfirst")) {
                                                                    Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Extension_Descending_Folder_First);
                                                                } else {
                                                                    if (sortby_left.equals("byextension_descending_foldersecond")) {
                                                                        Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Extension_Descending_Folder_Second);
                                                                    } else {
                                                                        Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Name_Ascending_Folder_First);
                                                                    }//else
                                                                }//else
                                                            }//else
                                                        }//else
                                                    }//else
                                                }//else
                                            }//else
                                        }//else
                                    }//else
                                }//else
                            }//else
                        }//else
                    }//else
                }//else
            }//else
        }

        if (quicker) {
            if (modeleft.equals("file") || modeleft.equals("home") || modeleft.equals("search")) {
                if (adapterfilesleft != null) {
                    adapterfilesleft.notifyDataSetChanged();
                }
            } else {
                if (modeleft.toLowerCase().endsWith(".zip")) {
                    if (adapterarchivesleft != null) {
                        adapterarchivesleft.notifyDataSetChanged();
                    }
                }
            }

        } else {
            if (getActivity() != null) {
                if (modeleft.equals("file") || modeleft.equals("home") || modeleft.equals("search")) {
                    // The adapter holds pathleft itself, so later in-place sorts and removals show
                    // after notifyDataSetChanged.
                    adapterfilesleft = new AdapterFiles(getActivity(), R.layout.mobilefilelistrow, pathleft, modeleft, icon_size_left, view_type_left, hiddenelements);
                    if (adapterfilesleft != null) {
                        FileList.setAdapter(adapterfilesleft);
                        adapterfilesleft.notifyDataSetChanged();
                        adapterfilesleft.setOnItemMenuClickListener(onItemMenuClickListenerLeft);
                        adapterfilesleft.setOnIconClickListener(onIconClickListenerLeft);
                    }
                } else {
                    if (modeleft.toLowerCase().endsWith(".zip")) {
                        adapterarchivesleft = new AdapterArchives(getActivity(), R.layout.mobilefilelistrow, pathleft, modeleft, icon_size_left, view_type_left, hiddenelements);
                        if (adapterarchivesleft != null) {
                            FileList.setAdapter(adapterarchivesleft);
                            adapterarchivesleft.notifyDataSetChanged();
                            adapterarchivesleft.setOnItemMenuClickListener(onItemMenuClickListenerLeft);
                            adapterarchivesleft.setOnIconClickListener(onIconClickListenerLeft);
                        }
                    }
                }
            }
        }


        // No matter what, need to update pathleft variable
        if (getActivity() != null) {
            ((MainFileActivity) getActivity()).pathleft = pathleft;
        }

        // The touch and scroll listeners are attached again after each rebind.
        FileListLeftFunction();

    }

    /**
     * Installs two kinds of listener. Touching the list, the bars or the path bar makes this pane
     * active; these listeners return false so the touch is still handled normally. A scroll
     * listener hides the floating buttons when the list scrolls down, brings them back when it
     * scrolls up, and records the position.
     */
    private void FileListLeftFunction() {

        FileList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                mCallback.lightLeft();
                return false;
            }

        });

        ActionBar1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                mCallback.lightLeft();
                return false;
            }

        });

        ActionBar2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                mCallback.lightLeft();
                return false;
            }

        });

        horizontalscrollpathbar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCallback.lightLeft();
                return false;
            }

        });

        FileList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                final int currentFirstVisibleItem = FileList.getFirstVisiblePosition();

                // The direction comes from the first visible row at the previous state change: a
                // larger value now means the list moved down.
                if (currentFirstVisibleItem > scrollListPosition) {
                    slideFabDown();
                } else if (currentFirstVisibleItem < scrollListPosition) {
                    slideFabUp();
                }

                scrollListPosition = currentFirstVisibleItem;


                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        stillscroll = true;
                        if (visiblefab) {
                            directorynumber.setVisibility(View.GONE);
                        }
                        if (!visiblefab) {
                            visibleDirNumber();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // At rest, the first visible row and its pixel offset are saved in the
                        // activity for later setSelectionFromTop calls; with no rows the offset is
                        // 0.
                        View v = FileList.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        ((MainFileActivity) getActivity()).indexleft = FileList.getFirstVisiblePosition();
                        ((MainFileActivity) getActivity()).topleft = top;
                        hideDirNumber();
                        stillscroll = false;
                        break;

                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });



    }

    // animation to move FAB button
    public void slideFabUp() {
        // Brings back the floating buttons that are meant to be visible. Buttons already showing
        // are left alone, so their animation does not restart.
        if (visiblepaste) {
            if (paste.getVisibility() == View.GONE) {
                paste.startAnimation(slideUp);
                paste.setVisibility(View.VISIBLE);
            }
        }

        if (visiblemove) {
            if (move.getVisibility() == View.GONE) {
                move.startAnimation(slideUp);
                move.setVisibility(View.VISIBLE);
            }
        }

        if (visibleextract) {
            if (extract.getVisibility() == View.GONE) {
                extract.startAnimation(slideUp);
                extract.setVisibility(View.VISIBLE);
            }
        }
    }

    public void slideFabDown() {
        // Slides the pending floating buttons away while the list scrolls down; slideFabUp brings
        // them back.
        if (visiblepaste) {
            if (paste.getVisibility() == View.VISIBLE) {
                paste.startAnimation(slideDown);
                paste.setVisibility(View.GONE);
            }
        }
        if (visiblemove) {
            if (move.getVisibility() == View.VISIBLE) {
                move.startAnimation(slideDown);
                move.setVisibility(View.GONE);
            }
        }
        if (visibleextract) {
            if (extract.getVisibility() == View.VISIBLE) {
                extract.startAnimation(slideDown);
                extract.setVisibility(View.GONE);
            }
        }
    }

    // show fast scroller
    private void visibleDirNumber() {
        // Shows the folder counter, animating only when it was hidden.
        if (directorynumber.getVisibility() != View.VISIBLE) {
            directorynumber.startAnimation(slideUp);

        }
        directorynumber.setVisibility(View.VISIBLE);
    }

    // hide fast scroller with delayed
    private void hideDirNumber() {
        // Hides the counter one second later, unless a new scroll has started in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (directorynumber.getVisibility() == View.VISIBLE) {
                    if (!stillscroll) {
                        directorynumber.startAnimation(slideDown);
                        directorynumber.setVisibility(View.GONE);
                    }
                }
            }
        }, 1000);

    }

    // homefolder
    public void home() {
        // Shows the storage list: "/" when the root-folder setting is on, each external mount, and
        // the trash folder when the recycle bin is on. Back, search, view and sort are disabled
        // here, and getDirLeft enables them again. The list is cleared in place, so the activity's
        // reference sees the change, and no sort is applied.
        createPathBar("home");
        if (isAdded()) {
            textleft.setText(getText(R.string.storage));
        }
        emptybox.setVisibility(View.GONE);
        backbutton.setEnabled(false);
        search.setEnabled(false);
        view.setEnabled(false);
        sort.setEnabled(false);
        modeleft = "home";
        if (getActivity() != null) {
            ((MainFileActivity) getActivity()).modeleft = "home";
        }
        pathleft.clear();
        if (showrootdir) {
            pathleft.add("/");
        }

        ArrayList<String> paths = new ArrayList<>(FileIOService.getExternalMounts());
        for (String path : paths) {
            pathleft.add(path);
        }

        if (userecyclebin) {
            pathleft.add(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash");
        }

        directorynumber.setText("" + pathleft.size());

        if (!visiblefab) {
            visibleDirNumber();
            hideDirNumber();
        }

        if (isAdded()) {
            adapterhome = new AdapterHome(getActivity(), R.layout.homelistrow, pathleft);
            FileList.setAdapter(adapterhome);
            adapterhome.setOnItemMenuClickListener(onItemMenuClickListenerLeft);
        }


        if (loadfolderanimation) {
            FileList.startAnimation(ListViewSlide);
            FileList.setVisibility(View.VISIBLE);
        } else {
            FileList.setVisibility(View.VISIBLE);
        }

        FileListLeftFunction();
    }

    // do search leftwindow
    public void Search() {
        // Replaces the navigation bar with the search field. On the narrow bar the drawer button
        // is hidden on phones and on 10-inch tablets with two windows; closeSearch restores it
        // under the same conditions. Enter sends the query, together with the current folder, to
        // the activity.
        NavigationBar.setVisibility(View.GONE);

        if (DeviceType.equals("mobile")) {
            if (smallbar) {
                drawer.setVisibility(View.GONE);
            }
        }

        if (DeviceType.equals("tablet10")) {
            if (howmanywindows.equals("two")) {
                if (smallbar) {
                    drawer.setVisibility(View.GONE);
                }
            }
        }

        SearchBar.setVisibility(View.VISIBLE);
        searchedit.setText("");
        ((MainFileActivity) getActivity()).showKeyboard();

        searchedit.requestFocus();
        searchedit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down of Enter is handled and consumed; other keys reach the field
                // normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        ((MainFileActivity) getActivity()).hideKeyboard(searchedit);
                        mCallback.SearchFile(searchedit.getText().toString(), textleft.getText().toString());
                        handled = true;
                    }
                }
                return handled;
            }
        });


    }

    /**
     * Shows search results. A first entry of "NO_RESULTS" marks an empty result and shows the
     * no-results box with a count of 0. Results always use the detailed list view. The search bar
     * then shows the query as static text and hides the edit field and clear button;
     * closeSearchBar relies on the hidden clear button to know that results are showing.
     */
    public void searchleft(ArrayList<String> searchpath, String searchname) {
        view.setEnabled(false);
        searchtext.setText(searchname);
        modeleft = "search";
        ((MainFileActivity) getActivity()).modeleft = "search";
        if (searchpath.get(0).equals("NO_RESULTS")) {
            emptytext.setText(getText(R.string.noresults));
            if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
                emptyimage.setImageResource(R.drawable.no_result_white);
            } else {
                emptyimage.setImageResource(R.drawable.no_result_dark);
            }
            if (loadfolderanimation) {
                emptybox.startAnimation(EmptyBoxSlide);
                emptybox.setVisibility(View.VISIBLE);
            } else {
                emptybox.setVisibility(View.VISIBLE);
            }
            FileList.setVisibility(View.GONE);
            directorynumber.setText("0");
            if (!visiblefab) {
                visibleDirNumber();
                hideDirNumber();
            }
        } else {
            // The caller's list is kept, not copied.
            pathleft = searchpath;

            directorynumber.setText("" + pathleft.size());
            if (!visiblefab) {
                visibleDirNumber();
                hideDirNumber();
            }

            adapterfilesleft = new AdapterFiles(getActivity(), R.layout.mobilefilelistrow, pathleft, modeleft, icon_size_left, "detailedlist", hiddenelements);
            FileList.setAdapter(adapterfilesleft);
            adapterfilesleft.setOnItemMenuClickListener(onItemMenuClickListenerLeft);
            adapterfilesleft.setOnIconClickListener(onIconClickListenerLeft);
        }


        FileListLeftFunction();
        NavigationBar.setVisibility(View.GONE);
        SearchBar.setVisibility(View.VISIBLE);
        searchtext.setVisibility(View.VISIBLE);
        searchedit.setVisibility(View.GONE);
        clearsearch.setVisibility(View.GONE);

    }

    // return to folder
    public void closeSearchBar() {
        // Leaves search. If results are showing (clear button hidden), it closes the bar and
        // reopens the folder saved in the activity; while the user is still typing, it only closes
        // the bar. The empty box is hidden unless it was showing the empty-folder text.
        if (!emptytext.getText().equals(getString(R.string.emptyfolder))) {
            emptybox.setVisibility(View.GONE);
        }
        emptytext.setText(getText(R.string.emptyfolder));
        if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
            emptyimage.setImageResource(R.drawable.empty_folder_white);
        } else {
            emptyimage.setImageResource(R.drawable.empty_folder_dark);
        }

        if (clearsearch.getVisibility() == View.GONE) {

            closeSearch();
            getDirLeft(((MainFileActivity) getActivity()).dirPathLeft, "normal");
        } else {
            if (clearsearch.getVisibility() == View.VISIBLE) {
                closeSearch();
            }
        }

    }

    // return to folder
    public void closeSearchBarDirectory() {
        // Closes search without reopening a folder, for callers that navigate somewhere else right
        // after.
        emptybox.setVisibility(View.GONE);
        emptytext.setText(getText(R.string.emptyfolder));
        if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
            emptyimage.setImageResource(R.drawable.empty_folder_white);
        } else {
            emptyimage.setImageResource(R.drawable.empty_folder_dark);
        }
        closeSearch();
    }

    /**
     * Restores the navigation bar and resets modeleft to "file", here and in the activity. Callers
     * that open an archive rely on this reset, because getZipLeft treats its argument as an
     * archive path only in file or search mode.
     */
    private void closeSearch() {
        view.setEnabled(true);

        if (getActivity() != null) {
            ((MainFileActivity) getActivity()).modeleft = "file";
        }

        modeleft = "file";

        if (getActivity() != null) {
            ((MainFileActivity) getActivity()).hideKeyboard(searchedit);
        }
        searchtext.setVisibility(View.GONE);
        searchedit.setVisibility(View.VISIBLE);
        clearsearch.setVisibility(View.VISIBLE);
        NavigationBar.setVisibility(View.VISIBLE);

        if (DeviceType.equals("mobile")) {
            if (smallbar) {
                drawer.setVisibility(View.VISIBLE);
            }
        }

        if (DeviceType.equals("tablet10")) {
            if (howmanywindows.equals("two")) {
                if (smallbar) {
                    drawer.setVisibility(View.VISIBLE);
                }
            }
        }

        SearchBar.setVisibility(View.GONE);
    }

    // ACTIVE WINDOW THAT YOU ARE WORKING
    public void setActiveBar() {
        // Applies the active colours to all bars and sets shadows by device: none on phones, the
        // left shadow on 7-inch tablets and on 10-inch tablets with one window.
        StatusBar.setBackgroundColor(Color.parseColor(bar_color));
        ActionBar2.setBackgroundColor(Color.parseColor(bar_color));
        ActionBar1.setBackgroundColor(Color.parseColor(bar_color));
        CABActionBar.setBackgroundColor(Color.parseColor(bar_color));
        CABBottomtoolbar.setBackgroundColor(Color.parseColor(bar_color));


        // if tablet don't underline navigationbar
        if (DeviceType.equals("tablet10")) {
            if (howmanywindows.equals("two")) {
                shadowright.setVisibility(View.GONE);
                shadowleft.setVisibility(View.GONE);
            }
            if (howmanywindows.equals("one")) {
                shadowleft.setVisibility(View.VISIBLE);
                shadowright.setVisibility(View.GONE);
            }

        }

        if (DeviceType.equals("mobile")) {
            shadowleft.setVisibility(View.GONE);
            shadowright.setVisibility(View.GONE);
        }
        if (DeviceType.equals("tablet7")) {
            shadowleft.setVisibility(View.VISIBLE);
            shadowright.setVisibility(View.GONE);
        }
    }

    // NOT ACTIVE WINDOW
    public void setInactiveBar() {

        // Applies the inactive colours; on phones, and on 10-inch tablets with two windows, the
        // right shadow is shown.
        StatusBar.setBackgroundColor(Color.parseColor(inactive_bar_color));
        ActionBar2.setBackgroundColor(Color.parseColor(inactive_bar_color));
        ActionBar1.setBackgroundColor(Color.parseColor(inactive_bar_color));
        CABActionBar.setBackgroundColor(Color.parseColor(inactive_bar_color));
        CABBottomtoolbar.setBackgroundColor(Color.parseColor(inactive_bar_color));

        if (DeviceType.equals("tablet10")) {
            if (howmanywindows.equals("two")) {
                shadowleft.setVisibility(View.GONE);
                shadowright.setVisibility(View.VISIBLE);
            }

        }

        if (DeviceType.equals("mobile")) {
            shadowleft.setVisibility(View.GONE);
            shadowright.setVisibility(View.VISIBLE);
        }

        if (DeviceType.equals("tablet7")) {
            shadowleft.setVisibility(View.VISIBLE);
            shadowright.setVisibility(View.VISIBLE);
        }


    }

    // close window
    public void closewindow() {


        // Closes the right window and shows its location in this pane. On phones this view slides
        // out and back in. The window count drops to one everywhere and forward history is
        // cleared, and the right pane's path and mode are reopened here, on phones after 500 ms. A
        // right-hand archive whose path equals its mode reopens from file mode, a deeper path
        // becomes an in-archive folder, and the right panel is hidden last.
        final BookmarksLeft bookmarksleft = (BookmarksLeft) getActivity().getSupportFragmentManager().findFragmentByTag("bookleft");


        if (DeviceType.equals("mobile")) {
            FView.startAnimation(hideLeftWindow);
            FView.setVisibility(View.GONE);
        }

        if (DeviceType.equals("mobile")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FView.startAnimation(showLeftWindow);
                    FView.setVisibility(View.VISIBLE);
                }
            }, 700);

        }


        howmanywindows = "one";
        ((MainFileActivity) getActivity()).howmanywindows = "one";
        if (bookmarksleft != null) {
            bookmarksleft.howmanywindows = "one";
        }

        backpathleft.clear();
        if (backpathleft.isEmpty()) {
            nextbutton.setEnabled(false);
        }
        mCallback.lightLeft();


        final String rightPath = ((MainFileActivity) getActivity()).dirPathRight;
        final String moderight = ((MainFileActivity) getActivity()).moderight;
        // open the folder that you came here
        if (DeviceType.equals("mobile")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FView.startAnimation(showLeftWindow);
                    FView.setVisibility(View.VISIBLE);

                    if (modeleft.equals("search")) {
                        closeSearchBarDirectory();
                    }
                    if (clearsearch.getVisibility() == View.VISIBLE) {
                        closeSearch();
                    }

                    // "remembered_right" makes the getDir task restore the right pane's saved
                    // scroll position.
                    if (moderight.equals("file") || modeleft.equals("search")) {
                        getDirLeft(rightPath, "remembered_right");
                    } else {
                        if (moderight.equals("home")) {
                            home();
                        } else {
                            if (moderight.toLowerCase().endsWith(".zip")) {
                                if (rightPath.equals(moderight)) {
                                    modeleft = "file";
                                    ((MainFileActivity) getActivity()).modeleft = "file";
                                    getZipLeft(rightPath, "remembered_right");
                                } else {
                                    modeleft = moderight;
                                    ((MainFileActivity) getActivity()).modeleft = moderight;

                                    getZipLeft(rightPath.substring(modeleft.length(), rightPath.length()) + "/", "remembered_right");
                                }
                            }
                        }
                    }
                }
            }, 500);

        } else {
            if (moderight.equals("home")) {
                home();
            } else {
                getDirLeft(rightPath, "remembered_right");
            }
        }
        mCallback.hideRightPanel();
    }

    /**
     * Returns the height of the system status bar in pixels from the platform's
     * "status_bar_height" dimension, or 0 when that resource is not found.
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
     * Reconnects to the activity's saved state. It registers the broadcast receiver, reuses the
     * activity's staged files and forward history, shows the floating buttons it recorded, and
     * reloads the window on 10-inch tablets. A selection that was open is rebuilt 300 ms later by
     * toggling the saved positions again.
     */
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
        // The activity's list is adopted, so both share one forward history.
        backpathleft = ((MainFileActivity) getActivity()).backpathleft;
        
        if (backpathleft.isEmpty()) {
            nextbutton.setEnabled(false);
        } else {
            nextbutton.setEnabled(true);
        }
        
        // copiedfile becomes the activity's list of staged files.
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

    /**
     * Saves state to the activity when the view goes away: staged files, selected positions,
     * visible floating buttons, mode and button mode. unregisterReceiver throws when the receiver
     * is not registered, so that call is wrapped.
     */
    @Override
    public void onDestroyView() {
        
        super.onDestroyView();
        
        try {
            getActivity().unregisterReceiver(broadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
        
        ((MainFileActivity) getActivity()).setSelectedFiles(copiedfile);
        
        // selectedPosition exists only after a selection bar has been opened; the activity's list
        // is refilled rather than replaced.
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
        
        /**
         * The direction is one of "normal" (top of the list), "back" (restore the saved row),
         * "remembered" (this pane's saved scroll), "remembered_right" (the right pane's), or an
         * entry path to focus. modetype is "file" or "zip".
         */
        String direction = "normal";
        String modetype = "file";
        
        public getDir(String dir, String mt) {
            direction = dir;
            modetype = mt;
        }
        
        @Override
        protected void onPreExecute() {
            
            // The list is hidden while loading, and onPostExecute shows it again, animated if that
            // setting is on.
            FileList.setVisibility(View.GONE);
            
        }
        
        @Override
        protected Void doInBackground(String... dirPath) {
            
            if (modetype.equals("file")) {
                
                // Unreadable folders are listed through RootFile even when the root setting is
                // off.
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
            
            // Nothing is touched once the fragment is detached.
            if (isAdded()) {
                
                directorynumber.setText(pathleft.size() + "");
                
                if (pathleft.isEmpty()) {
                    
                    if (loadfolderanimation) {
                        emptybox.startAnimation(EmptyBoxSlide);
                        emptybox.setVisibility(View.VISIBLE);
                    } else {
                        emptybox.setVisibility(View.VISIBLE);
                    }
                    // The counter is hidden for an empty folder.
                    directorynumber.setVisibility(View.GONE);
                    
                } else {
                    
                    emptybox.setVisibility(View.GONE);
                    
                    if (!visiblefab) {
                        
                        visibleDirNumber();
                        hideDirNumber();
                    }
                }
                
                quickRefresh(false);
                
                if (direction.equals("normal")) {
                    FileList.setSelectionFromTop(0, 0);
                } else if (direction.equals("back")) {
                    
                    ArrayList<Integer> indexleftlist = ((MainFileActivity) getActivity()).indexleftlist;
                    // Going back with no saved row scrolls so that the folder just left sits two
                    // rows below the top: if it is row 7, row 5 is placed first.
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
                    // The entry is looked up after sorting, so its index matches the adapter just
                    // bound.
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

    /**
     * Keeps the fields in step with settings changed elsewhere. Some keys take effect at once:
     * sorting, text colour, accent, icon size, view type, buttons, narrow bar, storage names and
     * hidden paths. Others take effect only the next time they are read, such as hidden files, bar
     * and inactive colours, home folder and root.
     */
    class PreferenceChangeListener implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key) {
            
            if (key.equals("sort_files_left")) {
                
                sortby_left = sharedPreferences.getString(
                        "sort_files_left",
                        "byname_ascending_folderfirst");
                // Sorts the current entries again, in place, without rebuilding the adapter.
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
                // A new background redraws the window through initLoadWindow.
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
                
                // Icon size and view type are fixed when an adapter is built, so a new one is made
                // and the scroll position restored.
                quickRefresh(false);
                if (getActivity() != null) {
                    FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft, ((MainFileActivity) getActivity()).topleft);
                }
            } else if (key.equals("view_type_left")) {
                
                view_type_left = sharedPreferences.getString("view_type_left",
                        "simplelist");
                
                quickRefresh(false);
                if (getActivity() != null) {
                    FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft, ((MainFileActivity) getActivity()).topleft);
                }
            } else if (key.equals("accent_color")) {
                
                accent_color = sharedPreferences.getString("accent_color",
                        "#ffd32f2f");
                
                // Retints the surface layer of all three floating buttons.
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
                // Rebinds the toolbar to the other layout, applies the tablet drawer rules again
                // and reloads the window, so the path bar is drawn in the new bar.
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
                // Reads the numbered storage names again, as onCreateView does.
                int size = sharedPreferences.getInt("home_storages_pathes_size", 0);
                
                for (int i = 0; i < size; i++) {
                    home_storages_pathes.add(sharedPreferences.getString("pathes_" + i, null));
                    home_storages_names.add(sharedPreferences.getString("names_" + i, null));
                }
                
            } else if (key.equals("hidden_elements")) {
                
                // Rebuilt from the stored set; this is also how the writes from
                // refreshHiddenElements reach the list.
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

    /**
     * Draws the path bar for the activity's current path when attached and a path is set; it is
     * posted when a file operation was in progress at load time.
     */
    class CreatePathBarRetryTask implements Runnable {
        
        @Override
        public void run() {
            
            if (getActivity() != null) {
                
                String path = ((MainFileActivity) getActivity()).dirPathLeft;
                
                if (path != null) {
                    
                    createPathBar(path);
                }
            }
            
        }
        
    }

    /**
     * Same as CreatePathBarRetryTask; it is posted when a cached listing is reused.
     */
    class CreatePathBarRunnable implements Runnable {
        
        @Override
        public void run() {
            
            if (getActivity() != null) {
                
                String path = ((MainFileActivity) getActivity()).dirPathLeft;
                
                if (path != null) {
                    
                    createPathBar(path);
                    
                }
            }
            
        }
        
    }

    /**
     * Opens the storage list if the fragment is still attached; it is posted after an unreadable
     * start folder.
     */
    class GoHomeRunnable implements Runnable {
        
        @Override
        public void run() {
            
            if (isAdded()) {
                home();
            }
        }
    }
}
