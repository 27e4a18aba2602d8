package com.valradex.media.filemanager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valradex.media.filemanager.adapters.AdapterArchives;
import com.valradex.media.filemanager.adapters.AdapterFiles;
import com.valradex.media.filemanager.adapters.AdapterHome;
import java.util.ArrayList;
import java.util.Collections;

public class FileLeft extends Fragment implements View.OnClickListener {

    public ArrayList<String> hiddenelements = new ArrayList<>();
    private boolean showrootdir;
    private boolean smallbar;
    private String bar_color;
    private String inactive_bar_color;
    private boolean userecyclebin;

    // loading screen animation
    private boolean loadfolderanimation;
    // animaton for fab button
    private Animation slideUp;
    private Animation slideDown;

    //SORT MODE
    private String sortby_left;

    // handle if window is maximized or no
    public String howmanywindows = "one";

    //VIEW
    private String view_type_left;

    // Files left
    public ArrayList<String> backpathleft;

    // VIEW OPTIONS
    private int icon_size_left;

    public String modeleft = "file";

    // SEARCH/ADVANCED SEARCH
    private View clearsearch;
    private EditText searchedit;
    private TextView searchtext;
    private View search;

    public View drawer;

    // FABS button
    public ImageButton extract;
    public ImageButton move;
    public ImageButton paste;

    private View.OnClickListener onIconClickListenerLeft = new FileLeftIconClickListener();
    private View.OnClickListener onItemMenuClickListenerLeft = new FileLeftItemMenuClickListener();

    public ArrayList<String> pathleft = null;

    // BOTTOM fast scroller
    public TextView directorynumber;
    int scrollListPosition = 0;
    private boolean stillscroll = false;
    boolean visibleextract = false;
    public boolean visiblefab = false;

    boolean visiblemove = false;
    boolean visiblepaste = false;

    // pathbar needed variable
    private CustomHorizontalScrollView horizontalscrollpathbar;

    private View view;

    private String DeviceType;

    private String activefilelist_list_text; // it is actually the text color

    // ANIMATIONS
    private Animation showLeftWindow;
    private Animation hideLeftWindow;
    private Animation EmptyBoxSlide;
    private Animation ListViewSlide;

    //needed variable for actionbar
    public LinearLayout ActionBar1;
    public LinearLayout ActionBar2;
    private LinearLayout SearchBar;
    public LinearLayout StatusBar;
    public LinearLayout CABActionBar;

    // needed for open folder/file
    public TextView textleft;

    public View nextbutton;
    private View backbutton;

    // if empty folder
    private TextView emptytext;
    private ImageView emptyimage;
    private LinearLayout emptybox;
    private LinearLayout NavigationBar;

    // shadow separetor
    public LinearLayout shadowleft;
    private LinearLayout shadowright;

    // base adapterfile
    public ListView FileList;
    public AdapterFiles adapterfilesleft;

    // archive adapter
    private AdapterArchives adapterarchivesleft;

    // home adapter
    private AdapterHome adapterhome;

    // view of the left window
    private View FView;

    //sort
    private View sort;

    private Toolbar CABBottomtoolbar;

    FileLeftListener mCallback;

