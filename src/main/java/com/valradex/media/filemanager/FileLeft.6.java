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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class FileLeft extends Fragment implements View.OnClickListener {

    public LinearLayout CABActionBar;
    public LinearLayout CABBottomActionBar;
    public TextView textleft;
    public AdapterFiles adapterfilesleft;
    public ListView FileList;
    public View drawer;
    public String modeleft = "file";
    public static ArrayList<String> home_storages_names = new ArrayList<>();
    public static ArrayList<String> home_storages_pathes = new ArrayList<>();
    public ArrayList<String> pathleft = null;
    private ArrayList<String> copiedfile;
    private Toolbar CABtoolbar;
    private Toolbar CABBottomtoolbar;
    private TextView CABcount;
    private AdapterArchives adapterarchivesleft;
    private Animation addPathButton;
    private Animation deletePathButton;
    private ArrayList<Integer> selectedPosition;
    private boolean bottomCABbar;
    private boolean smallbar;
    private boolean showarrowsbutton;
    private boolean multiplSelectionMode = false;
    private LinearLayout pathbar;
    private CustomHorizontalScrollView horizontalscrollpathbar;
    private String DeviceTypePath;
    private boolean directlybacktohomepage;

    private void createCAB() {
        selectedPosition = new ArrayList<>();
        multiplSelectionMode = true;
        if ((MainFileActivity) getActivity() != null) {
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

            if (!((MainFileActivity) getActivity()).filepicker || Build.VERSION.SDK_INT < 16) {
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
                    Build.VERSION.SDK_INT < 16) {
                CABtoolbar.getMenu().findItem(R.id.chooseselected).setVisible(!isVisible());
            }
        }
    }

    public void hideCAB() {
        if (multiplSelectionMode) {
            multiplSelectionMode = false;
            if ((MainFileActivity) getActivity() != null) {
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
        CABcount.setText(getText(R.string.selected).toString() + " " + list_checked.size());
    }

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

    private void createPathBar(final String path) {

        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                if (path != null) {
                    if (pathbar.getChildCount() == 0) {
                        if (isAdded()) {
                            addOneButton(getString(R.string.storage), "home", true);
                        }

                        if (path.equals("home")) {
                            Button_Path lastbutton = (Button_Path) pathbar.findViewWithTag("home");
                            if (lastbutton != null) {
                                if (!showarrowsbutton && !smallbar) {
                                    int countmargin = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin) - 0;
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
                        if (!lastpath.startsWith(path) && !path.startsWith("home") || path.equals(lastpath)
                                || lastpath.equals("home")) {

                            if (path.startsWith(lastpath) && !lastpath.equals("home")) {
                                if (!directlybacktohomepage
                                        && !path.startsWith(Environment.getExternalStorageDirectory().getPath()
                                        + "/.daifilemanager/.trash")
                                        || !pathbar.getChildAt(1).getTag().toString().equals("/")
                                        || !FileIOService.startsWithExternalMount(path)) {

                                    if (!path.equals(lastpath)) {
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
                                final String rootdirectory = "/$R00T$DIR$";

                                totallyNewPath(child, path, lastpath, rootdirectory);
                            }

                        } else {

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
                            final int countpath = path.length() - path.replace("/", "").length() + 1 - countcuttedpath
                                    + ifpath;

                            final int countlastpath = child;

                            int margin = 0;
                            if (!path.equals("home")) {
                                margin = (int) getResources().getDimension(R.dimen.ButtonPathArrowMargin);
                            }

                            final int finalMargin = margin;

                            final Button_Path button_Path = (Button_Path) pathbar.findViewWithTag(path);

                            if (button_Path != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        int marginWithoutArrows = 0;
                                        if (!showarrowsbutton && !smallbar) {
                                            marginWithoutArrows = (int) getResources().getDimension(R.dimen.ButtonPathWithoutArrowsMargin);
                                        }

                                        int howfarmove = ((button_Path.getLeft() + finalMargin) - marginWithoutArrows);

                                        if (horizontalscrollpathbar.getScrollX() > howfarmove) {
                                            horizontalscrollpathbar.smoothScrollTo(howfarmove, 0);
                                        }

                                        button_Path.setAsPrevious(false);
                                    }
                                }, 150);
                            }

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

            class ScrollToStartRunnable implements Runnable {
                public void run() {
                    horizontalscrollpathbar.smoothScrollTo(0, 0);
                }
            }
        }, 250);
    }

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
                            pathforname = path.split(Pattern.quote("/" + name + "/"))[0] + "/" + name;
                        }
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
}
