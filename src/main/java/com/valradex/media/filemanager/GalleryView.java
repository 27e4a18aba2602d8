/*
 * Shows the picture and video files that sit in the same folder as a file opened through an
 * ACTION_VIEW intent, one file per ViewPager page. onCreate reads the sort order, the hidden-file
 * flags and the user's hidden-path set from shared preferences. It then either restores the saved
 * list or starts getAllImagesTask, which scans the parent folder into listfile, sorts it and calls
 * loadImages to attach a GalleryPagerAdapter. listfile is the single source of truth: pager
 * positions index into it, onPageSelected tracks the chosen path in currentPath, and DeleteTask
 * removes entries and rebuilds the adapter. Closing broadcasts the shown path, and a successful
 * delete broadcasts the removed path, both under a REFRESH_LIST action.
 */
package com.valradex.media.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Listens to its own pager so that onPageSelected keeps currentPath and the caption in step with
 * the page the user lands on.
 */
public class GalleryView extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    /**
     * The toolbar is static so that the static hideActionBar can reach it; each onCreate
     * overwrites it with the newest activity's view.
     */
    private static Toolbar toolbar;public TextView number;
    /**
     * The pager and bottom bar are static for the same reason, and the latest created instance
     * owns them.
     */
    public static CustomViewPager viewPager;private static LinearLayout BottomBar=null;
    /**
     * Loaded once per onCreate and reused for every toggle in hideActionBar.
     */
    private static Animation showToolbar, hideToolbar, showBottombar, hideBottombar;
    /**
     * Tells whether hidden entries are listed for the left or the right pane; light picks which
     * flag applies.
     */
    private boolean hidden_files_left, hidden_files_right;
    /**
     * Paths the user has marked hidden, copied from the preferences string set;
     * getAllImagesFromDirectory treats a path listed here like a file whose isHidden is true.
     */
    public ArrayList<String> hiddenelements = new ArrayList<String>();
    /**
     * isHidden records whether the toolbar and bottom bar are currently gone, and hideActionBar
     * flips it.
     */
    private ProgressDialog mProgressDialog;public static boolean isHidden=false;
    private SharedPreferences preferences;
    private PagerAdapter adapter;
    /**
     * light is "left" or "right", copied from MainFileActivity, and selects which pane's sort key
     * and hidden-file flag are used; it stays "left" if nothing overrides it.
     */
    private String light="left",sortby_left,sortby_right;
    /**
     * treeUri holds the first persisted URI permission, or null when none exists, and is handed to
     * FileLP.delete on Lollipop and later.
     */
    private Uri uri,treeUri;private List<UriPermission> perms;
    private static final String PREFERENCES_NAME = "Preferences";
    private static final String HIDDEN_FILES_CHECKBOX_LEFT = "hidden_files_left";
private static final String HIDDEN_FILES_CHECKBOX_RIGHT = "hidden_files_right";
private static final String SORT_FILES_LEFT = "sort_files_left";
private static final String SORT_FILES_RIGHT = "sort_files_right";
private static final String HIDDEN_ELEMENTS = "hidden_elements";
/**
 * Ordered file paths that back the pager; page i shows listfile.get(i), so every removal must be
 * followed by a fresh adapter.
 */
private ArrayList<String> listfile=new ArrayList<String>();

/**
 * Path of the selected page. A non-null value after restore means the saved list is reused instead
 * of rescanning the folder.
 */
