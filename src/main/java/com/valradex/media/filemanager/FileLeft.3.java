package com.valradex.media.filemanager;

import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FileLeft extends Fragment implements View.OnClickListener {
    FileLeftListener mCallback;
    private View FView;
    private View view;
    private ArrayList<String> copiedfile;
    private boolean rootaccess;
    private String bar_color_text;
    public String modeleft = "file";
    private boolean showtwowindows;
    private boolean smallbar;
    public String howmanywindows = "one";
    public TextView textleft;
    public View drawer;
    private boolean multiplSelectionMode = false;
    private CustomHorizontalScrollView horizontalscrollpathbar;
    private View close;
    private View sort;
    private View backbutton;
    public View nextbutton;
    private View search;
    private View closesearch;
    private View clearsearch;
    private View menu;
    private View menuSearch;
    private View ActionBarSeperator;
    private Toolbar CABtoolbar;
    private View closeCAB;
    private Toolbar CABBottomtoolbar;
    private TextView CABcount;
    private TextView searchtext;
    private LinearLayout NavigationBar;
    private LinearLayout pathbar;
    private LinearLayout SearchBar;
    public LinearLayout ActionBar2;
    private EditText searchedit;

    private void initActionBar() {
        if (smallbar) {
            ((LinearLayout) FView.findViewById(R.id.ActionIconBar)).setVisibility(View.GONE);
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
            ((LinearLayout) FView.findViewById(R.id.ActionBar2)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) FView
                    .findViewById(R.id.ActionIconBar)).setVisibility(View.VISIBLE);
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
            ((LinearLayout) FView
                    .findViewById(R.id.ActionBarSmall)).setVisibility(View.GONE);

        }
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
        initActionBarColors();

    }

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
            case R.id.paste:

                mCallback.lightLeft();
                if (modeleft.equals("file")) {
                    if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                        gonePaste();

                        mCallback.copyFile(textleft.getText().toString());

                    } else if (Build.VERSION.SDK_INT >= 21 && MainFileActivity.TREE_URI == null && !file.getPath() .startsWith(Environment .getExternalStorageDirectory().getPath()) && FileIOService.startsWithExternalMount(file.getPath())) {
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

                File f = new File(copiedfile.get(0));

                if (modeleft.equals("home")) {

                    Toast.makeText(getActivity(),
                            R.string.cannotmove, Toast.LENGTH_LONG)
                            .show();

                } else {

                    if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath()) && FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, f.getParentFile().getPath())) {
                        goneMove();

                        mCallback.moveFile(textleft.getText().toString());
                    } else if (Build.VERSION.SDK_INT >= 21 && MainFileActivity.TREE_URI == null && !file.getPath() .startsWith(Environment.getExternalStorageDirectory() .getPath()) && FileIOService.startsWithExternalMount(file.getPath())) {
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

                File f2 = new File(copiedfile.get(0));

                if (modeleft.equals("home")) {

                    Toast.makeText(getActivity(),
                            R.string.cannotextract, Toast.LENGTH_LONG)
                            .show();

                } else {

                    if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath()) && FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, f2.getParentFile().getPath())) {
                        goneExtract();

                        mCallback.toextract(textleft.getText().toString());
                    } else if (Build.VERSION.SDK_INT >= 21 && MainFileActivity.TREE_URI == null && !file.getPath() .startsWith(Environment.getExternalStorageDirectory() .getPath()) && FileIOService.startsWithExternalMount(file.getPath())) {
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
}
