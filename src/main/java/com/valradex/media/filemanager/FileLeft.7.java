package com.valradex.media.filemanager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import com.valradex.media.filemanager.adapters.AdapterFiles;

import java.io.File;
import java.util.ArrayList;

public class FileLeft extends Fragment implements View.OnClickListener {

    private LinearLayout pathbar, emptybox, SearchBar;
    private Animation addPathButton;
    public ListView FileList;
    public TextView textleft, directorynumber;
    private View backbutton;
    public View nextbutton, drawer;
    public LinearLayout shadowleft;
    public AdapterFiles adapterfilesleft;
    public String howmanywindows = "one";
    public String modeleft = "file";
    private Animation scaleUp, scaleDown, EmptyBoxSlide;
    public ImageButton extract, paste, move;
    private String bar_color_text, DeviceTypePath, DeviceType;
    private boolean smallbar, rootaccess, directlybacktohomepage, loadfolderanimation, showarrowsbutton;
    private CustomHorizontalScrollView horizontalscrollpathbar;
    private boolean multiplSelectionMode = false;
    private View menu;

    public ArrayList<String> pathleft = null;
    public ArrayList<String> backpathleft;

    boolean visibleextract = false, visiblemove, visiblepaste;
    public boolean visiblefab = false;

    private void addOneButton(String name, final String path, boolean hidearrow) {
                if (getActivity() != null) {
                    final Button_Path button_path = new Button_Path(getActivity(), null, bar_color_text);
                    button_path.setLabel(name);
                    button_path.setTag(path);
                    button_path.hideArrow(hidearrow);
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
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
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
                    if (!backpathleft.get(backpathleft.size() - 1).toString().equals(textleft.getText().toString())) {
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
                        getDirLeft(new File(textleft.getText().toString()).getParent().toString(), "back");
                    } else if (modeleft.toLowerCase().endsWith(".zip")) {
                        File zipparent = new File(textleft.getText().toString());
                        if (zipparent.toString().equals(modeleft)) {
                            getDirLeft(zipparent.getParent().toString(), "back");
                        } else {
                            getZipLeft(zipparent.getParent().toString().substring(modeleft.length(), zipparent.getParent().toString().length()) + "/", "back");
                        }
                    }
                } else {
                    if ((new ArrayList<String>(FileIOService.getExternalMounts()).contains(textleft.getText().toString())) || textleft.getText().toString().equals(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
                        home();
                    } else {
                        if (modeleft.equals("file")) {
                            getDirLeft(new File(textleft.getText().toString()).getParent().toString(), "back");
                        } else if (modeleft.toLowerCase().endsWith(".zip")) {
                            File zipparent = new File(textleft.getText().toString());
                            if (zipparent.toString().equals(modeleft)) {
                                getDirLeft(zipparent.getParent().toString(), "back");
                            } else {
                                getZipLeft(zipparent.getParent().toString().substring(modeleft.length(), zipparent.getParent().toString().length()) + "/", "back");
                            }
                        }
                    }
                }
            }
        }
    }

    private void oneForwardLeft() {
        if (!backpathleft.isEmpty()) {
            if (modeleft.equals("file") || modeleft.equals("home")) {
                if (new File(backpathleft.get(backpathleft.size() - 1).toString()).exists()) {
                    if (backpathleft.get(backpathleft.size() - 1).toString().toLowerCase().endsWith(".zip")) {
                        getZipLeft(backpathleft.get(backpathleft.size() - 1).toString(), "normal");
                    } else {
                        getDirLeft(backpathleft.get(backpathleft.size() - 1).toString(), "normal");
                    }
                }
                backpathleft.remove(backpathleft.size() - 1);
            } else if (modeleft.toLowerCase().endsWith(".zip")) {
                getZipLeft(backpathleft.get(backpathleft.size() - 1).toString().substring(modeleft.length(), backpathleft.get(backpathleft.size() - 1).toString().length()) + "/", "normal");
                System.out.println(backpathleft.get(backpathleft.size() - 1).toString().substring(modeleft.length(), backpathleft.get(backpathleft.size() - 1).toString().length()) + "/");
                backpathleft.remove(backpathleft.size() - 1);
            }
        }
        if (backpathleft.isEmpty()) {
            nextbutton.setEnabled(false);
        }
    }

    private void getDirRight(final String dirPath) {
        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            fileright.getDirRight(dirPath, "normal");
        }
    }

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

    public void gonePaste() {
        visiblepaste = false;
        visiblefab = false;
        if (paste.getVisibility() == View.VISIBLE) paste.startAnimation(scaleDown);
        paste.setVisibility(View.GONE);
        final FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
        if (fileright != null) {
            if (paste.getVisibility() == View.VISIBLE) fileright.paste.startAnimation(scaleDown);
            fileright.visiblepaste = false;
            fileright.visiblefab = false;
            fileright.paste.setVisibility(View.GONE);
        }
        ((MainFileActivity) getActivity()).setVisiblePaste("gone");
    }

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
            if (move.getVisibility() == View.VISIBLE) fileright.move.startAnimation(scaleDown);
            fileright.visiblemove = false;
            fileright.visiblefab = false;
            fileright.move.setVisibility(View.GONE);
        }
        ((MainFileActivity) getActivity()).setVisibleMove("gone");
    }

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
            if (extract.getVisibility() == View.VISIBLE) fileright.extract.startAnimation(scaleDown);
            fileright.visibleextract = false;
            fileright.visiblefab = false;
            fileright.extract.setVisibility(View.GONE);
        }
        ((MainFileActivity) getActivity()).setVisibleExtract("gone");
    }

    FileLeftListener mCallback;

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
            pathleft.addAll(filestoadd);
            if (adapterfilesleft != null) adapterfilesleft.refreshList(pathleft);
            quickRefresh(true);
            if (changeListPosition) {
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
}
