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

public class FileRight extends Fragment implements View.OnClickListener{
	public String moderight="file";
	private LinearLayout pathbar,NavigationBar,SearchBar;
	public LinearLayout ActionBar2;
	private CustomHorizontalScrollView horizontalscrollpathbar;
	public TextView textright;
	private TextView searchtext, CABcount;
	private EditText searchedit;
	private Toolbar CABtoolbar, CABBottomtoolbar;
	private View ActionBarSeperator;
	public View drawer, nextbutton, FView;
	private View close, view, sort, menu, menuSearch, backbutton,
			search, closesearch, clearsearch, closeCAB;
	private boolean  showtwowindows;
	private boolean  smallbar;
	private boolean  multiplSelectionMode = false;
	private boolean  rootaccess;
	private ArrayList<String> copiedfile;
	private String bar_color_text;
	private FileRightListener mCallback;
	class MenuSearchTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		showPopupWindow(v);
		mCallback.lightRight();
		return false;			}}
	class MenuTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			showPopupWindow(v);
			mCallback.lightRight();
			return false;
		}}
private void initActionBar() {
	if(smallbar){
		LinearLayout LL = (LinearLayout) FView.findViewById(R.id.ActionIconBar);
		LL.setVisibility(View.GONE);
		ActionBar2 = (LinearLayout) FView.findViewById(R.id.ActionBarSmall);
		ActionBar2.setVisibility(View.VISIBLE);
		NavigationBar = (LinearLayout) FView.findViewById(R.id.NavigationBarSmall);
		drawer =  FView.findViewById(R.id.drawerSmall);
		drawer.setOnClickListener(this);
		backbutton =  FView.findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		mCallback.showHelpToast(backbutton);
		nextbutton =  FView.findViewById(R.id.nextbutton);
		nextbutton.setOnClickListener(this);
		mCallback.showHelpToast(nextbutton);
		textright = (TextView) FView.findViewById(R.id.textrightSmall);
		horizontalscrollpathbar = (CustomHorizontalScrollView) FView.findViewById(R.id.horizontalscrollpathbarSmall);
		pathbar = (LinearLayout) FView.findViewById(R.id.pathbarSmall);
		search =  FView.findViewById(R.id.searchSmall);
		search.setOnClickListener(this);
		mCallback.showHelpToast(search);
		SearchBar = (LinearLayout) FView.findViewById(R.id.SearchBarSmall);
		closesearch =  FView.findViewById(R.id.closesearchSmall);
		closesearch.setOnClickListener(this);
		searchedit = (EditText) FView.findViewById(R.id.searcheditSmall);
		searchtext = (TextView) FView.findViewById(R.id.searchtextSmall);
		clearsearch =  FView.findViewById(R.id.clearsearchSmall);
		clearsearch.setOnClickListener(this);
		mCallback.showHelpToast(clearsearch);
		menu =  FView.findViewById(R.id.menuSmall);
		menuSearch =  FView.findViewById(R.id.menuSearchSmall);
		ActionBarSeperator =  FView.findViewById(R.id.ActionBarSeperator);
		ActionBarSeperator.setVisibility(View.GONE);
		LinearLayout LL2 = (LinearLayout) FView.findViewById(R.id.ActionBar2);
		LL2.setVisibility(View.GONE);
	}
	else {
		LinearLayout LL = (LinearLayout) FView.findViewById(R.id.ActionIconBar);
		LL.setVisibility(View.VISIBLE);
		ActionBar2 = (LinearLayout) FView.findViewById(R.id.ActionBar2);
		ActionBar2.setVisibility(View.VISIBLE);
		NavigationBar = (LinearLayout) FView.findViewById(R.id.NavigationBar);
		drawer =  FView.findViewById(R.id.drawer);
		drawer.setOnClickListener(this);
		backbutton =  FView.findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		mCallback.showHelpToast(backbutton);
		nextbutton =  FView.findViewById(R.id.nextbutton);
		nextbutton.setOnClickListener(this);
		mCallback.showHelpToast(nextbutton);
		textright = (TextView) FView.findViewById(R.id.textright);
		horizontalscrollpathbar = (CustomHorizontalScrollView) FView.findViewById(R.id.horizontalscrollpathbar);
		pathbar = (LinearLayout) FView.findViewById(R.id.pathbar);
		search =  FView.findViewById(R.id.search);
		search.setOnClickListener(this);
		mCallback.showHelpToast(search);
		SearchBar = (LinearLayout) FView.findViewById(R.id.SearchBar);
		closesearch =  FView.findViewById(R.id.closesearch);
		closesearch.setOnClickListener(this);
		searchedit = (EditText) FView.findViewById(R.id.searchedit);
		searchtext = (TextView) FView.findViewById(R.id.searchtext);
		clearsearch =  FView.findViewById(R.id.clearsearch);
		clearsearch.setOnClickListener(this);
		mCallback.showHelpToast(clearsearch);
		menu =  FView.findViewById(R.id.menu);
		menuSearch =  FView.findViewById(R.id.menuSearchSmall);
		ActionBarSeperator =  FView.findViewById(R.id.ActionBarSeperator);
		ActionBarSeperator.setVisibility(View.VISIBLE);
		LinearLayout LL2 = (LinearLayout) FView.findViewById(R.id.ActionBarSmall);
		LL2.setVisibility(View.GONE);	}
	menu.setOnTouchListener(new MenuTouchListener());
		menuSearch.setOnTouchListener(new MenuSearchTouchListener());
		initActionBarColors();}
	private void initActionBarColors() {
		if (!isAdded())return;
		searchtext.setTextColor(Color.parseColor(bar_color_text));
		searchedit.setTextColor(Color.parseColor(bar_color_text));
		CABcount.setTextColor(Color.parseColor(bar_color_text));
		if(bar_color_text.toLowerCase().equals("#ffffffff")){
			((ImageButton) drawer).setImageResource(R.drawable.drawer_white);
			drawer.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) close).setImageResource(R.drawable.close_white);
			close.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) view).setImageResource(R.drawable.view_button_white);
			view.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) sort).setImageResource(R.drawable.sort_button_white);
			sort.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) menu).setImageResource(R.drawable.menu_white);
			menu.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) menuSearch).setImageResource(R.drawable.menu_white);
			menuSearch.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) clearsearch).setImageResource(R.drawable.clear_white);
			clearsearch.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) search).setImageResource(R.drawable.search_button_white);
			search.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) backbutton).setImageResource(R.drawable.back_button_white);
			backbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) nextbutton).setImageResource(R.drawable.forward_button_white);
			nextbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
			((ImageButton) closesearch).setImageResource(R.drawable.back_button_white);
			closesearch.setBackgroundResource(R.drawable.light_ripple_borderless);
			searchedit.setHintTextColor(getResources().getColor(R.color.lighthint));
			((ImageButton) closeCAB).setImageResource(R.drawable.back_button_white);
			closeCAB.setBackgroundResource(R.drawable.light_ripple_borderless);
			CABtoolbar.setOverflowIcon(getResources().getDrawable(R.drawable.menu_white));
			CABtoolbar.getMenu().findItem(R.id.chooseselected).setIcon(R.drawable.done_white);
			CABtoolbar.getMenu().findItem(R.id.delete).setIcon(R.drawable.delete_white);
			CABtoolbar.getMenu().findItem(R.id.copy).setIcon(R.drawable.copy_white);
			CABtoolbar.getMenu().findItem(R.id.move).setIcon(R.drawable.move_white);
			CABtoolbar.getMenu().findItem(R.id.compress).setIcon(R.drawable.compress_white);
			CABtoolbar.getMenu().findItem(R.id.selectall).setIcon(R.drawable.selectall_white);
			CABtoolbar.getMenu().findItem(R.id.properties).setIcon(R.drawable.ic_info_white_24dp);
			CABBottomtoolbar.setOverflowIcon(getResources().getDrawable(R.drawable.menu_white));
			CABBottomtoolbar.getMenu().findItem(R.id.chooseselected).setIcon(R.drawable.done_white);
			CABBottomtoolbar.getMenu().findItem(R.id.delete).setIcon(R.drawable.delete_white);
			CABBottomtoolbar.getMenu().findItem(R.id.copy).setIcon(R.drawable.copy_white);
			CABBottomtoolbar.getMenu().findItem(R.id.move).setIcon(R.drawable.move_white);
			CABBottomtoolbar.getMenu().findItem(R.id.compress).setIcon(R.drawable.compress_white);
			CABBottomtoolbar.getMenu().findItem(R.id.selectall).setIcon(R.drawable.selectall_white);
			CABBottomtoolbar.getMenu().findItem(R.id.properties).setIcon(R.drawable.ic_info_white_24dp);
		}
		else{
			((ImageButton) drawer).setImageResource(R.drawable.drawer_dark);
			drawer.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) close).setImageResource(R.drawable.close_dark);
			close.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) view).setImageResource(R.drawable.view_button_dark);
			view.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) sort).setImageResource(R.drawable.sort_button_dark);
			sort.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) menu).setImageResource(R.drawable.menu_dark);
			menu.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) menuSearch).setImageResource(R.drawable.menu_dark);
			menuSearch.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) clearsearch).setImageResource(R.drawable.clear_dark);
			clearsearch.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) search).setImageResource(R.drawable.search_button_dark);
			search.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) backbutton).setImageResource(R.drawable.back_button_dark);
			backbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) nextbutton).setImageResource(R.drawable.forward_button_dark);
			nextbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
			((ImageButton) closesearch).setImageResource(R.drawable.back_button_dark);
			closesearch.setBackgroundResource(R.drawable.dark_ripple_borderless);
			searchedit.setHintTextColor(getResources().getColor(R.color.darkhint));
			((ImageButton) closeCAB).setImageResource(R.drawable.back_button_dark);
			closeCAB.setBackgroundResource(R.drawable.dark_ripple_borderless);
			CABtoolbar.setOverflowIcon(getResources().getDrawable(R.drawable.menu_dark));
			CABtoolbar.getMenu().findItem(R.id.chooseselected).setIcon(R.drawable.done_dark);
			CABtoolbar.getMenu().findItem(R.id.delete).setIcon(R.drawable.delete_dark);
			CABtoolbar.getMenu().findItem(R.id.copy).setIcon(R.drawable.copy_dark);
			CABtoolbar.getMenu().findItem(R.id.move).setIcon(R.drawable.move_dark);
			CABtoolbar.getMenu().findItem(R.id.compress).setIcon(R.drawable.compress_dark);
			CABtoolbar.getMenu().findItem(R.id.selectall).setIcon(R.drawable.selectall_dark);
			CABtoolbar.getMenu().findItem(R.id.properties).setIcon(R.drawable.ic_info_black_24dp);
			CABBottomtoolbar.setOverflowIcon(getResources().getDrawable(R.drawable.menu_dark));
			CABBottomtoolbar.getMenu().findItem(R.id.chooseselected).setIcon(R.drawable.done_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.delete).setIcon(R.drawable.delete_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.copy).setIcon(R.drawable.copy_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.move).setIcon(R.drawable.move_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.compress).setIcon(R.drawable.compress_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.selectall).setIcon(R.drawable.selectall_dark);
			CABBottomtoolbar.getMenu().findItem(R.id.properties).setIcon(R.drawable.ic_info_black_24dp);
		}}

	@Override
	public void onClick(View view) {
		File currentFile = new File(textright.getText().toString());
		switch (view.getId()){
			case R.id.drawer:
				mCallback.openRightDrawer();
				mCallback.lightRight();
		}
		switch (view.getId()){
			case R.id.drawerSmall:
				mCallback.openRightDrawer();
				mCallback.lightRight();
		}
		switch (view.getId()){
			case R.id.close:
				if (!showtwowindows) closewindow();
				else { mCallback.finish();
		}}
		switch (view.getId()){
			case R.id.view:
				mCallback.viewType();
				mCallback.lightRight();
		}
		switch (view.getId()){
			case R.id.sort:
				mCallback.sortFile();
				mCallback.lightRight();
		}
		switch (view.getId()){
			case R.id.backbutton:
				if (!multiplSelectionMode) {
					oneBackRight();
					mCallback.lightRight();
		} else {
					hideCAB();}
		}
		switch (view.getId()){
			case R.id.nextbutton:
				if (!multiplSelectionMode) {
					oneForwardRight();
					mCallback.lightRight();
				} else {
					hideCAB();}
		}
		switch (view.getId()){
			case R.id.search:
				if (!multiplSelectionMode) {
					Search();
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.closesearch:
				if (!multiplSelectionMode) {
					closeSearchBar();
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.clearsearch:
				if (!multiplSelectionMode) {
					searchedit.setText("");
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.searchSmall:
				if (!multiplSelectionMode) {
					Search();
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.closesearchSmall:
				if (!multiplSelectionMode) {
					closeSearchBar();
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.clearsearchSmall:
				if (!multiplSelectionMode) {
					searchedit.setText("");
					mCallback.lightRight();
				} else {
					hideCAB();
		}}
		switch (view.getId()){
			case R.id.paste:
				mCallback.lightRight();
				if(!moderight.equals("home")){
				if(FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,currentFile.getPath())){
					gonePaste();
					mCallback.copyFile(textright.getText().toString());
				} else if(Build.VERSION.SDK_INT >= 21 && MainFileActivity.TREE_URI == null && (!currentFile.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) && FileIOService.startsWithExternalMount(currentFile.getPath())) {
					((MainFileActivity)getActivity()).grantAccessLollipop();
				} else if (rootaccess) {
					if(rootaccess) {
						RootFile sourceFile = new RootFile(currentFile);
						if(sourceFile.checkRORW().equals("ro")){
							mCallback.remountDialog(sourceFile);
						} else {
							gonePaste();
							mCallback.copyFile(textright.getText().toString());}}
				} else Toast.makeText(getActivity(),R.string.cannotpaste,Toast.LENGTH_LONG).show();
				} else Toast.makeText(getActivity(),R.string.cannotpaste,Toast.LENGTH_LONG).show();
		}
		switch (view.getId()){
			case R.id.move:
				mCallback.lightRight();
				File currentFile0 = new File(copiedfile.get(0));
				if(!moderight.equals("home")){
				if(FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,currentFile.getPath())&&FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,currentFile0.getParentFile().getPath())){
					goneMove();
					mCallback.moveFile(textright.getText().toString());
				} else if(Build.VERSION.SDK_INT >= 21 && MainFileActivity.TREE_URI == null && (!currentFile.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) && FileIOService.startsWithExternalMount(currentFile.getPath())) {
					((MainFileActivity)getActivity()).grantAccessLollipop();
				} else if (rootaccess) {
					if(rootaccess) {
						RootFile sourceFile = new RootFile(currentFile);
						if(sourceFile.checkRORW().equals("ro")){
							mCallback.remountDialog(sourceFile);
						} else {
							goneMove();
							mCallback.moveFile(textright.getText().toString());}
					}} else Toast.makeText(getActivity(),R.string.cannotmove,Toast.LENGTH_LONG).show();
				} else Toast.makeText(getActivity(),R.string.cannotmove,Toast.LENGTH_LONG).show();
		}
		switch (view.getId()){
			case R.id.extract:
				mCallback.lightRight();
				File currentFile0 = new File(copiedfile.get(0));
				if(!moderight.equals("home")){
				if(FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,currentFile.getPath())&&FileLP.canWrite(getContext(),MainFileActivity.TREE_URI,currentFile0.getParentFile().getPath())){
					goneExtract();
					mCallback.toextract(textright.getText().toString());
				} else if(Build.VERSION.SDK_INT >= 21 && MainFileActivity.TREE_URI == null && (!currentFile.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) && FileIOService.startsWithExternalMount(currentFile.getPath())) {
					((MainFileActivity)getActivity()).grantAccessLollipop();
				} else Toast.makeText(getActivity(),R.string.cannotextract,Toast.LENGTH_LONG).show();
				} else Toast.makeText(getActivity(),R.string.cannotextract,Toast.LENGTH_LONG).show();
		}
		switch (view.getId()){
			case R.id.closeCAB:
				hideCAB();
				mCallback.lightRight();
		}
	}
}