private String currentPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        if(MainFileActivity.class!=null){
            light=MainFileActivity.light;
        }
        preferences = this.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_MULTI_PROCESS);
        // Falls back to name ascending, folders first, when no sort order has been stored yet.
        sortby_left = preferences.getString(SORT_FILES_LEFT, "byname_ascending_folderfirst");
        sortby_right = preferences.getString(SORT_FILES_RIGHT, "byname_ascending_folderfirst");
        hidden_files_left = preferences.getBoolean(HIDDEN_FILES_CHECKBOX_LEFT,
                false);hidden_files_right = preferences.getBoolean(HIDDEN_FILES_CHECKBOX_RIGHT,
                false);
        // getStringSet returns null when the key is absent; addAll copies the entries, so the set
        // the preferences returned is never modified.
        Set<String> set=preferences.getStringSet(HIDDEN_ELEMENTS,null);
       if(set!=null){
           hiddenelements.addAll(set);
        }if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
       perms=getBaseContext().getContentResolver().getPersistedUriPermissions();
           if(!perms.isEmpty()){
            treeUri=perms.get(0).getUri();
        }
        }
        hideToolbar = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.hide_toolbar);
        showToolbar = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.show_toolbar);
        hideBottombar = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.hide_bottombar);
        showBottombar = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.show_bottombar);
        // Slides the gallery in from the right while the previous screen stays still; the close
        // paths play the reverse animation.
        overridePendingTransition(R.anim.slide_to_left, R.anim.stay_still);
      toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.close_white);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    toolbar.setOnMenuItemClickListener(new MenuItemClickListener());
        toolbar.inflateMenu(R.menu.gallerymenu);
        // Reset because freshly inflated bars are visible, so the first hideActionBar call must
        // hide them.
        BottomBar=(LinearLayout)findViewById(R.id.BottomBar);isHidden=false;
        number=(TextView)findViewById(R.id.number);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(this);
        // After recreation, the path saved by onSaveInstanceState decides which branch below runs.
        if(savedInstanceState!=null){
            currentPath=savedInstanceState.getString("currentPath");
        }
       // On a fresh start only ACTION_VIEW intents fill the list; any other intent leaves the
       // gallery empty.
       if(currentPath==null) {
           Intent intent = getIntent();
           if (Intent.ACTION_VIEW.equals(intent.getAction())) {
               uri = intent.getData();
               File file = null;
               try {
                   // The encoded path is URL-decoded so the File matches the real name, for
                   // example "/sdcard/My%20Pics/a.jpg" becomes "/sdcard/My Pics/a.jpg".
                   file = new File(URLDecoder.decode(uri.getEncodedPath(), "UTF-8"));
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }
               if (file != null) {
                   // Scanning runs on the thread pool so a large folder does not block the UI;
                   // onPostExecute sorts the list and attaches the adapter.
                   new getAllImagesTask(file.getPath())
                           .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

               }
           }
       }else {
           // The restored list is reused unsorted, and the pager reopens at the index of the saved
           // currentPath.
           listfile.addAll(savedInstanceState.getStringArrayList("listfile"));
           loadImages(listfile.indexOf(currentPath));
       }
// Created here but only shown by DeleteTask.
mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    }
    /**
     * Lists the parent folder of path, not path itself, and keeps non-directories whose lowercased
     * path ends in one of the listed image or video extensions (so "IMG.JPG" matches ".jpg").
     * Visible files are always added; hidden ones only when the active pane's flag is on.
     * listFiles returns null for an unreadable folder, and the list then stays empty. It runs on
     * the background thread and appends straight to listfile.
     */
    private void getAllImagesFromDirectory(String path) {
        File[] files = new File(path).getParentFile().listFiles();if(files!=null){
        for(int i=0;i<files.length;i++) {
            if (!files[i].isDirectory()&&((files[i].getPath().toLowerCase().endsWith(".jpg"))
                    ||(files[i].getPath().toLowerCase().endsWith(".png"))
                    || (files[i].getPath().toLowerCase().endsWith(".jpeg"))
                    || (files[i].getPath().toLowerCase().endsWith(".gif"))
                    || (files[i].getPath().toLowerCase().endsWith(".bmp"))
                    ||(files[i].getPath().toLowerCase().endsWith(".mp4"))
                    || (files[i].getPath().toLowerCase().endsWith(".avi"))
                    || (files[i].getPath().toLowerCase().endsWith(".3gp"))
                    || (files[i].getPath().toLowerCase().endsWith(".mkv")))) {
                // A file counts as hidden either by the file system's own flag or by being in
                // hiddenelements.
                if (!files[i].isHidden()&&!hiddenelements.contains(files[i].getPath())) {
                    listfile.add(files[i].getPath());
                } else {
                    // The hidden entry is kept only if the pane named by light shows hidden files;
                    // otherwise it is dropped silently.
                    if (light.equals("left")&&hidden_files_left) {
                        listfile.add(files[i].getPath());
                    } else if(light.equals("right")&&hidden_files_right){
                        listfile.add(files[i].getPath());
                    }
                }
            }
        }
    }}
@Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Remembered so that onSaveInstanceState can restore the same page.
        currentPath=listfile.get(position);
        // The caption is the file name plus a 1-based counter, for example position 2 of 10 shows
        // "a.jpg (3/10)".
        number.setText(new File(listfile.get(position)).getName()+" (" + (position + 1) + "/" + listfile.size() + ")");
    }
