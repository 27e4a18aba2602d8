package com.valradex.media.filemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;

public class FileRight extends Fragment implements View.OnClickListener {

    public TextView textright;
    public View nextbutton;
    public ImageButton move;
    public ArrayList<String> backpathright;
    public ArrayList<String> pathright = null;
    public String moderight = "file";
    public String buttonmode = "file";
    private View menu, search, view, sort, backbutton;
    public ArrayList<String> hiddenelements = new ArrayList<>();
	private boolean rootaccess, hidden_files_right, userecyclebin, usedarktheme;
    private SharedPreferences preferences;

    // Insert files to copied list
    private ArrayList<String> copiedfile;

    private FileRightListener mCallback;


    private void showPopupContextMenu(View v, final String dirPath) {
        final PopupMenu popupMenu;

        popupMenu = new PopupMenu(getActivity(), v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.popupcontextright,
                popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            File file = new File(dirPath);
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        deleteFile(file, dirPath);
                        hideCAB();
                        return true;
                    case R.id.copy:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visiblePaste();
                        if (moderight.equals("file") || moderight.equals("home")
                                || moderight.equals("search")) {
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
                    case R.id.move:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visibleMove();
                        hideCAB();
                        return true;
                    case R.id.rename:
                        if (moderight.equals("home")) {
                            mCallback.renameHomeStorage(dirPath);
                        } else if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getParentFile().getPath())) {
                            mCallback.renameFile(dirPath, textright.getText().toString());
                        } else if (Build.VERSION.SDK_INT >= 21 && MainFileActivity.TREE_URI == null && !file.getParentFile().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) && FileIOService.startsWithExternalMount(file.getParentFile().getPath())) {
                            ((MainFileActivity) getActivity()).grantAccessLollipop();
                        } else if (!rootaccess) {
                            Toast.makeText(getActivity(), R.string.cannotrename, Toast.LENGTH_LONG).show();
                        } else if (rootaccess) {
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
                        final Intent unmount = new Intent("android.settings." +
                                "MEMORY_CARD_SETTINGS");
                        startActivity(unmount);
                        hideCAB();
                        return true;
                    default:
                        return false;
                }
            }
        });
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
        if (hiddenelements.contains(dirPath)) {
            popupMenu.getMenu().removeItem(R.id.hide);
            popupMenu.getMenu().findItem(R.id.show).setVisible(true);
        }
        if (file.isHidden()) {
            popupMenu.getMenu().removeItem(R.id.hide);
        }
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
        if (!moderight.equals("search")) {
            popupMenu.getMenu().removeItem(R.id.openlocation);
        }

        if (!file.canRead()) {
            popupMenu.getMenu().removeItem(R.id.compress);
            popupMenu.getMenu().removeItem(R.id.setashome);
        }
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

    public void deleteFile(File file, String dirPath) {
        if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getParentFile().getPath())) {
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
        } else if (Build.VERSION.SDK_INT >= 21 && MainFileActivity.TREE_URI == null && !file.getParentFile().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) && FileIOService.startsWithExternalMount(file.getParentFile().getPath())) {
            ((MainFileActivity) getActivity()).grantAccessLollipop();
        } else if (!rootaccess) {
            Toast.makeText(getActivity(), R.string.cannotdelete, Toast.LENGTH_LONG).show();
        } else if (rootaccess) {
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


    public void openLocation(File file) {
        String parent = file.getParent();
        getDirRight(parent, file.getPath());
        backpathright.clear();

        if (backpathright.isEmpty() == true) {
            nextbutton.setEnabled(false);
        }
        closeSearch();
    }

    protected void refreshHiddenElements() {

        SharedPreferences.Editor editor = preferences.edit();
        Set<String> set = new HashSet<String>();
        set.addAll(hiddenelements);
        editor.putStringSet("hidden_elements", set);
        editor.commit();
    }


    private void normalDir(String dirPath) {
        pathright.clear();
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

    private void suDir(String dirPath) {
        pathright.clear();
        RootFile rootFile = new RootFile(dirPath);

        Iterator<String> iterator = rootFile.getFileList().iterator();
        while (iterator.hasNext()) {
            String st = iterator.next();
            if (hidden_files_right) {
                pathright.add(dirPath + "/" + st);
            } else {
                File filehidden = new File(dirPath + "/" + st);
                if (!filehidden.isHidden()) {
                    pathright.add(dirPath + "/" + st);
                }
            }
        }
    }

    public void getDirRight(String dirPath, String direction) {

        search.setEnabled(true);
        view.setEnabled(true);
        sort.setEnabled(true);
        backbutton.setEnabled(true);

        new getDir(direction, "file").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dirPath);

        textright.setVisibility(View.GONE);

        createPathBar(dirPath);

        textright.setText(dirPath);

        if ((MainFileActivity) getActivity() != null) {
            ((MainFileActivity) getActivity()).dirPathRight = dirPath;
        }
        moderight = "file";
        if ((MainFileActivity) getActivity() != null) {
            ((MainFileActivity) getActivity()).moderight = "file";
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideFabUp();
            }
        }, 900);
    }

    public void getZipRight(String path, String direction) {

        search.setEnabled(false);
        view.setEnabled(true);
        sort.setEnabled(true);
        backbutton.setEnabled(true);

        textright.setVisibility(View.GONE);

        if (moderight.equals("file") || moderight.equals("search")) {
            createPathBar(path);
            textright.setText(path);
            ((MainFileActivity) getActivity()).dirPathRight = path;
        } else if (moderight.toLowerCase().endsWith(".zip")) {
            // Show the archive path followed by the entry path without its trailing slash
            createPathBar(moderight + path.substring(0, path.length() - 1));
            textright.setText(moderight + path.substring(0, path.length() - 1));
            ((MainFileActivity) getActivity()).dirPathRight = moderight + path.substring(0, path.length() - 1);
        }

        new getDir(direction, "zip").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideFabUp();
            }
        }, 900);
    }
}
