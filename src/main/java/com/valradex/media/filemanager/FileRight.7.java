package com.valradex.media.filemanager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileRight extends Fragment implements View.OnClickListener {

    public TextView textright;
    public TextView directorynumber;
    public View nextbutton;
    public String moderight = "file";
    public ArrayList<String> backpathright;
    private View backbutton;
    private View menu;
    public ImageButton paste;
    public ImageButton move;
    public ImageButton extract;
    public static ArrayList<String> home_storages_names = new ArrayList<>();
    public static ArrayList<String> home_storages_pathes = new ArrayList<>();
    private LinearLayout pathbar;
    private CustomHorizontalScrollView horizontalscrollpathbar;
    private FileRightListener mCallback;
    private boolean directlybacktohomepage;
    private boolean rootaccess;
    private LinearLayout SearchBar;
    private Animation scaleUp;
    private Animation scaleDown;
    private Animation addPathButton;
    private boolean showarrowsbutton;
    private String DeviceTypePath;
    private String bar_color_text;
    private boolean smallbar;
    private boolean multiplSelectionMode = false;

    /**
     * pathes buttons methods
     */
    private boolean addButtons(String nextpath, String intentiondir, String pathinbutton, int childcount) {

        //Previous button Path
        Button_Path mybutton;
        mybutton = (Button_Path) pathbar.findViewWithTag(pathinbutton);
        if (mybutton != null) {
            mybutton.setAsPrevious(true);
        }

        //Reset margins of the previous child, with a left margin if it is the first one
        View childAt = pathbar.getChildAt(childcount - 1);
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
        for (int i = 0; countnext > i; i++) {
            String nametobuttonpath = null;
            String pathtobuttonpath = null;
            if (nextpath.split("/").length > 0) {
                nametobuttonpath = nextpath.split("/")[i + 1];
                if (nametobuttonpath.equals("$R00T$DIR$")) {
                    nametobuttonpath = this.getString(R.string.rootdir);
                    pathtobuttonpath = "/";
                } else {
                    if (intentiondir.split(Pattern.quote("/" + nametobuttonpath)).length > 0) {
                        if (intentiondir.endsWith("/" + nametobuttonpath)) {
                            pathtobuttonpath = intentiondir;
                        } else {
                            pathtobuttonpath = intentiondir.split(Pattern.quote("/" + nametobuttonpath + "/"))[0] + "/" + nametobuttonpath;
                        }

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
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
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

    private void goDir(String pathbarcheck) {
        System.out.println(pathbarcheck);
        if (pathbarcheck.equals("home")) {
            this.home();
        } else {
            if (moderight.equals("file")) {
                getDirRight(pathbarcheck, "normal");
            } else if (moderight.toLowerCase().endsWith(".zip")) {
                if (pathbarcheck.length() >= moderight.length()) {
                    getZipRight(pathbarcheck.substring(moderight.length(), pathbarcheck.length()) + "/", "normal");
                } else {
                    getDirRight(pathbarcheck, "normal");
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
            hideCAB();

        } else {
            if (SearchBar.getVisibility() == View.VISIBLE) {
                closeSearchBar();
            } else {
                if (backbutton.isEnabled()) {
                    if (backpathright.isEmpty()) {
                        backpathright.add(textright.getText().toString());
                        ((MainFileActivity) getActivity()).backpathright = backpathright;
                        nextbutton.setEnabled(true);
                    } else if (backpathright.get(backpathright.size() - 1).toString() != textright.getText().toString()) {
                        backpathright.add(textright.getText().toString());
                        ((MainFileActivity) getActivity()).backpathright = backpathright;
                        nextbutton.setEnabled(true);
                    }

                    if (textright.getText().toString().equals("/")) {
                        home();
                    } else if (directlybacktohomepage || textright.getText().toString().equals(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                        if (new ArrayList<>(FileIOService.getExternalMounts()).contains(textright.getText().toString()) || textright.getText().toString().equals(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash"))
                            home();
                        else {
                            if (moderight.equals("file")) {
                                getDirRight(new File(textright.getText().toString()).getParent().toString(), "back");
                            } else if (moderight.toLowerCase().endsWith(".zip")) {
                                File zipparent = new File(textright.getText().toString());
                                if (zipparent.toString().equals(moderight)) {
                                    getDirRight(zipparent.getParent().toString(), "back");
                                } else {
                                    getZipRight(zipparent.getParent().toString().substring(moderight.length(), zipparent.getParent().toString().length()) + "/", "back");
                                }
                            }
                        }
                    } else {
                        if (moderight.equals("file")) {
                            getDirRight(new File(textright.getText().toString()).getParent().toString(), "back");
                        } else if (moderight.toLowerCase().endsWith(".zip")) {
                            File zipparent = new File(textright.getText().toString());
                            if (zipparent.toString().equals(moderight)) {
                                getDirRight(zipparent.getParent().toString(), "back");
                            } else {
                                getZipRight(zipparent.getParent().toString().substring(moderight.length(), zipparent.getParent().toString().length()) + "/", "back");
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
        if (!backpathright.isEmpty()) {
            if (moderight.equals("file") || moderight.equals("home")) {
                File f = new File(backpathright.get(backpathright.size() - 1).toString());
                if (f.exists()) {
                    if (backpathright.get(backpathright.size() - 1).toString().toLowerCase().endsWith(".zip")) {
                        getZipRight(backpathright.get(backpathright.size() - 1).toString(), "normal");
                    } else {
                        getDirRight(backpathright.get(backpathright.size() - 1).toString(), "normal");
                    }
                }
                backpathright.remove(backpathright.size() - 1);
            } else if (moderight.toLowerCase().endsWith(".zip")) {
                getZipRight(backpathright.get(backpathright.size() - 1).toString().substring(moderight.length(), backpathright.get(backpathright.size() - 1).toString().length()) + "/", "normal");
                backpathright.remove(backpathright.size() - 1);
            }
        }

        if (backpathright.isEmpty()) {
            nextbutton.setEnabled(false);
        }
    }

    /**
     * changing left fragment
     */
    private void getDirLeft(String newdir) {
        FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileLeft);
        if (fileleft != null) {
            fileleft.getDirLeft(newdir, "normal");
        }
    }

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
    boolean visiblepaste = false;

    private void visiblePaste() {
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
            if (paste.getVisibility() == View.VISIBLE) {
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
    boolean visiblemove = false;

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
            if (move.getVisibility() == View.VISIBLE) {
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
    boolean visibleextract = false;
    public boolean visiblefab = false;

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
            if (extract.getVisibility() == View.VISIBLE) {
                fileleft.extract.startAnimation(scaleDown);
            }
            fileleft.extract.setVisibility(View.GONE);
            fileleft.visibleextract = false;
            fileleft.visiblefab = false;
        }

        ((MainFileActivity) getActivity()).setVisibleExtract("gone");
    }

}