/**
 * Both actions work on the file of the current pager item. The listener returns true only for the
 * two handled ids, so other items fall through to default handling.
 */
class MenuItemClickListener	implements	Toolbar.OnMenuItemClickListener {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean dealing = false;
        switch (item.getItemId()) {
            case R.id.setas:
                FileFunction.setAsWallpaper(getApplicationContext(),listfile.get(viewPager.getCurrentItem()));
                dealing = true;
                // deletefile only asks for confirmation; the actual removal runs in DeleteTask.
                break;case R.id.delete:deletefile(listfile.get(viewPager
                        .getCurrentItem()));dealing = true;
                break;
        }return dealing;
    }
}
/**
 * The close icon tells other screens which file was last shown before finishing, and it plays the
 * same exit animation as the back key.
 */
class NavigationClickListener implements	View.OnClickListener {
    @Override
    public void onClick(View v) {
moveTo();
        finish();overridePendingTransition(R.anim.stay_still,
                R.anim.slide_to_right);
    }}

/**
 * Toggles rather than only hiding: when the bars are hidden it slides them back in, otherwise it
 * slides them out, and it flips isHidden each time. It depends on onCreate having set the static
 * views first.
 */
public static void hideActionBar(){
    if(isHidden){
        toolbar.startAnimation(showToolbar);
        toolbar.setVisibility(View.VISIBLE);
        BottomBar.startAnimation(showBottombar);
        BottomBar.setVisibility(View.VISIBLE);
        isHidden=false;
    }else{
        toolbar.startAnimation(hideToolbar);
        toolbar.setVisibility(View.GONE);
        BottomBar.startAnimation(hideBottombar);
        BottomBar.setVisibility(View.GONE);
        isHidden=true;
    }
}
    /**
     * Builds a custom yes/no dialog from the simpledialog layout. filelocation only fills the
     * message; DeleteTask reads its file from the current pager item itself.
     */
    private void deletefile(String filelocation){
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.simpledialog, null);
        final TextView textview = (TextView) layout
                .findViewById(R.id.filelist);
        final TextView alertTitle = (TextView) layout
                .findViewById(R.id.titlename);
        alertTitle.setText(getText(R.string.delete));
        final Button no = (Button) layout
                .findViewById(R.id.negativebutton);
        no.setText(getText(R.string.no).toString());
        final Button yes = (Button) layout
                .findViewById(R.id.positivebutton);
        yes.setText(getText(R.string.yes).toString());
        final	AlertDialog alertdialog = new	AlertDialog.Builder(this).create();
        alertdialog.setView(layout);
        // The string resource holds a "#$" placeholder that is replaced with the bare file name.
        textview.setText(getText(R.string.areyousuretodeleteone).toString().replace("#$", new File(filelocation).getName()));
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertdialog.cancel();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The task runs on AsyncTask's default executor, and the dialog is closed right
                // after it starts.
                new DeleteTask().execute();
                alertdialog.cancel();
            }
        });
        alertdialog.show();
    }
    // Falls back to KitKat media deletion or the persisted tree URI when a plain delete fails
    public void delete(final File target) {
            // Called from DeleteTask's background thread, which is why every toast is posted with
            // runOnUiThread. A plain File.delete is tried first, and refreshList runs only on a
            // confirmed success.
            if (target.delete()) {
                refreshList(target);
            } else {
                // KitKat alone gets the MediaFileFunctions route; other versions below Lollipop
                // just report that the file cannot be deleted.
                if(Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT){
                    boolean ok=MediaFileFunctions.deleteKK(this,target.getPath());
                        if (ok ) {
                            refreshList(target);
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.cannotdelete, Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                }else{
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), R.string.cannotdelete, Toast.LENGTH_LONG).show();
                                        }
                                    });

                    }else {
                        // Lollipop and later retry through the persisted tree permission found in
                        // onCreate.
                        boolean ok=FileLP.delete(this,treeUri,target.getPath());

                if (ok ) {
                     refreshList(target);
                        } else {
                         runOnUiThread(new Runnable() {
                             public void run() {
                                 Toast.makeText(getApplicationContext(), R.string.cannotdelete, Toast.LENGTH_LONG).show();
                             }
                         });
                        }
                            }}}}
    /**
     * The removal is posted to the UI thread because this runs in the background. It removes by
     * the pager's current index, not by target, and the broadcast carries the removed path under
     * "filepath".
     */
    private void refreshList(File target){
        runOnUiThread(new Runnable() {
            public void run() {
                listfile.remove(viewPager.getCurrentItem());
            }
        });
        Intent intent = new Intent();
        intent.setAction("com.valradex.media.filemanager.REFRESH_LIST");
        intent.putExtra("filepath", target.getPath());
        sendBroadcast(intent);}
    private void moveTo(){
        // The guard keeps get from throwing when every file has been deleted; in that case nothing
        // is broadcast.
        if(listfile.size()!=0){
            Intent intent = new Intent();
            intent.setAction("com.valradex.media.filemanager.REFRESH_LIST");
            // The "moveto" extra names the file last shown, for any receiver of the REFRESH_LIST
            // action.
            intent.putExtra("moveto", listfile.get(viewPager
                    .getCurrentItem()));
            sendBroadcast(intent);
        }
    }
    /**
     * Holds the path of the opened file. The scan runs off the UI thread, and sorting plus adapter
     * setup happen in onPostExecute on the UI thread.
     */
    private class getAllImagesTask extends AsyncTask<Void, Void, Void> {
String path;
        public getAllImagesTask(String path) {
this.path=path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... unused) {
            getAllImagesFromDirectory(path);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The sort key of the pane named by light is chosen; any unrecognised key falls back
            // to name ascending, folders first.
            if(light.equals("left")) {
                if (sortby_left.equals("byname_ascending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Name_Ascending_Folder_First);
                } else if (sortby_left.equals("byname_ascending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Name_Ascending_Folder_Second);
                } else if (sortby_left.equals("byname_descending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Name_Descending_Folder_First);
                } else if (sortby_left.equals("byname_descending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Name_Descending_Folder_Second);
                } else if (sortby_left.equals("bydatemodified_ascending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_LastModified_Ascending_Folder_First);
                } else if (sortby_left.equals("bydatemodified_ascending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_LastModified_Ascending_Folder_Second);
                } else if (sortby_left.equals("bydatemodified_descending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_LastModified_Descending_Folder_First);
                } else if (sortby_left.equals("bydatemodified_descending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_LastModified_Descending_Folder_Second);
                } else if (sortby_left.equals("bysize_ascending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Size_Ascending_Folder_First);
                } else if (sortby_left.equals("bysize_ascending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Size_Ascending_Folder_Second);
                } else if (sortby_left.equals("bysize_descending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Size_Descending_Folder_First);
                } else if (sortby_left.equals("bysize_descending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Size_Descending_Folder_Second);
                } else if (sortby_left.equals("byextension_ascending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Extension_Ascending_Folder_First);
                } else if (sortby_left.equals("byextension_ascending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Extension_Ascending_Folder_Second);
                } else if (sortby_left.equals("byextension_descending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Extension_Descending_Folder_First);
                } else if (sortby_left.equals("byextension_descending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Extension_Descending_Folder_Second);
                } else {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Name_Ascending_Folder_First);
                }
            }else {
                if (sortby_right.equals("byname_ascending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Name_Ascending_Folder_First);
                } else if (sortby_right.equals("byname_ascending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Name_Ascending_Folder_Second);
                } else if (sortby_right.equals("byname_descending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Name_Descending_Folder_First);
                } else if (sortby_right.equals("byname_descending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Name_Descending_Folder_Second);
                } else if (sortby_right.equals("bydatemodified_ascending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_LastModified_Ascending_Folder_First);
                } else if (sortby_right.equals("bydatemodified_ascending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_LastModified_Ascending_Folder_Second);
                } else if (sortby_right.equals("bydatemodified_descending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_LastModified_Descending_Folder_First);
                } else if (sortby_right.equals("bydatemodified_descending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_LastModified_Descending_Folder_Second);
                } else if (sortby_right.equals("bysize_ascending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Size_Ascending_Folder_First);
                } else if (sortby_right.equals("bysize_ascending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Size_Ascending_Folder_Second);
                } else if (sortby_right.equals("bysize_descending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Size_Descending_Folder_First);
                } else if (sortby_right.equals("bysize_descending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Size_Descending_Folder_Second);
                } else if (sortby_right.equals("byextension_ascending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Extension_Ascending_Folder_First);
                } else if (sortby_right.equals("byextension_ascending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Extension_Ascending_Folder_Second);
                } else if (sortby_right.equals("byextension_descending_folderfirst")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Extension_Descending_Folder_First);
                } else if (sortby_right.equals("byextension_descending_foldersecond")) {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Extension_Descending_Folder_Second);
                } else {
                    Collections.sort(listfile, new SortOptions("file").Sort_By_Name_Ascending_Folder_First);
                }
            }
            // The guard prevents get(0) on an empty list when the folder held no matching files.
            if(listfile.size()!=0){
            number.setText(new File(listfile.get(0)).getName() + " (1/" + listfile.size() + ")");
            }
            // indexOf returns -1 if the opened file itself was filtered out, for example because
            // it is hidden and the pane's flag is off.
            loadImages(listfile.indexOf(path));
        }
    }

    /**
     * Deletes the current page's file behind a non-cancelable spinner, then rebuilds the pager at
     * a valid position.
     */
    private class DeleteTask extends AsyncTask<Void, String, Void> {
File file;
        int currentItem;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setTitle(getText(R.string.deleting));
            mProgressDialog.setProgress(0);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel), new CancelClickListener());
            // Back cannot dismiss the spinner; only its Cancel button, which cancels the task,
            // can.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // The file and its index are captured on the UI thread before the background work
            // starts.
            file = new File(listfile.get(viewPager.getCurrentItem()));
            currentItem=viewPager.getCurrentItem();
        }
        @Override
        protected Void doInBackground(Void... unused) {
                // The file name is sent to onProgressUpdate, which shows it as the spinner
                // message.
                publishProgress(new File(listfile
                        .get(currentItem)).getName());
                // delete shows its own failure toast and removes the entry only on success, so a
                // failed delete leaves listfile unchanged.
                delete(file);
            return null;
        }
        @Override
        protected void onProgressUpdate(String... item) {
            mProgressDialog.setMessage(item[0]);
        }
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            mProgressDialog.dismiss();
            // A current index equal to the size means the last entry was removed. For example,
            // with 5 files while viewing index 4, deleting leaves a size of 4, so index 3 is
            // shown. If the list became empty the activity finishes.
            int position=0;
            if(viewPager.getCurrentItem()!=listfile.size()) {
                position = listfile.indexOf(listfile.get(viewPager.getCurrentItem()));
            }else{
                    if((viewPager.getCurrentItem()==0)&&(listfile.size()==0)){
                        finish();
                    }else{
                        position=listfile.indexOf(listfile.get(viewPager.getCurrentItem()-1));
                    }
            }
            if(listfile.size()!=0){
            // The caption is refreshed here only for a non-empty list, because get would throw on
            // an empty one.
            number.setText(new File(listfile.get(position)).getName() + " (" + (position + 1) + "/" + listfile.size() + ")");
            }
            loadImages(position);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mProgressDialog.dismiss();
            int position=0;
            if(viewPager.getCurrentItem()!=listfile.size()) {
                position = listfile.indexOf(listfile.get(viewPager.getCurrentItem()));
            }else{
                if((viewPager.getCurrentItem()==0)&&(listfile.size()==0)){
                    finish();
                }else{
                    position=listfile.indexOf(listfile.get(viewPager.getCurrentItem()-1));
                }
            }
            loadImages(position);
        }
        /**
         * cancel(true) asks AsyncTask to interrupt the worker, so onCancelled runs instead of
         * onPostExecute.
         */
        class CancelClickListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                DeleteTask.this.cancel(true);
                dialog.dismiss();
            }
        }

    }
/**
 * A new adapter is built over listfile each time, so the pager always reflects the list's current
 * contents; it then moves to itemimage with a smooth scroll.
 */
private void loadImages(int itemimage){
    adapter = new GalleryPagerAdapter(getApplicationContext(),this,listfile);
    viewPager.setAdapter(adapter);
viewPager.setCurrentItem(itemimage,true);
}
    @Override
    public void onPageScrollStateChanged(int state) {}
    /**
     * Back behaves like the close icon: it broadcasts the shown file, finishes, and plays the exit
     * animation. Every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) { switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            moveTo();
            finish();
            overridePendingTransition(R.anim.stay_still,
                    R.anim.slide_to_right);
            return true;default:
            return super.onKeyDown(keyCode, event);
    }
    }
    protected void onSaveInstanceState(Bundle savedInstanceState) {//we use this to keep value that will be use
        super.onSaveInstanceState(savedInstanceState);
// Saving the list and the current path lets onCreate skip the folder scan and reopen on the same
// file.
savedInstanceState.putStringArrayList("listfile",listfile);
        savedInstanceState.putString("currentPath",currentPath);
    }
}