    // Quick refresh of the file list
    public void quickRefresh(boolean quicker) {
        if (sortby_left.equals("byname_ascending_folderfirst")) {
            Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Name_Ascending_Folder_First);
        } else {
            if (sortby_left.equals("byname_ascending_foldersecond")) {
                Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Name_Ascending_Folder_Second);
            } else {
                if (sortby_left.equals("byname_descending_folderfirst")) {
                    Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Name_Descending_Folder_First);
                } else {
                    if (sortby_left.equals("byname_descending_foldersecond")) {
                        Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Name_Descending_Folder_Second);
                    } else {
                        if (sortby_left.equals("bydatemodified_ascending_folderfirst")) {
                            Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_ByLastModified_Ascending_Folder_First);
                        } else {
                            if (sortby_left.equals("bydatemodified_ascending_foldersecond")) {
                                Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_ByLastModified_Ascending_Folder_Second);
                            } else {
                                if (sortby_left.equals("bydatemodified_descending_folderfirst")) {
                                    Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_ByLastModified_Descending_Folder_First);
                                } else {
                                    if (sortby_left.equals("bydatemodified_descending_foldersecond")) {
                                        Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_ByLastModified_Descending_Folder_Second);
                                    } else {
                                        if (sortby_left.equals("bysize_ascending_folderfirst")) {
                                            Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Size_Ascending_Folder_First);
                                        } else {
                                            if (sortby_left.equals("bysize_ascending_foldersecond")) {
                                                Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Size_Ascending_Folder_Second);
                                            } else {
                                                if (sortby_left.equals("bysize_descending_folderfirst")) {
                                                    Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Size_Descending_Folder_First);
                                                } else {
                                                    if (sortby_left.equals("bysize_descending_foldersecond")) {
                                                        Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Size_Descending_Folder_Second);
                                                    } else {
                                                        if (sortby_left.equals("byextension_ascending_folderfirst")) {
                                                            Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Extension_Ascending_Folder_First);
                                                        } else {
                                                            if (sortby_left.equals("byextension_ascending_foldersecond")) {
                                                                Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Extension_Ascending_Folder_Second);
                                                            } else {
                                                                if (sortby_left.equals("byextension_descending_folderfirst")) {
                                                                    Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Extension_Descending_Folder_First);
                                                                } else {
                                                                    if (sortby_left.equals("byextension_descending_foldersecond")) {
                                                                        Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Extension_Descending_Folder_Second);
                                                                    } else {
                                                                        Collections.sort(pathleft, new SortOptions(modeleft).Sort_By_Name_Ascending_Folder_First);
                                                                    }//else
                                                                }//else
                                                            }//else
                                                        }//else
                                                    }//else
                                                }//else
                                            }//else
                                        }//else
                                    }//else
                                }//else
                            }//else
                        }//else
                    }//else
                }//else
            }//else
        }

        if (quicker) {
            if (modeleft.equals("file") || modeleft.equals("home") || modeleft.equals("search")) {
                if (adapterfilesleft != null) {
                    adapterfilesleft.notifyDataSetChanged();
                }
            } else {
                if (modeleft.toLowerCase().endsWith(".zip")) {
                    if (adapterarchivesleft != null) {
                        adapterarchivesleft.notifyDataSetChanged();
                    }
                }
            }

        } else {
            if (getActivity() != null) {
                if (modeleft.equals("file") || modeleft.equals("home") || modeleft.equals("search")) {
                    adapterfilesleft = new AdapterFiles(getActivity(), R.layout.mobilefilelistrow, pathleft, modeleft, icon_size_left, view_type_left, hiddenelements);
                    if (adapterfilesleft != null) {
                        FileList.setAdapter(adapterfilesleft);
                        adapterfilesleft.notifyDataSetChanged();
                        adapterfilesleft.setOnItemMenuClickListener(onItemMenuClickListenerLeft);
                        adapterfilesleft.setOnIconClickListener(onIconClickListenerLeft);
                    }
                } else {
                    if (modeleft.toLowerCase().endsWith(".zip")) {
                        adapterarchivesleft = new AdapterArchives(getActivity(), R.layout.mobilefilelistrow, pathleft, modeleft, icon_size_left, view_type_left, hiddenelements);
                        if (adapterarchivesleft != null) {
                            FileList.setAdapter(adapterarchivesleft);
                            adapterarchivesleft.notifyDataSetChanged();
                            adapterarchivesleft.setOnItemMenuClickListener(onItemMenuClickListenerLeft);
                            adapterarchivesleft.setOnIconClickListener(onIconClickListenerLeft);
                        }
                    }
                }
            }
        }


        // No matter what, need to update pathleft variable
        if ((MainFileActivity) getActivity() != null) {
            ((MainFileActivity) getActivity()).pathleft = pathleft;
        }

        FileListLeftFunction();

    }


    private void FileListLeftFunction() {

        FileList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                mCallback.lightLeft();
                return false;
            }

        });

        ActionBar1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                mCallback.lightLeft();
                return false;
            }

        });

        ActionBar2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                mCallback.lightLeft();
                return false;
            }

        });

        horizontalscrollpathbar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCallback.lightLeft();
                return false;
            }

        });

        FileList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                final int currentFirstVisibleItem = FileList.getFirstVisiblePosition();

                if (currentFirstVisibleItem > scrollListPosition) {
                    slideFabDown();
                } else if (currentFirstVisibleItem < scrollListPosition) {
                    slideFabUp();
                }

                scrollListPosition = currentFirstVisibleItem;


                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        stillscroll = true;
                        if (visiblefab) {
                            directorynumber.setVisibility(View.GONE);
                        }
                        if (!visiblefab) {
                            visibleDirNumber();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        View v = FileList.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        ((MainFileActivity) getActivity()).indexleft = FileList.getFirstVisiblePosition();
                        ((MainFileActivity) getActivity()).topleft = top;
                        hideDirNumber();
                        stillscroll = false;
                        break;

                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });



    }

    // animation to move FAB button
    public void slideFabUp() {
        if (visiblepaste) {
            if (paste.getVisibility() == View.GONE) {
                paste.startAnimation(slideUp);
                paste.setVisibility(View.VISIBLE);
            }
        }

        if (visiblemove) {
            if (move.getVisibility() == View.GONE) {
                move.startAnimation(slideUp);
                move.setVisibility(View.VISIBLE);
            }
        }

        if (visibleextract) {
            if (extract.getVisibility() == View.GONE) {
                extract.startAnimation(slideUp);
                extract.setVisibility(View.VISIBLE);
            }
        }
    }

    public void slideFabDown() {
        if (visiblepaste) {
            if (paste.getVisibility() == View.VISIBLE) {
                paste.startAnimation(slideDown);
                paste.setVisibility(View.GONE);
            }
        }
        if (visiblemove) {
            if (move.getVisibility() == View.VISIBLE) {
                move.startAnimation(slideDown);
                move.setVisibility(View.GONE);
            }
        }
        if (visibleextract) {
            if (extract.getVisibility() == View.VISIBLE) {
                extract.startAnimation(slideDown);
                extract.setVisibility(View.GONE);
            }
        }
    }

    // show fast scroller
    private void visibleDirNumber() {
        if (directorynumber.getVisibility() != View.VISIBLE) {
            directorynumber.startAnimation(slideUp);

        }
        directorynumber.setVisibility(View.VISIBLE);
    }

    // hide fast scroller with delayed
    private void hideDirNumber() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (directorynumber.getVisibility() == View.VISIBLE) {
                    if (!stillscroll) {
                        directorynumber.startAnimation(slideDown);
                        directorynumber.setVisibility(View.GONE);
                    }
                }
            }
        }, 1000);

    }

    // homefolder
    public void home() {
        createPathBar("home");
        if (isAdded()) {
            textleft.setText(getText(R.string.storage));
        }
        emptybox.setVisibility(View.GONE);
        backbutton.setEnabled(false);
        search.setEnabled(false);
        view.setEnabled(false);
        sort.setEnabled(false);
        modeleft = "home";
        if ((MainFileActivity) getActivity() != null) {
            ((MainFileActivity) getActivity()).modeleft = "home";
        }
        pathleft.clear();
        if (showrootdir) {
            pathleft.add("/");
        }

        ArrayList<String> paths = new ArrayList<>(FileIOService.getExternalMounts());
        for (String path : paths) {
            pathleft.add(path);
        }

        if (userecyclebin) {
            pathleft.add(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash");
        }

        directorynumber.setText("" + pathleft.size());

        if (!visiblefab) {
            visibleDirNumber();
            hideDirNumber();
        }

        if (isAdded()) {
            adapterhome = new AdapterHome(getActivity(), R.layout.homelistrow, pathleft);
            FileList.setAdapter(adapterhome);
            adapterhome.setOnItemMenuClickListener(onItemMenuClickListenerLeft);
        }


        if (loadfolderanimation) {
            FileList.startAnimation(ListViewSlide);
            FileList.setVisibility(View.VISIBLE);
        } else {
            FileList.setVisibility(View.VISIBLE);
        }

        FileListLeftFunction();
    }

    // do search leftwindow
    public void Search() {
        NavigationBar.setVisibility(View.GONE);

        if (DeviceType.equals("mobile")) {
            if (smallbar) {
                drawer.setVisibility(View.GONE);
            }
        }

        if (DeviceType.equals("tablet10")) {
            if (howmanywindows.equals("two")) {
                if (smallbar) {
                    drawer.setVisibility(View.GONE);
                }
            }
        }

        SearchBar.setVisibility(View.VISIBLE);
        searchedit.setText("");
        ((MainFileActivity) getActivity()).showKeyboard();

        searchedit.requestFocus();
        searchedit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        ((MainFileActivity) getActivity()).hideKeyboard(searchedit);
                        mCallback.SearchFile(searchedit.getText().toString(), textleft.getText().toString());
                        handled = true;
                    }
                }
                return handled;
            }
        });


    }

    public void searchleft(ArrayList<String> searchpath, String searchname) {
        view.setEnabled(false);
        searchtext.setText(searchname);
        modeleft = "search";
        ((MainFileActivity) getActivity()).modeleft = "search";
        if (searchpath.get(0).equals("NO_RESULTS")) {
            emptytext.setText(getText(R.string.noresults));
            if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
                emptyimage.setImageResource(R.drawable.no_result_white);
            } else {
                emptyimage.setImageResource(R.drawable.no_result_dark);
            }
            if (loadfolderanimation) {
                emptybox.startAnimation(EmptyBoxSlide);
                emptybox.setVisibility(View.VISIBLE);
            } else {
                emptybox.setVisibility(View.VISIBLE);
            }
            FileList.setVisibility(View.GONE);
            directorynumber.setText("0");
            if (!visiblefab) {
                visibleDirNumber();
                hideDirNumber();
            }
        } else {
            pathleft = searchpath;

            directorynumber.setText("" + pathleft.size());
            if (!visiblefab) {
                visibleDirNumber();
                hideDirNumber();
            }

            adapterfilesleft = new AdapterFiles(getActivity(), R.layout.mobilefilelistrow, pathleft, modeleft, icon_size_left, "detailedlist", hiddenelements);
            FileList.setAdapter(adapterfilesleft);
            adapterfilesleft.setOnItemMenuClickListener(onItemMenuClickListenerLeft);
            adapterfilesleft.setOnIconClickListener(onIconClickListenerLeft);
        }


        FileListLeftFunction();
        NavigationBar.setVisibility(View.GONE);
        SearchBar.setVisibility(View.VISIBLE);
        searchtext.setVisibility(View.VISIBLE);
        searchedit.setVisibility(View.GONE);
        clearsearch.setVisibility(View.GONE);

    }


    // return to folder
    public void closeSearchBar() {
        if (!emptytext.getText().equals(getString(R.string.emptyfolder))) {
            emptybox.setVisibility(View.GONE);
        }
        emptytext.setText(getText(R.string.emptyfolder));
        if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
            emptyimage.setImageResource(R.drawable.empty_folder_white);
        } else {
            emptyimage.setImageResource(R.drawable.empty_folder_dark);
        }

        if (clearsearch.getVisibility() == View.GONE) {

            closeSearch();
            getDirLeft(((MainFileActivity) getActivity()).dirPathLeft, "normal");
        } else {
            if (clearsearch.getVisibility() == View.VISIBLE) {
                closeSearch();
            }
        }

    }

    // return to folder
    public void closeSearchBarDirectory() {
        emptybox.setVisibility(View.GONE);
        emptytext.setText(getText(R.string.emptyfolder));
        if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
            emptyimage.setImageResource(R.drawable.empty_folder_white);
        } else {
            emptyimage.setImageResource(R.drawable.empty_folder_dark);
        }
        closeSearch();
    }

    private void closeSearch() {
        view.setEnabled(true);

        if ((MainFileActivity) getActivity() != null) {
            ((MainFileActivity) getActivity()).modeleft = "file";
        }

        modeleft = "file";

        if ((MainFileActivity) getActivity() != null) {
            ((MainFileActivity) getActivity()).hideKeyboard(searchedit);
        }
        searchtext.setVisibility(View.GONE);
        searchedit.setVisibility(View.VISIBLE);
        clearsearch.setVisibility(View.VISIBLE);
        NavigationBar.setVisibility(View.VISIBLE);

        if (DeviceType.equals("mobile")) {
            if (smallbar) {
                drawer.setVisibility(View.VISIBLE);
            }
        }

        if (DeviceType.equals("tablet10")) {
            if (howmanywindows.equals("two")) {
                if (smallbar) {
                    drawer.setVisibility(View.VISIBLE);
                }
            }
        }

        SearchBar.setVisibility(View.GONE);
    }


    // ACTIVE WINDOW THAT YOU ARE WORKING
    public void setActiveBar() {
        StatusBar.setBackgroundColor(Color.parseColor(bar_color));
        ActionBar2.setBackgroundColor(Color.parseColor(bar_color));
        ActionBar1.setBackgroundColor(Color.parseColor(bar_color));
        CABActionBar.setBackgroundColor(Color.parseColor(bar_color));
        CABBottomtoolbar.setBackgroundColor(Color.parseColor(bar_color));


        // if tablet don't underline navigationbar
        if (DeviceType.equals("tablet10")) {
            if (howmanywindows.equals("two")) {
                shadowright.setVisibility(View.GONE);
                shadowleft.setVisibility(View.GONE);
            }
            if (howmanywindows.equals("one")) {
                shadowleft.setVisibility(View.VISIBLE);
                shadowright.setVisibility(View.GONE);
            }

        }

        if (DeviceType.equals("mobile")) {
            shadowleft.setVisibility(View.GONE);
            shadowright.setVisibility(View.GONE);
        }
        if (DeviceType.equals("tablet7")) {
            shadowleft.setVisibility(View.VISIBLE);
            shadowright.setVisibility(View.GONE);
        }
    }


    // NOT ACTIVE WINDOW
    public void setInactiveBar() {

        StatusBar.setBackgroundColor(Color.parseColor(inactive_bar_color));
        ActionBar2.setBackgroundColor(Color.parseColor(inactive_bar_color));
        ActionBar1.setBackgroundColor(Color.parseColor(inactive_bar_color));
        CABActionBar.setBackgroundColor(Color.parseColor(inactive_bar_color));
        CABBottomtoolbar.setBackgroundColor(Color.parseColor(inactive_bar_color));

        if (DeviceType.equals("tablet10")) {
            if (howmanywindows.equals("two")) {
                shadowleft.setVisibility(View.GONE);
                shadowright.setVisibility(View.VISIBLE);
            }

        }

        if (DeviceType.equals("mobile")) {
            shadowleft.setVisibility(View.GONE);
            shadowright.setVisibility(View.VISIBLE);
        }

        if (DeviceType.equals("tablet7")) {
            shadowleft.setVisibility(View.VISIBLE);
            shadowright.setVisibility(View.VISIBLE);
        }


    }


    // close window
    public void closewindow() {


        final BookmarksLeft bookmarksleft = (BookmarksLeft) getActivity().getSupportFragmentManager().findFragmentByTag("bookleft");


        if (DeviceType.equals("mobile")) {
            FView.startAnimation(hideLeftWindow);
            FView.setVisibility(View.GONE);
        }

        if (DeviceType.equals("mobile")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FView.startAnimation(showLeftWindow);
                    FView.setVisibility(View.VISIBLE);
                }
            }, 700);

        }


        howmanywindows = "one";
        ((MainFileActivity) getActivity()).howmanywindows = "one";
        if (bookmarksleft != null) {
            bookmarksleft.howmanywindows = "one";
        }

        backpathleft.clear();
        if (backpathleft.isEmpty()) {
            nextbutton.setEnabled(false);
        }
        mCallback.lightLeft();


        final String rightPath = ((MainFileActivity) getActivity()).dirPathRight;
        final String moderight = ((MainFileActivity) getActivity()).moderight;
        // open the folder that you came here
        if (DeviceType.equals("mobile")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FView.startAnimation(showLeftWindow);
                    FView.setVisibility(View.VISIBLE);

                    if (modeleft.equals("search")) {
                        closeSearchBarDirectory();
                    }
                    if (clearsearch.getVisibility() == View.VISIBLE) {
                        closeSearch();
                    }

                    if (moderight.equals("file") || modeleft.equals("search")) {
                        getDirLeft(rightPath, "remembered_right");
                    } else {
                        if (moderight.equals("home")) {
                            home();
                        } else {
                            if (moderight.toLowerCase().endsWith(".zip")) {
                                if (rightPath.equals(moderight)) {
                                    modeleft = "file";
                                    ((MainFileActivity) getActivity()).modeleft = "file";
                                    getZipLeft(rightPath, "remembered_right");
                                } else {
                                    modeleft = moderight;
                                    ((MainFileActivity) getActivity()).modeleft = moderight;

                                    getZipLeft(rightPath.substring(modeleft.length(), rightPath.length()) + "/", "remembered_right");
                                }
                            }
                        }
                    }
                }
            }, 500);

        } else {
            if (moderight.equals("home")) {
                home();
            } else {
                getDirLeft(rightPath, "remembered_right");
            }
        }
        mCallback.hideRightPanel();
    }

}
