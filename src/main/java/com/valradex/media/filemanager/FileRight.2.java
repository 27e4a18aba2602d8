package com.valradex.media.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class FileRight extends Fragment implements View.OnClickListener{
    /*Display*/
    public TextView textright;
    public TextView directorynumber;
    private String root;
    private boolean rootaccess;
    public ArrayList<String> backpathright, pathright, zippathright=null;
    public String moderight="file";
    public ListView FileList;
    private boolean usedarktheme, hidden_files_right, userecyclebin,
            bottomCABbar, directlybacktohomepage, showrootdir, showclosebutton;
    public ImageButton extract, move, paste;
    private View close, closeCAB, view, sort, backbutton;
    public View nextbutton;
    public View FView;
    private String bar_color, bar_color_text, view_type_right, sortby_right, DeviceType, inactive_bar_color,
            activefilelist_list_background, activefilelist_list_text, accent_color, DeviceTypePath;
    private int icon_size_right;
    private boolean showtwowindows, loadfolderanimation, smallbar;
    private Animation hideRightWindow, addPathButton, deletePathButton, slideUp, slideDown,
            EmptyBoxSlide, scaleUp, scaleDown, ListViewSlide;
    private FileRightListener mCallback;
    private ArrayList<String> copiedfile;
    public static ArrayList<String> home_storages_pathes=new ArrayList<String>();
    public static ArrayList<String> home_storages_names=new ArrayList<String>();
    public ArrayList<String> hiddenelements = new ArrayList<>();
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    private LinearLayout shadowleft, shadowright, emptybox;
    public View drawer;
    private boolean showviewandsortbutton, showarrowsbutton;
    public LinearLayout ActionBar1, CABActionBar, CABBottomActionBar, StatusBar, CABStatusBar;
    private Toolbar CABtoolbar, CABBottomtoolbar;
    private TextView CABcount;
    public RelativeLayout linearright;
    private ImageView emptyimage;
    private TextView emptytext;

    /*Methods*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FView = inflater.inflate(R.layout.fileright, container, false);
        DeviceType =  getResources().getString(R.string.type);
        DeviceTypePath =  getResources().getString(R.string.typepath);
        ((MainFileActivity)getActivity()).TagFragmentFileRight=getTag();
        preferences = getActivity().getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        sortby_right= preferences.getString("sort_files_right", "byname_ascending_folderfirst");
        hidden_files_right = preferences.getBoolean("hidden_files_right", false);
        bar_color = preferences.getString("bar_color", "#ff1976d2");
        bar_color_text = preferences.getString("bar_color_text", "#ffffffff");
        inactive_bar_color = preferences.getString("inactive_bar_color", "#ff1565c0");
        rootaccess = preferences.getBoolean("rootaccess", false);
        root = preferences.getString("homedir_right", "/");
        showtwowindows = preferences.getBoolean("showtwowindows", false);
        activefilelist_list_background = preferences.getString("activefilelist_list_background", "#fffafafa");
        activefilelist_list_text = preferences.getString("activefilelist_list_text", "#d9000000");
        icon_size_right = preferences.getInt("icon_size_right", 68);
        view_type_right = preferences.getString("view_type_right", "simplelist");
        showclosebutton = preferences.getBoolean("showclosebutton", false);
        showviewandsortbutton = preferences.getBoolean("showviewandsortbutton", false);
        showarrowsbutton = preferences.getBoolean("showarrowsbutton", false);
        accent_color = preferences.getString("accent_color", "#ffd32f2f");
        showrootdir = preferences.getBoolean("showrootdir", false);
        directlybacktohomepage = preferences.getBoolean("directlybacktohomepage", true);
        loadfolderanimation = preferences.getBoolean("loadfolderanimation", true);
        smallbar  = preferences.getBoolean("narrowactionbar", false);
        usedarktheme  = preferences.getBoolean("usedarktheme", false);
        bottomCABbar  = preferences.getBoolean("bottomCABbar", false);
        userecyclebin = preferences.getBoolean("userecyclebin", false);

        Set<String> set=preferences.getStringSet("hidden_elements", null);
        if (set!=null) hiddenelements.addAll(set);

        int size=preferences.getInt("home_storages_pathes_size",0);
        for(int i=0;i<size;i++) {
            home_storages_pathes.add(preferences.getString("pathes_"+i, null));
            home_storages_names.add(preferences.getString("names_"+i, null));
        }

        // animations
        scaleUp = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        scaleDown = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down);
        slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_slide_up);
        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_slide_down);
        ListViewSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_listview_slide);
        hideRightWindow = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_right_window);
        deletePathButton = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_path_button);
        addPathButton = AnimationUtils.loadAnimation(getActivity(), R.anim.add_path_button);
        EmptyBoxSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.emptybox_slide);

        CABActionBar = (LinearLayout) FView.findViewById(R.id.CABActionBar);
        closeCAB = FView.findViewById(R.id.closeCAB);
        closeCAB.setOnClickListener(this);
        CABcount = (TextView) FView.findViewById(R.id.CABcount);
        CABtoolbar = (Toolbar) FView.findViewById(R.id.CABtoolbar);
        CABtoolbar.setOnMenuItemClickListener(CABtoolbarOnMenuItemClickListener);
        CABtoolbar.inflateMenu(R.menu.rowselection);
        CABBottomActionBar = (LinearLayout) FView.findViewById(R.id.CABBottomActionBar);
        CABBottomtoolbar = (Toolbar) FView.findViewById(R.id.CABBottomtoolbar);
        CABBottomtoolbar.setOnMenuItemClickListener(CABtoolbarOnMenuItemClickListener);
        CABBottomtoolbar.inflateMenu(R.menu.rowbottomselection);
        ActionBar1 = (LinearLayout) FView.findViewById(R.id.ActionBar1);
        close = FView.findViewById(R.id.close);
        close.setOnClickListener(this);
        mCallback.showHelpToast(close);
        view = FView.findViewById(R.id.view);
        view.setOnClickListener(this);
        mCallback.showHelpToast(view);
        sort = FView.findViewById(R.id.sort);
        sort.setOnClickListener(this);
        mCallback.showHelpToast(sort);
        StatusBar = (LinearLayout) FView.findViewById(R.id.StatusBar);
        CABStatusBar = (LinearLayout) FView.findViewById(R.id.CABStatusBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBar.getLayoutParams().height = getStatusBarHeight();
            CABStatusBar.getLayoutParams().height = getStatusBarHeight();
            StatusBar.setVisibility(View.VISIBLE);
            CABStatusBar.setVisibility(View.VISIBLE);
        }

        initActionBar();

        linearright = (RelativeLayout)FView.findViewById(R.id.linearright);
        linearright.setBackgroundColor(Color.parseColor(activefilelist_list_background));
        FileList = (ListView) FView.findViewById(R.id.FileList);
        FileList.setDividerHeight(0);
        FileList.setOnItemClickListener(onItemClickListenerRight);
        FileList.setOnItemLongClickListener(myOnItemLongClickListener);
        emptybox = (LinearLayout) FView.findViewById(R.id.emptybox);
        emptyimage = (ImageView) FView.findViewById(R.id.emptyimage);
        emptytext = (TextView) FView.findViewById(R.id.emptytext);
        if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) {
            emptytext.setTextColor(getResources().getColor(R.color.lightsublabel));
            emptyimage.setImageResource(R.drawable.empty_folder_white);
        }
        else emptytext.setTextColor(getResources().getColor(R.color.darksublabel));

        directorynumber=(TextView)FView.findViewById(R.id.directorynumber);
        directorynumber.setTextColor(Color.parseColor("#d9ffffff"));
        directorynumber.setVisibility(View.VISIBLE);
        directorynumber.startAnimation(slideUp);

        paste = (ImageButton)FView.findViewById(R.id.paste);
        FView.findViewById(R.id.paste).setOnClickListener(this);
        move = (ImageButton)FView.findViewById(R.id.move);
        FView.findViewById(R.id.move).setOnClickListener(this);
        extract = (ImageButton)FView.findViewById(R.id.extract);
        FView.findViewById(R.id.extract).setOnClickListener(this);
        backpathright=new ArrayList<String>();
        pathright=new ArrayList<String>();
        zippathright=new ArrayList<String>();
        shadowleft=(LinearLayout)FView.findViewById(R.id.shadowleft);
        shadowright=(LinearLayout)FView.findViewById(R.id.shadowright);
        LayerDrawable pastelayers = (LayerDrawable)paste.getBackground();
        GradientDrawable pasteshapeshadow = (GradientDrawable)pastelayers.findDrawableByLayerId(R.id.fab_shadow);
        GradientDrawable pasteshapesurface = (GradientDrawable)pastelayers.findDrawableByLayerId(R.id.fab_surface);
        pasteshapesurface.setColor(Color.parseColor(accent_color));
        pasteshapeshadow.setGradientRadius(34 * getActivity().getResources().getDisplayMetrics().density);
        LayerDrawable movelayers = (LayerDrawable)move.getBackground();
        GradientDrawable moveshapesurface = (GradientDrawable)movelayers.findDrawableByLayerId(R.id.fab_surface);
        moveshapesurface.setColor(Color.parseColor(accent_color));
        LayerDrawable extractlayers = (LayerDrawable)extract.getBackground();
        GradientDrawable extractshapesurface = (GradientDrawable)extractlayers.findDrawableByLayerId(R.id.fab_surface);
        extractshapesurface.setColor(Color.parseColor(accent_color));
        setInactiveBar();
        copiedfile=new ArrayList<String>();
        if (DeviceType.equals("tablet7")) {
            drawer.setVisibility(View.GONE);
            shadowright.setVisibility(View.VISIBLE);
        }

        if (!showclosebutton) {
            close.setVisibility(View.GONE);
        }
        if(!showviewandsortbutton) {
            view.setVisibility(View.GONE);
            sort.setVisibility(View.GONE);
        }
        if (!showarrowsbutton) {
            backbutton.setVisibility(View.GONE);
            nextbutton.setVisibility(View.GONE);
        }

        if(((MainFileActivity) getActivity())!=null&&DeviceType.equals("mobile")) {
            moderight = ((MainFileActivity) getActivity()).moderight;
            final String toOpen = ((MainFileActivity) getActivity()).dirPathRight;
            loadWindow(moderight, toOpen);
        }

        /*Preference listener */
        listener = new FileRightPreferenceListener();
        preferences.registerOnSharedPreferenceChangeListener(listener);

        return FView;
    }

    public void loadWindow(String mode, String toOpenParam) {
        moderight=mode;
        if (toOpenParam != null) ((MainFileActivity)getActivity()).dirPathRight =toOpenParam;
        else if (showtwowindows) {
            if (root.equals("homemode")) {
                ((MainFileActivity)getActivity()).moderight="home";
                moderight = "home";
            }
            else if (new File(root).exists()&&new File(root).canRead())
                ((MainFileActivity)getActivity()).dirPathRight = root;
            else {
                ((MainFileActivity)getActivity()).moderight="home";
                moderight = "home";
                Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
            }
        }
        else if(((MainFileActivity) getActivity()).dirPathRight==null) {
            ((MainFileActivity)getActivity()).moderight="home";
            moderight = "home";
        }
        else {
            ((MainFileActivity)getActivity()).moderight="home";
            moderight = "home";
        }

        initLoadWindow();
    }

    private void initLoadWindow() {
        if(((MainFileActivity) getActivity())!=null) {
            if (moderight.equals("file")) {
                if (((MainFileActivity) getActivity()).pathright.isEmpty())	{
                    final String dirpathright = ((MainFileActivity) getActivity()).dirPathRight;
                    if (dirpathright != null) {
                        if (((MainFileActivity) getActivity()).fileOperationOngoing) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (((MainFileActivity) getActivity()) != null) {
                                        if (dirpathright != null) createPathBar(dirpathright);
                                    }
                                }
                            }, 550);
                            textright.setText(dirpathright);
                            quickRefresh(false);
                            directorynumber.setText("" + pathright.size());
                        } else getDirRight(dirpathright, "remembered");	//open the filedirectory here through getDirRight()
                    }
                } else {
                    pathright = ((MainFileActivity) getActivity()).pathright;
                    final String dirpathright = ((MainFileActivity) getActivity()).dirPathRight;
                    if (dirpathright != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (((MainFileActivity) getActivity()) != null) {
                                    if (dirpathright != null)
                                        createPathBar(dirpathright);
                                }
                            }
                        }, 550);
                        textright.setText(dirpathright);
                        quickRefresh(false);
                        FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexright, ((MainFileActivity) getActivity()).topright);
                        if (!pathright.isEmpty()) emptybox.setVisibility(View.GONE);
                        else {
                            if (loadfolderanimation) {
                                emptybox.startAnimation(EmptyBoxSlide);
                                emptybox.setVisibility(View.VISIBLE);
                            } else emptybox.setVisibility(View.VISIBLE);
                        }
                        directorynumber.setText("" + pathright.size());
                    }
                }
            } else if (moderight.equals("search")) {
                searchright(((MainFileActivity) getActivity()).searchpathright, ((MainFileActivity) getActivity()).searchpathrightname);
                FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexright, ((MainFileActivity) getActivity()).topright);
            }
            else if (moderight.toLowerCase().endsWith(".zip")) {
                pathright = ((MainFileActivity) getActivity()).pathright;
                new Handler().postDelayed(new CreatePathBarRunnable(), 550);
                textright.setText(((MainFileActivity) getActivity()).dirPathRight);
                quickRefresh(false);
                FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexright, ((MainFileActivity) getActivity()).topright);
                if (!pathright.isEmpty()) emptybox.setVisibility(View.GONE);
                else {
                    if (loadfolderanimation) {
                        emptybox.startAnimation(EmptyBoxSlide);
                        emptybox.setVisibility(View.VISIBLE);
                    } else emptybox.setVisibility(View.VISIBLE);
                }
                directorynumber.setText("" + pathright.size());
            } else {
                home();
            }
        }
    }

    class CreatePathBarRunnable implements Runnable {
        @Override
        public void run() {
            String dirPathRight = ((MainFileActivity) getActivity()).dirPathRight;
            if (dirPathRight != null) createPathBar(dirPathRight);
        }
    }

}
