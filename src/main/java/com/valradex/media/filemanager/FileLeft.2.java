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

public class FileLeft extends Fragment implements View.OnClickListener {
	private String root;
	private int icon_size_left;
	private boolean hidden_files_left, rootaccess, showclosebutton, showviewandsortbutton, showarrowsbutton, showrootdir, directlybacktohomepage, showtwowindows, loadfolderanimation, usedarktheme, smallbar, userecyclebin, bottomCABbar;
	private String sortby_left, view_type_left, activefilelist_list_background, activefilelist_list_text, bar_color, bar_color_text, inactive_bar_color, accent_color, DeviceType, DeviceTypePath;
	private SharedPreferences preferences;
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	public static ArrayList<String> home_storages_pathes = new ArrayList<String>() ;
	public static ArrayList<String> home_storages_names = new ArrayList<String>() ;
	public ArrayList<String> hiddenelements = new ArrayList<String>();
	public ListView FileList;
	private View sort;
	private View close;
	public View drawer;
	public ImageButton extract;
	public ImageButton paste;
	public ImageButton move;
	public LinearLayout shadowleft;
	private LinearLayout shadowright;
	public ArrayList<String> backpathleft;
	public RelativeLayout linearleft;
	private LinearLayout emptybox;
	private ImageView emptyimage;
	private TextView emptytext;
	public TextView directorynumber,textleft;
	private View backbutton;
	public View nextbutton;
	public String howmanywindows = "one";
	public String modeleft = "file";
	public ArrayList<String> pathleft = null;
	public ArrayList<String> zippathleft = null;
	private ArrayList<String> copiedfile;
	private View view;
	private Animation slideUp, slideDown, scaleUp, scaleDown, ListViewSlide, showLeftWindow, hideLeftWindow, deletePathButton, addPathButton, EmptyBoxSlide;
	private Bundle value = null;	
	// customize selected row
	public LinearLayout CABActionBar;
	public LinearLayout ActionBar1; 
	public LinearLayout CABStatusBar;
	public LinearLayout StatusBar;
	public LinearLayout CABBottomActionBar;
	private TextView CABcount;
	private View closeCAB;
	private Toolbar CABtoolbar;
	private Toolbar CABBottomtoolbar;
	private View FView;
	
	FileLeftListener mCallback;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FView = inflater.inflate(R.layout.fileleft, container, false);

		DeviceType = getResources().getString(R.string.type);
		DeviceTypePath = getResources().getString(R.string.typepath);

		((MainFileActivity) getActivity()).TagFragmentFileLeft = getTag();
		preferences = getActivity().getSharedPreferences("Preferences",Context.MODE_MULTI_PROCESS);
		// Read the settings, with their default values
		sortby_left = preferences.getString("sort_files_left", "byname_ascending_folderfirst");
		hidden_files_left = preferences.getBoolean("hidden_files_left", false);
		bar_color = preferences.getString("bar_color", "#ff1976d2");
		bar_color_text = preferences.getString("bar_color_text", "#ffffffff");
		inactive_bar_color = preferences.getString("inactive_bar_color", "#ff1565c0");
		root = preferences.getString("homedir", "/");
		rootaccess = preferences.getBoolean("rootaccess", false);
		activefilelist_list_background = preferences.getString("activefilelist_list_background", "#fffafafa");
		activefilelist_list_text = preferences.getString("activefilelist_list_text", "#d9000000");
		icon_size_left = preferences.getInt("icon_size_left", 68); 
		view_type_left = preferences.getString("view_type_left", "simplelist"); 
		showclosebutton = preferences.getBoolean("showclosebutton", false);
		showviewandsortbutton = preferences.getBoolean("showviewandsortbutton", false);
		showarrowsbutton = preferences.getBoolean("showarrowsbutton", false);
		accent_color = preferences.getString("accent_color", "#ffd32f2f");
		showrootdir = preferences.getBoolean("showrootdir", false);
		directlybacktohomepage = preferences.getBoolean("directlybacktohomepage", true);
		showtwowindows = preferences.getBoolean("showtwowindows", false);
		loadfolderanimation = preferences.getBoolean("loadfolderanimation", true);
		smallbar = preferences.getBoolean("narrowactionbar", false);
		usedarktheme = preferences.getBoolean("usedarktheme", false);
		bottomCABbar = preferences.getBoolean("bottomCABbar", false);
		userecyclebin = preferences.getBoolean("userecyclebin", false);

