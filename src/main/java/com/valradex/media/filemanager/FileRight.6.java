package com.valradex.media.filemanager;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valradex.media.filemanager.adapters.AdapterArchives;
import com.valradex.media.filemanager.adapters.AdapterFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileRight extends Fragment implements View.OnClickListener{
    public String moderight = "file";
    public ArrayList<String> pathright = null;
    public TextView textright;
    public AdapterFiles adapterfilesright;

    private boolean multiplSelectionMode = false;

    public LinearLayout CABActionBar;
    public LinearLayout CABBottomActionBar;
    private ArrayList<Integer> selectedPosition;
    private ArrayList<String> copiedfile;
    private TextView CABcount;
    private Toolbar CABtoolbar;
    private Toolbar CABBottomtoolbar;
    private boolean bottomCABbar;
    private boolean smallbar;
    public ListView FileList;

    private Animation addPathButton;
    private Animation deletePathButton;
    private LinearLayout pathbar;
    private CustomHorizontalScrollView horizontalscrollpathbar;
    private String DeviceTypePath;
    private boolean directlybacktohomepage;

    public ArrayList<String> zippathright = null;

    private void getZip(String path) {
        String dir=null;
        String toparchivepath=null;

        pathright.clear();

        if(moderight.equals("file") || moderight.equals("search")){
            toparchivepath="/";
            dir = path;
            moderight = path;
            ((MainFileActivity) getActivity()).moderight = path;
            zippathright.clear();
        }
        else if(moderight.toLowerCase().endsWith(".zip")) {
            dir = moderight;
            toparchivepath=path;
        }

        if(zippathright.isEmpty()){
            ZipFile zf = null;
            try {
                zf = new ZipFile(dir);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (zf != null)
            {
                Enumeration<? extends ZipEntry>  entries = zf.entries();
                while(entries.hasMoreElements())
                {
                    ZipEntry entry = entries.nextElement();
                    String dirdata = entry.getName();
                    zippathright.add(dirdata);
                    if(!dirdata.startsWith("/"))dirdata="/"+dirdata;
                    if(dirdata.startsWith(toparchivepath)){
                        String test = dirdata.substring(toparchivepath.length(),dirdata.length());
                        if(test.contains("/")){
                            test=toparchivepath+test.split("/")[0]+"/";
                            if(!pathright.contains(test) && !test.equals(toparchivepath)){
                                pathright.add(test);
                            }
                        }
                        else {
                            if(!dirdata.equals(toparchivepath))pathright.add(dirdata);
                        }
                    }
                }
            }
        }
        else {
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

    public AdapterArchives adapterarchivesright;

    private void createCAB(){
        selectedPosition =new ArrayList<>();
        multiplSelectionMode = true;
        if(((MainFileActivity) getActivity()) != null)((MainFileActivity) getActivity()).multiplSelectionModeRight = true;
            CABActionBar.startAnimation(addPathButton);
            CABActionBar.setVisibility(View.VISIBLE);
        FileLeft fileleft;
            fileleft = (FileLeft) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
            if(fileleft!=null)fileleft.hideCAB();

            gonePaste();
            goneMove();
            goneExtract();

        File file = new File(textright.getText().toString());
        if (bottomCABbar) {
                CABBottomActionBar.setVisibility(View.VISIBLE);
                CABBottomActionBar.startAnimation(addPathButton);
                CABtoolbar.setVisibility(View.GONE);
                LinearLayout.MarginLayoutParams p = (LinearLayout.MarginLayoutParams) FileList.getLayoutParams();
                p.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.actionbar));
                FileList.setLayoutParams(p);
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
            if(!(((MainFileActivity) getActivity()).filepicker) || Build.VERSION.SDK_INT < 16) {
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
            if(!(((MainFileActivity) getActivity()).filepicker) || Build.VERSION.SDK_INT < 16) {
                CABtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(!isVisible());
            }
        }
    }

    public void hideCAB(){
        if(multiplSelectionMode){
            multiplSelectionMode=false;
            if(((MainFileActivity) getActivity()) != null)((MainFileActivity) getActivity()).multiplSelectionModeRight = false;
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

    private void toggleChecked(int rightPosition)
    {
        if(!selectedPosition.contains(rightPosition)){
            selectedPosition.add(rightPosition);
        }
        else if(selectedPosition.contains(rightPosition)){
            selectedPosition.remove(selectedPosition.indexOf(rightPosition));
        }
        if(moderight.toLowerCase().endsWith(".zip")){
            adapterarchivesright.toggleChecked(rightPosition);
        }
        else {
            adapterfilesright.toggleChecked(rightPosition);
        }
    }

    private boolean showarrowsbutton;

    private void createPathBar(final String path){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(path!=null){
                    final String rootdirectory = "/$R00T$DIR$";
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

                                        int howfarmove = button_Path.getLeft()+margin-marginWithoutArrows-smallbarmargin;

                                        if(horizontalscrollpathbar.getScrollX()>howfarmove) horizontalscrollpathbar.smoothScrollTo(howfarmove,0);
                                        button_Path.setAsPrevious(false);
                                    }
                                }, 150);
                            }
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
                            if(!(directlybacktohomepage || path.startsWith(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")) || !pathbar.getChildAt(1).getTag().toString().equals("/") || (!FileIOService.startsWithExternalMount(path)) ){
                                if(!path.equals(lastpath)) {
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
            if(directlybacktohomepage || path.startsWith(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/.trash")){
                File file = new File(cutPath(path));
                if(file.getParent()!=null){
                    cuttedpath=path.substring(file.getParent().length(),path.length());
                }
            }
            addButtons(cuttedpath, path, lastpath,child);
        }
    }
}
