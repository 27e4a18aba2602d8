/*
 * Backs the pages of a properties dialog for a path that may be a plain file, a folder, a storage
 * root, or an entry inside a ZIP archive, building each page from the layout id at its position in
 * the tab list. The constructor resets static counters and, for any path other than "/", starts
 * SizeAsyncTask, which walks the folder or archive on a background thread, adding byte totals per
 * file category, folder and file counts, and the ten largest files. When it ends, onPostExecute
 * pushes those numbers into whichever tab views already exist and sets barsAreReady, so pages
 * built later fill themselves in instantiateItem. Most views and counters are static, so static
 * helpers such as fillBars, removeFromList and changeChmod act on the most recently built page.
 * Other tabs compute MD5 or SHA-1 on demand, list image, APK or audio metadata, and edit Unix
 * permission bits through checkboxes applied via RootFile.
 */
package com.valradex.media.filemanager;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valradex.media.filemanager.adapters.PropertiesListViewAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * PagerAdapter whose page at position i is inflated from _tabs.get(i) and titled with the icon
 * imageTabs.get(i); the inflated view itself is the page key returned by instantiateItem.
 */
public class ViewPagerPropertiesAdapter extends PagerAdapter {

    /**
     * Orders paths by their current file length, largest first: it measures fil2 against fil1, so
     * for files of 5 and 9 bytes, compare(five, nine) compares 9 with 5, returns a positive value,
     * and the 9-byte file sorts ahead. Both lengths are read from disk again on every comparison.
     */
    private static Comparator<String> Sort_By_Size_Descending = new Comparator<String>() {

        public int compare(String fil1, String fil2) {

            Long size1 =  new File(fil2).length();
            Long size2 =  new File(fil1).length();

            return size1.compareTo(size2);
        }};

    /**
     * _context and _activity are static so the static helpers and listeners can read resources,
     * show toasts and reach MainFileActivity; each new adapter overwrites them.
     */
    private static Context _context;
    private static Activity _activity;
    private static String _dirPath;
    /**
     * _mode is "file", "home" or "search" for a path on disk; a value ending in .zip is the
     * archive path, and _dirPath is then either the archive itself (when the two are equal) or the
     * entry path inside it.
     */
    private static String _mode;
    private static File file;
    /**
     * Wraps file for the permission string, chmod and mount checks used by the permissions tab;
     * getChmod reads that string as nine rwx characters.
     */
    private static RootFile rootFile;
    private boolean _usedarktheme = false;
    /**
     * Views from the storage, file-types, top-files and permissions tabs are kept in static fields
     * so the static update helpers can reach them; each stays null until its tab is instantiated,
     * which is why the helpers test for null, and a rebuilt page replaces the old reference.
     */
    private static TextView totalsizetv;
    private static TextView details;
    private static Properties_Icon_Element directorynumbertv;
    private static Properties_Icon_Element filenumbertv;
    private static Properties_Icon_Element appssizetv;
    private static Properties_Icon_Element documentssizetv;
    private static Properties_Icon_Element sheetssizetv;
    private static Properties_Icon_Element presentationssizetv;
    private static Properties_Icon_Element pdfssizetv;
    private static Properties_Icon_Element textssizetv;
    private static Properties_Icon_Element imagessizetv;
    private static Properties_Icon_Element videossizetv;
    private static Properties_Icon_Element bookssizetv;
    private static Properties_Icon_Element musicsizetv;
    private static Properties_Icon_Element archivessizetv;
    private static Properties_Icon_Element anothersizetv;
    private static TableRow appsbar;
    private static TableRow documentsbar;
    private static TableRow sheetsbar;
    private static TableRow presentationsbar;
    private static TableRow pdfsbar;
    private static TableRow textsbar;
    private static TableRow imagesbar;
    private static TableRow videosbar;
    private static TableRow booksbar;
    private static TableRow musicbar;
    private static TableRow archivesbar;
    private static TableRow anotherbar;
    private static ListView filelistview;
    private static TextView emptytext;
    private static ProgressBar progressspinner;
    /**
     * Bytes of the whole path as computed by SizeAsyncTask; outside home mode it is also the used
     * and total figure that fillBars scales the bars against.
     */
    private static long totalsize;
    /**
     * Becomes true once SizeAsyncTask has finished; instantiateItem checks it to decide whether a
     * tab can show the counts at once or must wait for onPostExecute to fill it through the static
     * views.
     */
    private boolean barsAreReady = false;
    /**
     * Per-category counts and byte totals filled during the scan in dirSize or getZipEntryDirSize
     * and reduced by removeFromList; the constructor zeroes them because, being static, they would
     * otherwise keep an earlier dialog's totals.
     */
    private static int directorynumber = 0;
    private static int filenumber = 0;
    private static long appssize = 0;
    private static int appsnumber = 0;
    private static long documentssize = 0;
    private static int documentsnumber = 0;
    private static long sheetssize = 0;
    private static int sheetsnumber = 0;
    private static long presentationssize = 0;
    private static int presentationsnumber = 0;
    private static long textssize = 0;
    private static int textsnumber = 0;
    private static long pdfssize = 0;
    private static int pdfsnumber = 0;
    private static long imagessize = 0;
    private static int imagesnumber = 0;
    private static long booksize = 0;
    private static int booksnumber = 0;
    private static long videossize = 0;
    private static int videosnumber = 0;
    private static long musicsize = 0;
    private static int musicnumber = 0;
    private static long archivessize = 0;
    private static int archivesnumber = 0;
    private static long anothersize = 0;
    private static int anothernumber = 0;
    /**
     * Bar scale inputs: in home mode the volume's total and used bytes from instantiateItem,
     * otherwise both equal totalsize once fillBars has run.
     */
    private static long finaltotal = 0;
    private static long finalused = 0;
    /**
     * Tab icons, one per page in the same positions as _tabs, read by getPageTitle.
     */
    ArrayList<Integer> imageTabs = new ArrayList<>();
    private ArrayList<Integer> _tabs;
    private String _accent_color;
    private Properties_Icon_Element sizetv;
    private static TextView tempchmodnumber, chmodnumber;
    private static Button changechmodbutton;
    /**
     * Length of the file chosen for deletion in the top-files menu, recorded before it is deleted
     * so removeFromList has a size to subtract afterwards.
     */
    private static long deletingfilesize = 0;
    /**
     * Hex digests kept on the instance, so a sums page rebuilt after being destroyed can show a
     * value already computed.
     */
    private String md5,sha1;
    private Properties_Icon_Element md5tv,sha1tv;
    private ImageButton md5copy, sha1copy;
    /**
     * permissions is the current nine-character mode string; temppermissions is the edited copy
     * that the checkboxes change one character at a time, whose octal form is shown in
     * tempchmodnumber and passed to changeChmod.
     */
    private static String permissions, temppermissions;
    private static CheckBox userread, userwrite, userexecute, groupread, groupwrite, groupexecute, otherread, otherwrite, otherexecute;
    /**
     * Up to ten paths of the largest files found by the scan, kept largest first; it is static and
     * shared with the top-files list adapter and the row handlers, which index it by row position.
     */
    private static ArrayList<String> filepath = new ArrayList<String>();
    private static PropertiesFileAdapter fileadapter;
    /**
     * Decides whether the permission checkboxes and the apply button are usable; without it they
     * are disabled and the button is hidden.
     */
    private static boolean rootaccess = false;
    private MD5AsyncTask md5AsyncTask;
    private SHA1AsyncTask sha1AsyncTask;

