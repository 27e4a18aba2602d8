package com.valradex.media.filemanager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileLeft extends Fragment implements View.OnClickListener{

    public View nextbutton;
    public ImageButton move;
    public TextView textleft;


    FileLeftListener mCallback;


    private View view;
    private View menu;
    private View sort;
    private View search;
    private View backbutton;

    private ArrayList<String> copiedfile;

    public ArrayList<String> backpathleft;

    public String modeleft = "file";
    private boolean rootaccess = false;
    private boolean usedarktheme = false;
    private boolean userecyclebin = false;
    private boolean hidden_files_left = false;
    public ArrayList<String> pathleft = null;

    public ArrayList<String> zippathleft = null;

    public String buttonmode = "file";

    private SharedPreferences preferences;

    public ArrayList<String> hiddenelements = new ArrayList<String>();
    private void showPopupContextMenu(View v, final String dirPath){
        PopupMenu poppyContext = new PopupMenu(getActivity(),v);
        poppyContext.getMenuInflater().inflate(R.menu.popupcontextleft, poppyContext.getMenu());

        poppyContext.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            File file = new File(dirPath);
            public boolean onMenuItemClick(MenuItem item){
                boolean b;
                switch(item.getItemId()){

                    case R.id.show:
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
                        Intent storagepanel = new Intent(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS);
                        startActivity(storagepanel);
                        hideCAB();
                        b = true;
                        break;
                    case R.id.copy:
                        copiedfile.clear();
                        copiedfile.add(dirPath);
                        visiblePaste();
                        if(!modeleft.equals("file") && !modeleft.equals("home") && !modeleft.equals("search")){
                            if(modeleft.toLowerCase().endsWith(".zip")){
                                buttonmode = modeleft;
                                if((MainFileActivity)getActivity() != null) {
                                    ((MainFileActivity) getActivity()).buttonmode = modeleft;
                                }
                            }
                        }
                        else{
                            buttonmode = "file";
                            if((MainFileActivity)getActivity() != null) {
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
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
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
        File file = new File(dirPath);
        if(!file.isDirectory() && !modeleft.toLowerCase().endsWith(".zip")){
            poppyContext.getMenu().removeItem(R.id.opennextto);
            poppyContext.getMenu().removeItem(R.id.setashome);
            poppyContext.getMenu().removeItem(R.id.addbookmark);
        }
        if(file.isDirectory()){
            poppyContext.getMenu().removeItem(R.id.send);
            poppyContext.getMenu().removeItem(R.id.openas);
            poppyContext.getMenu().removeItem(R.id.extractaszip);
        }
        if(hiddenelements.contains(dirPath)){
            poppyContext.getMenu().removeItem(R.id.hide);
            poppyContext.getMenu().findItem(R.id.show).setVisible(true);
        }
        if(file.isHidden()){
            poppyContext.getMenu().removeItem(R.id.hide);
        }
        if(!file.isDirectory() && (file.getName().toLowerCase().endsWith(".mp3") || file.getName().toLowerCase().endsWith(".ogg") || file.getName().toLowerCase().endsWith(".wma") || file.getName().toLowerCase().endsWith(".m4a")  || file.getName().toLowerCase().endsWith(".wav"))){
           poppyContext.getMenu().findItem(R.id.setasringtone).setVisible(true);
        }
        if(!file.isDirectory() && (file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".jpeg"))){
            poppyContext.getMenu().findItem(R.id.setas).setVisible(true);
        }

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
        if(!modeleft.equals("search")){
            poppyContext.getMenu().removeItem(R.id.openlocation);
        }
        if(!file.canRead()){
            poppyContext.getMenu().removeItem(R.id.compress);
            poppyContext.getMenu().removeItem(R.id.setashome);
            }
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

    public void openLocation(File file){
        getDirLeft(file.getParent(),file.getPath());
        backpathleft.clear();
        if(backpathleft.isEmpty()){
            nextbutton.setEnabled(false);
        }
        closeSearch();
        hideCAB();

    }

    protected void refreshHiddenElements(){
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> se = new HashSet<String>();
        se.addAll(hiddenelements);
        editor.putStringSet("hidden_elements",se);
        editor.commit();
    }

    private void normalDir(String dir){
        pathleft.clear();
        File f = new File(dir);
        File[] file = f.listFiles();

        if(file != null) {

            for (int i = 0; i < file.length; i++) {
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

    private void suDir(String dir){
        pathleft.clear();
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

    public void getDirLeft(String dir, String lastdir){
        backbutton.setEnabled(true);
        search.setEnabled(true);
        view.setEnabled(true);
        sort.setEnabled(true);
        getDir rundir = new getDir(lastdir,"file");
        rundir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,dir);
        textleft.setVisibility(View.GONE);

        createPathBar(dir);
        textleft.setText(dir);

        if((MainFileActivity)getActivity() != null) {
            ((MainFileActivity) getActivity()).dirPathLeft = dir;
        }
        modeleft = "file";
        if((MainFileActivity)getActivity() != null) {
            ((MainFileActivity) getActivity()).modeleft = "file";
        }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideFabUp();
                }
            }, 900);
    }

    public void getZipLeft(String dir, String lastdir){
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
            createPathBar(modeleft + dir.substring(0,dir.length()-1));
            textleft.setText(modeleft + dir.substring(0,dir.length()-1));
            ((MainFileActivity) getActivity()).dirPathLeft = modeleft + dir.substring(0,dir.length()-1);
        }
        getDir rundir = new getDir(lastdir,"zip");
        rundir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,dir);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideFabUp();
            }
        }, 900);
    }



    private void getZip(String dir){
        String folder = null;
        String zip = null;
        pathleft.clear();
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

        if(zippathleft.isEmpty()){
            ZipFile zf = null;
            try {
                zf = new ZipFile(zip);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(zf != null){
                for (Enumeration e = zf.entries(); e.hasMoreElements();) {
                    String ze = ((ZipEntry)e.nextElement()).getName();
                    zippathleft.add(ze);
                    String ze2 = null;
                    if(!ze.startsWith("/")){
                        ze2 = "/" + ze;
                    }
                    else{
                        ze2 = ze;
                    }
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
            }
        }
        else{
             for(String s : zippathleft) {
                String gg = null;
                if(!s.startsWith("/")){
                    gg = "/" + s;
                }
                else{
                    gg = s;
                }
                if(gg.startsWith(folder)) {
                    if(gg.substring(folder.length(),gg.length()).contains("/"))
                    {
                        String newfolder = folder + gg.substring(folder.length(),gg.length()).split("/")[0] + "/";
                        if(!pathleft.contains(newfolder) && !newfolder.equals(folder)){
                            pathleft.add(newfolder);
                        }
                    }
                    else{
                        if(!gg.equals(folder)){
                            pathleft.add(gg);
                        }
                    }

                }
            }
        }
    }
}
