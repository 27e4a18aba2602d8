package com.valradex.media.filemanager;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileIOService extends Service {

    /**
     * A single builder is reused for every notification of the job. onCreate sets its tap action
     * and auto-cancel once, and each entry method sets the icon and title before its tasks start.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Every notify and cancel in the service uses this one id, so each new state replaces the one
     * before and hideNotif removes it.
     */
    int ID = 1;
    /**
     * Count of items handled so far, or the number of matches during a search. Each Prepare task
     * and Search reset it to 0.
     */
    private int allcurrent = 0;
    /**
     * Total item count found by the Prepare task. The value 1 turns the bar indeterminate, since a
     * bar of one step says nothing. The value -10, set by Search, also makes it indeterminate and
     * shows the found count as text instead.
     */
    private int allmax = 0;
    /**
     * Set from the start intent by the entry methods. It opens the root-shell branches of
     * CopyTask, MoveTask, DeleteTask and search.
     */
    private boolean rootaccess;
    /**
     * For ZIP and RAR jobs this is the archive path, and for SEARCH it is the text searched for.
     * sendMessage passes it as searchpathname.
     */
    private String inputFile;
    /**
     * The target folder for copy, move and extraction, the output archive path for compression,
     * and the folder searched for SEARCH. checkFreeSpace measures free space against this path.
     */
    private String destdir;
    /**
     * The prefix that createZIP strips from each file path to form its entry name inside the
     * archive.
     */
    private String pathToZip;
    private PowerManager powerManager;
    /**
     * Acquired in each worker task's onPreExecute and released in its onPostExecute, so the CPU
     * keeps running while the screen is off during a long job.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Receives STOP, SHOW_NOTIF and HIDE_NOTIF on the INFORM_SERVICE action. onStartCommand
     * registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver broadcast = new ServiceControlReceiver();
    /**
     * The paths the job works on, taken from the start intent. For ZIP copy and extraction, the
     * Prepare task replaces its contents with the entry names to write, one per index.
     */
    private ArrayList<String> copiedfile = new ArrayList<>();
    /**
     * Paths created by the job, sent as message2. While isLoop is true, items met inside a tree
     * being processed are not added, so the list holds mostly the top-level results.
     */
    private ArrayList<String> donefiles = new ArrayList<>();
    /**
     * Holds two kinds of list. For compression it is the flat list of files to archive. For ZIP
     * copy and extraction it holds each entry's target path relative to destdir, at the same index
     * as its name in copiedfile.
     */
    private ArrayList<String> fileZipList = new ArrayList<>();
    /**
     * Paths marked hidden, read from preferences by the delete and search entry methods. Deletions
     * match against it, and search uses it to leave matches out.
     */
    private ArrayList<String> hiddenelements = new ArrayList<>();
    /**
     * When true, search reports hidden items too, and the hidden checks are not made.
     */
    private boolean hiddenfiles = false;
    /**
     * Broadcast that carries the current file's progress as progressonecurrent. Code that tracks
     * no percent sends 101 here.
     */
    private Intent intent = new Intent("com.valradex.media.filemanager.ONE");
    /**
     * Broadcast for the whole job. Extras put on it stay in place between sends, so each send also
     * carries whatever earlier calls left in it, such as progressallmax.
     */
    Intent intentall = new Intent("com.valradex.media.filemanager.ALL");
    private SharedPreferences preferences;
    /**
     * Each entry method creates new task objects, because an AsyncTask instance can execute only
     * once. Each Prepare task starts its partner from its onPostExecute.
     */
    public CompressZipTask compressziptask;
    public ExtractZIPTask extractziptask;
    public CopyTask copytask;
    public CopyZIPTask copyziptask;
    public DeleteTask deletetask;
    public MoveTask movetask;
    public QuickMoveTask quickmovetask;
    public ExtractRARTask extractrartask;
    public PrepareExtractRARTask prepareextractrartask;
    public PrepareCompressZipTask preparecompressziptask;
    public PrepareExtractZIPTask prepareextractziptask;
    public PrepareCopyZIPTask preparecopyziptask;
    public PrepareCopyTask preparecopytask;
    public PrepareMoveTask preparemovetask;
    public PrepareQuickMoveTask preparequickmovetask;
    public PrepareDeleteTask preparedeletetask;
    /**
     * Persisted URI grants, read only on API 21 and later in onCreate. An empty list makes write
     * failures set lollipop instead of naming the item in noaccess.
     */
    private List<UriPermission> perms;
    /**
     * True while the code is inside a tree, so that donefiles and removedfiles skip inner items.
     * The worker loops clear it after each top-level item.
     */
    private boolean isLoop = false;
    /**
     * kitkat is set when a write or delete fails on API 19, and lollipop when one fails on API 21
     * or later with no persisted grant. Both go out with every sendMessage.
     */
    private boolean kitkat = false;
    private boolean lollipop = false;
    /**
     * A static stop flag that the walks check before each step. A STOP broadcast sets it, every
     * worker clears it in onPreExecute and sets it again in onPostExecute. Being static, all
     * instances in the process share it.
     */
    public static boolean done = false;
    /**
     * Set by PrepareCopyZIPTask to the selected archive path that has the fewest slashes. copyZIP
     * cuts this path's parent from each entry name, and for extraction it stays null.
     */
    String copypathzip = null;
    /**
     * The names of items that could not be read, written, removed or extracted, sent under the
     * noaccess extra.
     */
    private ArrayList<String> noaccess = new ArrayList<>();
    /**
     * The first persisted tree URI. It is passed to every FileLP call and stays null when no grant
     * exists.
     */
    private Uri treeUri;
    /**
     * Set by showNotif and cleared by hideNotif. Each progress step checks it to choose between
     * the notification and a broadcast.
     */
    private boolean notifvisible = false;
    private static final String PREFERENCES_NAME = "Preferences";
    /**
     * Every worker task writes false here as it finishes, just before stopSelf.
     */
    private static final String FILE_OPERATION_RUNNING="file_operation_running";
    /**
     * Search results and the searched text, stored in preferences by SearchTask so that they
     * outlive the service.
     */
    private static final String FOUND_FILES="found_files";
    private static final String FOUND_FILES_NAME="found_files_name";
    private static final String HIDDEN_ELEMENTS="hidden_elements";
    public SearchTask searchtask;
    /**
     * Name of the item now being handled, shown by showNotif and sent by hideNotif, so a caller
     * that takes over the display can show it.
     */
    private String currentname = "file";
    /**
     * Paths removed by the job, sent as message3. As with donefiles, isLoop skips items inside a
     * tree.
     */
    private ArrayList<String> removedfiles = new ArrayList<>();
    /**
     * Removed paths that were also in hiddenelements, sent as message4.
     */
    private ArrayList<String> removedhiddenfilespathes = new ArrayList<>();
    /**
     * Search matches. SearchTask adds NO_RESULTS when the list is empty.
     */
    private ArrayList<String> searchpath = new ArrayList<>();

    /**
     * Returns null, so the service cannot be bound. Callers reach it only through start intents
     * and local broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU awake and lets the screen turn off. The worker tasks
        // acquire it and release it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        // MODE_MULTI_PROCESS makes the preferences reload from disk, so values written by another
        // process are seen.
        preferences = getSharedPreferences(PREFERENCES_NAME, MODE_MULTI_PROCESS);
        mBuilder = new NotificationCompat.Builder(getBaseContext());
        Intent resultIntent = new Intent(getBaseContext(), MainFileActivity.class);
        // A unique action built from the current time keeps this PendingIntent from matching an
        // older one for the same activity.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        mBuilder.setContentIntent(PendingIntent.getActivity(getBaseContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mBuilder.setAutoCancel(true);
        // Persisted grants exist only from API 21. Below that, perms stays null and treeUri stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            perms = getBaseContext().getContentResolver().getPersistedUriPermissions();
            if (!perms.isEmpty()) {
                // Only the first grant is used. Every FileLP call in the service gets this one
                // tree URI.
                treeUri = perms.get(0).getUri();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valradex.media.filemanager.INFORM_SERVICE");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcast, filter);
        // A null intent reaches this method when the system restarts the service after killing it.
        // The job's data is then lost, so an aborted notification is shown and the service stops.
        if (intent != null) {
            String fileoperation = intent.getStringExtra("fileoperation");
            String adr = intent.getStringExtra("adr");
            ArrayList<String> copfile = intent.getStringArrayListExtra("copiedfile");
            // This local shadows the field of the same name. Each entry method copies the value
            // into the field, where the tasks read it.
            boolean rootaccess = intent.getBooleanExtra("rootaccess", false);
            String path = intent.getStringExtra("path");
            String file_archive = intent.getStringExtra("file_archive");
            String searchingfile = intent.getStringExtra("searchingfile");
            boolean hidden_files = intent.getBooleanExtra("hiddenfiles", false);
            // The values compared are all different, so at most one branch runs. Each branch sets
            // its fields and starts its Prepare task, or SearchTask for SEARCH.
            if (fileoperation.equals("COPY")) {
                copyFile(adr, copfile, rootaccess);
            }
            if (fileoperation.equals("COPY_ZIP")) {
                copyFileZIP(file_archive, adr, copfile, rootaccess);
            }
            if (fileoperation.equals("DELETE")) {
                deleteFile(copfile, rootaccess);
            }
            if (fileoperation.equals("MOVE")) {
                moveFile(adr, copfile, rootaccess);
            }
            if (fileoperation.equals("COMPRESS_ZIP")) {
                compressFile(adr, copfile, path);
            }
            if (fileoperation.equals("EXTRACT_RAR")) {
                extractRAR(file_archive, adr);
            }
            if (fileoperation.equals("EXTRACT_ZIP")) {
                extractZIP(file_archive, adr);
            }
            if (fileoperation.equals("SEARCH")) {
                Search(searchingfile, adr, rootaccess, hidden_files);
            }
        } else {
            mBuilder.setContentText(getText(R.string.operationaborted)).setSmallIcon(R.drawable.error).setContentTitle(getText(R.string.error)).setProgress(0, 0, false).setOngoing(false);
            mNotificationManager.notify(ID, mBuilder.build());
            stopSelf();
        }
        // The return value comes from Service's default handling.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on SHOW_NOTIF. It draws the current name and count into the notification, and sets
     * notifvisible so that later steps update the notification instead of broadcasting.
     */
    private void showNotif() {
        mBuilder.setContentText(currentname);
        if (allmax == 1) {
            mBuilder.setProgress(0, 0, true);
        } else if (allmax == -10) {
            mBuilder.setProgress(0, 0, true);
            mBuilder.setContentText(getText(R.string.found).toString() + " " + allcurrent);
        } else {
            mBuilder.setProgress(allmax, allcurrent, false);
        }
        mBuilder.setOngoing(true);
        mNotificationManager.notify(ID, mBuilder.build());
        notifvisible = true;
    }

    /**
     * Runs on HIDE_NOTIF. It removes the notification, clears notifvisible, and sends the current
     * name and count on intentall so the caller can keep showing them.
     */
    private void hideNotif() {
        mNotificationManager.cancel(ID);
        notifvisible = false;
        intentall.putExtra("message", currentname);
        intentall.putExtra("progressallcurrent", allcurrent);
        LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
    }

    /**
     * Sends msg together with every result list and flag on intentall. The messages used are
     * "anal" from each Prepare task as it starts, "space" when free space runs out, and "done"
     * from each worker's onPostExecute.
     */
    private void sendMessage(String msg) {
        intentall.putExtra("message", msg);
        intentall.putExtra("message2", donefiles);
        intentall.putExtra("message3", removedfiles);
        intentall.putExtra("message4", removedhiddenfilespathes);
        intentall.putExtra("noaccess", noaccess);
        intentall.putExtra("searchpath", searchpath);
        intentall.putExtra("searchpathname", inputFile);
        intentall.putExtra("kitkat", kitkat);
        intentall.putExtra("lollipop", lollipop);
        LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
    }

    /**
     * Only raises the shared flag. Any walk that is running stops at its next check of done.
     */
    private void Done() {
        done = true;
    }

    /**
     * Unregisters the control receiver when the service stops, either through stopSelf at the end
     * of a task or through the system.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);
    }

    /**
     * Asks the media scanner to look at path again, so media apps see files that were created or
     * removed. From API 19 it scans the one file. Before that it broadcasts MEDIA_MOUNTED for the
     * path. Any exception is only printed.
     */
    private void rescanMediaDataBase(String path) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + new File(path));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds to allmax one step for each readable file in copiedfile and hands everything else to
     * countFileInDir. The total must match the steps that copy, copyRoot, delete and deleteRoot
     * count, for the bar to end full. The count stops when done is set.
     */
    private void countFileAndSize() {
        if (!done) {
            for (String temp : copiedfile) {
                File file = new File(temp);
                if (!file.isDirectory() && file.canRead() && !done) {
                    allmax++;
                } else {
                    if (!done) {
                        countFileInDir(temp);
                    }
                }
            }
        }
    }

    /**
     * Counts the readable files under path recursively. A path that cannot be read or listed
     * counts as one item, like the single step copyRoot or deleteRoot gives it. An empty folder
     * adds 0. For example, a folder holding x.jpg and sub/ with two files adds 3.
     */
    private void countFileInDir(String path) {
        File file = new File(path);
        File[] files;
        if (!done) {
            if (file.canRead() && file != null && file.listFiles() != null) {
                files = file.listFiles();
                for (File filetemp : files) {
                    if (!filetemp.isDirectory() && filetemp.canRead() && !done) {
                        allmax++;
                    } else {
                        if (!done) {
                            countFileInDir(filetemp.getPath());
                        }
                    }
                }
            } else {
                if (!done) {
                    allmax++;
                }
            }
        }
    }

    /**
     * Returns false only when the FileLP.canWrite check passes for adr and the free bytes there
     * are fewer than the length of file. In every other case it returns true. Free bytes are the
     * available blocks times the block size, multiplied as long so that large volumes do not
     * overflow int.
     */
    private boolean checkFreeSpace(String adr, String file) {
        boolean result = true;
        File dest = new File(adr);
        File checkFile = new File(file);
        long counted = 0;
        if (FileLP.canWrite(getApplicationContext(), treeUri, dest.getPath())) {
            try {
                StatFs stat = new StatFs(adr);
                counted = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            } catch (IllegalArgumentException e) {
                // ignore, stick to 0 answer
            }

            // For example, 10 free blocks of 4096 bytes give 40960 bytes, so a 50000-byte file
            // returns false. When StatFs failed, counted is still 0 and any file that is not empty
            // returns false.
            if (counted < checkFile.length()) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * True when src lies on a mount from getExternalMounts and dest starts with that same mount.
     * The first mount that matches src decides, and a src on no known mount gives false.
     */
    private boolean isOnTheSameStorage(String dest, String src) {
        boolean result = false;
        for (String mount : new ArrayList<>(getExternalMounts())) {
            // count is the number of slashes in the mount, which is also the index of its last
            // segment after splitting on "/". Comparing that segment of src stops a mere string
            // prefix from matching: for mount /storage/emulated/0 (count 3), the path
            // /storage/emulated/01/x has "01" at index 3 and does not match.
            int count = mount.length() - mount.replace("/", "").length();
            if (src.startsWith(mount) && mount.split("/")[count].equals(src.split("/")[count])) {
                if (dest.startsWith(mount)) {
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Lists readable storage roots. The primary external storage directory comes first, followed
     * by mount points from /proc/mounts. The file is read again on every call, and on any
     * exception the list gathered so far is returned.
     */
    public static ArrayList<String> getExternalMounts() {
        ArrayList<String> mounts = new ArrayList<>();
        String line = "";
        try {
            DataInputStream in = new DataInputStream(new FileInputStream("/proc/mounts"));
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String sdcard = Environment.getExternalStorageDirectory().getPath();
            if (new File(sdcard).exists() && new File(sdcard).canRead()) {
                mounts.add(sdcard);
            }
            while ((line = br.readLine()) != null) {
                // A line is kept only if it has none of asec, legacy or Android/obb and its device
                // starts with one of the four block, fuse or media_rw prefixes. Every other line
                // is skipped.
                if (!(!line.contains("asec") && !line.contains("legacy") && !line.contains("Android/obb") && (line.startsWith("/dev/block/vold/") || line.startsWith("/dev/block/sd") || line.startsWith("/dev/fuse") || line.startsWith("/mnt/media_rw")))) {
                    continue;
                }
                // In /proc/mounts the second space-separated field is the mount point.
                final String[] lineElements = line.split(" ");
                File path = new File(lineElements[1]);
                // Skips mount points that are missing, unreadable, under /system or already
                // listed. It also skips one whose last segment ends a path already listed, so
                // /mnt/media_rw/card is left out when /storage/card is present.
                if ((!path.exists() && !path.isDirectory() && !path.canWrite()) || !path.exists() || !path.canRead() || path.getPath().contains("/system") || mounts.contains(lineElements[1]) || ArrayContains(mounts, lineElements[1].substring(lineElements[1].lastIndexOf("/"), lineElements[1].length()))) {
                    continue;
                }
                mounts.add(lineElements[1]);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mounts;
    }

    /**
     * True if any element ends with stringtocheck. getExternalMounts passes a last segment with
     * its leading slash, so only whole segments match.
     */
    private static boolean ArrayContains(ArrayList<String> array, String stringtocheck) {
        boolean result = false;
        for (String temp : array) {
            if (temp.endsWith(stringtocheck)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A plain prefix test against each mount. Unlike isOnTheSameStorage, it does not compare the
     * last segment, and it reads /proc/mounts on each call.
     */
    public static boolean startsWithExternalMount(String path) {
        boolean result = false;
        for (String mount : new ArrayList<>(getExternalMounts())) {
            if (path.startsWith(mount)) {
                result = true;
                break;
            }
        }
        return result;
    }

    // Wraps a path in single quotes so the shell takes it as one literal argument.
    private static String shellQuote(String path) {
        // Each inner quote becomes close-quote, escaped quote, open-quote. For example, it's.txt
        // becomes 'it'\''s.txt'.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /**
     * The fields must be set before the Prepare task starts, because both tasks read copiedfile,
     * destdir and rootaccess rather than parameters.
     */
    private void copyFile(String adr, ArrayList<String> cf, boolean ra) {
        mBuilder.setSmallIcon(R.drawable.copy_white).setContentTitle(getText(R.string.copying));
        copytask = new CopyTask();
        preparecopytask = new PrepareCopyTask();
        rootaccess = ra;
        destdir = adr;
        copiedfile = cf;
        preparecopytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies src to dest and recurses into folders. A taken dest name first gets a numbered
     * suffix. A folder is made and each child is copied after a free-space check. A file is
     * streamed in 2 KB blocks with percent broadcasts. Each file counts one progress step, folders
     * count none, matching countFileInDir.
     */
    private void copy(File src, File dest) {
        if (!done) {
            File first = dest;
            int i = 1;
            // The loop tries suffixes until a free name is found. Every try is built from first,
            // so the suffixes do not stack.
            while (dest.exists() && !done) {
                if (dest.toString().substring(dest.toString().lastIndexOf('/'), dest.toString().length()).contains(".")) {
                    // The number goes before the last dot. For example, /x/archive.tar.gz becomes
                    // /x/archive.tar (1).gz, then /x/archive.tar (2).gz.
                    dest = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().lastIndexOf('.')) + " (" + i + ")." + first.toString().substring(first.toString().lastIndexOf('.') + 1, first.toString().length()));
                } else {
                    // Without a dot the number is appended. For example, /x/Music becomes /x/Music
                    // (1).
                    dest = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().length()) + " (" + i + ")");
                }
                i++;
            }
            // Only a readable folder is copied as a tree. An unreadable folder takes the file
            // branch, where FileInputStream fails, so its name ends up in noaccess.
            if (src.isDirectory() && src.canRead() && !done) {
                if (!dest.exists() && !done) {
                    // The new folder goes into donefiles only when no top-level item has been
                    // recorded yet in this walk. Setting isLoop keeps the children out of the
                    // list.
                    if (dest.mkdir()) {
                        if (!isLoop) {
                            donefiles.add(dest.getPath());
                            isLoop = true;
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (perms.isEmpty()) {
                            lollipop = true;
                        } else {
                            FileLP.mkdir(getApplicationContext(), treeUri, dest.getPath());
                            if (!isLoop) {
                                donefiles.add(dest.getPath());
                                isLoop = true;
                            }
                        }
                    }
                }
                // Each child gets its own free-space check against destdir. One failure sends
                // "space" and sets done, which ends this walk and the worker's loop.
                String[] children = src.list();
                for (String file : children) {
                    File file2 = new File(src, file);
                    File destFile = new File(dest, file);
                    if (!done) {
                        if (checkFreeSpace(destdir, file2.getPath())) {
                            copy(file2, destFile);
                            isLoop = true;
                        } else {
                            sendMessage("space");
                            done = true;
                        }
                    }
                }
            } else {
                // Only files advance allcurrent, in the same way that countFileInDir counts only
                // files.
                allcurrent++;
                currentname=src.getName();
                // The step goes to the notification when it is shown. Otherwise it is broadcast
                // with the file name for the caller's own display.
                if (notifvisible) {
                    mBuilder.setContentText(src.getName());
                    if (allmax == 1) {
                        mBuilder.setProgress(0, 0, true);
                    } else {
                        mBuilder.setProgress(allmax, allcurrent, false);
                    }
                    mBuilder.setOngoing(true);
                    mNotificationManager.notify(ID, mBuilder.build());
                } else {
                    intentall.putExtra("message", src.getName());
                    intentall.putExtra("progressallcurrent", allcurrent);
                    LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
                }
                InputStream in = null;
                try {
                    in = new FileInputStream(src);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (in != null) {
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(dest);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Opening falls back in order: FileOutputStream, then MediaFileFunctions on
                    // API 19, then creating the file through FileLP on API 21 and later and
                    // opening a FileLP stream.
                    if (out == null && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        out = MediaFileFunctions.getOutputStreamKK(this, dest.getPath());
                    }
                    if (out == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            // createNewFile returns false when dest already exists, and the FileLP
                            // create runs in that case too before the stream is opened.
                            if (!dest.createNewFile()) {
                                FileLP.createNewFile(getApplicationContext(), treeUri, "application/*", dest.getPath());
                            }
                        } catch (IOException e) {
                            FileLP.createNewFile(getApplicationContext(), treeUri, "application/*", dest.getPath());
                            e.printStackTrace();
                        }
                        out = FileLP.getOutputStream(getApplicationContext(), treeUri, dest.getPath());
                    }
                    if (out != null) {
                        BufferedInputStream bufferedIn = new BufferedInputStream(in);
                        BufferedOutputStream bufferedOut = new BufferedOutputStream(out);
                        byte[] buffer = new byte[1024 * 2];
                        int length;
                        long total = 0;
                        // An empty source keeps srcLength at 1, so the percent division never
                        // divides by zero.
                        long srcLength = 1;
                        int current = 0;
                        if (src.length() != 0) {
                            srcLength = src.length();
                        }
                        // a failed read or write ends the copy of this file, which counts as not copied
                        while (true) {
                            try {
                                while ((length = bufferedIn.read(buffer)) > 0 && !done) {
                                    total += length;
                                    // The percent uses integer division, and only multiples of 5
                                    // are sent. For a 10000-byte file the blocks give 20, 40, 61,
                                    // 81 and 100, so only 20, 40 and 100 are broadcast.
                                    current = (int) ((total * 100) / srcLength);
                                    if (current == 0 || current == 5 || current == 10 || current == 15 || current == 20 || current == 25 || current == 30 || current == 35 || current == 40 || current == 45 || current == 50 || current == 55 || current == 60 || current == 65 || current == 70 || current == 75 || current == 80 || current == 85 || current == 90 || current == 95 || current == 100) {
                                        intent.putExtra("progressonecurrent", current);
                                        LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
                                    }
                                    try {
                                        bufferedOut.write(buffer, 0, length);
                                    } catch (IOException e) {
                                        throw e;
                                    }
                                }
                                // When done stops the loop early, the file is flushed and closed
                                // with only part of its bytes.
                                bufferedOut.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                                noaccess.add(src.getName());
                            }
                            break;
                        }
                        // A file copied as a top-level item is recorded. Files inside a tree are
                        // not, because the folder's isLoop is already true.
                        if (!isLoop) {
                            donefiles.add(dest.getPath());
                        }
                        try {
                            bufferedIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            bufferedOut.close();
                            // The media scan runs only after the output closed without an
                            // exception.
                            rescanMediaDataBase(dest.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no output stream the item is not copied. The flag or name set here
                        // reports why.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            kitkat = true;
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            noaccess.add(dest.getName());
                        } else {
                            if (perms.isEmpty()) {
                                lollipop = true;
                            } else {
                                noaccess.add(dest.getName());
                            }
                        }
                    }
                } else {
                    noaccess.add(src.getName());
                }
            }
        }
    }

    /**
     * Copies one top-level item through RootFile.copyTo, to a free name chosen as in copy. It
     * counts as one step whatever its size and sends 101 as the percent, since no bytes are
     * tracked.
     */
    private void copyRoot(String pathDir, String destPath) {
        File src = new File(pathDir);
        File dest = new File(destPath);
        File first = dest;
        int i = 1;
        while (dest.exists() && !done) {
            if (dest.toString().substring(dest.toString().lastIndexOf('/'), dest.toString().length()).contains(".")) {
                dest = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().lastIndexOf('.')) + " (" + i + ")." + first.toString().substring(first.toString().lastIndexOf('.') + 1, first.toString().length()));
            } else {
                dest = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().length()) + " (" + i + ")");
            }
            i++;
        }
        allcurrent++;
        currentname=src.getName();
        if (notifvisible) {
            mBuilder.setContentText(src.getName());
            if (allmax == 1) {
                mBuilder.setProgress(0, 0, true);
            } else {
                mBuilder.setProgress(allmax, allcurrent, false);
            }
            mBuilder.setOngoing(true);
            mNotificationManager.notify(ID, mBuilder.build());
        } else {
            intentall.putExtra("message", src.getName());
            intentall.putExtra("progressallcurrent", allcurrent);
            LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
            intent.putExtra("progressonecurrent", 101);
            LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
        }
        // On success the top-level target goes into donefiles. On failure the source name goes
        // into noaccess.
        if (new RootFile(pathDir).copyTo(dest)) {
            if (!isLoop) {
                donefiles.add(dest.getPath());
            }
        } else {
            noaccess.add(src.getName());
        }
    }

    /**
     * Hidden paths are loaded before deleting, so that removals of them can be reported through
     * removedhiddenfilespathes.
     */
    private void deleteFile(ArrayList<String> cf, boolean ra) {
        Set<String> set = preferences.getStringSet(HIDDEN_ELEMENTS, null);
        if (set != null) {
            hiddenelements.addAll(set);
        }
        mBuilder.setSmallIcon(R.drawable.delete_white).setContentTitle(getText(R.string.deleting));
        deletetask = new DeleteTask();
        preparedeletetask = new PrepareDeleteTask();
        rootaccess = ra;
        copiedfile = cf;
        preparedeletetask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes file, emptying folders depth first. Each removal tries File.delete, then
     * MediaFileFunctions.deleteKK on API 19 and FileLP.delete on API 21 and later. Below API 19 a
     * failure goes to noaccess, and on API 21 and later with no grant it sets lollipop. Files add
     * progress steps and folders do not.
     */
    public void delete(File file) {
        if (file != null) {
            if (file.isDirectory() && file.canRead() && !done) {
                // An empty readable folder is removed at once. It goes into removedfiles only as a
                // top-level item.
                if (file.list().length == 0 && !done) {
                    if (file.delete()) {
                        if (!isLoop) {
                            removedfiles.add(file.getPath());
                        }
                        removeHiddenFilesPath(file.getPath());
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        if (MediaFileFunctions.deleteKK(this, file.getPath())) {
                            if (!isLoop) {
                                removedfiles.add(file.getPath());
                            }
                            removeHiddenFilesPath(file.getPath());
                        } else {
                            kitkat = true;
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                            noaccess.add(file.getName());
                    } else {
                        if (FileLP.delete(this, treeUri, file.getPath())) {
                            if (!isLoop) {
                                removedfiles.add(file.getPath());
                            }
                            removeHiddenFilesPath(file.getPath());
                        } else {
                            if (perms.isEmpty()) {
                                lollipop = true;
                            } else {
                                noaccess.add(file.getName());
                            }
                        }
                    }
                } else {
                    // A folder with content has each child deleted first with isLoop set. The
                    // folder itself is removed only if it is empty afterwards, and is kept when
                    // anything in it was left.
                    String files[] = file.list();
                    if (files != null) {
                        for (String temp : files) {
                            File fileDelete = new File(file, temp);
                            isLoop = true;
                            delete(fileDelete);
                        }
                        if (file.list().length == 0 && !done) {
                            if (file.delete()) {
                                // Clearing isLoop just before the check means every emptied folder
                                // that is removed goes into removedfiles, nested folders included.
                                isLoop = false;
                                if (!isLoop) {
                                    removedfiles.add(file.getPath());
                                }
                                removeHiddenFilesPath(file.getPath());
                            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                if (MediaFileFunctions.deleteKK(this, file.getPath())) {
                                    isLoop = false;
                                    if (!isLoop) {
                                        removedfiles.add(file.getPath());
                                    }
                                    removeHiddenFilesPath(file.getPath());
                                } else {
                                    kitkat = true;
                                }
                            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                                noaccess.add(file.getName());
                            } else {
                                if (FileLP.delete(this, treeUri, file.getPath())) {
                                    isLoop = false;
                                    if (!isLoop) {
                                        removedfiles.add(file.getPath());
                                    }
                                    removeHiddenFilesPath(file.getPath());
                                } else {
                                    if (perms.isEmpty()) {
                                        lollipop = true;
                                    } else {
                                        noaccess.add(file.getName());
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Anything that is not a readable folder counts as one step here, including an
                // unreadable folder, just as countFileInDir counts it.
                allcurrent++;
                currentname=file.getName();
                if (notifvisible) {
                    mBuilder.setContentText(file.getName());
                    if (allmax == 1) {
                        mBuilder.setProgress(0, 0, true);
                    } else {
                        mBuilder.setProgress(allmax, allcurrent, false);
                    }
                    mBuilder.setOngoing(true);
                    mNotificationManager.notify(ID, mBuilder.build());
                } else {
                    intentall.putExtra("message", file.getName());
                    intentall.putExtra("progressallcurrent", allcurrent);
                    LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
                    intent.putExtra("progressonecurrent", 101);
                    LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
                }
                if (!done) {
                    // The first file removed as a top-level item is recorded and sets isLoop. The
                    // worker clears isLoop again before the next item.
                    if (file.delete()) {
                        if (!isLoop) {
                            removedfiles.add(file.getPath());
                            isLoop = true;
                        }
                        removeHiddenFilesPath(file.getPath());
                    } else {
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            if (MediaFileFunctions.deleteKK(this, file.getPath())) {
                                if (!isLoop) {
                                    removedfiles.add(file.getPath());
                                    isLoop = true;
                                }
                                removeHiddenFilesPath(file.getPath());
                            } else {
                                kitkat = true;
                            }
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                            noaccess.add(file.getName());
                        } else {
                            if (FileLP.delete(this, treeUri, file.getPath())) {
                                if (!isLoop) {
                                    removedfiles.add(file.getPath());
                                    isLoop = true;
                                }
                                removeHiddenFilesPath(file.getPath());
                            } else {
                                if (perms.isEmpty()) {
                                    lollipop = true;
                                } else {
                                    noaccess.add(file.getName());
                                }
                            }
                        }
                    }
                }
            }
            // Every path handled is rescanned, whether it was removed or not, so media apps drop
            // their entries for removed files.
            rescanMediaDataBase(file.getPath());
        }
    }

    /**
     * Deletes one top-level item through RootFile.delete, counted as one step with 101 as the
     * percent.
     */
    private void deleteRoot(String pathDir) {
        File file = new File(pathDir);
        allcurrent++;
        currentname=file.getName();
        if (notifvisible) {
            mBuilder.setContentText(file.getName());
            if (allmax == 1) {
                mBuilder.setProgress(0, 0, true);
            } else {
                mBuilder.setProgress(allmax, allcurrent, false);
            }
            mBuilder.setOngoing(true);
            mNotificationManager.notify(ID, mBuilder.build());
        } else {
            intentall.putExtra("message", file.getName());
            intentall.putExtra("progressallcurrent", allcurrent);
            LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
            intent.putExtra("progressonecurrent", 101);
            LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
        }
        if (new RootFile(pathDir).delete()) {
            if (!isLoop) {
                removedfiles.add(file.getPath());
            }
            removeHiddenFilesPath(file.getPath());
        } else {
            noaccess.add(file.getName());
        }
    }

    /**
     * Records filepath in removedhiddenfilespathes when it was marked hidden, so the caller can
     * drop it from its hidden set.
     */
    private void removeHiddenFilesPath(String filepath){
        if(hiddenelements.contains(filepath)){
            removedhiddenfilespathes.add(filepath);
        }
    }

    /**
     * Both task pairs are created, but only one pair runs, depending on whether source and target
     * share a storage.
     */
    private void moveFile(String adr, ArrayList<String> cf, boolean ra) {
        mBuilder.setSmallIcon(R.drawable.movehere_white).setContentTitle(getText(R.string.moving));
        movetask = new MoveTask();
        preparemovetask = new PrepareMoveTask();
        quickmovetask = new QuickMoveTask();
        preparequickmovetask = new PrepareQuickMoveTask();
        rootaccess = ra;
        destdir = adr;
        copiedfile = cf;
        // Only the first selected item decides the storage for the whole list. QuickMoveTask
        // renames, and MoveTask copies and then deletes.
        if (isOnTheSameStorage(adr, copiedfile.get(0))) {
            preparequickmovetask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            preparemovetask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Removes a source tree after it has been copied, trying the same fallbacks as delete. Unlike
     * delete, it sends no progress and does not track hidden paths.
     */
    private void deletemove(File file) {
        if (file.isDirectory() && file.canRead() && !done) {
            if (file.list().length == 0 && !done) {
                if (file.delete()) {
                    if (!isLoop) {
                        removedfiles.add(file.getPath());
                    }
                } else {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        if (MediaFileFunctions.deleteKK(this, file.getPath())) {
                            if (!isLoop) {
                                removedfiles.add(file.getPath());
                            }
                        } else {
                            kitkat = true;
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                        noaccess.add(file.getName());
                    } else {
                        if (FileLP.delete(this, treeUri, file.getPath())) {
                            if (!isLoop) {
                                removedfiles.add(file.getPath());
                            }
                        } else {
                            if (perms.isEmpty()) {
                                lollipop = true;
                            } else {
                                noaccess.add(file.getName());
                            }
                        }
                    }
                }
            } else {
                String files[] = file.list();
                for (String temp : files) {
                    File fileDelete = new File(file, temp);
                    isLoop = true;
                    deletemove(fileDelete);
                }
                if (file.list().length == 0 && !done) {
                    if (file.delete()) {
                        isLoop = false;
                        if (!isLoop) {
                            removedfiles.add(file.getPath());
                        }
                    } else {
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            if (MediaFileFunctions.deleteKK(this, file.getPath())) {
                                isLoop = false;
                                if (!isLoop) {
                                    removedfiles.add(file.getPath());
                                }
                            } else {
                                kitkat = true;
                            }
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                            noaccess.add(file.getName());
                        } else {
                            if (FileLP.delete(this, treeUri, file.getPath())) {
                                isLoop = false;
                                if (!isLoop) {
                                    removedfiles.add(file.getPath());
                                }
                            } else {
                                if (perms.isEmpty()) {
                                    lollipop = true;
                                } else {
                                    noaccess.add(file.getName());
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (!done) {
                if (file.delete()) {
                    if (!isLoop) {
                        removedfiles.add(file.getPath());
                        isLoop = true;
                    }
                } else {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        if (MediaFileFunctions.deleteKK(this, file.getPath())) {
                            if (!isLoop) {
                                removedfiles.add(file.getPath());
                                isLoop = true;
                            }
                        } else {
                            kitkat = true;
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                        noaccess.add(file.getName());
                    } else {
                        if (FileLP.delete(this, treeUri, file.getPath())) {
                            if (!isLoop) {
                                removedfiles.add(file.getPath());
                                isLoop = true;
                            }
                        } else {
                            if (perms.isEmpty()) {
                                lollipop = true;
                            } else {
                                noaccess.add(file.getName());
                            }
                        }
                    }
                }
            }
        }
        rescanMediaDataBase(file.getPath());
    }

    /**
     * Moves one top-level item through RootFile.moveTo, to a free name chosen as in copy. On
     * success both the source and the target are recorded.
     */
    private void moveRoot(String pathDir, String destPath) {
        File src = new File(pathDir);
        File dest = new File(destPath);
        File first = dest;
        int i = 1;
        while (dest.exists() && !done) {
            if (dest.toString().substring(dest.toString().lastIndexOf('/'), dest.toString().length()).contains(".")) {
                dest = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().lastIndexOf('.')) + " (" + i + ")." + first.toString().substring(first.toString().lastIndexOf('.') + 1, first.toString().length()));
            } else {
                dest = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().length()) + " (" + i + ")");
            }
            i++;
        }
        allcurrent++;
        currentname=src.getName();
        if (notifvisible) {
            mBuilder.setContentText(src.getName());
            if (allmax == 1) {
                mBuilder.setProgress(0, 0, true);
            } else {
                mBuilder.setProgress(allmax, allcurrent, false);
            }
            mBuilder.setOngoing(true);
            mNotificationManager.notify(ID, mBuilder.build());
        } else {
            intentall.putExtra("message", src.getName());
            intentall.putExtra("progressallcurrent", allcurrent);
            LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
            intent.putExtra("progressonecurrent", 101);
            LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
        }
        if (new RootFile(pathDir).moveTo(dest)) {
            removedfiles.add(src.getPath());
            donefiles.add(dest.getPath());
        } else {
            noaccess.add(src.getName());
        }
    }

    /**
     * Moves one top-level item with a root shell: cp, then rm. It is used when the source's parent
     * fails the write check and the target's parent passes it. A folder uses cp -r and rm -r, and
     * a file uses cp -p, which keeps mode and times.
     */
    private void copydeleteRoot(String pathDir, String destPath) {
        File src = new File(pathDir);
        File dest = new File(destPath);
        File first = dest;
        int i = 1;
        while (dest.exists() && !done) {
            if (dest.toString().substring(dest.toString().lastIndexOf('/'), dest.toString().length()).contains(".")) {
                dest = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().lastIndexOf('.')) + " (" + i + ")." + first.toString().substring(first.toString().lastIndexOf('.') + 1, first.toString().length()));
            } else {
                dest = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().length()) + " (" + i + ")");
            }
            i++;
        }
        allcurrent++;
        currentname=src.getName();
        if (notifvisible) {
            mBuilder.setContentText(src.getName());
            if (allmax == 1) {
                mBuilder.setProgress(0, 0, true);
            } else {
                mBuilder.setProgress(allmax, allcurrent, false);
            }
            mBuilder.setOngoing(true);
            mNotificationManager.notify(ID, mBuilder.build());
        } else {
            intentall.putExtra("message", src.getName());
            intentall.putExtra("progressallcurrent", allcurrent);
            LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
            intent.putExtra("progressonecurrent", 101);
            LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
        }
        if (src.isDirectory()) {
            try {
                // the source is removed only after a copy that succeeded
                String pathcp = "cp -r " + shellQuote(pathDir) + " " + shellQuote(dest.getPath()) + " && ";
                // For example, /a/b.txt to /c/b.txt gives: cp -p '/a/b.txt' '/c/b.txt' && rm
                // '/a/b.txt'.
                String pathrm = "rm -r " + shellQuote(pathDir);
                // su reads its commands from stdin. Both parts are written as one line, and
                // closing the stream ends the input, so the shell runs that line and exits.
                Process sh = Runtime.getRuntime().exec("su");
                OutputStream os = sh.getOutputStream();
                os.write(pathcp.getBytes());
                os.write(pathrm.getBytes());
                os.flush();
                os.close();
                // the errors are read, else a long list of them fills the pipe and the shell waits forever
                InputStream err = sh.getErrorStream();
                while (err.read() != -1) {
                }
                // The exit status is that of the last command run, so 0 means both cp and rm
                // succeeded. Any exception, such as su being absent, is printed and nothing is
                // recorded.
                if (sh.waitFor() == 0) {
                    removedfiles.add(src.getPath());
                    donefiles.add(dest.getPath());
                } else {
                    noaccess.add(src.getName());
                }
                sh.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // the source is removed only after a copy that succeeded
                String pathcp = "cp -p " + shellQuote(pathDir) + " " + shellQuote(dest.getPath()) + " && ";
                String pathrm = "rm " + shellQuote(pathDir);
                Process sh = Runtime.getRuntime().exec("su");
                OutputStream os = sh.getOutputStream();
                os.write(pathcp.getBytes());
                os.write(pathrm.getBytes());
                os.flush();
                os.close();
                // the errors are read, else a long list of them fills the pipe and the shell waits forever
                InputStream err = sh.getErrorStream();
                while (err.read() != -1) {
                }
                if (sh.waitFor() == 0) {
                    removedfiles.add(src.getPath());
                    donefiles.add(dest.getPath());
                } else {
                    noaccess.add(src.getName());
                }
                sh.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * destdir here holds the output archive path, and pathToZip the folder whose prefix is
     * stripped from entry names.
     */
    private void compressFile(String adr, ArrayList<String> cf, String path) {
        mBuilder.setSmallIcon(R.drawable.compress_white).setContentTitle(getText(R.string.compressing));
        compressziptask = new CompressZipTask();
        preparecompressziptask = new PrepareCompressZipTask();
        destdir = adr;
        copiedfile = cf;
        pathToZip = path;
        preparecompressziptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Flattens the selection into fileZipList, one entry and one step per file. Only readable
     * folders are descended into, and anything else is added as a file.
     */
    private void addpathtozip() {
        for (String zippath : copiedfile) {
            File file = new File(zippath);
            if (file.isDirectory() && file.canRead()) {
                addfoldertozip(zippath);
            } else {
                fileZipList.add(zippath);
                allmax++;
            }
        }
    }

    /**
     * Adds every file under path recursively. An unreadable subfolder is added as a file, and
     * createZIP then fails to open it and names it in noaccess.
     */
    private void addfoldertozip(String path) {
        File folder = new File(path);
        for (File filepath : folder.listFiles()) {
            if (filepath.isDirectory() && filepath.canRead()) {
                addfoldertozip(filepath.getPath());
            } else {
                fileZipList.add(filepath.getPath());
                allmax++;
            }
        }
    }

    /**
     * Writes every path in fileZipList into one archive at adr. The output opens with the same
     * fallbacks as copy. Each file needs a free-space check, then gets a progress step, an entry
     * named relative to pathToZip, and 2 KB block copies.
     */
    private void createZIP(String adr) throws IOException {
        byte[] buffer = new byte[1024 * 2];
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(adr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos == null && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            fos = MediaFileFunctions.getOutputStreamKK(this, adr);
        }
        if (fos == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FileLP.createNewFile(getApplicationContext(), treeUri, "application/*", adr);
            fos = FileLP.getOutputStream(this, treeUri, adr);
        }
        if (fos != null) {
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fos));
            for (String file : this.fileZipList) {
                File file2 = new File(file);
                // One failed space check sends "space" and sets done, and the loop still visits
                // the remaining paths. Those later paths are not written.
                if (checkFreeSpace(destdir, file2.getPath())) {
                    allcurrent++;
                    currentname=file2.getName();
                    if (notifvisible) {
                        mBuilder.setContentText(file2.getName());
                        if (allmax == 1) {
                            mBuilder.setProgress(0, 0, true);
                        } else {
                            mBuilder.setProgress(allmax, allcurrent, false);
                        }
                        mBuilder.setOngoing(true);
                        mNotificationManager.notify(ID, mBuilder.build());
                    } else {
                        intentall.putExtra("message", file2.getName());
                        intentall.putExtra("progressallcurrent", allcurrent);
                        LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
                    }
                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // a file that cannot be opened is named and left out of the archive
                    if (in == null) {
                        noaccess.add(file2.getName());
                        continue;
                    }
                    ZipEntry zipEntry;
                    if (file.startsWith(pathToZip)) {
                        // The prefix and the slash after it are removed. For example, with
                        // pathToZip /sdcard/Docs, the file /sdcard/Docs/a/b.txt is stored as
                        // a/b.txt. A file outside the prefix keeps its full path as the entry
                        // name.
                        zipEntry = new ZipEntry(file.substring(pathToZip.length() + 1, file.length()));
                    } else {
                        zipEntry = new ZipEntry(file);
                    }
                    try {
                        zipOutputStream.putNextEntry(zipEntry);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BufferedInputStream bufferedIn = new BufferedInputStream(in);
                    int length;
                    long total = 0;
                    long srcLength = 1;
                    int current = 0;
                    if (file2.length() != 0) {
                        srcLength = file2.length();
                    }
                    // Once done is set, the rest of the file is still read but not written.
                    while ((length = bufferedIn.read(buffer)) > 0) {
                        try {
                            if (!done) {
                                total += length;
                                current = (int) ((total * 100) / srcLength);
                                if (current == 0 || current == 5 || current == 10 || current == 15 || current == 20 || current == 25 || current == 30 || current == 35 || current == 40 || current == 45 || current == 50 || current == 55 || current == 60 || current == 65 || current == 70 || current == 75 || current == 80 || current == 85 || current == 90 || current == 95 || current == 100) {
                                    intent.putExtra("progressonecurrent", current);
                                    LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
                                }
                                zipOutputStream.write(buffer, 0, length);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    bufferedIn.close();
                } else {
                    sendMessage("space");
                    done = true;
                }
            }
            try {
                // putNextEntry closes the previous entry itself, so only the last entry needs
                // closing here before the archive is finished.
                zipOutputStream.closeEntry();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                zipOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The archive path is recorded so the caller can show the new file.
            if (!isLoop) {
                donefiles.add(adr);
            }
        } else {
            // When no output stream could be opened, the flag or name tells the caller why the
            // archive is missing.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                kitkat = true;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                File file2 = new File(adr);
                noaccess.add(file2.getName());
            } else {
                if (perms.isEmpty()) {
                    lollipop = true;
                } else {
                    File file2 = new File(adr);
                    noaccess.add(file2.getName());
                }
            }
        }
    }

    /**
     * Only the archive and the target are stored. PrepareExtractZIPTask fills copiedfile and
     * fileZipList from the archive's entries.
     */
    private void extractZIP(String file, String adr) {
        mBuilder.setSmallIcon(R.drawable.compress_white).setContentTitle(getText(R.string.extracting));
        extractziptask = new ExtractZIPTask();
        prepareextractziptask = new PrepareExtractZIPTask();
        destdir = adr;
        inputFile = file;
        prepareextractziptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * copiedfile holds the paths selected inside the archive, each starting with a slash.
     * PrepareCopyZIPTask swaps them for the entry names under them.
     */
    private void copyFileZIP(String file, String adr, ArrayList<String> cf, boolean ra) {
        mBuilder.setSmallIcon(R.drawable.copy_white).setContentTitle(getText(R.string.copying));
        copyziptask = new CopyZIPTask();
        preparecopyziptask = new PrepareCopyZIPTask();
        rootaccess = ra;
        destdir = adr;
        inputFile = file;
        copiedfile = cf;
        preparecopyziptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes one entry of archive under destination. file is the entry name with a leading slash.
     * pathtorefresh is the target path relative to destination that the Prepare task chose.
     * addpathtorefresh decides whether the top-level target goes into donefiles. The archive is
     * opened and closed on each call.
     */
    public void copyZIP(String archive, String destination, String file, String pathtorefresh, boolean addpathtorefresh) throws IOException {
        byte[] buffer = new byte[1024 * 2];
        File folder = new File(destination);
        InputStream zis = null;
        ZipFile zf = null;
        try {
            zf = new ZipFile(archive);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ZipEntry ze = zf.getEntry(file);
        // The Prepare tasks add a leading slash to entry names, while names in the archive usually
        // have none, so the lookup is retried without it.
        if(ze == null){
            if (file.startsWith("/")) {
                ze = zf.getEntry(file.substring(1, file.length()));
            }
        }
        if(ze!=null) {
            try {
                zis = zf.getInputStream(ze);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(zis != null){
            String fileName = ze.getName();
            String dp = "/";
            // For a copy, dp is the parent of copypathzip, the prefix shared by the selection. For
            // an extraction copypathzip is null and dp stays "/", which gives size 0 and removes
            // nothing.
            if (copypathzip != null) {
                dp = new File(copypathzip).getParent();
            }
            int size = 0;
            if (dp != null) {
                if (dp.length() == 1) {
                    size = 0;
                } else {
                    size = dp.length();
                }
            }
            // Example copy: selection /docs/sub, entry docs/sub/a.txt, dp /docs, size 5. The name
            // minus its first 5 characters is sub/a.txt, which becomes /sub/a.txt.
            String newpath = fileName.substring(size, fileName.length());
            if (!newpath.startsWith("/")) {
                newpath = "/" + newpath;
            }
            // The first segment of newpath, for example /sub, is replaced by pathtorefresh. This
            // way a renamed target such as /sub (1) gives /sub (1)/a.txt.
            String kolejna = "/" + newpath.split("/")[1];
            // For extraction, pathtorefresh comes from PrepareExtractZIPTask as destdir's suffix
            // plus the entry's first segment. With destdir /dest/arch taken, pathtorefresh is "
            // (1)/docs", and folder plus inastepna gives /dest/arch (1)/docs/a.txt.
            String inastepna = pathtorefresh + newpath.substring(kolejna.length(), newpath.length());
            // the folder the entry goes into: the one extracted to or the copy's destination
            File into = new File(folder + pathtorefresh).getParentFile();

            if (pathtorefresh.startsWith(dp)) {
                pathtorefresh = pathtorefresh.substring(dp.length(), pathtorefresh.length());
            }
            if (!pathtorefresh.startsWith("/")) {
                pathtorefresh = "/" + pathtorefresh;
            }
            // pathtorefresh is rebuilt as an absolute path. Only the copy case uses it, as the
            // top-level item for donefiles.
            pathtorefresh = destination + pathtorefresh;

            // In the copy example, file2 is /dest/sub/a.txt and into is /dest. The canonical check
            // below compares the two.
            File file2 = new File(folder + inastepna);
            // an entry whose name leads out of that folder is not written
            if (!file2.getCanonicalPath().startsWith(into.getCanonicalPath() + File.separator)) {
                noaccess.add(fileName);
                zis.close();
                zf.close();
                return;
            }
            allcurrent++;
            currentname=file2.getName();
            if (notifvisible) {
                mBuilder.setContentText(file2.getName());
                if (allmax == 1) {
                    mBuilder.setProgress(0, 0, true);
                } else {
                    mBuilder.setProgress(allmax, allcurrent, false);
                }
                mBuilder.setOngoing(true);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                intentall.putExtra("message", file2.getName());
                intentall.putExtra("progressallcurrent", allcurrent);
                LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
            }
            // The parent folders are made with mkdirs. On API 21 and later with a grant,
            // FileLP.mkdirs runs when mkdirs returns false.
            File newdir = new File(file2.getParent());
            if (!newdir.mkdirs()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!perms.isEmpty()) {
                        FileLP.mkdirs(getApplicationContext(), treeUri, file2.getParent(), folder.getParent());
                    }
                }
            }
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(file2);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fos == null && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                fos = MediaFileFunctions.getOutputStreamKK(this, file2.getPath());
            }
            if (fos == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                FileLP.createNewFile(getApplicationContext(), treeUri, "application/*", file2.getPath());
                fos = FileLP.getOutputStream(this, treeUri, file2.getPath());
            }
            if (fos != null) {
                int length;
                long total = 0;
                long srcLength = 1;
                int current = 0;
                // getSize returns -1 for an unknown size. In that case each block sends 101
                // instead of a percent.
                if (ze.getSize() != 0) {
                    srcLength = ze.getSize();
                }
                while ((length = zis.read(buffer)) > 0) {
                    if (!done) {
                        if (srcLength == -1) {
                            intent.putExtra("progressonecurrent", 101);
                            LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
                        } else {
                            total += length;
                            current = (int) ((total * 100) / srcLength);
                            if (current == 0 || current == 5 || current == 10 || current == 15 || current == 20 || current == 25 || current == 30 || current == 35 || current == 40 || current == 45 || current == 50 || current == 55 || current == 60 || current == 65 || current == 70 || current == 75 || current == 80 || current == 85 || current == 90 || current == 95 || current == 100) {
                                intent.putExtra("progressonecurrent", current);
                                LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
                            }
                        }
                        fos.write(buffer, 0, length);
                    }
                }
                // The top-level target is added once for a copy job. Extraction already added its
                // folder in the Prepare task.
                if (!isLoop) {
                    if (addpathtorefresh) {
                        if (!donefiles.contains(pathtorefresh)) {
                            donefiles.add(pathtorefresh);
                        }
                    }
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    kitkat = true;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    noaccess.add(file2.getName());
                } else {
                    if (perms.isEmpty()) {
                        lollipop = true;
                    } else {
                        noaccess.add(file2.getName());
                    }
                }
            }
            try {
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            // The entry was not found or could not be opened. The literal "Archive" is reported in
            // noaccess.
            noaccess.add("Archive");
        }
        try {
            zf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * PrepareExtractRARTask counts the headers into allmax, then ExtractRARTask picks a free
     * folder and calls extractArchive.
     */
    private void extractRAR(String file, String adr) {
        mBuilder.setSmallIcon(R.drawable.compress_white).setContentTitle(getText(R.string.extracting));
        extractrartask = new ExtractRARTask();
        prepareextractrartask = new PrepareExtractRARTask();
        destdir = adr;
        inputFile = file;
        prepareextractrartask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Extracts every header of a RAR archive under destination using junrar. An encrypted archive
     * ends the call at once. Encrypted entries are skipped, and entries whose names lead out of
     * destination go to noaccess. Files are streamed with the same fallbacks as copy, and folders
     * are made by createDirectory.
     */
    public void extractArchive(File archive, File destination) {
        Archive arch = null;
        try {
            arch = new Archive(archive);
        } catch (RarException e) {
            logError(e);
        } catch (IOException e) {
            logError(e);
        }
        if (arch != null && !done) {
            try {
                // junrar can throw NullPointerException here, so it is caught and extraction goes
                // on.
                if (arch.isEncrypted() && !done) {
                    logWarn("archive is encrypted cannot extreact");
                    return;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            FileHeader fh = null;
            // The loop ends when the archive has no more headers or when done is set.
            while (!done) {
                fh = arch.nextFileHeader();
                if (fh == null && !done) {
                    break;
                }
                // Each header counts one step, folders included, matching allmax, which is the
                // total number of headers.
                String fileNameString = fh.getFileNameString();
                allcurrent++;
                currentname=fh.getFileNameString();
                if (notifvisible) {
                    mBuilder.setContentText(fh.getFileNameString());
                    if (allmax == 1) {
                        mBuilder.setProgress(0, 0, true);
                    } else {
                        mBuilder.setProgress(allmax, allcurrent, false);
                    }
                    mBuilder.setOngoing(true);
                    mNotificationManager.notify(ID, mBuilder.build());
                } else {
                    intentall.putExtra("message", fh.getFileNameString());
                    intentall.putExtra("progressallcurrent", allcurrent);
                    LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
                    intent.putExtra("progressonecurrent", 101);
                    LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
                }
                if (fh.isEncrypted() && !done) {
                    logWarn("file is encrypted cannot extract: " + fileNameString);
                    continue;
                }
                logInfo("extracting: " + fileNameString);
                try {
                    // an entry whose name leads out of the destination folder is not extracted
                    String name = fh.isUnicode() ? fh.getFileNameW() : fileNameString;
                    // RAR names use backslashes, so they are turned into slashes for the canonical
                    // check. For example, docs\a.txt is checked as destination/docs/a.txt.
                    // createFile and makeFile split on the backslash themselves.
                    if (!new File(destination, name.replace('\\', '/')).getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
                        noaccess.add(fileNameString);
                        continue;
                    }
                    if (!fh.isDirectory() || done) {
                        File f = createFile(fh, destination);
                        OutputStream stream = null;
                        try {
                            stream = new FileOutputStream(f);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // If FileOutputStream fails, MediaFileFunctions is tried on API 19. On API
                        // 21 and later the file is created through FileLP when it is missing, and
                        // then opened as a FileLP stream.
                        if (stream == null && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            stream = MediaFileFunctions.getOutputStreamKK(this, f.getPath());
                        }
                        if (stream == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (!f.exists()) {
                                if (perms.isEmpty()) {
                                    lollipop = true;
                                } else {
                                    FileLP.createNewFile(getApplicationContext(), treeUri, "application/*", f.getPath());
                                }
                            }
                            stream = FileLP.getOutputStream(this, treeUri, f.getPath());
                        }
                        // The finally block closes the stream even when extractFile throws. The
                        // catch below then names the entry in noaccess.
                        try {
                            arch.extractFile(fh, stream);
                        } finally {
                            if (stream != null) {
                                stream.close();
                            }
                        }
                    } else {
                        createDirectory(fh, destination);
                    }
                } catch (IOException e) {
                    logError(e, "error extracting the file");
                    noaccess.add(fileNameString);
                } catch (RarException e) {
                    logError(e, "error extraction the file");
                    noaccess.add(fileNameString);
                }
            }
            try {
                arch.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These four logging hooks do nothing, so their messages are discarded.
     */
    private void logWarn(String warning) {
    }

    private void logInfo(String info) {
    }

    private void logError(Exception e, String errorMessage) {
    }

    private void logError(Exception e) {
    }

    /**
     * Returns the target file for a header, using the Unicode name when the header has one. A
     * missing file is built by makeFile, which also makes its parent folders.
     */
    private File createFile(FileHeader fh, File destination) {
        File f = null;
        String name = null;
        if (fh.isFileHeader() && fh.isUnicode() && !done) {
            name = fh.getFileNameW();
        } else {
            name = fh.getFileNameString();
        }
        f = new File(destination, name);
        if (!f.exists() && !done) {
            try {
                f = makeFile(destination, name);
            } catch (IOException e) {
                logError(e, "error creating the new file: " + f.getName());
            }
        }
        return f;
    }

    /**
     * Builds a target path from a RAR name split on backslashes. A one-part name is only returned,
     * and FileOutputStream creates it later. A longer name gets each parent folder made in turn
     * and the file created, with FileLP taking over on API 21 and later when a step fails.
     */
    private File makeFile(File destination, String name) throws IOException {
        File f = null;
        // The regex is one literal backslash. For example, docs\sub\a.txt gives [docs, sub,
        // a.txt]. The loop makes /docs and /docs/sub, and f becomes destination/docs/sub/a.txt.
        String[] dirs = name.split("\\\\");
        if (dirs != null || done) {
            String path = "";
            int size = dirs.length;
            if (size == 1 && !done) {
                f = new File(destination, name);
            } else if (size > 1 && !done) {
                for (int i = 0; i < dirs.length - 1; i++) {
                    path = path + File.separator + dirs[i];
                    if (!new File(destination, path).mkdir()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (perms.isEmpty()) {
                                lollipop = true;
                            } else {
                                FileLP.mkdir(getApplicationContext(), treeUri, new File(destination, path).getPath());
                            }
                        }
                    }
                }
                f = new File(destination, path + File.separator + dirs[dirs.length - 1]);
                if (!createFile(f)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (perms.isEmpty()) {
                            lollipop = true;
                        } else {
                            FileLP.createNewFile(getApplicationContext(), treeUri, "application/*", f.getPath());
                        }
                    }
                }
            }
        }
        return f;
    }

    /**
     * True only when the file was newly created. It returns false when the file already exists or
     * when createNewFile throws.
     */
    private boolean createFile(File f) {
        boolean result = false;
        try {
            if (f.createNewFile()) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Makes the folders for a folder header, using the Unicode name when there is one. A folder
     * that already exists is left alone.
     */
    private void createDirectory(FileHeader fh, File destination) {
        if (fh.isDirectory() && fh.isUnicode() && !done) {
            if (!new File(destination, fh.getFileNameW()).exists() && !done) {
                makeDirectory(destination, fh.getFileNameW());
            }
        } else if (fh.isDirectory() && !fh.isUnicode() && !done) {
            if (!new File(destination, fh.getFileNameString()).exists() && !done) {
                makeDirectory(destination, fh.getFileNameString());
            }
        }
    }

    /**
     * Makes each prefix of the backslash-split name in turn. For example, a\b makes /a and then
     * /a/b. A mkdir that fails on API 21 or later goes to FileLP when a grant exists.
     */
    private void makeDirectory(File destination, String fileName) {
        String[] dirs = fileName.split("\\\\");
        if (dirs != null || done) {
            String path = "";
            for (String dir : dirs) {
                path = path + File.separator + dir;
                if (!new File(destination, path).mkdir()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (perms.isEmpty()) {
                            lollipop = true;
                        } else {
                            FileLP.mkdir(getApplicationContext(), treeUri, new File(destination, path).getPath());
                        }
                    }
                }
            }
        }
    }

    private void Search(String searchingfile, String adr, boolean ra, boolean hidden_files) {
        Set<String> set = preferences.getStringSet(HIDDEN_ELEMENTS, null);
        if (set != null) {
            hiddenelements.addAll(set);
        }
        mBuilder.setSmallIcon(R.drawable.search_white).setContentTitle(getText(R.string.searching));
        searchtask = new SearchTask();
        destdir = adr;
        inputFile = searchingfile;
        rootaccess = ra;
        // Setting allmax to -10 makes showNotif draw an indeterminate bar and show the found count
        // instead of a name. There is no Prepare task for search, so the counters are reset here.
        allmax = -10;
        allcurrent = 0;
        hiddenfiles = hidden_files;
        searchtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Walks the tree under file depth first and collects paths whose names contain filesearch,
     * ignoring case. For example, rep matches both Report.pdf and prepare. An unreadable folder is
     * listed through a root shell when rootaccess is set.
     */
    private void search(File file, String filesearch) {
        if (!done) {
            if (file.isDirectory()) {
                if (file.canRead()) {
                    if (file != null && file.listFiles() != null) {
                        for (File temp : file.listFiles()) {
                            // A subfolder is searched before its own name is tested, so matches
                            // inside it are listed before the folder itself.
                            if (temp.isDirectory()) {
                                search(temp, filesearch);
                                if (temp.getName().toLowerCase().contains(filesearch.toLowerCase())) {
                                    boolean add = false;
                                    // hiddenfiles lets every match through. Without it, a match is
                                    // dropped when the item or the folder being listed is hidden,
                                    // or when its path is in hiddenelements.
                                    if (hiddenfiles) {
                                        add = true;
                                    } else if (temp.isHidden() || file.isHidden()) {
                                        add = false;
                                    } else if (hiddenelements.contains(temp.getPath())) {
                                        add = false;
                                    } else {
                                        add = true;
                                    }
                                    if (add) {
                                        allcurrent++;
                                    }
                                    // Progress is sent on every name match, including dropped
                                    // ones, and it shows the count of matches kept. The broadcast
                                    // path also sends intent with its last percent.
                                    if (notifvisible) {
                                        mBuilder.setContentText(getText(R.string.found).toString() + " " + allcurrent);
                                        mBuilder.setOngoing(true);
                                        mNotificationManager.notify(ID, mBuilder.build());
                                    } else {
                                        intentall.putExtra("progressallcurrent", allcurrent);
                                        LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
                                        LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
                                    }
                                    if (add) {
                                        searchpath.add(temp.getAbsoluteFile().toString());
                                    }
                                }
                            } else {
                                if (temp.getName().toLowerCase().contains(filesearch.toLowerCase())) {
                                    boolean add = false;
                                    if (hiddenfiles) {
                                        add = true;
                                    } else if (temp.isHidden() || file.isHidden()) {
                                        add = false;
                                    } else if (hiddenelements.contains(temp.getPath())) {
                                        add = false;
                                    } else {
                                        add = true;
                                    }
                                    if (add) {
                                        allcurrent++;
                                    }
                                    if (notifvisible) {
                                        mBuilder.setContentText(getText(R.string.found).toString() + " " + allcurrent);
                                        mBuilder.setOngoing(true);
                                        mNotificationManager.notify(ID, mBuilder.build());
                                    } else {
                                        intentall.putExtra("progressallcurrent", allcurrent);
                                        LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
                                        LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
                                    }
                                    if (add) {
                                        searchpath.add(temp.getAbsoluteFile().toString());
                                    }
                                }
                            }
                        }
                    }
                } else if (!file.canRead() && rootaccess) {
                    try {
                        // su -c runs one command. The path is quoted, so spaces and quotes in it
                        // stay part of a single argument.
                        Process p = Runtime.getRuntime().exec(new String[]{"su", "-c", "ls -a " + shellQuote(file.getPath())});
                        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        String line = "";
                        while ((line = in.readLine()) != null) {
                            // "ls -a" lists the folder itself and its parent too
                            if (line.equals(".") || line.equals("..")) {
                                continue;
                            }
                            // Each output line is a name inside the folder. The path is rebuilt
                            // from it, and that path decides whether to recurse and whether the
                            // match is hidden.
                            File linefile = new File(file.getPath() + "/" + line);
                            if (linefile.isDirectory()) {
                                search(linefile, filesearch);
                            }
                            if (line.toLowerCase().contains(filesearch.toLowerCase())) {
                                boolean add = false;
                                if (hiddenfiles) {
                                    add = true;
                                } else if (linefile.isHidden() || file.isHidden()) {
                                    add = false;
                                } else if (hiddenelements.contains(linefile.getPath())) {
                                    add = false;
                                } else {
                                    add = true;
                                }

                                if (add) {
                                    allcurrent++;
                                }
                                if (notifvisible) {
                                    mBuilder.setContentText(getText(R.string.found).toString() + " " + allcurrent);
                                    mBuilder.setOngoing(true);
                                    mNotificationManager.notify(ID, mBuilder.build());
                                } else {
                                    intentall.putExtra("progressallcurrent", allcurrent);
                                    LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
                                    LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
                                }
                                if (add) {
                                    // A root-listed match is stored as folder path plus name,
                                    // which gives the same form as getAbsoluteFile for an absolute
                                    // folder.
                                    searchpath.add(file.getPath() + "/" + line);
                                }
                            }
                        }
                        in.close();
                        p.destroy();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class SearchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Search has no Prepare task, so this onPreExecute also sends the opening state. Its
            // message is the searched text and the folder, and progressallmax is -10.
            wakeLock.acquire();
            if (notifvisible) {
                mBuilder.setOngoing(true);
                mBuilder.setProgress(0, 0, true);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                intentall.putExtra("progressallmax", -10);
                intentall.putExtra("message", inputFile + " " + getText(R.string.in) + " " + destdir);
                currentname =inputFile + " " + getText(R.string.in) + " " + destdir;
                LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
                intent.putExtra("progressonecurrent", 101);
                LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intent);
            }
            // done is cleared only here. A STOP that arrives before this point is lost.
            done = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            search(new File(destdir), inputFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            wakeLock.release();
            // The NO_RESULTS marker keeps the saved set from being empty, so an empty search can
            // be told apart from no search.
            if(searchpath.isEmpty()){
                searchpath.add("NO_RESULTS");
            }
            if (notifvisible) {
                mBuilder.setContentText(getText(R.string.finished)).setProgress(0, 0, false).setOngoing(false);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                sendMessage("done");
            }
            done = true;
            // The results are stored as a set, so their order is lost and duplicate paths collapse
            // into one.
            Set<String> set = new HashSet<>();
            set.addAll(searchpath);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FILE_OPERATION_RUNNING, false);
            editor.putStringSet(FOUND_FILES, set);
            editor.putString(FOUND_FILES_NAME, inputFile);
            // commit writes synchronously, so the results are on disk before stopSelf ends the
            // service.
            editor.commit();
            stopSelf();
        }
    }

    /**
     * Moves items within one storage by renaming. Each item counts one step, matching
     * PrepareQuickMoveTask. When a rename fails on API 21 or later with a grant, the item is
     * copied and then its source is deleted.
     */
    private class QuickMoveTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock.acquire();
            if (notifvisible) {
                mBuilder.setOngoing(true);
                if (allmax == 1) {
                    mBuilder.setProgress(0, 0, true);
                } else {
                    mBuilder.setProgress(allmax, 0, false);
                }
                mNotificationManager.notify(ID, mBuilder.build());
            }
            done = false;
        }

        @Override
        protected Void doInBackground(String... params) {
            if (!done) {
                if (!done) {
                    for (int j = 0; j < copiedfile.size(); j++) {
                        File src = new File(copiedfile.get(j));
                        // The target keeps the source's name, and a taken name gets a numbered
                        // suffix as in copy.
                        File dest = new File(params[0] + "/" + (src.getName()));
                        File first = dest;
                        int i = 1;
                        while (dest.exists() && !done) {
                            if (dest.toString().substring(dest.toString().lastIndexOf('/'), dest.toString().length()).contains(".")) {
                                dest = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().lastIndexOf('.')) + " (" + i + ")." + first.toString().substring(first.toString().lastIndexOf('.') + 1, first.toString().length()));
                            } else {
                                dest = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().length()) + " (" + i + ")");
                            }
                            i++;
                        }
                        // renameTo moves the whole item, folder contents included, in one call.
                        // Both the old path and the new path are recorded and rescanned.
                        if (src.renameTo(dest)) {
                            allcurrent++;
                            currentname=src.getName();
                            if (notifvisible) {
                                mBuilder.setContentText(src.getName());
                                if (allmax == 1) {
                                    mBuilder.setProgress(0, 0, true);
                                } else {
                                    mBuilder.setProgress(allmax, allcurrent, false);
                                }
                                mBuilder.setOngoing(true);
                                mNotificationManager.notify(ID, mBuilder.build());
                            } else {
                                intentall.putExtra("message", src.getName());
                                intentall.putExtra("progressallcurrent", allcurrent);
                                LocalBroadcastManager.getInstance(FileIOService.this).sendBroadcast(intentall);
                            }
                            removedfiles.add(src.getPath());
                            donefiles.add(dest.getPath());
                        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            kitkat = true;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (perms.isEmpty()) {
                                lollipop = true;
                            } else {
                                System.out.println("Uzywane jest zwykle przenoszenie");
                                // The fallback copy needs room for the item. A lack of space stops
                                // the job as in CopyTask.
                                if (checkFreeSpace(destdir, src.getPath())) {
                                    int failed = noaccess.size();
                                    copy(src, dest);
                                    isLoop = false;
                                    if (!done) {
                                        // the source goes only when all of it was copied
                                        if (dest.exists() && noaccess.size() == failed && !lollipop && !kitkat) {
                                            deletemove(src);
                                        }
                                        isLoop = false;
                                    }
                                } else {
                                    sendMessage("space");
                                    done = true;
                                }
                            }
                        } else {
                            if (perms != null && !perms.isEmpty()) {
                                noaccess.add(src.getName());
                            } else {
                                lollipop = true;
                            }
                        }
                        // Both ends are rescanned whatever the result, so media apps drop the old
                        // path and see the new one.
                        rescanMediaDataBase(src.getPath());
                        rescanMediaDataBase(dest.getPath());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            wakeLock.release();
            if (notifvisible) {
                mBuilder.setContentText(getText(R.string.finished)).setProgress(0, 0, false).setOngoing(false);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                sendMessage("done");
            }
            done = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FILE_OPERATION_RUNNING, false);
            editor.commit();
            stopSelf();
        }
    }

    /**
     * Counting is trivial for a quick move: one step per top-level item, because a rename moves a
     * whole tree at once.
     */
    private class PrepareQuickMoveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            allmax = 0;
            allcurrent = 0;
            done = false;
            sendMessage("anal");
        }

        @Override
        protected Void doInBackground(Void... params) {
            allmax = copiedfile.size();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // done is set and then cleared again by the worker's onPreExecute, so a STOP during
            // the count does not carry over into the move.
            done = true;
            intentall.putExtra("progressallmax", allmax);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentall);
            // destdir becomes params[0] of the worker, which builds every target path from it.
            quickmovetask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destdir);
        }
    }

    /**
     * Moves items across storages by copying them and then deleting their sources. The method is
     * chosen per item from the FileLP.canWrite results for the source's parent and the target's
     * parent. Root is required whenever either check fails.
     */
    private class MoveTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock.acquire();
            if (notifvisible) {
                mBuilder.setOngoing(true);
                if (allmax == 1) {
                    mBuilder.setProgress(0, 0, true);
                } else {
                    mBuilder.setProgress(allmax, 0, false);
                }
                mNotificationManager.notify(ID, mBuilder.build());
            }
            done = false;
        }

        @Override
        protected Void doInBackground(String... params) {
            if (!done) {
                if (!done) {
                    for (int j = 0; j < copiedfile.size(); j++) {
                        File src = new File(copiedfile.get(j));
                        String name = src.getName();
                        File dest = new File(params[0] + "/" + name);
                        // Both parents pass the write check, so the tree is copied with java.io
                        // and its fallbacks. The source is removed by deletemove only when the
                        // copy added nothing to noaccess and set no flag.
                        if (FileLP.canWrite(getApplicationContext(), treeUri, src.getParentFile().getPath()) && FileLP.canWrite(getApplicationContext(), treeUri, dest.getParentFile().getPath())) {
                            if (checkFreeSpace(destdir, src.getPath())) {
                                int failed = noaccess.size();
                                copy(src, dest);
                                isLoop = false;
                                if (!done) {
                                    // the source goes only when all of it was copied
                                    if (dest.exists() && noaccess.size() == failed && !lollipop && !kitkat) {
                                        deletemove(src);
                                    }
                                    isLoop = false;
                                }
                            } else {
                                sendMessage("space");
                                done = true;
                            }
                        } else if (!FileLP.canWrite(getApplicationContext(), treeUri, dest.getParentFile().getPath()) && FileLP.canWrite(getApplicationContext(), treeUri, src.getParentFile().getPath()) && rootaccess) {
                            int failed = noaccess.size();
                            copyRoot(copiedfile.get(j), params[0] + "/" + name);
                            isLoop = false;
                            // the source goes only when all of it was copied
                            if (dest.exists() && noaccess.size() == failed) {
                                deletemove(src);
                            }
                            isLoop = false;
                        } else if (FileLP.canWrite(getApplicationContext(), treeUri, dest.getParentFile().getPath()) && !FileLP.canWrite(getApplicationContext(), treeUri, src.getParentFile().getPath()) && rootaccess) {
                            copydeleteRoot(copiedfile.get(j), params[0] + "/" + name);
                            isLoop = false;
                        } else if (!FileLP.canWrite(getApplicationContext(), treeUri, dest.getParentFile().getPath()) && !FileLP.canWrite(getApplicationContext(), treeUri, src.getParentFile().getPath()) && rootaccess) {
                            moveRoot(copiedfile.get(j), params[0] + "/" + name);
                            isLoop = false;

                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            wakeLock.release();
            if (notifvisible) {
                mBuilder.setContentText(getText(R.string.finished)).setProgress(0, 0, false).setOngoing(false);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                sendMessage("done");
            }
            done = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FILE_OPERATION_RUNNING, false);
            editor.commit();
            stopSelf();
        }
    }

    private class PrepareMoveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            allmax = 0;
            allcurrent = 0;
            done = false;
            sendMessage("anal");
        }

        @Override
        protected Void doInBackground(Void... params) {
            countFileAndSize();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            done = true;
            intentall.putExtra("progressallmax", allmax);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentall);
            movetask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destdir);
        }
    }

    /**
     * Extracts every entry listed by PrepareExtractZIPTask. addpathtorefresh is false because the
     * Prepare task already put the target folder into donefiles.
     */
    private class ExtractZIPTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock.acquire();
            if (notifvisible) {
                mBuilder.setOngoing(true);
                if (allmax == 1) {
                    mBuilder.setProgress(0, 0, true);
                } else {
                    mBuilder.setProgress(allmax, 0, false);
                }
                mNotificationManager.notify(ID, mBuilder.build());
            }
            done = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!done) {
                for (int i = 0; i < copiedfile.size(); i++) {
                    try {
                        // copiedfile and fileZipList were filled together, one pair per entry, so
                        // index i gives an entry name and its target path.
                        copyZIP(inputFile, destdir, copiedfile.get(i), fileZipList.get(i), false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            wakeLock.release();
            if (notifvisible) {
                mBuilder.setContentText(getText(R.string.finished)).setProgress(0, 0, false).setOngoing(false);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                sendMessage("done");
            }
            done = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FILE_OPERATION_RUNNING, false);
            editor.commit();
            stopSelf();
        }
    }

    /**
     * Lists the archive's file entries and chooses the target folder. The folder is destdir, or a
     * numbered copy of it when destdir is taken. Each entry gets its first segment, appended to
     * that folder's suffix, as its target.
     */
    private class PrepareExtractZIPTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            allmax = 0;
            allcurrent = 0;
            done = false;
            sendMessage("anal");
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> al = new ArrayList<String>();
            ArrayList<String> cf = new ArrayList<String>();
            ZipFile zf = null;
            try {
                zf = new ZipFile(inputFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (zf != null) {
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Folder entries are skipped. Their folders are made from the file paths by
                    // mkdirs in copyZIP, so an empty folder in the archive is not created.
                    if (!entry.isDirectory()) {
                        String zippath = entry.getName();
                        if (!zippath.startsWith("/")) {
                            zippath = "/" + zippath;
                        }
                        al.add(zippath);
                    }
                }
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("AL : " + al.toString());
            for (int index = 0; index < al.size(); index++) {
                cf.add(al.get(index));
                String onepath = al.get(index);
                // Every name in al starts with "/", so index 1 is the first segment. For example,
                // /docs/a.txt gives docs, and a top-level a.txt gives a.txt.
                if (onepath.contains("/")) {
                    onepath = onepath.split("/")[1];
                }
                System.out.println("onepath : " + onepath);
                if (onepath.endsWith("/")) {
                    onepath = onepath.substring(0, (onepath.length() - 1));
                }
                String pathtorefresh = onepath;
                if (!pathtorefresh.startsWith("/")) {
                    pathtorefresh = "/" + pathtorefresh;
                }
                System.out.println("pathtorefresh : " + pathtorefresh);
                File pr = new File(destdir);
                System.out.println("PR : " + pr.getPath());
                File first = pr;
                int copyNumber = 1;
                // pr is destdir for every entry, and nothing is written before the extract task
                // runs, so all entries get the same folder. With /dest/arch taken, it becomes
                // /dest/arch (1).
                while (pr.exists() && !done) {
                    if (pr.toString().substring(pr.toString().lastIndexOf('/'), pr.toString().length()).contains(".")) {
                        pr = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().lastIndexOf('.')) + " (" + copyNumber + ")." + first.toString().substring(first.toString().lastIndexOf('.') + 1, first.toString().length()));
                    } else {
                        pr = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().length()) + " (" + copyNumber + ")");
                    }
                    copyNumber++;
                }
                // The target folder goes into donefiles once, so the caller sees one new item for
                // the whole archive.
                if (!donefiles.contains(pr.getPath())) {
                    donefiles.add(pr.getPath());
                }
                String newpr=pr.getPath() + pathtorefresh;
                // The part after destdir is stored. For example, /dest/arch (1)/docs gives "
                // (1)/docs", and /dest/arch/docs gives /docs. copyZIP appends this to destination.
                fileZipList.add(newpr.substring(destdir.length(), newpr.length()));
                allmax++;
            }
            // copiedfile is refilled with the entry names, one per index of fileZipList.
            copiedfile.clear();
            copiedfile.addAll(cf);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            done = true;
            intentall.putExtra("progressallmax", allmax);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentall);
            extractziptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Makes a free target folder and extracts the RAR archive into it. The folder goes into
     * donefiles when it was made.
     */
    private class ExtractRARTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock.acquire();
            if (notifvisible) {
                mBuilder.setOngoing(true);
                if (allmax == 1) {
                    mBuilder.setProgress(0, 0, true);
                } else {
                    mBuilder.setProgress(allmax, 0, false);
                }
                mNotificationManager.notify(ID, mBuilder.build());
            }
            done = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!done) {
                File rar = new File(inputFile);
                File folder = new File(destdir);
                int i = 0;
                // The suffix is appended to the whole path with no dot handling. For example,
                // /x/arch becomes /x/arch (1), then /x/arch (2).
                while (folder.exists()) {
                    i++;
                    folder = new File(destdir + " (" + i + ")");
                }
                if (!folder.exists()) {
                    if (folder.mkdir()) {
                        if (!isLoop) {
                            donefiles.add(folder.getPath());
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (perms.isEmpty()) {
                                lollipop = true;
                            } else {
                                FileLP.mkdir(getApplicationContext(), treeUri, folder.getPath());
                                if (!isLoop) {
                                    donefiles.add(folder.getPath());
                                }
                            }
                        }
                    }
                }
                // extractArchive counts one step per header, matching the allmax that
                // PrepareExtractRARTask set.
                extractArchive(rar, folder);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            wakeLock.release();
            if (notifvisible) {
                mBuilder.setContentText(getText(R.string.finished)).setProgress(0, 0, false).setOngoing(false);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                sendMessage("done");
            }
            done = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FILE_OPERATION_RUNNING, false);
            editor.commit();
            stopSelf();
        }
    }

    private class PrepareExtractRARTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            allmax = 0;
            allcurrent = 0;
            done = false;
            sendMessage("anal");
        }

        @Override
        protected Void doInBackground(Void... params) {
            Archive arch = null;
            try {
                arch = new Archive(new File(inputFile));
            } catch (RarException | IOException e) {
            }
            if (arch != null) {
                // allmax counts every header, folders included, which matches the one step
                // extractArchive gives each header. An archive that cannot be opened leaves allmax
                // at 0 without a message.
                allmax = arch.getFileHeaders().size();
                try {
                    arch.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            done = true;
            intentall.putExtra("progressallmax", allmax);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentall);
            extractrartask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Deletes each selected item. When the item's parent passes the write check, delete runs. When
     * it fails and root is on, deleteRoot runs. When it fails and root is off, the item is passed
     * over.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock.acquire();
            if (notifvisible) {
                mBuilder.setOngoing(true);
                if (allmax == 1) {
                    mBuilder.setProgress(0, 0, true);
                } else {
                    mBuilder.setProgress(allmax, 0, false);
                }
                mNotificationManager.notify(ID, mBuilder.build());
            }
            done = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!done) {
                for (int i = 0; i < copiedfile.size(); i++) {
                    File file = new File(copiedfile.get(i));
                    // Only the top-level item's parent is checked. Problems inside a tree show up
                    // through the fallbacks in delete.
                    if (FileLP.canWrite(getApplicationContext(), treeUri, file.getParentFile().getPath())) {
                        delete(file);
                        isLoop = false;
                    } else if (!FileLP.canWrite(getApplicationContext(), treeUri, file.getParentFile().getPath()) && rootaccess) {
                        deleteRoot(copiedfile.get(i));
                        isLoop = false;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            wakeLock.release();
            if (notifvisible) {
                mBuilder.setContentText(getText(R.string.finished)).setProgress(0, 0, false).setOngoing(false);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                sendMessage("done");
            }
            done = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FILE_OPERATION_RUNNING, false);
            editor.commit();
            stopSelf();
        }
    }

    /**
     * Counts with countFileAndSize, the same walk CopyTask and MoveTask use, so the count matches
     * the file steps that delete gives.
     */
    private class PrepareDeleteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            allmax = 0;
            allcurrent = 0;
            done = false;
            sendMessage("anal");
        }

        @Override
        protected Void doInBackground(Void... params) {
            countFileAndSize();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            done = true;
            intentall.putExtra("progressallmax", allmax);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentall);
            deletetask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Copies the chosen entries out of the archive. With addpathtorefresh true, copyZIP records
     * each top-level target once.
     */
    private class CopyZIPTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock.acquire();
            if (notifvisible) {
                mBuilder.setOngoing(true);
                if (allmax == 1) {
                    mBuilder.setProgress(0, 0, true);
                } else {
                    mBuilder.setProgress(allmax, 0, false);
                }
                mNotificationManager.notify(ID, mBuilder.build());
            }
            done = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!done) {
                for (int i = 0; i < copiedfile.size(); i++) {
                    try {
                        // Index i pairs an entry name with the target path that PrepareCopyZIPTask
                        // chose for it.
                        copyZIP(inputFile, destdir, copiedfile.get(i), fileZipList.get(i), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            wakeLock.release();
            if (notifvisible) {
                mBuilder.setContentText(getText(R.string.finished)).setProgress(0, 0, false).setOngoing(false);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                sendMessage("done");
            }
            done = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FILE_OPERATION_RUNNING, false);
            editor.commit();
            stopSelf();
        }
    }

    /**
     * Turns the paths selected inside the archive into the list of file entries under them, and
     * chooses each target path under destdir. A target that is already taken gets a numbered name,
     * as in copy.
     */
    private class PrepareCopyZIPTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            allmax = 0;
            allcurrent = 0;
            done = false;
            sendMessage("anal");
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> al = new ArrayList<String>();
            ArrayList<String> cf = new ArrayList<String>();
            // najmniej holds the smallest slash count seen. Starting at 1000000 lets the first
            // selected path that contains a slash set it and set copypathzip.
            int najmniej = 1000000;
            ZipFile zf = null;
            try {
                zf = new ZipFile(inputFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (zf != null) {
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        String zippath = entry.getName();
                        if (!zippath.startsWith("/")) {
                            zippath = "/" + zippath;
                        }
                        al.add(zippath);
                    }
                }
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            System.out.println("AL : " + al.toString());

            for (int i = 0; i < copiedfile.size(); i++) {
                String onepath = copiedfile.get(i);
                if (onepath.contains("/")) {

                    // The slash count is the depth. For example, /docs/sub has 2, so it is
                    // preferred over /docs/sub/a.txt with 3.
                    int count = onepath.length() - onepath.replace("/", "").length();
                    if (count < najmniej) {
                        najmniej = count;
                        copypathzip = onepath;
                    }
                }
                System.out.println("COPYPATHZIP : " + copypathzip);

                for (int index = 0; index < al.size(); index++) {
                    // Entries match a selection by string prefix, so selecting /docs/sub takes in
                    // /docs/sub/a.txt and /docs/sub/x/b.txt.
                    if (al.get(index).startsWith(copiedfile.get(i))) {
                        cf.add(al.get(index));
                        if (onepath.endsWith("/")) {
                            onepath = onepath.substring(0, (onepath.length() - 1));
                        }

                        // The target keeps the selected path without copypathzip's parent. With
                        // copypathzip /docs/sub, the parent is /docs, so /docs/sub gives /sub.
                        String pathtorefresh = onepath.substring(new File(copypathzip).getParent().length(), onepath.length());
                        if (!pathtorefresh.startsWith("/")) {
                            pathtorefresh = "/" + pathtorefresh;
                        }
                        System.out.println("pathtorefresh : " + pathtorefresh);
                        // Nothing is written yet, so each entry under the same selection gets the
                        // same free name, such as /dest/sub (1).
                        File pr = new File(destdir + pathtorefresh);
                        File first = pr;
                        int copyNumber = 1;
                        while (pr.exists() && !done) {
                            if (pr.toString().substring(pr.toString().lastIndexOf('/'), pr.toString().length()).contains(".")) {
                                pr = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().lastIndexOf('.')) + " (" + copyNumber + ")." + first.toString().substring(first.toString().lastIndexOf('.') + 1, first.toString().length()));
                            } else {
                                pr = new File(first.toString().substring(0, first.toString().lastIndexOf('/')) + first.toString().substring(first.toString().lastIndexOf('/'), first.toString().length()) + " (" + copyNumber + ")");
                            }
                            copyNumber++;
                        }
                        // The target is stored relative to destdir, such as /sub (1). copyZIP puts
                        // it in place of the entry's first segment.
                        fileZipList.add(pr.getPath().substring(destdir.length(), pr.getPath().length()));
                        allmax++;
                    }
                }
            }
            System.out.println("CF : " + cf.toString());
            // copiedfile now holds one entry name per index of fileZipList.
            copiedfile.clear();
            copiedfile.addAll(cf);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            done = true;
            intentall.putExtra("progressallmax", allmax);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentall);
            copyziptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Copies each selected item. The method is chosen from whether the source's parent can be read
     * and whether the target's parent passes the write check. A root copy is used whenever the
     * write check fails.
     */
    private class CopyTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock.acquire();
            if (notifvisible) {
                mBuilder.setOngoing(true);
                if (allmax == 1) {
                    mBuilder.setProgress(0, 0, true);
                } else {
                    mBuilder.setProgress(allmax, 0, false);
                }
                mNotificationManager.notify(ID, mBuilder.build());
            }
            done = false;
        }

        @Override
        protected Void doInBackground(String... params) {
            if (!done) {
                for (int i = 0; i < copiedfile.size(); i++) {
                    File src = new File(copiedfile.get(i));
                    String name = src.getName();
                    File dest = new File(params[0] + "/" + name);
                    // The normal case: the source's parent is readable and the target's parent is
                    // writable. The tree is copied with java.io after one free-space check for the
                    // top-level item.
                    if (src.getParentFile().canRead() && FileLP.canWrite(getApplicationContext(), treeUri, dest.getParentFile().getPath())) {
                        if (checkFreeSpace(destdir, src.getPath())) {
                            copy(src, dest);
                            isLoop = false;
                        } else {
                            sendMessage("space");
                            done = true;
                        }
                    } else if (!FileLP.canWrite(getApplicationContext(), treeUri, dest.getParentFile().getPath()) && src.getParentFile().canRead() && rootaccess) {
                        copyRoot(copiedfile.get(i), params[0] + "/" + name);
                        isLoop = false;
                    } else if (FileLP.canWrite(getApplicationContext(), treeUri, dest.getParentFile().getPath()) && !src.getParentFile().canRead()) {
                        if (checkFreeSpace(destdir, src.getPath())) {
                            copy(src, dest);
                            isLoop = false;
                        } else {
                            sendMessage("space");
                            done = true;
                        }
                    } else if (!FileLP.canWrite(getApplicationContext(), treeUri, dest.getParentFile().getPath()) && !src.getParentFile().canRead() && rootaccess) {
                        copyRoot(copiedfile.get(i), params[0] + "/" + name);
                        isLoop = false;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            wakeLock.release();
            if (notifvisible) {
                mBuilder.setContentText(getText(R.string.finished)).setProgress(0, 0, false).setOngoing(false);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                sendMessage("done");
            }
            done = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FILE_OPERATION_RUNNING, false);
            editor.commit();
            stopSelf();
        }
    }

    private class PrepareCopyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            allmax = 0;
            allcurrent = 0;
            sendMessage("anal");
            done = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            countFileAndSize();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            done = true;
            intentall.putExtra("progressallmax", allmax);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentall);
            copytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destdir);
        }
    }

    /**
     * Builds the archive at params[0], which is destdir. The list of files comes from fileZipList
     * as filled by PrepareCompressZipTask.
     */
    private class CompressZipTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wakeLock.acquire();
            if (notifvisible) {
                mBuilder.setOngoing(true);
                if (allmax == 1) {
                    mBuilder.setProgress(0, 0, true);
                } else {
                    mBuilder.setProgress(allmax, 0, false);
                }
                mNotificationManager.notify(ID, mBuilder.build());
            }
            done = false;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                createZIP(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            wakeLock.release();
            if (notifvisible) {
                mBuilder.setContentText(getText(R.string.finished)).setProgress(0, 0, false).setOngoing(false);
                mNotificationManager.notify(ID, mBuilder.build());
            } else {
                sendMessage("done");
            }
            done = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FILE_OPERATION_RUNNING, false);
            editor.commit();
            stopSelf();
        }
    }

    private class PrepareCompressZipTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            allmax = 0;
            allcurrent = 0;
            done = false;
            sendMessage("anal");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // addpathtozip fills fileZipList and counts one step per file, matching the steps
            // createZIP takes.
            addpathtozip();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            done = true;
            intentall.putExtra("progressallmax", allmax);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentall);
            compressziptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destdir);

        }
    }

    /**
     * Handles control messages from the UI by their message extra. It runs on the main thread,
     * while the walks run on pool threads.
     */
    class ServiceControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("message");
            // STOP only raises done. A worker that is running finishes its current step, returns,
            // and then reports "done" and stops the service from its onPostExecute.
            if (msg.equals("STOP")) {
                Done();
            }
            if (msg.equals("SHOW_NOTIF")) {
                showNotif();
            }
            if (msg.equals("HIDE_NOTIF")) {
                hideNotif();
            }
        }
    }
}