    /**
     * Stores the arguments, builds the tab icons, clears every static total and, for any path
     * other than "/", starts the size scan on the thread pool executor so it runs in parallel with
     * other AsyncTasks instead of queuing behind them.
     */
    public ViewPagerPropertiesAdapter(Context context, Activity activity, String dirPath, ArrayList<Integer> tabs, String mode, boolean rootaccess, boolean usedarktheme, String accent_color) {
        _activity = activity;
        _tabs = tabs;
        _mode = mode;
        _usedarktheme = usedarktheme;
        _accent_color = accent_color;
        ViewPagerPropertiesAdapter.rootaccess = rootaccess;
        file = new File(dirPath);
        // RootFile is built on the same File; the permissions tab reads the mode string from it
        // and changeChmod writes through it.
        rootFile = new RootFile(file);
        _dirPath = dirPath;
        _context = context;

        // Icons are appended in this fixed order of layout kinds, not in the order of _tabs, so
        // getPageTitle shows the right icon only when _tabs lists its layouts in this same order.
        if(_tabs.contains(R.layout.properties_storage_tab))
        {
            if(_usedarktheme)
            {
                imageTabs.add(R.drawable.ic_info_white_24dp);
            }
            else
            {
                imageTabs.add(R.drawable.ic_info_black_24dp);
            }
        }
        if(_tabs.contains(R.layout.properties_filestype_tab))
        {
            if(_usedarktheme)
            {
                imageTabs.add(R.drawable.ic_storage_white_24dp);
            }
            else
            {
                imageTabs.add(R.drawable.ic_storage_black_24dp);
            }
        }
        if(_tabs.contains(R.layout.properties_topfiles_tab))
        {
            if(_usedarktheme)
            {
                imageTabs.add(R.drawable.ic_assessment_white_24dp);
            }
            else
            {
                imageTabs.add(R.drawable.ic_assessment_black_24dp);
            }
        }
        if(_tabs.contains(R.layout.properties_file_tab))
        {
            if(_usedarktheme)
            {
                imageTabs.add(R.drawable.ic_info_white_24dp);
            }
            else
            {
                imageTabs.add(R.drawable.ic_info_black_24dp);
            }
        }
        // The extra tab picks its icon from the file extension and adds one only for images, APKs
        // and mp3, wav or m4a audio; since imageTabs needs one entry per page, this tab belongs in
        // _tabs only for those kinds of file.
        if(_tabs.contains(R.layout.properties_extra_tab))
        {
            if(file.getPath().toLowerCase().endsWith(".jpg") || file.getPath().toLowerCase().endsWith(".jpeg") || file.getPath().toLowerCase().endsWith(".png") || file.getPath().toLowerCase().endsWith(".bmp"))
            {
                if(_usedarktheme)
                {
                    imageTabs.add(R.drawable.ic_image_white_24dp);
                }
                else
                {
                    imageTabs.add(R.drawable.ic_image_black_24dp);
                }
            }
            else if(file.getPath().toLowerCase().endsWith(".apk"))
            {
                if(_usedarktheme)
                {
                    imageTabs.add(R.drawable.ic_android_white_24dp);
                }
                else
                {
                    imageTabs.add(R.drawable.ic_android_black_24dp);
                }
            }
            else if(file.getPath().toLowerCase().endsWith(".mp3") || file.getPath().toLowerCase().endsWith(".wav") || file.getPath().toLowerCase().endsWith(".m4a"))
            {
                if(_usedarktheme)
                {
                    imageTabs.add(R.drawable.ic_music_note_white_24dp);
                }
                else
                {
                    imageTabs.add(R.drawable.ic_music_note_black_24dp);
                }
            }
        }
        if(_tabs.contains(R.layout.properties_sums_tab))
        {
            if(_usedarktheme)
            {
                imageTabs.add(R.drawable.ic_lock_white_24dp);
            }
            else
            {
                imageTabs.add(R.drawable.ic_lock_black_24dp);
            }
        }
        if(_tabs.contains(R.layout.properties_permissions_tab))
        {
            if(_usedarktheme)
            {
                imageTabs.add(R.drawable.ic_people_white_24dp);
            }
            else
            {
                imageTabs.add(R.drawable.ic_people_black_24dp);
            }
        }

        // Every static counter and the top-files list are reset here because they outlive any
        // single adapter; without this, opening properties a second time would add the new scan
        // onto the old totals.
        filepath.clear();
        finaltotal = 0;
        finalused = 0;
        totalsize = 0;
        directorynumber = 0;
        filenumber = 0;
        appssize = 0;
        appsnumber = 0;
        documentssize = 0;
        documentsnumber = 0;
        sheetssize = 0;
        sheetsnumber = 0;
        presentationssize = 0;
        presentationsnumber = 0;
        textssize = 0;
        textsnumber = 0;
        pdfssize = 0;
        pdfsnumber = 0;
        imagessize = 0;
        imagesnumber = 0;
        booksize = 0;
        booksnumber = 0;
        videossize = 0;
        videosnumber = 0;
        musicsize = 0;
        musicnumber = 0;
        archivessize = 0;
        archivesnumber = 0;
        anothersize = 0;
        anothernumber = 0;
        deletingfilesize = 0;
        // For "/" no scan is started, so barsAreReady stays false and the count-based tabs keep
        // the state they get in instantiateItem.
        if(!dirPath.equals("/") )
        {
            new SizeAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public int getCount() {
        return _tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The title is one space covered by an ImageSpan of the tab's icon, so the tab strip shows
        // only the icon; the bounds are set to the drawable's intrinsic size because ImageSpan
        // draws the drawable within its bounds.
        Drawable image = _activity.getResources().getDrawable(imageTabs.get(position));
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        SpannableString sb = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view as the page key, so a view belongs to a page
        // only when it is that very object.
        return view == object;
    }

    /**
     * Inflates the layout for this position and fills only the parts that belong to that layout
     * id; data several tabs share, such as the formatted date, storage figures and permission
     * string, is prepared first. The view is added to the container before it is returned.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(_tabs.get(position), container,
                false);

        // The date comes from the file on disk for the plain modes and for an archive itself; for
        // a path inside an archive it is the entry's stored time.
        Date date = null;

        if(_mode.equals("file") || _mode.equals("home") || _mode.equals("search"))
        {
            date = new Date(file.lastModified());
        } else if(_mode.toLowerCase().endsWith(".zip")) {
            // When the path is the archive file itself its file time is used; otherwise _dirPath
            // is looked up as an entry of the archive named by _mode.
            if(file.getPath().equals(_mode))
                date = new Date(file.lastModified());
            else
                date = new Date(getZipEntryTime(_mode, _dirPath));
        }

        // Day, abbreviated month name, year and 24-hour time, with month names from the device
        // locale.
        String formattedDateString = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(date);

        // Read once per page build; temppermissions starts as an equal copy so edits on the
        // permissions tab are compared against the value read from disk.
        permissions = rootFile.getPermissions();
        temppermissions = permissions;

        // Free, used and total keep these placeholders unless in home mode, where they come from
        // the volume holding the path.
        String free = "0 GB";
        String used = "0 GB";
        String total = "0 GB";
        if(_mode.equals("home"))
        {
            String filePath = "";
            // For the root path the figures are taken from the directory returned by
            // Environment.getRootDirectory() rather than from "/" itself.
            if(file.getPath().equals("/"))
            {
                filePath = Environment.getRootDirectory().getAbsolutePath();
            }
            else
            {
                filePath = file.getPath();
            }
            long bytesfree = FileFunction.getFreeMemory(filePath);
            free = FileFunction.getBytesSize(bytesfree);
            long bytestotal = FileFunction.getTotalMemory(filePath);
            total = FileFunction.getBytesSize(bytestotal);
            // Used space is derived, not measured: with 64 GB total and 20 GB free, used comes out
            // as 44 GB.
            long bytesused = bytestotal - bytesfree;
            used = FileFunction.getBytesSize(bytesused);

            // Saved for setBarProgress and fillBars, which size the bars against this volume
            // rather than against the scanned folder.
            finaltotal = bytestotal;
            finalused = bytesused;
        }

        // Storage tab: one colored bar per category, plus total, free and used figures, the type
        // of location, path, date and permissions.
        if(_tabs.get(position) == R.layout.properties_storage_tab) {
            appsbar = (TableRow)viewLayout.findViewById(R.id.appsbar);
            documentsbar = (TableRow)viewLayout.findViewById(R.id.documentsbar);
            sheetsbar = (TableRow)viewLayout.findViewById(R.id.sheetsbar);
            presentationsbar = (TableRow)viewLayout.findViewById(R.id.presentationsbar);
            pdfsbar = (TableRow)viewLayout.findViewById(R.id.pdfsbar);
            textsbar = (TableRow)viewLayout.findViewById(R.id.textsbar);
            imagesbar = (TableRow)viewLayout.findViewById(R.id.imagesbar);
            videosbar = (TableRow)viewLayout.findViewById(R.id.videosbar);
            booksbar = (TableRow)viewLayout.findViewById(R.id.booksbar);
            musicbar = (TableRow)viewLayout.findViewById(R.id.musicbar);
            archivesbar = (TableRow)viewLayout.findViewById(R.id.archivesbar);
            anotherbar = (TableRow)viewLayout.findViewById(R.id.anotherbar);

            // Before the scan ends, home mode draws all used space as the last ("another") bar:
            // the eleven zero arguments leave finalused in the anothersize slot with finaltotal as
            // the scale. Once the scan is done, fillBars draws the real split.
            if(_mode.equals("home") && !barsAreReady) {
                setBarProgress(0, 0, 0, 0, 0, 0, 0, 0, 0,  0, 0, finalused, finaltotal);
            }
            else if(barsAreReady) {
                fillBars();
            }

            TextView sizetxt = (TextView)viewLayout.findViewById(R.id.sizetxt);
            LinearLayout usedfreebar = (LinearLayout)viewLayout.findViewById(R.id.usedfreebar);

            // Outside home mode only the folder's own size is shown, so the label changes and the
            // used/free bar is hidden.
            if(!_mode.equals("home")) {
                sizetxt.setText(R.string.size);
                usedfreebar.setVisibility(View.GONE);
            }

            totalsizetv = (TextView)viewLayout.findViewById(R.id.totalsizetv);
            // totalsizetv shows the volume total in home mode; otherwise it shows totalsize if the
            // scan is already done, and fillBars sets it later if the scan is still running.
            if(_mode.equals("home"))
                totalsizetv.setText(total);
            else if(barsAreReady && totalsizetv != null) {
                totalsizetv.setText(FileFunction.getBytesSize(totalsize));
            }

            TextView freetxt = (TextView)viewLayout.findViewById(R.id.freetxt);

            TextView freesizetv = (TextView)viewLayout.findViewById(R.id.freesizetv);
            freesizetv.setText(free);
            TextView usedtxt = (TextView)viewLayout.findViewById(R.id.usedtxt);
            TextView usedsizetv = (TextView)viewLayout.findViewById(R.id.usedsizetv);
            usedsizetv.setText(used);
            Properties_Icon_Element typetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.typetv);

            // The type icon and label depend on the mode: any non-home path is shown as a folder,
            // while a home path is classed as root, primary shared storage (labelled internal
            // memory), USB for any path containing "usb", or external card, tested in that order.
            if(!_mode.equals("home"))
            {
                typetv.setSubLabelText(_activity.getResources().getString(R.string.folder));
                if(_usedarktheme)
                    typetv.setImage(R.drawable.ic_folder_white_48dp);
                else
                    typetv.setImage(R.drawable.ic_folder_black_48dp);
            }
            else
            {
                if(file.getPath().equals("/"))
                {
                    typetv.setSubLabelText(_activity.getResources().getString(R.string.rootdir));
                    if(_usedarktheme)
                        typetv.setImage(R.drawable.ic_phone_android_white_48dp);
                    else
                        typetv.setImage(R.drawable.ic_phone_android_black_48dp);
                }
                else if(file.getPath().equals(Environment.getExternalStorageDirectory().getPath()))
                {
                    typetv.setSubLabelText(_activity.getResources().getString(R.string.internalmemory));
                    if(_usedarktheme)
                        typetv.setImage(R.drawable.ic_phone_android_white_48dp);
                    else
                        typetv.setImage(R.drawable.ic_phone_android_black_48dp);
                }
                else if(file.getPath().toLowerCase().contains("usb"))
                {
                    typetv.setSubLabelText(_activity.getResources().getString(R.string.usbstorage));
                    if(_usedarktheme)
                        typetv.setImage(R.drawable.ic_usb_white_48dp);
                    else
                        typetv.setImage(R.drawable.ic_usb_black_48dp);
                }
                else
                {
                    typetv.setSubLabelText(_activity.getResources().getString(R.string.externalmemory));
                    if(_usedarktheme)
                        typetv.setImage(R.drawable.ic_sd_card_white_48dp);
                    else
                        typetv.setImage(R.drawable.ic_sd_card_black_48dp);
                }
            }

            Properties_Icon_Element fullpathtv = (Properties_Icon_Element)viewLayout.findViewById(R.id.fullpathtv);
            // Paths under the hidden trash folder on external storage are shown with that prefix
            // replaced by the localized recycle-bin name, so the rest of the path stays visible.
            if (_dirPath.startsWith(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")) {
                fullpathtv.setSubLabelText(_dirPath.replace(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash", _context.getText(R.string.recyclebin).toString()));
            } else {
                fullpathtv.setSubLabelText(_dirPath);
            }
            Properties_Icon_Element moddatetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.moddatetv);
            moddatetv.setSubLabelText(formattedDateString);
            Properties_Icon_Element permissionstv = (Properties_Icon_Element)viewLayout.findViewById(R.id.permissionstv);
            permissionstv.setSubLabelText(permissions);

            // Entries inside an archive have no file-system permissions of their own, so that row
            // is hidden.
            if(_mode.toLowerCase().endsWith(".zip")) {
                permissionstv.setVisibility(View.GONE);
            }

            // Dark theme only swaps icons and text colors; the light-theme look comes from the
            // layout itself.
            if(_usedarktheme) {
                fullpathtv.setImage(R.drawable.ic_link_white_48dp);
                moddatetv.setImage(R.drawable.ic_event_white_48dp);
                permissionstv.setImage(R.drawable.ic_people_white_48dp);
                sizetxt.setTextColor(_context.getResources().getColor(R.color.lightlabel));
                totalsizetv.setTextColor(_context.getResources().getColor(R.color.lightlabel));
                usedtxt.setTextColor(_context.getResources().getColor(R.color.lightlabel));
                usedsizetv.setTextColor(_context.getResources().getColor(R.color.lightsublabel));
                freetxt.setTextColor(_context.getResources().getColor(R.color.lightlabel));
                freesizetv.setTextColor(_context.getResources().getColor(R.color.lightsublabel));
                View divider = viewLayout.findViewById(R.id.divider);
                divider.setBackgroundColor(_context.getResources().getColor(R.color.lightdivider));
            }
        }

        // File-types tab: every count view is kept in a static field so setFilesNumbers can fill
        // it from onPostExecute or removeFromList.
        if(_tabs.get(position) == R.layout.properties_filestype_tab) {
            details = (TextView)viewLayout.findViewById(R.id.details);
            directorynumbertv = (Properties_Icon_Element)viewLayout.findViewById(R.id.directorynumbertv);
            filenumbertv = (Properties_Icon_Element)viewLayout.findViewById(R.id.filenumbertv);
            appssizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.appssizetv);
            documentssizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.documentssizetv);
            sheetssizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.sheetssizetv);
            presentationssizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.presentationsizetv);
            pdfssizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.pdfssizetv);
            textssizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.textssizetv);
            imagessizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.imagessizetv);
            videossizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.videossizetv);
            bookssizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.bookssizetv);
            musicsizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.musicsizetv);
            archivessizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.archivessizetv);
            anothersizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.anothersizetv);

            // In dark theme the folder row uses a light icon and the headings a light color.
            if(_usedarktheme) {
                directorynumbertv.setImage(R.drawable.folder_light_mtd);
                details.setTextColor(_context.getResources().getColor(R.color.lightsublabel));
                TextView general = (TextView)viewLayout.findViewById(R.id.general);
                general.setTextColor(_context.getResources().getColor(R.color.lightsublabel));
            }

            // If the scan finished before this page was built, the counts are filled now;
            // otherwise onPostExecute fills them through the static fields.
            if(barsAreReady) {
                setFilesNumbers();
            }
        }

        // File tab for a single file: size, MIME type, path, date and permissions.
        if(_tabs.get(position) == R.layout.properties_file_tab) {

            // sizetv is an instance field that SizeAsyncTask.onPostExecute updates for a
            // non-directory path; here it is filled only when the scan already finished.
            sizetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.sizetv);
            if(barsAreReady && sizetv != null) {
                sizetv.setSubLabelText(FileFunction.getBytesSize(totalsize));
            }

            Properties_Icon_Element typetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.typetv);
            // getMimeType works from the extension alone, so an unknown extension shows the
            // localized generic file label.
            typetv.setSubLabelText(getMimeType(_dirPath));
            Properties_Icon_Element fullpathtv = (Properties_Icon_Element)viewLayout.findViewById(R.id.fullpathtv);
            if (_dirPath.startsWith(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")) {
                fullpathtv.setSubLabelText(_dirPath.replace(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash", _context.getText(R.string.recyclebin).toString()));
            } else {
                fullpathtv.setSubLabelText(_dirPath);
            }
            Properties_Icon_Element moddatetv = (Properties_Icon_Element)viewLayout.findViewById(R.id.moddatetv);
            moddatetv.setSubLabelText(formattedDateString);
            Properties_Icon_Element permissionstv = (Properties_Icon_Element)viewLayout.findViewById(R.id.permissionstv);
            permissionstv.setSubLabelText(permissions);

            // As on the storage tab, entries inside an archive hide the permissions row.
            if(_mode.toLowerCase().endsWith(".zip")) {
                permissionstv.setVisibility(View.GONE);
            }
            if(_usedarktheme) {
                sizetv.setImage(R.drawable.ic_straighten_white_48dp);
                typetv.setImage(R.drawable.ic_insert_drive_file_white_48dp);
                fullpathtv.setImage(R.drawable.ic_link_white_48dp);
                moddatetv.setImage(R.drawable.ic_event_white_48dp);
                permissionstv.setImage(R.drawable.ic_people_white_48dp);
            }
        }

        // Sums tab: MD5 and SHA-1 are computed only when their row is tapped, and the edit box
        // below each checks a pasted digest against the result as the user types.
        if(_tabs.get(position) == R.layout.properties_sums_tab) {
            md5tv = (Properties_Icon_Element)viewLayout.findViewById(R.id.md5tv);
            final EditText md5edittext = (EditText)viewLayout.findViewById(R.id.md5edittext);
            TintElements.tintEditText(md5edittext, _accent_color, _usedarktheme);
            final TextView md5errorlabel = (TextView)viewLayout.findViewById(R.id.md5errorlabel);

            md5copy = (ImageButton) viewLayout.findViewById(R.id.md5copy);
            // The copy button does nothing until a digest exists.
            md5copy.setOnClickListener(new Md5CopyClickListener());

            md5edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // The comparison is exact and case-sensitive against the lowercase hex from
                    // getMD5, and before a digest exists any input counts as different; the label
                    // text, its color and the edit box tint switch between the match and mismatch
                    // states on every keystroke.
                    if (md5 != null && md5.equals(md5edittext.getText().toString())) {
                        md5errorlabel.setText(_context.getResources().getString(R.string.thesame));
                        md5errorlabel.setTextColor(_context.getResources().getColor(R.color.errorlabelcorrect));
                        TintElements.tintEditText(md5edittext, "#ff2E7D32", _usedarktheme);

                    } else {
                        md5errorlabel.setText(_context.getResources().getString(R.string.notthesame));
                        md5errorlabel.setTextColor(_context.getResources().getColor(R.color.errorlabelincorrect));
                        TintElements.tintEditText(md5edittext, "#ffdd191d", _usedarktheme);
                    }
                    md5errorlabel.setVisibility(View.VISIBLE);
                }
            });

            // A digest from an earlier build of this page is shown again, with the edit box and
            // copy button enabled.
            if(md5 != null) {
                md5tv.setSubLabelText(md5);
                md5edittext.setEnabled(true);
                md5copy.setVisibility(View.VISIBLE);
            }

            // Each tap starts a new MD5AsyncTask; the edit box is enabled at once so a digest can
            // be pasted while hashing runs.
            md5tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md5AsyncTask = new MD5AsyncTask();
                    md5AsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    md5edittext.setEnabled(true);
                }
            });

            // The SHA-1 row repeats the MD5 wiring with its own digest field, label, copy button
            // and task.
            sha1tv = (Properties_Icon_Element)viewLayout.findViewById(R.id.sha1tv);
            final EditText sha1edittext = (EditText)viewLayout.findViewById(R.id.sha1edittext);
            TintElements.tintEditText(sha1edittext, _accent_color, _usedarktheme);
            final TextView sha1errorlabel = (TextView)viewLayout.findViewById(R.id.sha1errorlabel);

            sha1copy = (ImageButton) viewLayout.findViewById(R.id.sha1copy);
            sha1copy.setOnClickListener(new Sha1CopyClickListener());

            sha1edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (sha1 != null && sha1.equals(sha1edittext.getText().toString())) {
                        sha1errorlabel.setText(_context.getResources().getString(R.string.thesame));
                        sha1errorlabel.setTextColor(_context.getResources().getColor(R.color.errorlabelcorrect));
                        TintElements.tintEditText(sha1edittext, "#ff2E7D32", _usedarktheme);
                    } else {
                        sha1errorlabel.setText(_context.getResources().getString(R.string.notthesame));
                        sha1errorlabel.setTextColor(_context.getResources().getColor(R.color.errorlabelincorrect));
                        TintElements.tintEditText(sha1edittext, "#ffdd191d", _usedarktheme);
                    }
                    sha1errorlabel.setVisibility(View.VISIBLE);
                }
            });

            if(sha1 != null) {
                sha1tv.setSubLabelText(sha1);
                sha1edittext.setEnabled(true);
                sha1copy.setVisibility(View.VISIBLE);
            }

            sha1tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sha1AsyncTask = new SHA1AsyncTask();
                    sha1AsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    sha1edittext.setEnabled(true);
                }
            });

            // Dark theme also swaps both copy icons and their ripple backgrounds.
            if(_usedarktheme) {
                View divider = viewLayout.findViewById(R.id.divider);
                divider.setBackgroundColor(_context.getResources().getColor(R.color.lightdivider));

                md5copy.setImageResource(R.drawable.ic_content_copy_white_24dp);
                md5copy.setBackgroundResource(R.drawable.light_ripple_borderless);

                sha1copy.setImageResource(R.drawable.ic_content_copy_white_24dp);
                sha1copy.setBackgroundResource(R.drawable.light_ripple_borderless);
            }
        }

        // Top-files tab: shows filepath once the scan is done, otherwise a spinner until
        // setTopHeaviest runs and hides it.
        if(_tabs.get(position) == R.layout.properties_topfiles_tab) {

            filelistview = (ListView)viewLayout.findViewById(R.id.filelistview);
            emptytext = (TextView)viewLayout.findViewById(R.id.emptytext);
            progressspinner = (ProgressBar)viewLayout.findViewById(R.id.progressspinner);
            // The spinner is tinted with the accent color.
            TintElements.tintProgressBar(progressspinner, _accent_color);

            if(_usedarktheme && emptytext != null) {
                emptytext.setTextColor(_context.getResources().getColor(R.color.lightsublabel));
            }

            if(barsAreReady) {
                setTopHeaviest();
            }
            else
            {
                if(progressspinner != null)
                    progressspinner.setVisibility(View.VISIBLE);
            }
        }

        // Extra tab: fills two parallel lists, where labels[i] names the value in sublabels[i],
        // from metadata chosen by the file extension; any other extension leaves both lists empty.
        if(_tabs.get(position) == R.layout.properties_extra_tab) {
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<String> sublabels = new ArrayList<>();
            // JPEG gets its pixel size plus EXIF fields; PNG and BMP only their pixel size, since
            // no EXIF is read for them.
            if(file.getPath().toLowerCase().endsWith(".jpg") || file.getPath().toLowerCase().endsWith(".jpeg")) {

                ExifInterface exifInterface;
                int width, height;

                try {
                    exifInterface = new ExifInterface(file.getPath());
                    // inJustDecodeBounds makes decodeFile read only the header and fill outWidth
                    // and outHeight without allocating pixels; a file that cannot be decoded
                    // leaves both at -1.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    width = options.outWidth;
                    height = options.outHeight;
                    labels.add(_activity.getResources().getString(R.string.imagewidth));
                    sublabels.add(""+width);
                    labels.add(_activity.getResources().getString(R.string.imageheight));
                    sublabels.add(""+height);
                    // EXIF orientation codes are mapped to degrees: "1" gives 0, "3" gives 90, "6"
                    // gives 180, "8" gives 270, and any other value, including "?" for a missing
                    // tag, gives 0.
                    String orient = getExifTag(exifInterface, ExifInterface.TAG_ORIENTATION);
                    if(orient.equals("1")) {
                        labels.add(_activity.getResources().getString(R.string.orientation));
                        sublabels.add("0");
                    } else if (orient.equals("3")) {
                        labels.add(_activity.getResources().getString(R.string.orientation));
                        sublabels.add("90");
                    } else if (orient.equals("6")) {
                        labels.add(_activity.getResources().getString(R.string.orientation));
                        sublabels.add("180");
                    } else if (orient.equals("8")) {
                        labels.add(_activity.getResources().getString(R.string.orientation));
                        sublabels.add("270");
                    } else {
                        labels.add(_activity.getResources().getString(R.string.orientation));
                        sublabels.add("0");
                    }
                    labels.add(_activity.getResources().getString(R.string.maker));
                    sublabels.add(getExifTag(exifInterface, ExifInterface.TAG_MAKE));
                    labels.add(_activity.getResources().getString(R.string.model));
                    sublabels.add(getExifTag(exifInterface, ExifInterface.TAG_MODEL));
                    // Flash reads on only for the exact value "1", shows "?" when the tag is
                    // missing, and reads off for every other value, so a value such as "16" shows
                    // as off.
                    String flash = getExifTag(exifInterface, ExifInterface.TAG_FLASH);
                    if(flash.equals("1")) {
                        labels.add(_activity.getResources().getString(R.string.flash));
                        sublabels.add(_activity.getResources().getString(R.string.flashon));
                    } else if (flash.equals("?")) {
                        labels.add(_activity.getResources().getString(R.string.flash));
                        sublabels.add("?");
                    } else {
                        labels.add(_activity.getResources().getString(R.string.flash));
                        sublabels.add(_activity.getResources().getString(R.string.flashoff));
                    }
                    // White balance "1" shows manual, a missing tag "?", and anything else auto.
                    String balance = getExifTag(exifInterface, ExifInterface.TAG_WHITE_BALANCE);
                    if(balance.equals("1")) {
                        labels.add(_activity.getResources().getString(R.string.whitebalance));
                        sublabels.add(_activity.getResources().getString(R.string.manual));
                    } else if (balance.equals("?")) {
                        labels.add(_activity.getResources().getString(R.string.whitebalance));
                        sublabels.add("?");
                    } else {
                        labels.add(_activity.getResources().getString(R.string.whitebalance));
                        sublabels.add(_activity.getResources().getString(R.string.auto));
                    }
                } catch (IOException e) {
                    // If the EXIF header cannot be read, both lists stay empty for this file,
                    // because the dimension rows are only added after the ExifInterface is
                    // created.
                    e.printStackTrace();
                }

            } else if(file.getPath().toLowerCase().endsWith(".png") || file.getPath().toLowerCase().endsWith(".bmp")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                int width = options.outWidth;
                int height = options.outHeight;
                labels.add(_activity.getResources().getString(R.string.imagewidth));
                sublabels.add(""+width);
                labels.add(_activity.getResources().getString(R.string.imageheight));
                sublabels.add(""+height);
            } else if(file.getPath().toLowerCase().endsWith(".apk")) {
                PackageManager pm = _activity.getPackageManager();
                // GET_PERMISSIONS makes the package manager parse the archive's requested
                // permissions as well; getPackageArchiveInfo returns null when the archive cannot
                // be parsed, which leaves every field as "?".
                PackageInfo info = pm.getPackageArchiveInfo(_dirPath, PackageManager.GET_PERMISSIONS);
                String name = null;
                String versionname = null;
                String versioncode = null;
                if (info != null) {
                    name = info.packageName;
                    versionname = info.versionName;
                    // versionCode is an int, so it is turned into text here; versioncode can only
                    // remain null when info is null.
                    versioncode = info.versionCode+"";
                }
                // Each missing field falls back to "?" so the rows keep the same count and order
                // whatever the archive holds.
                if(name == null) {
                    name = "?";
                }
                if(versionname == null) {
                    versionname = "?";
                }
                if(versioncode == null) {
                    versioncode = "?";
                }
                labels.add(_activity.getResources().getString(R.string.packagename));
                sublabels.add(name);
                labels.add(_activity.getResources().getString(R.string.versionname));
                sublabels.add(versionname);
                labels.add(_activity.getResources().getString(R.string.versioncode));
                sublabels.add(versioncode);
                // The literal labels "header" and "permission" are passed as markers in place of
                // display text: one header row titled with the permissions string, then one row
                // per requested permission; how they are drawn is left to
                // PropertiesListViewAdapter. No rows are added when info is null.
                if(info != null) {
                    String[] requestedPermissions = info.requestedPermissions;
                    labels.add("header");
                    sublabels.add(_activity.getResources().getString(R.string.permissions));
                    if (requestedPermissions != null) {
                        for (String requestedPermission : requestedPermissions) {
                            labels.add("permission");
                            sublabels.add(requestedPermission);
                        }
                    }
                }
            } else if(file.getPath().toLowerCase().endsWith(".mp3") || file.getPath().toLowerCase().endsWith(".wav") || file.getPath().toLowerCase().endsWith(".m4a")) {
                // Audio: artist, album, title and duration. A failure in setDataSource is printed
                // and not rethrown.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try{
                    mmr.setDataSource(_dirPath);
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Each tag missing from the file shows as "?".
                String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if(artist == null) {
                    artist = "?";
                }
                String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                if(album == null) {
                    album = "?";
                }
                String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if(title == null) {
                    title = "?";
                }
                labels.add(_activity.getResources().getString(R.string.artist));
                sublabels.add(artist);
                labels.add(_activity.getResources().getString(R.string.album));
                sublabels.add(album);
                labels.add(_activity.getResources().getString(R.string.title));
                sublabels.add(title);
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String out = "?";
                // Duration is in milliseconds: 185000 becomes 185000 / 60000 = 3 minutes and
                // (185000 % 60000) / 1000 = 5 seconds, shown as "3m 5s".
                if (duration != null) {
                    long dur = Long.parseLong( duration );
                    out = String.valueOf( dur / 60000 )+"m "+String.valueOf( (dur % 60000) / 1000)+"s";
                }
                labels.add(_activity.getResources().getString(R.string.duration));
                sublabels.add(out);
                // release frees the retriever; it is wrapped because it declares IOException, and
                // a failure there is ignored.
                try {
                    mmr.release();
                } catch (IOException e) {
                }
            }

            ListView listview = (ListView)viewLayout.findViewById(R.id.listview);
            // A divider height of 0 removes the list's own separators between rows.
            listview.setDividerHeight(0);

            // The adapter receives both lists with the row layout; labels and sublabels must stay
            // the same length and in matching order.
            listview.setAdapter(new PropertiesListViewAdapter(_activity, R.layout.propertieslistviewrow, R.id.label, labels, sublabels));
        }

        // Permissions tab: nine checkboxes, one per rwx bit, edit temppermissions; the current and
        // pending octal modes are shown together, and the apply button is enabled only while they
        // differ.
        if(_tabs.get(position) == R.layout.properties_permissions_tab) {

            userread = (CheckBox)viewLayout.findViewById(R.id.userread);
            TintElements.tintCheckBox(userread, _accent_color, _usedarktheme);
            userwrite = (CheckBox)viewLayout.findViewById(R.id.userwrite);
            TintElements.tintCheckBox(userwrite, _accent_color, _usedarktheme);
            userexecute = (CheckBox)viewLayout.findViewById(R.id.userexecute);
            TintElements.tintCheckBox(userexecute, _accent_color, _usedarktheme);
            groupread = (CheckBox)viewLayout.findViewById(R.id.groupread);
            TintElements.tintCheckBox(groupread, _accent_color, _usedarktheme);
            groupwrite = (CheckBox)viewLayout.findViewById(R.id.groupwrite);
            TintElements.tintCheckBox(groupwrite, _accent_color, _usedarktheme);
            groupexecute = (CheckBox)viewLayout.findViewById(R.id.groupexecute);
            TintElements.tintCheckBox(groupexecute, _accent_color, _usedarktheme);
            otherread = (CheckBox)viewLayout.findViewById(R.id.otherread);
            TintElements.tintCheckBox(otherread, _accent_color, _usedarktheme);
            otherwrite = (CheckBox)viewLayout.findViewById(R.id.otherwrite);
            TintElements.tintCheckBox(otherwrite, _accent_color, _usedarktheme);
            otherexecute = (CheckBox)viewLayout.findViewById(R.id.otherexecute);
            TintElements.tintCheckBox(otherexecute, _accent_color, _usedarktheme);

            // chmodnumber shows the mode on disk and tempchmodnumber the pending one; both are
            // static so changeChmod can update them.
            chmodnumber = (TextView)viewLayout.findViewById(R.id.chmodnumber);
            tempchmodnumber = (TextView)viewLayout.findViewById(R.id.tempchmodnumber);
            changechmodbutton = (Button)viewLayout.findViewById(R.id.button);
            // The apply button uses the accent color when enabled and a fixed disabled color, with
            // a separate value for the dark theme; a negated attribute id in a state set matches
            // views where that state is absent, here the disabled button.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_enabled}, // enabled
                    new int[] {-android.R.attr.state_enabled}, // disabled
            };

            int disableColor = Color.parseColor("#1f000000");

            if(_usedarktheme)
                disableColor = Color.parseColor("#1fffffff");

            int[] colors = new int[] {
                    Color.parseColor(_accent_color),
                    disableColor
            };

            ColorStateList myList = new ColorStateList(states, colors);
            ViewCompat.setBackgroundTintList(changechmodbutton, myList);
            // Applying goes through ChmodApplyClickListener, which checks root access and the
            // mount state first.
            changechmodbutton.setOnClickListener(new ChmodApplyClickListener());

            // Without root the bits are shown read-only and the apply button is removed; the
            // listeners below are still attached.
            if(!rootaccess) {
                userread.setEnabled(false);
                userwrite.setEnabled(false);
                userexecute.setEnabled(false);
                groupread.setEnabled(false);
                groupwrite.setEnabled(false);
                groupexecute.setEnabled(false);
                otherread.setEnabled(false);
                otherwrite.setEnabled(false);
                otherexecute.setEnabled(false);
                changechmodbutton.setVisibility(View.GONE);
            }

            // userread and userwrite use named listener classes, the other seven inline ones; all
            // follow one pattern: set or clear the character at a fixed index of temppermissions
            // (0 to 8 for user r w x, group r w x, other r w x), then recompute its octal form.
            userread.setOnCheckedChangeListener(new UserReadCheckListener());
            userwrite.setOnCheckedChangeListener(new UserWriteCheckListener());
            userexecute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Index 2 is user execute.
                    if(isChecked) {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(2, 'x');
                        temppermissions = newPerm.toString();
                    } else {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(2, '-');
                        temppermissions = newPerm.toString();
                    }

                    // getChmod also sets every checkbox from the new string; setChecked calls a
                    // listener only when the state actually changes, and the toggled box already
                    // matches, so no further listener runs here.
                    tempchmodnumber.setText(getChmod(temppermissions));
                    // Equal numbers mean the edits cancel out, so the pending number is hidden,
                    // the current one returns to its large size and apply is disabled; the else-if
                    // covers every other case.
                    if(tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.GONE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                        changechmodbutton.setEnabled(false);
                    } else if(!tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.VISIBLE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        changechmodbutton.setEnabled(true);
                    }
                }
            });
            groupread.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Index 3 is group read.
                    if(isChecked) {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(3, 'r');
                        temppermissions = newPerm.toString();
                    } else {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(3, '-');
                        temppermissions = newPerm.toString();
                    }

                    tempchmodnumber.setText(getChmod(temppermissions));
                    if(tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.GONE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                        changechmodbutton.setEnabled(false);
                    } else if(!tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.VISIBLE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        changechmodbutton.setEnabled(true);
                    }
                }
            });
            groupwrite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Index 4 is group write.
                    if(isChecked) {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(4, 'w');
                        temppermissions = newPerm.toString();
                    } else {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(4, '-');
                        temppermissions = newPerm.toString();
                    }

                    tempchmodnumber.setText(getChmod(temppermissions));
                    if(tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.GONE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                        changechmodbutton.setEnabled(false);
                    } else if(!tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.VISIBLE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        changechmodbutton.setEnabled(true);
                    }
                }
            });
            groupexecute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Index 5 is group execute.
                    if(isChecked) {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(5, 'x');
                        temppermissions = newPerm.toString();
                    } else {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(5, '-');
                        temppermissions = newPerm.toString();
                    }

                    tempchmodnumber.setText(getChmod(temppermissions));
                    if(tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.GONE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                        changechmodbutton.setEnabled(false);
                    } else if(!tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.VISIBLE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        changechmodbutton.setEnabled(true);
                    }
                }
            });
            otherread.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Index 6 is other read.
                    if(isChecked) {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(6, 'r');
                        temppermissions = newPerm.toString();
                    } else {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(6, '-');
                        temppermissions = newPerm.toString();
                    }

                    tempchmodnumber.setText(getChmod(temppermissions));
                    if(tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.GONE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                        changechmodbutton.setEnabled(false);
                    } else if(!tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.VISIBLE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        changechmodbutton.setEnabled(true);
                    }
                }
            });
            otherwrite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Index 7 is other write. Example: from "rw-r--r--" (644), checking this box
                    // makes "rw-r--rw-", which getChmod turns into 646; since 646 differs from the
                    // shown 644, the pending number appears, the current one shrinks from 32sp to
                    // 14sp and the button is enabled. Unchecking it returns to 644 and disables
                    // the button again.
                    if(isChecked) {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(7, 'w');
                        temppermissions = newPerm.toString();
                    } else {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(7, '-');
                        temppermissions = newPerm.toString();
                    }

                    tempchmodnumber.setText(getChmod(temppermissions));
                    if(tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.GONE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                        changechmodbutton.setEnabled(false);
                    } else if(!tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.VISIBLE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        changechmodbutton.setEnabled(true);
                    }
                }
            });
            otherexecute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Index 8 is other execute.
                    if(isChecked) {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(8, 'x');
                        temppermissions = newPerm.toString();
                    } else {
                        StringBuilder newPerm = new StringBuilder(temppermissions);
                        newPerm.setCharAt(8, '-');
                        temppermissions = newPerm.toString();
                    }

                    tempchmodnumber.setText(getChmod(temppermissions));
                    if(tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.GONE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                        changechmodbutton.setEnabled(false);
                    } else if(!tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                        tempchmodnumber.setVisibility(View.VISIBLE);
                        chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        changechmodbutton.setEnabled(true);
                    }
                }
            });

            // getChmod sets every checkbox from the permissions on disk, which fires the listeners
            // above for each box whose state changes; those listeners compare against chmodnumber
            // before it holds its final text, so the next three lines reset the pending number,
            // the font size and the button afterwards.
            chmodnumber.setText(getChmod(permissions));
            tempchmodnumber.setVisibility(View.GONE);
            chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            changechmodbutton.setEnabled(false);
        }

        // The page is attached to the container here, before returning it as the page key.
        container.addView(viewLayout);
        // These recolors run for every tab and test for null because each of these views exists
        // only in some of the layouts.
        if(_usedarktheme) {
            TextView rtxt = (TextView)viewLayout.findViewById(R.id.rtxt);
            TextView wtxt = (TextView)viewLayout.findViewById(R.id.wtxt);
            TextView xtxt = (TextView)viewLayout.findViewById(R.id.xtxt);

            if(rtxt != null)
                rtxt.setTextColor(_context.getResources().getColor(R.color.lightlabel));
            if(wtxt != null)
                wtxt.setTextColor(_context.getResources().getColor(R.color.lightlabel));
            if(xtxt != null)
                xtxt.setTextColor(_context.getResources().getColor(R.color.lightlabel));

            TextView usertxt = (TextView)viewLayout.findViewById(R.id.usertxt);
            TextView grouptxt = (TextView)viewLayout.findViewById(R.id.grouptxt);
            TextView othertxt = (TextView)viewLayout.findViewById(R.id.othertxt);

            if(usertxt != null)
                usertxt.setTextColor(_context.getResources().getColor(R.color.lightlabel));
            if(grouptxt != null)
                grouptxt.setTextColor(_context.getResources().getColor(R.color.lightlabel));
            if(othertxt != null)
                othertxt.setTextColor(_context.getResources().getColor(R.color.lightlabel));

            View divider = viewLayout.findViewById(R.id.divider);
            if(divider != null)
                divider.setBackgroundColor(_context.getResources().getColor(R.color.lightdivider));

            TextView chmodnumbertxt = (TextView)viewLayout.findViewById(R.id.chmodnumbertxt);
            if(chmodnumbertxt != null)
                chmodnumbertxt.setTextColor(_context.getResources().getColor(R.color.lightlabel));
            if(tempchmodnumber != null)
                tempchmodnumber.setTextColor(_context.getResources().getColor(R.color.lightlabel));
            if(chmodnumber != null)
                chmodnumber.setTextColor(_context.getResources().getColor(R.color.lightsublabel));
        }

        return viewLayout;
    }

    /**
     * Applies the pending octal mode shown in tempchmodnumber through rootFile; on success it
     * reads the permissions back from disk instead of reusing the edit, resets both strings and
     * the display, and confirms with a toast. It needs the permissions tab to have been built,
     * since it uses that tab's static views.
     */
    public static void changeChmod() {
        // tempchmodnumber holds the output of getChmod, three octal digits such as "644".
        if(rootFile.changeChmod(tempchmodnumber.getText().toString()))
        {
            permissions = rootFile.getPermissions();
            temppermissions = permissions;
            chmodnumber.setText(getChmod(permissions));
            tempchmodnumber.setVisibility(View.GONE);
            chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            changechmodbutton.setEnabled(false);
            Toast.makeText(_activity, R.string.permissionschanged, Toast.LENGTH_LONG).show();
        }
        else
        {
            // On failure nothing is reset, so the pending edit and the enabled button remain for
            // another attempt.
            Toast.makeText(_activity, R.string.permissionsnotchanged, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the MD5 hex to the clipboard under the clip label "MD5"; before a digest exists the
     * tap is ignored.
     */
    class Md5CopyClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if(md5 != null) {
                ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("MD5", md5);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(_context, R.string.copiedtoclipboard, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the SHA-1 hex under the clip label "SHA1", in the same way as Md5CopyClickListener.
     */
    class Sha1CopyClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if(sha1 != null) {
                ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("SHA1", sha1);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(_context, R.string.copiedtoclipboard, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Acts only when the edited string differs from a fresh read of the permissions and root
     * access was granted. A writable file is changed directly; a file on a mount reported as "ro"
     * first goes through FileFunction.remountDialog with the "permissions" tag; any other case
     * also calls changeChmod directly.
     */
    class ChmodApplyClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if(!temppermissions.equals(rootFile.getPermissions())) {
                if(rootaccess) {
                    if(file.canWrite()) {
                        changeChmod();
                    } else if (rootFile.checkRORW().equals("ro")) {
                        FileFunction.remountDialog(_context, rootFile, "permissions");
                    } else {
                        changeChmod();
                    }
                }
            }
        }
    }

    /**
     * Turns the category byte totals into bar widths. Outside home mode the folder itself is the
     * whole scale, so used and total are both totalsize and the bars fill the full width; in home
     * mode they keep the volume figures, so the bars show how the used part of the volume divides
     * by category.
     */
    private static void fillBars() {
        if(!_mode.equals("home")) {
            finalused = totalsize;
            finaltotal = totalsize;
            if(totalsizetv != null)
                totalsizetv.setText(FileFunction.getBytesSize(totalsize));
        }
        // Example with finalused 500: apps 30 and another 70 give a categoriestotal of 100, so
        // apps becomes 30 * 500 / 100 = 150 and another 500 - 150 = 350. When nothing was counted,
        // the unscaled zeros are passed on.
        long categoriestotal = appssize+documentssize+sheetssize+presentationssize+pdfssize+textssize+imagessize+videossize +booksize+musicsize+archivessize+anothersize;
        long appssize_, documentssize_ , sheetssize_, presentationssize_, pdfssize_, textssize_, imagessize_, videossize_, bookssize_, musicsize_, archivessize_, anothersize_;
        appssize_ = appssize;
        documentssize_ = documentssize;
        sheetssize_ = sheetssize;
        presentationssize_ = presentationssize;
        pdfssize_ = pdfssize;
        textssize_ = textssize;
        imagessize_ = imagessize;
        videossize_ = videossize;
        bookssize_ = booksize;
        musicsize_ = musicsize;
        archivessize_ = archivessize;
        anothersize_ = anothersize;

        // Scale each category to the used space; the remainder goes to "another"
        if(categoriestotal != 0) {
            // Each total is multiplied before dividing so small categories keep their share in
            // integer arithmetic: 3 * 500 / 100 = 15, where dividing first would give 0.
            appssize_ = appssize*finalused/categoriestotal;
            documentssize_ = documentssize*finalused/categoriestotal;
            sheetssize_ = sheetssize*finalused/categoriestotal;
            presentationssize_ = presentationssize*finalused/categoriestotal;
            pdfssize_ = pdfssize*finalused/categoriestotal;
            textssize_ = textssize*finalused/categoriestotal;
            imagessize_ = imagessize*finalused/categoriestotal;
            videossize_ = videossize*finalused/categoriestotal;
            bookssize_ = booksize*finalused/categoriestotal;
            musicsize_ = musicsize*finalused/categoriestotal;
            archivessize_ = archivessize*finalused/categoriestotal;
            // another takes what the other eleven do not cover, including bytes lost to integer
            // division, so in this branch the twelve values add up to finalused exactly.
            anothersize_ = finalused - (appssize_+documentssize_+sheetssize_+presentationssize_+pdfssize_+textssize_+imagessize_+videossize_+bookssize_+musicsize_+archivessize_);
        }
        // The scale is finaltotal, so in home mode the bars together take used/total of the full
        // width.
        setBarProgress(appssize_, documentssize_, sheetssize_, presentationssize_, pdfssize_, textssize_, imagessize_, videossize_, bookssize_, musicsize_, archivessize_, anothersize_, finaltotal);
    }

    /**
     * Writes the folder and file counts and, per category, the file count followed by its size
     * text in parentheses; a category with zero files is hidden, and the details heading is hidden
     * when no files were found. Rows hidden here are not made visible again by later calls.
     */
    private static void setFilesNumbers() {
        if(directorynumbertv != null)
            directorynumbertv.setSubLabelText(""+directorynumber);
        if(filenumbertv != null)
            filenumbertv.setSubLabelText(""+filenumber);

        if(filenumber == 0 && details != null) {
            details.setVisibility(View.GONE);
        }
        if(appssizetv != null)
        {
            if(appsnumber == 0)
                appssizetv.setVisibility(View.GONE);
            else
                appssizetv.setSubLabelText(appsnumber+" ("+FileFunction.getBytesSize(appssize)+")");
        }
        if(documentssizetv != null)
        {
            if(documentsnumber == 0)
                documentssizetv.setVisibility(View.GONE);
            else
                documentssizetv.setSubLabelText(documentsnumber+" ("+FileFunction.getBytesSize(documentssize)+")");
        }
        if(sheetssizetv != null)
        {
            if(sheetsnumber == 0)
                sheetssizetv.setVisibility(View.GONE);
            else
                sheetssizetv.setSubLabelText(sheetsnumber+" ("+FileFunction.getBytesSize(sheetssize)+")");
        }
        if(presentationssizetv != null)
        {
            if(presentationsnumber == 0)
                presentationssizetv.setVisibility(View.GONE);
            else
                presentationssizetv.setSubLabelText(presentationsnumber+" ("+FileFunction.getBytesSize(presentationssize)+")");
        }
        if(pdfssizetv != null)
        {
            if(pdfsnumber == 0)
                pdfssizetv.setVisibility(View.GONE);
            else
                pdfssizetv.setSubLabelText(pdfsnumber+" ("+FileFunction.getBytesSize(pdfssize)+")");
        }
        if(textssizetv != null)
        {
            if(textsnumber == 0)
                textssizetv.setVisibility(View.GONE);
            else
                textssizetv.setSubLabelText(textsnumber+" ("+FileFunction.getBytesSize(textssize)+")");
        }
        if(imagessizetv != null)
        {
            if(imagesnumber == 0)
                imagessizetv.setVisibility(View.GONE);
            else
                imagessizetv.setSubLabelText(imagesnumber+" ("+FileFunction.getBytesSize(imagessize)+")");
        }
        if(videossizetv != null)
        {
            if(videosnumber == 0)
                videossizetv.setVisibility(View.GONE);
            else
                videossizetv.setSubLabelText(videosnumber+" ("+FileFunction.getBytesSize(videossize)+")");
        }
        if(bookssizetv != null)
        {
            if(booksnumber == 0)
                bookssizetv.setVisibility(View.GONE);
            else
                bookssizetv.setSubLabelText(booksnumber+" ("+FileFunction.getBytesSize(booksize)+")");
        }
        if(musicsizetv != null)
        {
            if(musicnumber == 0)
                musicsizetv.setVisibility(View.GONE);
            else
                musicsizetv.setSubLabelText(musicnumber+" ("+FileFunction.getBytesSize(musicsize)+")");
        }
        if(archivessizetv != null)
        {
            if(archivesnumber == 0)
                archivessizetv.setVisibility(View.GONE);
            else
                archivessizetv.setSubLabelText(archivesnumber+" ("+FileFunction.getBytesSize(archivessize)+")");
        }
        if(anothersizetv != null)
        {
            if(anothernumber == 0)
                anothersizetv.setVisibility(View.GONE);
            else
                anothersizetv.setSubLabelText(anothernumber+" ("+FileFunction.getBytesSize(anothersize)+")");
        }
    }

    /**
     * Binds filepath to the top-files list with a new adapter and wires row taps and the row menu;
     * shows the empty-folder text when the scan found no file, and hides the spinner if it exists.
     */
    private static void setTopHeaviest() {
        if(filelistview != null)
        {
            filelistview.setDividerHeight(0);
            filelistview.setOnItemClickListener(onItemClickListener);
            // A new adapter is made on each call over the same filepath list; removeFromList
            // refreshes the latest one through fileadapter.
            fileadapter = new PropertiesFileAdapter(_activity, R.layout.propertiesfilelistrow, filepath);
            filelistview.setAdapter(fileadapter);
            fileadapter.setOnItemMenuClickListener(onItemMenuClickListener);
        }
        if(emptytext != null)
        {
            if(filepath.isEmpty())
            {
                emptytext.setText(_context.getResources().getString(R.string.emptyfolder));
                emptytext.setVisibility(View.VISIBLE);
            }
            else
            {
                emptytext.setVisibility(View.GONE);
            }
        }

        if(progressspinner != null)
            progressspinner.setVisibility(View.GONE);
    }

    /**
     * Opens the tapped file; the position indexes filepath directly, so the list rows must stay in
     * filepath order.
     */
    private static AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position,
                                long id) {
            FileFunction.openFile(_context, new File(filepath.get(position)));
        }
    };

    /**
     * Shows the row menu for one of the largest files, anchored to the view that was tapped.
     */
    private static void showPopupContextMenu(View v, String path) {

        PopupMenu popupMenu = new PopupMenu(_activity, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.propertiesmenu, popupMenu.getMenu());
        final String dirPath = path;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // The listener's own File for the chosen path, separate from the adapter's static
            // file.
            File file = new File(dirPath);

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.delete:
                        // The length is taken before deletion because File.length() returns 0 once
                        // the file is gone; removeFromList subtracts this stored value.
                        deletingfilesize = file.length();
                        ((MainFileActivity) _activity).deleteFile(file, dirPath);
                        return true;
                    case R.id.openlocation:
                        ((MainFileActivity) _activity).openLocation(file);
                        // The properties dialog is closed after the file is handed to
                        // openLocation.
                        PropertiesWindow.closeDialog();
                        return true;

                }
                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Row menu buttons carry their row index as an Integer tag, which selects the path in
     * filepath.
     */
    private static View.OnClickListener onItemMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopupContextMenu(v, filepath.get((Integer) v.getTag()));
        }
    };

    /**
     * Drops a deleted path from the top-files list, subtracts deletingfilesize and one file from
     * the totals and from one category, then redraws the bars and counts. The extension tests
     * mirror those in dirSize in the same order, so the category decreased is the one the scan
     * increased. Before any adapter was constructed _mode is null and nothing happens.
     */
    public static void removeFromList(String path) {
        if(_mode != null) {
            if(filepath.contains(path)) {
                filepath.remove(filepath.indexOf(path));
                if(fileadapter != null) {
                    fileadapter.notifyDataSetChanged();
                }
            }
            // The totals are reduced whether or not the path was one of the listed files, using
            // the size captured before deletion.
            totalsize = totalsize - deletingfilesize;
            filenumber = filenumber - 1;
            if(path.toLowerCase().endsWith(".apk")) {
                appssize = appssize - deletingfilesize;
                appsnumber = appsnumber - 1;
            } else if(path.toLowerCase().endsWith(".doc") || path.toLowerCase().endsWith(".docx")) {
                documentssize = documentssize - deletingfilesize;
                documentsnumber = documentsnumber - 1;
            } else if(path.toLowerCase().endsWith(".xls") || path.toLowerCase().endsWith(".xlsx")) {
                sheetssize = sheetssize - deletingfilesize;
                sheetsnumber = sheetsnumber - 1;
            } else if(path.toLowerCase().endsWith(".ppt") || path.toLowerCase().endsWith(".pptx")) {
                presentationssize = presentationssize - deletingfilesize;
                presentationsnumber = presentationsnumber - 1;
            } else if(path.toLowerCase().endsWith(".pdf")) {
                pdfssize = pdfssize - deletingfilesize;
                pdfsnumber = pdfsnumber - 1;
            } else if(path.toLowerCase().endsWith(".txt") || path.toLowerCase().endsWith(".rtf") || path.toLowerCase().endsWith(".xml") || path.toLowerCase().endsWith(".java") || path.toLowerCase().endsWith(".css") || path.toLowerCase().endsWith(".html") || path.toLowerCase().endsWith(".htm")) {
                textssize = textssize - deletingfilesize;
                textsnumber = textsnumber - 1;
            } else if(path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".bmp") || path.toLowerCase().endsWith(".gif")) {
                imagessize = imagessize - deletingfilesize;
                imagesnumber = imagesnumber - 1;
            } else if(path.toLowerCase().endsWith(".mp4") || path.toLowerCase().endsWith(".avi") || path.toLowerCase().endsWith(".3gp") || path.toLowerCase().endsWith(".flv") || path.toLowerCase().endsWith(".mkv")) {
                videossize = videossize - deletingfilesize;
                videosnumber = videosnumber - 1;
            } else if(path.toLowerCase().endsWith(".epub") || path.toLowerCase().endsWith(".djv") || path.toLowerCase().endsWith(".djvu")) {
                booksize = booksize - deletingfilesize;
                booksnumber = booksnumber - 1;
            } else if(path.toLowerCase().endsWith(".mp3") || path.toLowerCase().endsWith(".wma") || path.toLowerCase().endsWith(".m4a") || path.toLowerCase().endsWith(".ogg") || path.toLowerCase().endsWith(".wav")) {
                musicsize = musicsize - deletingfilesize;
                musicnumber = musicnumber - 1;
            } else if(path.toLowerCase().endsWith(".zip") || path.toLowerCase().endsWith(".rar") || path.toLowerCase().endsWith(".tar") || path.toLowerCase().endsWith(".tar.gz")) {
                archivessize = archivessize - deletingfilesize;
                archivesnumber = archivesnumber - 1;
            } else {
                anothersize = anothersize - deletingfilesize;
                anothernumber = anothernumber - 1;
            }
            // Both views are redrawn from the new counters; outside home mode fillBars also
            // rewrites totalsizetv.
            fillBars();
            setFilesNumbers();
        }
    }

    /**
     * Computes totalsize off the UI thread, filling the static counters and filepath along the way
     * for folders, then publishes everything on the UI thread.
     */
    private class SizeAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Plain modes measure the path on disk. In an archive mode the archive itself is also
            // measured on disk, while a path inside a ".zip" is summed from entries: a directory
            // name through getZipEntryDirSize, a single entry through getZipEntrySize. A mode that
            // fits neither leaves totalsize at 0.
            if(!_mode.equals("file") && !_mode.equals("home") && !_mode.equals("search"))
            {
                if(!_dirPath.equals(_mode))
                {
                    if(_mode.toLowerCase().endsWith(".zip"))
                    {
                        // new ZipEntry(name).isDirectory() only tests whether the name ends in
                        // "/", so no archive lookup happens here.
                        if (new ZipEntry(_dirPath).isDirectory())
                        {
                            totalsize = getZipEntryDirSize(_mode, _dirPath);
                        } else {
                            totalsize = getZipEntrySize(_mode, _dirPath);
                        }
                    }
                }
                else
                {
                    // Here _dirPath is the archive file itself, measured on disk like any other
                    // file.
                    if (file.isDirectory())
                    {
                        totalsize = dirSize(file);
                    } else {
                        totalsize = file.length();
                    }
                }
            } else {
                if (file.isDirectory())
                {
                    totalsize = dirSize(file);
                } else {
                    totalsize = file.length();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Directories refresh the storage, file-types and top-files tabs through their static
            // views; a single file only updates the size row. Pages built after this point read
            // barsAreReady instead.
            if(_mode.toLowerCase().endsWith(".zip")) {

                if (new ZipEntry(_dirPath).isDirectory())
                {
                    fillBars();
                    setFilesNumbers();
                    setTopHeaviest();
                } else {
                    if(sizetv != null) {
                        sizetv.setSubLabelText(FileFunction.getBytesSize(totalsize));
                    }
                }
            } else {
                if (file.isDirectory())
                {
                    fillBars();
                    setFilesNumbers();
                    setTopHeaviest();
                } else {
                    if(sizetv != null) {
                        sizetv.setSubLabelText(FileFunction.getBytesSize(totalsize));
                    }
                }
            }
            // Set last, after every view update, so a page instantiated from now on fills itself
            // from the finished counters.
            barsAreReady = true;
        }
    }

    /**
     * Each bar is 250 dp times its share of total, converted to pixels by screen density and
     * rounded: with a share of 25 out of 100 at density 2.0, 250 * 25 / 100 * 2 + 0.5 = 125.5,
     * which the cast truncates to 125 px. Bars whose tab has not been built are skipped.
     */
    private static void setBarProgress(double appssize, double documentssize, double sheetssize, double presentationssize, double pdfssize, double textssize, double imagessize, double videossize, double bookssize,
                                       double musicsize, double archivessize, double anothersize, double total) {
        final float scale = _activity.getResources().getDisplayMetrics().density;
        int appswidth = (int) (250*appssize/total*scale+0.5);
        int documentswidth = (int) (250*documentssize/total*scale+0.5);
        int sheetswidth = (int) (250*sheetssize/total*scale+0.5);
        int presentationswidth = (int) (250*presentationssize/total*scale+0.5);
        int pdfswidth = (int) (250*pdfssize/total*scale+0.5);
        int textswidth = (int) (250*textssize/total*scale+0.5);
        int imageswidth = (int) (250*imagessize/total*scale+0.5);
        int videoswidth = (int) (250*videossize/total*scale+0.5);
        int bookswidth = (int) (250*bookssize/total*scale+0.5);
        int musicwidth = (int) (250*musicsize/total*scale+0.5);
        int archiveswidth = (int) (250*archivessize/total*scale+0.5);
        int anotherwidth = (int) (250*anothersize/total*scale+0.5);
        // Every bar is 32 dp high, converted to pixels in the same way, and is made visible when
        // its width is set.
        int height = (int) (32*scale+0.5f);

        if(appsbar != null) {
            appsbar.setVisibility(View.VISIBLE);
            appsbar.setLayoutParams(new LinearLayout.LayoutParams(appswidth, height));
        }
        if(documentsbar != null) {
            documentsbar.setVisibility(View.VISIBLE);
            documentsbar.setLayoutParams(new LinearLayout.LayoutParams(documentswidth, height));
        }
        if(sheetsbar != null) {
            sheetsbar.setVisibility(View.VISIBLE);
            sheetsbar.setLayoutParams(new LinearLayout.LayoutParams(sheetswidth, height));
        }
        if(presentationsbar != null) {
            presentationsbar.setVisibility(View.VISIBLE);
            presentationsbar.setLayoutParams(new LinearLayout.LayoutParams(presentationswidth, height));
        }
        if(pdfsbar != null) {
            pdfsbar.setVisibility(View.VISIBLE);
            pdfsbar.setLayoutParams(new LinearLayout.LayoutParams(pdfswidth, height));
        }
        if(textsbar != null) {
            textsbar.setVisibility(View.VISIBLE);
            textsbar.setLayoutParams(new LinearLayout.LayoutParams(textswidth, height));
        }
        if(imagesbar != null) {
            imagesbar.setVisibility(View.VISIBLE);
            imagesbar.setLayoutParams(new LinearLayout.LayoutParams(imageswidth, height));
        }
        if(videosbar != null) {
            videosbar.setVisibility(View.VISIBLE);
            videosbar.setLayoutParams(new LinearLayout.LayoutParams(videoswidth, height));
        }
        if(booksbar != null) {
            booksbar.setVisibility(View.VISIBLE);
            booksbar.setLayoutParams(new LinearLayout.LayoutParams(bookswidth, height));
        }
        if(musicbar != null) {
            musicbar.setVisibility(View.VISIBLE);
            musicbar.setLayoutParams(new LinearLayout.LayoutParams(musicwidth, height));
        }
        if(archivesbar != null) {
            archivesbar.setVisibility(View.VISIBLE);
            archivesbar.setLayoutParams(new LinearLayout.LayoutParams(archiveswidth, height));
        }
        if(anotherbar != null) {
            anotherbar.setVisibility(View.VISIBLE);
            anotherbar.setLayoutParams(new LinearLayout.LayoutParams(anotherwidth, height));
        }
    }

    /**
     * Converts a nine-character rwx string such as "rwxr-x---" into three octal digits, here
     * "750", and as a side effect sets the nine checkboxes to match. It needs the permissions tab
     * built, since it writes to its static checkboxes. A triple outside the eight patterns, such
     * as one containing "s" or "t", is copied into the result as letters, and its checkboxes keep
     * their state.
     */
    private static String getChmod(String permissions) {

        // The string is split into user, group and other triples; a string shorter than nine
        // characters makes substring throw.
        String user = permissions.substring(0, 3);
        String group = permissions.substring(3, 6);
        String other = permissions.substring(6, 9);

        // Each triple maps to one octal digit with read = 4, write = 2 and execute = 1, so "r-x"
        // is 4 + 1 = 5.
        if(user.equals("rwx")) {
            userread.setChecked(true);
            userwrite.setChecked(true);
            userexecute.setChecked(true);
            user = "7";
        } else if(user.equals("rw-")) {
            userread.setChecked(true);
            userwrite.setChecked(true);
            userexecute.setChecked(false);
            user = "6";
        } else if(user.equals("r-x")) {
            userread.setChecked(true);
            userwrite.setChecked(false);
            userexecute.setChecked(true);
            user = "5";
        } else if(user.equals("r--")) {
            userread.setChecked(true);
            userwrite.setChecked(false);
            userexecute.setChecked(false);
            user = "4";
        } else if(user.equals("-wx")) {
            userread.setChecked(false);
            userwrite.setChecked(true);
            userexecute.setChecked(true);
            user = "3";
        } else if(user.equals("-w-")) {
            userread.setChecked(false);
            userwrite.setChecked(true);
            userexecute.setChecked(false);
            user = "2";
        } else if(user.equals("--x")) {
            userread.setChecked(false);
            userwrite.setChecked(false);
            userexecute.setChecked(true);
            user = "1";
        } else if(user.equals("---")) {
            userread.setChecked(false);
            userwrite.setChecked(false);
            userexecute.setChecked(false);
            user = "0";
        }

        if(group.equals("rwx")) {
            groupread.setChecked(true);
            groupwrite.setChecked(true);
            groupexecute.setChecked(true);
            group = "7";
        } else if(group.equals("rw-")) {
            groupread.setChecked(true);
            groupwrite.setChecked(true);
            groupexecute.setChecked(false);
            group = "6";
        } else if(group.equals("r-x")) {
            groupread.setChecked(true);
            groupwrite.setChecked(false);
            groupexecute.setChecked(true);
            group = "5";
        } else if(group.equals("r--")) {
            groupread.setChecked(true);
            groupwrite.setChecked(false);
            groupexecute.setChecked(false);
            group = "4";
        } else if(group.equals("-wx")) {
            groupread.setChecked(false);
            groupwrite.setChecked(true);
            groupexecute.setChecked(true);
            group = "3";
        } else if(group.equals("-w-")) {
            groupread.setChecked(false);
            groupwrite.setChecked(true);
            groupexecute.setChecked(false);
            group = "2";
        } else if(group.equals("--x")) {
            groupread.setChecked(false);
            groupwrite.setChecked(false);
            groupexecute.setChecked(true);
            group = "1";
        } else if(group.equals("---")) {
            groupread.setChecked(false);
            groupwrite.setChecked(false);
            groupexecute.setChecked(false);
            group = "0";
        }

        if(other.equals("rwx")) {
            otherread.setChecked(true);
            otherwrite.setChecked(true);
            otherexecute.setChecked(true);
            other = "7";
        } else if(other.equals("rw-")) {
            otherread.setChecked(true);
            otherwrite.setChecked(true);
            otherexecute.setChecked(false);
            other = "6";
        } else if(other.equals("r-x")) {
            otherread.setChecked(true);
            otherwrite.setChecked(false);
            otherexecute.setChecked(true);
            other = "5";
        } else if(other.equals("r--")) {
            otherread.setChecked(true);
            otherwrite.setChecked(false);
            otherexecute.setChecked(false);
            other = "4";
        } else if(other.equals("-wx")) {
            otherread.setChecked(false);
            otherwrite.setChecked(true);
            otherexecute.setChecked(true);
            other = "3";
        } else if(other.equals("-w-")) {
            otherread.setChecked(false);
            otherwrite.setChecked(true);
            otherexecute.setChecked(false);
            other = "2";
        } else if(other.equals("--x")) {
            otherread.setChecked(false);
            otherwrite.setChecked(false);
            otherexecute.setChecked(true);
            other = "1";
        } else if(other.equals("---")) {
            otherread.setChecked(false);
            otherwrite.setChecked(false);
            otherexecute.setChecked(false);
            other = "0";
        }

        return user+group+other;
    }

    /**
     * Sums file lengths under dir recursively. Each subfolder adds its own total and one to
     * directorynumber; each file adds one to filenumber, goes through topHeaviest and is put in
     * the first category whose extensions match its lower-cased path, otherwise in another. A
     * folder that is missing or unreadable contributes 0 bytes but is still counted as a folder by
     * its parent.
     */
    private long dirSize(File dir) {
        long bytesdir = 0;
        if (dir.exists() && dir.canRead()) {
            // listFiles returns null when the folder cannot be listed, and that case is skipped
            // like an unreadable folder.
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        bytesdir += dirSize(fileList[i]);
                        // A folder is counted after its contents, so directorynumber includes
                        // every nested level, not only direct children.
                        directorynumber = directorynumber + 1;
                    }
                    else {
                        bytesdir += fileList[i].length();
                        // Only files go through topHeaviest, so folders never appear in the
                        // top-files list.
                        topHeaviest(fileList[i]);
                        filenumber = filenumber + 1;
                        // The first matching branch wins; a name ending in ".tar.gz" lands in
                        // archives through its full suffix, while a file ending only in ".gz" goes
                        // to another.
                        if(fileList[i].getPath().toLowerCase().endsWith(".apk")) {
                            appssize = appssize + fileList[i].length();
                            appsnumber = appsnumber + 1;
                        } else if(fileList[i].getPath().toLowerCase().endsWith(".doc") || fileList[i].getPath().toLowerCase().endsWith(".docx")) {
                            documentssize = documentssize + fileList[i].length();
                            documentsnumber = documentsnumber + 1;
                        } else if(fileList[i].getPath().toLowerCase().endsWith(".xls") || fileList[i].getPath().toLowerCase().endsWith(".xlsx")) {
                            sheetssize = sheetssize + fileList[i].length();
                            sheetsnumber = sheetsnumber + 1;
                        } else if(fileList[i].getPath().toLowerCase().endsWith(".ppt") || fileList[i].getPath().toLowerCase().endsWith(".pptx")) {
                            presentationssize = presentationssize + fileList[i].length();
                            presentationsnumber = presentationsnumber + 1;
                        } else if(fileList[i].getPath().toLowerCase().endsWith(".pdf")) {
                            pdfssize = pdfssize + fileList[i].length();
                            pdfsnumber = pdfsnumber + 1;
                        } else if(fileList[i].getPath().toLowerCase().endsWith(".txt") || fileList[i].getPath().toLowerCase().endsWith(".rtf") || fileList[i].getPath().toLowerCase().endsWith(".xml") || fileList[i].getPath().toLowerCase().endsWith(".java") || fileList[i].getPath().toLowerCase().endsWith(".css") || fileList[i].getPath().toLowerCase().endsWith(".html") || fileList[i].getPath().toLowerCase().endsWith(".htm")) {
                            textssize = textssize + fileList[i].length();
                            textsnumber = textsnumber + 1;
                        } else if(fileList[i].getPath().toLowerCase().endsWith(".png") || fileList[i].getPath().toLowerCase().endsWith(".jpg") || fileList[i].getPath().toLowerCase().endsWith(".jpeg") || fileList[i].getPath().toLowerCase().endsWith(".bmp") || fileList[i].getPath().toLowerCase().endsWith(".gif")) {
                            imagessize = imagessize + fileList[i].length();
                            imagesnumber = imagesnumber + 1;
                        } else if(fileList[i].getPath().toLowerCase().endsWith(".mp4") || fileList[i].getPath().toLowerCase().endsWith(".avi") || fileList[i].getPath().toLowerCase().endsWith(".3gp") || fileList[i].getPath().toLowerCase().endsWith(".flv") || fileList[i].getPath().toLowerCase().endsWith(".mkv")) {
                            videossize = videossize + fileList[i].length();
                            videosnumber = videosnumber + 1;
                        } else if(fileList[i].getPath().toLowerCase().endsWith(".epub") || fileList[i].getPath().toLowerCase().endsWith(".djv") || fileList[i].getPath().toLowerCase().endsWith(".djvu")) {
                            booksize = booksize + fileList[i].length();
                            booksnumber = booksnumber + 1;
                        } else if(fileList[i].getPath().toLowerCase().endsWith(".mp3") || fileList[i].getPath().toLowerCase().endsWith(".wma") || fileList[i].getPath().toLowerCase().endsWith(".m4a") || fileList[i].getPath().toLowerCase().endsWith(".ogg") || fileList[i].getPath().toLowerCase().endsWith(".wav")) {
                            musicsize = musicsize + fileList[i].length();
                            musicnumber = musicnumber + 1;
                        } else if(fileList[i].getPath().toLowerCase().endsWith(".zip") || fileList[i].getPath().toLowerCase().endsWith(".rar") || fileList[i].getPath().toLowerCase().endsWith(".tar") || fileList[i].getPath().toLowerCase().endsWith(".tar.gz")) {
                            archivessize = archivessize + fileList[i].length();
                            archivesnumber = archivesnumber + 1;
                        } else {
                            anothersize = anothersize + fileList[i].length();
                            anothernumber = anothernumber + 1;
                        }
                    }
                }
            }
        }
        return bytesdir;
    }

    /**
     * Sums the sizes of every entry whose slash-prefixed name starts with zippath, after counting
     * its folders through getZipDirectoryNumber; non-directory entries also update filenumber and
     * the category totals with the same extension rules as dirSize. Entries never pass through
     * topHeaviest, so the top-files list stays empty for archive paths.
     */
    private long getZipEntryDirSize(String path, String zippath) {
        long bytesdir = 0;

        getZipDirectoryNumber(zippath);

        // If the archive cannot be opened the error is printed and 0 is returned.
        ZipFile zf = null;
        try {
            zf = new ZipFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(zf != null)
        {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String _zippath = entry.getName();
                // Entry names are given a leading "/" to match the form of zippath before the
                // prefix test; because a folder's zippath ends in "/", a sibling such as /docs2/
                // is not included when /docs/ is asked for.
                if(!_zippath.startsWith("/"))
                {
                    _zippath = "/" + _zippath;
                }
                if(_zippath.startsWith(zippath))
                {
                    // Matching directory entries add their sizes here too, not only files.
                    bytesdir += entry.getSize();

                }
                // Only non-directory entries count as files and get a category.
                if(!entry.isDirectory())
                {
                    if(_zippath.startsWith(zippath))
                    {
                        filenumber = filenumber + 1;
                    }
                    // The category comes from the raw entry name and the prefix test from the
                    // slash-prefixed one; both end the same way, so the extension test gives the
                    // same result either way.
                    if(entry.getName().toLowerCase().endsWith(".apk")) {
                        if(_zippath.startsWith(zippath))
                        {
                            appssize = appssize + entry.getSize();
                            appsnumber = appsnumber + 1;
                        }
                    } else if(entry.getName().toLowerCase().endsWith(".doc") || entry.getName().toLowerCase().endsWith(".docx")) {
                        if(_zippath.startsWith(zippath))
                        {
                            documentssize = documentssize + entry.getSize();
                            documentsnumber = documentsnumber + 1;
                        }
                    } else if(entry.getName().toLowerCase().endsWith(".xls") || entry.getName().toLowerCase().endsWith(".xlsx")) {
                        if(_zippath.startsWith(zippath))
                        {
                            sheetssize = sheetssize + entry.getSize();
                            sheetsnumber = sheetsnumber + 1;
                        }
                    } else if(entry.getName().toLowerCase().endsWith(".ppt") || entry.getName().toLowerCase().endsWith(".pptx")) {
                        if(_zippath.startsWith(zippath))
                        {
                            presentationssize = presentationssize + entry.getSize();
                            presentationsnumber = presentationsnumber + 1;
                        }
                    } else if(entry.getName().toLowerCase().endsWith(".pdf")) {
                        if(_zippath.startsWith(zippath))
                        {
                            pdfssize = pdfssize + entry.getSize();
                            pdfsnumber = pdfsnumber + 1;
                        }
                    } else if(entry.getName().toLowerCase().endsWith(".txt") || entry.getName().toLowerCase().endsWith(".rtf") || entry.getName().toLowerCase().endsWith(".xml") || entry.getName().toLowerCase().endsWith(".java") || entry.getName().toLowerCase().endsWith(".css") || entry.getName().toLowerCase().endsWith(".html") || entry.getName().toLowerCase().endsWith(".htm")) {
                        if(_zippath.startsWith(zippath))
                        {
                            textssize = textssize + entry.getSize();
                            textsnumber = textsnumber + 1;
                        }
                    } else if(entry.getName().toLowerCase().endsWith(".png") || entry.getName().toLowerCase().endsWith(".jpg") || entry.getName().toLowerCase().endsWith(".jpeg") || entry.getName().toLowerCase().endsWith(".bmp") || entry.getName().toLowerCase().endsWith(".gif")) {
                        if(_zippath.startsWith(zippath))
                        {
                            imagessize = imagessize + entry.getSize();
                            imagesnumber = imagesnumber + 1;
                        }
                    } else if(entry.getName().toLowerCase().endsWith(".mp4") || entry.getName().toLowerCase().endsWith(".avi") || entry.getName().toLowerCase().endsWith(".3gp") || entry.getName().toLowerCase().endsWith(".flv") || entry.getName().toLowerCase().endsWith(".mkv")) {
                        if(_zippath.startsWith(zippath))
                        {
                            videossize = videossize + entry.getSize();
                            videosnumber = videosnumber + 1;
                        }
                    } else if(entry.getName().toLowerCase().endsWith(".epub") || entry.getName().toLowerCase().endsWith(".djv") || entry.getName().toLowerCase().endsWith(".djvu")) {
                        if(_zippath.startsWith(zippath))
                        {
                            booksize = booksize + entry.getSize();
                            booksnumber = booksnumber + 1;
                        }
                    } else if(entry.getName().toLowerCase().endsWith(".mp3") || entry.getName().toLowerCase().endsWith(".wma") || entry.getName().toLowerCase().endsWith(".m4a") || entry.getName().toLowerCase().endsWith(".ogg") || entry.getName().toLowerCase().endsWith(".wav")) {
                        if(_zippath.startsWith(zippath))
                        {
                            musicsize = musicsize + entry.getSize();
                            musicnumber = musicnumber + 1;
                        }
                    } else if(entry.getName().toLowerCase().endsWith(".zip") || entry.getName().toLowerCase().endsWith(".rar") || entry.getName().toLowerCase().endsWith(".tar") || entry.getName().toLowerCase().endsWith(".tar.gz")) {
                        if(_zippath.startsWith(zippath))
                        {
                            archivessize = archivessize + entry.getSize();
                            archivesnumber = archivesnumber + 1;
                        }
                    } else {
                        if(_zippath.startsWith(zippath))
                        {
                            anothersize = anothersize + entry.getSize();
                            anothernumber = anothernumber + 1;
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
        return bytesdir;
    }

    /**
     * Looks up the entry by name without a leading slash, then with one, so either naming inside
     * the archive is found; if neither exists a blank ZipEntry is used, whose getSize returns -1
     * for an unknown size.
     */
    private long getZipEntrySize(String path, String zippath) {

        ZipFile file = null;
        try {
            file = new ZipFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: "/a/b.txt" is tried as "a/b.txt" first and then as "/a/b.txt".
        if(zippath.startsWith("/")) {
            zippath = zippath.substring(1, zippath.length());
        }
        ZipEntry entry = file.getEntry(zippath);
        if(entry == null) {
            entry = file.getEntry("/"+zippath);
        }
        if(entry == null) {
            entry = new ZipEntry(zippath);
        }
        // The archive is closed before returning; the ZipEntry keeps the size it was read with.
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return entry.getSize();
    }

    /**
     * Same lookup as getZipEntrySize, returning the entry's modification time in milliseconds; the
     * blank fallback entry gives -1.
     */
    private long getZipEntryTime(String path, String zippath) {

        ZipFile file = null;
        try {
            file = new ZipFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(zippath.startsWith("/")) {
            zippath = zippath.substring(1, zippath.length());
        }
        ZipEntry entry = file.getEntry(zippath);
        if(entry == null) {
            entry = file.getEntry("/"+zippath);
        }
        if(entry == null) {
            entry = new ZipEntry(zippath);
        }
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return entry.getTime();
    }

    /**
     * Counts folders under zippath by collecting, for each entry below it, the first path segment
     * after the prefix. Example with zippath "/a/": entry "a/b/c.txt" becomes "/a/b/c.txt", whose
     * remainder "b/c.txt" holds a "/", so "/a/b/" is counted once and searched the same way, where
     * "c.txt" has no slash and adds nothing.
     */
    private void getZipDirectoryNumber(String zippath) {
        ZipFile zf = null;
        ArrayList<String> counteddirs = new ArrayList<String>();

        try {
            // It opens _mode rather than a path argument, so it always reads the archive being
            // shown; each recursive call opens that archive again.
            zf = new ZipFile(_mode);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(zf != null)
        {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                String _zippath = entries.nextElement().getName();
                if(!_zippath.startsWith("/"))
                {
                    _zippath = "/" + _zippath;
                }
                if(_zippath.startsWith(zippath))
                {
                    if(_zippath.substring(zippath.length(), _zippath.length()).contains("/"))
                    {
                        // _path is zippath plus the first segment after it plus "/"; an entry
                        // directly inside zippath has no "/" in its remainder and adds nothing.
                        String _path = zippath+_zippath.substring(zippath.length(), _zippath.length()).split("/")[0] + "/";
                        // counteddirs is local to one call, so it removes duplicates among
                        // siblings only; many entries below /a/b/ still add one folder, since each
                        // folder is reached only from its parent's call.
                        if(!counteddirs.contains(_path) && !_path.equals(zippath))
                        {
                            if(new ZipEntry(_path).isDirectory()) {
                                counteddirs.add(_path);
                                directorynumber = directorynumber + 1;
                                getZipDirectoryNumber(_path);
                            }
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

    // Keeps the ten largest files in filepath, sorted by size
    private void topHeaviest(File file) {

        String path = file.getPath();
        long size = file.length();

        // While fewer than ten paths are held, every file is added and the list re-sorted largest
        // first.
        if (filepath.size() <= 9) {
            filepath.add(path);
            try
            {
                // An exception from the sort is printed and not rethrown; the path stays in the
                // list.
                Collections.sort(filepath, Sort_By_Size_Descending);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        } else {
            // Once the list is full, index 9 holds the smallest kept file; only a strictly larger
            // file is inserted. Example: with the smallest kept at 4 MB, a 6 MB file enters and
            // the 4 MB one drops out, while a 3 MB or 4 MB file is ignored.
            if (size > new File(filepath.get(9)).length()) {
                filepath.add(path);
                try
                {
                    Collections.sort(filepath, Sort_By_Size_Descending);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // After the add the list holds eleven paths, so index 10 is the smallest one and
                // is removed.
                int remove = 10;
                if(remove<=filepath.size()) {
                    filepath.remove(remove);
                }
            }
        }
    }

    /**
     * Example: "docs/a.pdf" gives extension "pdf" and type "application/pdf"; a name whose
     * extension MimeTypeMap does not know falls back to the localized generic file label.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if(type == null)
        {
            type = _activity.getString(R.string.file);
        }
        return type;
    }

    /**
     * Shows the calculating label before starting, hashes _dirPath on a worker thread into md5,
     * then shows the result and the copy button on the UI thread.
     */
    private class MD5AsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before the worker starts, so the row shows
            // progress at once; md5tv is set because the task is only started from that row's
            // click.
            md5tv.setSubLabelText(_activity.getString(R.string.calculating));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The worker writes the instance field directly; onPostExecute reads it on the UI
            // thread after the work ends.
            md5 = getMD5(_dirPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(md5tv != null) {
                md5tv.setSubLabelText(md5);
            }
            if(md5copy != null) {
                md5copy.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Streams the file into the digest and returns lowercase hex, two digits per byte, or the
     * localized error string when the file cannot be opened or read.
     */
    private String getMD5(String path){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        FileInputStream fis = null;
        try {
            // When the file cannot be opened, the localized error string is returned and becomes
            // the value shown as the digest and compared with the edit box.
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return _activity.getString(R.string.error);
        }
        // Reading 1024 bytes at a time keeps memory use flat for any file size; read returns -1 at
        // end of file and otherwise the count actually read, which update uses so a short last
        // chunk is hashed correctly.
        byte[] dataBytes = new byte[1024];
        int nread = 0;
        if(fis != null) {
            try {
                while ((nread = fis.read(dataBytes)) != -1) {
                    md.update(dataBytes, 0, nread);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return _activity.getString(R.string.error);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // digest completes the hash; for MD5 it returns 16 bytes, which become 32 hex characters.
        byte[] mdbytes = md.digest();
        StringBuffer sb = new StringBuffer("");
        for (byte mdbyte : mdbytes) {
            // Adding 0x100 forces three hex digits, so dropping the first keeps a leading zero:
            // byte 0x0a gives 10 + 256 = 266, "10a", then "0a"; byte -1 masks to 255, giving 511,
            // "1ff", then "ff".
            sb.append(Integer.toString((mdbyte & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Same flow as MD5AsyncTask, writing sha1 and updating the SHA-1 row and its copy button.
     */
    private class SHA1AsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sha1tv.setSubLabelText(_activity.getString(R.string.calculating));
        }

        @Override
        protected Void doInBackground(Void... params) {
            sha1 = getSHA1(_dirPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(sha1tv != null) {
                sha1tv.setSubLabelText(sha1);
            }
            if(sha1copy != null) {
                sha1copy.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same steps as getMD5 with the SHA-1 algorithm, whose 20-byte digest becomes 40 hex
     * characters.
     */
    private String getSHA1(String path){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return _activity.getString(R.string.error);
        }
        byte[] dataBytes = new byte[1024];
        int nread = 0;
        if(fis != null) {
            try {
                while ((nread = fis.read(dataBytes)) != -1) {
                    md.update(dataBytes, 0, nread);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return _activity.getString(R.string.error);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        byte[] mdbytes = md.digest();
        StringBuffer sb = new StringBuffer("");
        for (byte mdbyte : mdbytes) {
            sb.append(Integer.toString((mdbyte & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Sets or clears index 0, user read, of temppermissions, then updates the pending octal number
     * and the apply button in the same way as the inline listeners in instantiateItem.
     */
    class UserReadCheckListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                StringBuilder newPerm = new StringBuilder(temppermissions);
                newPerm.setCharAt(0, 'r');
                temppermissions = newPerm.toString();
            } else {
                StringBuilder newPerm = new StringBuilder(temppermissions);
                newPerm.setCharAt(0, '-');
                temppermissions = newPerm.toString();
            }

            tempchmodnumber.setText(getChmod(temppermissions));
            if(tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                tempchmodnumber.setVisibility(View.GONE);
                chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                changechmodbutton.setEnabled(false);
            } else if(!tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                tempchmodnumber.setVisibility(View.VISIBLE);
                chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                changechmodbutton.setEnabled(true);
            }
        }
    }
    /**
     * Same as UserReadCheckListener for index 1, user write.
     */
    class UserWriteCheckListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if(isChecked) {
                StringBuilder newPerm = new StringBuilder(temppermissions);
                newPerm.setCharAt(1, 'w');
                temppermissions = newPerm.toString();
            } else {
                StringBuilder newPerm = new StringBuilder(temppermissions);
                newPerm.setCharAt(1, '-');
                temppermissions = newPerm.toString();
            }

            tempchmodnumber.setText(getChmod(temppermissions));
            if(tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                tempchmodnumber.setVisibility(View.GONE);
                chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                changechmodbutton.setEnabled(false);
            } else if(!tempchmodnumber.getText().toString().equals(chmodnumber.getText().toString())) {
                tempchmodnumber.setVisibility(View.VISIBLE);
                chmodnumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                changechmodbutton.setEnabled(true);
            }
        }
    }

    /**
     * Returns the EXIF value as text, or "?" when the tag is missing; the orientation, flash and
     * white-balance branches test for that "?".
     */
    private String getExifTag(ExifInterface exif, String tag) {
        String attribute = exif.getAttribute(tag);

        if (null != attribute)
            return attribute;
        else
            return "?";
    }

    /**
     * Every tab layout's root must be a LinearLayout, as the cast here requires; the view is only
     * removed from the container, and the static references to its children remain until another
     * page replaces them.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