		Set<String> set = preferences.getStringSet("hidden_elements", null);
		if (set != null)
			hiddenelements.addAll(set);

		int size = preferences.getInt("home_storages_pathes_size", 0);
		for (int i = 0; i < size; i++) {
			home_storages_pathes.add(preferences.getString("pathes_" + i, null));
			home_storages_names.add(preferences.getString("names_" + i, null));
		}


		scaleUp = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
		scaleDown = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down);
		slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_slide_up);
		slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_slide_down);
		ListViewSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_listview_slide);
		hideLeftWindow = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_left_window);
		showLeftWindow = AnimationUtils.loadAnimation(getActivity(), R.anim.show_left_window);
		deletePathButton = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_path_button);
		addPathButton = AnimationUtils.loadAnimation(getActivity(), R.anim.add_path_button);
		EmptyBoxSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.emptybox_slide);

		CABActionBar = (LinearLayout) FView.findViewById(R.id.CABActionBar);
		closeCAB = (View) FView.findViewById(R.id.closeCAB);
		closeCAB.setOnClickListener(this);
		CABcount = (TextView) FView.findViewById(R.id.CABcount);

		CABtoolbar=(Toolbar)FView.findViewById(R.id.CABtoolbar);
		CABtoolbar.setOnMenuItemClickListener(CABtoolbarOnMenuItemClickListener);
		CABtoolbar.inflateMenu(R.menu.rowselection);

		CABBottomActionBar = (LinearLayout) FView.findViewById(R.id.CABBottomActionBar);
		CABBottomtoolbar=(Toolbar)FView.findViewById(R.id.CABBottomtoolbar);
		CABBottomtoolbar.setOnMenuItemClickListener(CABtoolbarOnMenuItemClickListener);
		CABBottomtoolbar.inflateMenu(R.menu.rowbottomselection);

		ActionBar1 = (LinearLayout) FView.findViewById(R.id.ActionBar1);

		close = (View) FView.findViewById(R.id.close);
		close.setOnClickListener(this);
		mCallback.showHelpToast(close);
		
		view = (View) FView.findViewById(R.id.view);
		view.setOnClickListener(this);
		mCallback.showHelpToast(view);

		sort = (View) FView.findViewById(R.id.sort);
		sort.setOnClickListener(this);
		mCallback.showHelpToast(sort);
		
		StatusBar = (LinearLayout) FView.findViewById(R.id.StatusBar);
		CABStatusBar  = (LinearLayout) FView.findViewById(R.id.CABStatusBar);
		if (Build.VERSION.SDK_INT >= 19) {
			StatusBar.getLayoutParams().height = getStatusBarHeight();
			CABStatusBar.getLayoutParams().height = getStatusBarHeight();
			StatusBar.setVisibility(View.VISIBLE);
			CABStatusBar.setVisibility(View.VISIBLE);
		}

		// Execute all changes to the style of the layout
		initActionBar();

		linearleft = (RelativeLayout) FView.findViewById(R.id.linearleft);
		linearleft.setBackgroundColor(Color.parseColor(activefilelist_list_background));

		FileList = (ListView) FView.findViewById(R.id.FileList);

		FileList.setDividerHeight(0);
		FileList.setOnItemClickListener(onItemClickListenerLeft);
		FileList.setOnItemLongClickListener(myOnItemLongClickListener);

		emptybox = (LinearLayout) FView.findViewById(R.id.emptybox);
		emptyimage = (ImageView) FView.findViewById(R.id.emptyimage);
		emptytext = (TextView) FView.findViewById(R.id.emptytext);

		if (activefilelist_list_text.toLowerCase().equals("#ffffffff")) { 
			emptytext.setTextColor(getResources().getColor(R.color.lightsublabel));
			emptyimage.setImageResource(R.drawable.empty_folder_white);
		} else 
			emptytext.setTextColor(getResources().getColor(R.color.darksublabel));

		directorynumber = (TextView) FView.findViewById(R.id.directorynumber);
		directorynumber.setTextColor(Color.parseColor("#d9ffffff"));
		directorynumber.setVisibility(View.VISIBLE);
		directorynumber.startAnimation(slideUp);

		paste = (ImageButton) FView.findViewById(R.id.paste);	
		FView.findViewById(R.id.paste).setOnClickListener(this);
		move = (ImageButton) FView.findViewById(R.id.move);	
		FView.findViewById(R.id.move).setOnClickListener(this);
		extract = (ImageButton) FView.findViewById(R.id.extract);	
		FView.findViewById(R.id.extract).setOnClickListener(this);

		backpathleft = new ArrayList<String>();
		pathleft = new ArrayList<String>();
		zippathleft = new ArrayList<String>();

		shadowleft = (LinearLayout) FView.findViewById(R.id.shadowleft);
		shadowright = (LinearLayout) FView.findViewById(R.id.shadowright);

		// paste button
		LayerDrawable pastelayers = (LayerDrawable) paste.getBackground();
		GradientDrawable pasteshapeshadow = (GradientDrawable) pastelayers.findDrawableByLayerId(R.id.fab_shadow);
		// put the color
		GradientDrawable shape_paste_surface = (GradientDrawable) pastelayers.findDrawableByLayerId(R.id.fab_surface);
		shape_paste_surface.setColor(Color.parseColor(accent_color));
		// fix the radial gradient
		float densityMultiplier = getActivity().getResources().getDisplayMetrics().density;        
		float radius = 34f * densityMultiplier;
		pasteshapeshadow.setGradientRadius(radius);

		// move button
		LayerDrawable move_button = (LayerDrawable) move.getBackground();
		GradientDrawable move_button_shape_surface = (GradientDrawable) move_button.findDrawableByLayerId(R.id.fab_surface);
		move_button_shape_surface.setColor(Color.parseColor(accent_color));
		// extract button
		LayerDrawable extract_button = (LayerDrawable) extract.getBackground();
		GradientDrawable extract_button_shape_surface = (GradientDrawable) extract_button.findDrawableByLayerId(R.id.fab_surface);
		extract_button_shape_surface.setColor(Color.parseColor(accent_color));

		setActiveBar();

		copiedfile = new ArrayList<String>();

		if (DeviceType.equals("tablet7")){
			drawer.setVisibility(View.GONE);
			shadowleft.setVisibility(View.VISIBLE);
		}
		if (DeviceType.equals("tablet10") && howmanywindows.equals("one")) {
			drawer.setVisibility(View.GONE);
			shadowleft.setVisibility(View.VISIBLE);
		}

		// hide the optional buttons
		if (!showclosebutton) 
			close.setVisibility(View.GONE);
		if (!showviewandsortbutton) {
			view.setVisibility(View.GONE);
			sort.setVisibility(View.GONE);
		}
		if (!showarrowsbutton) {
			backbutton.setVisibility(View.GONE);
			nextbutton.setVisibility(View.GONE);
		}

		if ((MainFileActivity)getActivity()!=null){
			if (DeviceType.equals("mobile")){
				modeleft = ((MainFileActivity)getActivity()).modeleft;
				String toOpen = ((MainFileActivity) getActivity()).dirPathLeft;
				loadWindow(modeleft, toOpen);
			}
		}

		listener = new PreferenceChangeListener();
		preferences.registerOnSharedPreferenceChangeListener(listener);

		return FView;
	}

	class GoHomeRunnable implements Runnable {
		public void run() {
			if (isAdded())
				home();
		}
	}

	class CreatePathBarRunnable implements Runnable {
		public void run() {
			if ((MainFileActivity) getActivity()!=null){
				String path = ((MainFileActivity) getActivity()).dirPathLeft;
				if (path!=null)
					createPathBar(path);
			}
		}
	}

	class CreatePathBarRetryTask implements Runnable {
		public void run() {
			if ((MainFileActivity) getActivity()!=null){
				String path = ((MainFileActivity) getActivity()).dirPathLeft;
				if (path!=null)
					createPathBar(path);
			}
		}
	}

	public void loadWindow(String mode, String toOpen) {
		modeleft = mode;
		if (toOpen == null)	{
			value = getActivity().getIntent().getExtras();
			if (value != null) {
				((MainFileActivity) getActivity()).dirPathLeft = value.getString("PATH");
				value = null;
			} else {
				if (root.equals("homemode")) {
					((MainFileActivity) getActivity()).modeleft = "home";
					modeleft = "home";
				} else {
					if(new File(root).exists() && new File(root).canRead()) {
						((MainFileActivity) getActivity()).dirPathLeft = root;
					} else {
						((MainFileActivity) getActivity()).modeleft = "home";
						modeleft = "home";
					}
				}
			}
		} else {
			((MainFileActivity) getActivity()).dirPathLeft = toOpen;
		}

		// if after all these operations the path is still null, fall back to root, or to the home page if root can't be read
		if (((MainFileActivity) getActivity()).dirPathLeft==null) {
			if(new File(root).exists() && new File(root).canRead()) {
				((MainFileActivity) getActivity()).dirPathLeft = root;
			} else {
				((MainFileActivity) getActivity()).modeleft = "home";
				modeleft = "home";
			}		
		}
		initLoadWindow();
	}

	private void initLoadWindow() {
		if ((MainFileActivity) getActivity()!=null){
			if (modeleft.equals("file")) {
				if (!((MainFileActivity) getActivity()).pathleft.isEmpty()) {
					pathleft = ((MainFileActivity) getActivity()).pathleft;

					Handler paintpathleft = new Handler();
					paintpathleft.postDelayed(new CreatePathBarRunnable(), 550);

					textleft.setText(((MainFileActivity) getActivity()).dirPathLeft);

					quickRefresh(false);
					// keep listview position
					FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft, ((MainFileActivity) getActivity()).topleft);

					if (!pathleft.isEmpty()) 
						emptybox.setVisibility(View.GONE);
					else {
						if(loadfolderanimation) {
							emptybox.startAnimation(EmptyBoxSlide);
							emptybox.setVisibility(View.VISIBLE);
						} else
							emptybox.setVisibility(View.VISIBLE);
					}
					directorynumber.setText(pathleft.size() + "");
				} else {
					if (((MainFileActivity) getActivity()).fileOperationOngoing) {
						Handler paintpathleft = new Handler();
						paintpathleft.postDelayed(new CreatePathBarRetryTask(), 550);

						textleft.setText(((MainFileActivity) getActivity()).dirPathLeft);

						quickRefresh(false);
						directorynumber.setText(pathleft.size() + "");
					} else {
						String dirpathleft = ((MainFileActivity) getActivity()).dirPathLeft;					
						if (dirpathleft != null) {
							final File file = new File(dirpathleft);						
							if (file.canRead() && file.exists()) {
								Handler d = new Handler();
								d.postDelayed(new Runnable() { 
									public void run() {
										// open the remembered folder after 0.55s
										getDirLeft(file.getPath(), "remembered");
									}
								}, 550); 
							} else {
								if (rootaccess) {
									Handler e = new Handler();
									e.postDelayed(new Runnable() { 
										public void run() {
											// open the remembered folder after 0.55s
											getDirLeft(file.getPath(), "remembered");
										}
									}, 550);
								} else {
									Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
									Handler b = new Handler();
									b.postDelayed(new GoHomeRunnable(), 550);
								}
							}
						}
					}
				}
			} else if (modeleft.equals("search"))	{
				searchleft(((MainFileActivity) getActivity()).searchpathleft, ((MainFileActivity) getActivity()).searchpathleftname);
				// keep listview position
				FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft, ((MainFileActivity) getActivity()).topleft);
			} else if (modeleft.toLowerCase().endsWith(".zip")) {
				pathleft = ((MainFileActivity) getActivity()).pathleft;
				final String path = ((MainFileActivity) getActivity()).dirPathLeft;
				
				Handler intenthandler = new Handler();
				intenthandler.postDelayed(new Runnable() { 
					public void run() {
						if (path!=null)
							createPathBar(path);
					}
				}, 550); 
				
				textleft.setText(((MainFileActivity) getActivity()).dirPathLeft);

				quickRefresh(false);
				// keep listview position
				FileList.setSelectionFromTop(((MainFileActivity) getActivity()).indexleft, ((MainFileActivity) getActivity()).topleft);

				if (!pathleft.isEmpty()) 
					emptybox.setVisibility(View.GONE);
				else {
					if(loadfolderanimation) {
						emptybox.startAnimation(EmptyBoxSlide);
						emptybox.setVisibility(View.VISIBLE);
					} else
						emptybox.setVisibility(View.VISIBLE);
				}

				directorynumber.setText(pathleft.size() + "");
			} else {
				Handler intenthandler = new Handler();
				intenthandler.postDelayed(new Runnable() { 
					public void run() {
						home();
					}
				}, 550); 
			}
		}
	}

}
