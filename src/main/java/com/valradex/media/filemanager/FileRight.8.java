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

public class FileRight extends Fragment implements View.OnClickListener{
	private boolean userecyclebin;
	private boolean stillscroll = false;
	private boolean loadfolderanimation;	
	boolean visibleextract = false;
	public boolean visiblefab = false;
	boolean visiblemove = false;
	boolean visiblepaste = false;
	private Toolbar CABBottomtoolbar;
	private FileRightListener mCallback;
	public ArrayList<String> hiddenelements = new ArrayList<String>();

	private boolean showrootdir;
	public LinearLayout CABActionBar;
	private LinearLayout SearchBar, emptybox;
	private LinearLayout NavigationBar;
	private View backbutton, search, sort, clearsearch, view;
	public ImageButton extract, paste, move;
	private EditText searchedit;
	private TextView emptytext;
	private ImageView emptyimage;
	private String DeviceType, sortby_right, activefilelist_list_text, bar_color;
	private Animation slideUp, slideDown, EmptyBoxSlide;
	private AdapterHome adapterhome;
	public TextView directorynumber, textright;
	public AdapterFiles adapterfilesright;
	private AdapterArchives adapterarchivesright;
	public LinearLayout ActionBar1, ActionBar2, StatusBar;
	public View drawer;
	private LinearLayout shadowleft, shadowright;
	public ListView FileList;
	public String moderight = "file";
	private Animation ListViewSlide;
	private CustomHorizontalScrollView horizontalscrollpathbar;
	private String view_type_right;
	private int icon_size_right;
	private TextView searchtext;
	private boolean smallbar;
	private View.OnClickListener onIconClickListenerRight = new IconClickListener();
	private View.OnClickListener onItemMenuClickListenerRight = new ItemContextMenuClickListener();
	public ArrayList<String> pathright = null;
	int scrollListPosition = 0;
	
	public void	opennextto(String dirPath, String mode){
		FileLeft fragmentLeft = (FileLeft) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity)getActivity()).TagFragmentFileLeft);
		if(fragmentLeft!=null){
			fragmentLeft.closeSearchBarDirectory();
			fragmentLeft.hideCAB();
			fragmentLeft.backpathleft.clear();
		}
		if(mode.equals("file")){
			getDirLeft(dirPath);
		}else if(mode.equals("zip")){
			getZipLeft(dirPath);
		}else{
			fragmentLeft.home();
		}
	}
	
	public void removeFromPathRight(ArrayList<String> toRemove) { 
		pathright.removeAll(toRemove);
		if (adapterfilesright != null) {
			adapterfilesright.notifyDataSetChanged();
			FileList.setSelectionFromTop(((MainFileActivity)getActivity()).indexright, ((MainFileActivity)getActivity()).topright);
			if(!pathright.isEmpty()){
				emptybox.setVisibility(View.GONE);
			}else{
				if(loadfolderanimation){
					emptybox.startAnimation(EmptyBoxSlide);
					emptybox.setVisibility(View.VISIBLE);
				}else{
					emptybox.setVisibility(View.VISIBLE);
				}
			}
			directorynumber.setText(""+pathright.size());
		}
	}
	
	public void addToPathRight(ArrayList<String> toAdd, String pathposition, boolean changeListPosition) {
		if(toAdd.get(0).startsWith(textright.getText().toString())){
			pathright.addAll(toAdd);
			if (adapterfilesright != null) {
				adapterfilesright.refreshList(pathright);
			}
			quickRefresh(true);
			if(changeListPosition){
				int pos = pathright.indexOf(pathposition);
				adapterfilesright.focusChild(pos);
				FileList.setSelectionFromTop(pos, 0);
				((MainFileActivity)getActivity()).indexright = pos;
				((MainFileActivity)getActivity()).topright = 0;
			}else{
				FileList.setSelectionFromTop(((MainFileActivity)getActivity()).indexright, ((MainFileActivity)getActivity()).topright);
			}
			if(!pathright.isEmpty()){
				emptybox.setVisibility(View.GONE);
			}else{
				if(loadfolderanimation){
					emptybox.startAnimation(EmptyBoxSlide);
					emptybox.setVisibility(View.VISIBLE);
				}else{
					emptybox.setVisibility(View.VISIBLE);
				}
			}
			directorynumber.setText(""+pathright.size());
		}
	}
	
	//refresh the list without return to home screen or reload list
	public void quickRefresh(boolean quicker){
		if(sortby_right.equals("byname_ascending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Name_Ascending_Folder_First);
		}else if(sortby_right.equals("byname_ascending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Name_Ascending_Folder_Second);
		}else if(sortby_right.equals("byname_descending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Name_Descending_Folder_First);
		}else if(sortby_right.equals("byname_descending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Name_Descending_Folder_Second);
		}else if(sortby_right.equals("bydatemodified_ascending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_ByLastModified_Ascending_Folder_First);
		}else if(sortby_right.equals("bydatemodified_ascending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_ByLastModified_Ascending_Folder_Second);
		}else if(sortby_right.equals("bydatemodified_descending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_ByLastModified_Descending_Folder_First);
		}else if(sortby_right.equals("bydatemodified_descending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_ByLastModified_Descending_Folder_Second);
		}else if(sortby_right.equals("bysize_ascending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Size_Ascending_Folder_First);
		}else if(sortby_right.equals("bysize_ascending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Size_Ascending_Folder_Second);
		}else if(sortby_right.equals("bysize_descending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Size_Descending_Folder_First);
		}else if(sortby_right.equals("bysize_descending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Size_Descending_Folder_Second);
		}else if(sortby_right.equals("byextension_ascending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Extension_Ascending_Folder_First);
		}else if(sortby_right.equals("byextension_ascending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Extension_Ascending_Folder_Second);
		}else if(sortby_right.equals("byextension_descending_folderfirst")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Extension_Descending_Folder_First);
		}else if(sortby_right.equals("byextension_descending_foldersecond")){
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Extension_Descending_Folder_Second);
		}else{
			Collections.sort(pathright, new SortOptions(moderight).Sort_By_Name_Ascending_Folder_First);
		}
		
		if(quicker){
			if(moderight.equals("file") || moderight.equals("home") || moderight.equals("search")){
				if(adapterfilesright!=null){
					adapterfilesright.notifyDataSetChanged();
				}
			}else{
				if(moderight.toLowerCase().endsWith(".zip")){
					if(adapterarchivesright!=null){
						adapterarchivesright.notifyDataSetChanged();
					}
				}
			}
		}else{
			if(getActivity()!=null){
				if(moderight.equals("file") || moderight.equals("home") || moderight.equals("search")){
					adapterfilesright = new AdapterFiles(getActivity(), R.layout.mobilefilelistrow, pathright, moderight, icon_size_right, view_type_right, hiddenelements);
					if(adapterfilesright!=null){
						FileList.setAdapter(adapterfilesright);
						adapterfilesright.notifyDataSetChanged();
						adapterfilesright.setOnItemMenuClickListener(onItemMenuClickListenerRight);
						adapterfilesright.setOnIconClickListener(onIconClickListenerRight);
					}
				}else{
					if(moderight.toLowerCase().endsWith(".zip")){
						adapterarchivesright = new AdapterArchives(getActivity(), R.layout.mobilefilelistrow, pathright, moderight, icon_size_right, view_type_right, hiddenelements);
						if(adapterarchivesright!=null){
							FileList.setAdapter(adapterarchivesright);
							adapterarchivesright.notifyDataSetChanged();
							adapterarchivesright.setOnItemMenuClickListener(onItemMenuClickListenerRight);
							adapterarchivesright.setOnIconClickListener(onIconClickListenerRight);
						}
					}
				}
			}
		}
		
		if(((MainFileActivity)getActivity())!=null){
			((MainFileActivity)getActivity()).pathright = pathright;
		}
		FileListRightFunction();
	}
	
	private void FileListRightFunction(){
		FileList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCallback.lightRight();
				return false;
			}
		});
		
		ActionBar1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCallback.lightRight();
				return false;
			}
		});
		
		ActionBar2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCallback.lightRight();
				return false;
			}
		});
		
		horizontalscrollpathbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCallback.lightRight();
				return false;
			}
		});
		
		//detect when listview is scrolled and hide fab buttons
		FileList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				final int currentFirstVisibleItem = FileList.getFirstVisiblePosition();
				if (currentFirstVisibleItem > scrollListPosition) {
					slideFabDown();
				} else if (currentFirstVisibleItem < scrollListPosition) {
					slideFabUp();
				}
				scrollListPosition = currentFirstVisibleItem;
				// this two line save the position and index on top of listview when scroll
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						View v = FileList.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();
						((MainFileActivity)getActivity()).indexright = FileList.getFirstVisiblePosition();
						((MainFileActivity)getActivity()).topright = top;
						hideDirNumber();
						stillscroll = false;
					break;
					case SCROLL_STATE_TOUCH_SCROLL:
						stillscroll = true;
						if(visiblefab){directorynumber.setVisibility(View.GONE);}
						if(!visiblefab){visibleDirNumber();}
					break;
					default:
					break;
				}
			}
			@Override
		    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			  
		    }
		});
	}
	
	public void slideFabUp(){
		if(visiblepaste && paste.getVisibility()==View.GONE){
			paste.startAnimation(slideUp);
			paste.setVisibility(View.VISIBLE);
		}
		if(visiblemove && move.getVisibility()==View.GONE){
			move.startAnimation(slideUp);
			move.setVisibility(View.VISIBLE);
		}
		if(visibleextract && extract.getVisibility()==View.GONE){
			extract.startAnimation(slideUp);
			extract.setVisibility(View.VISIBLE);
		}
	}
	
	public void slideFabDown(){
		if(visiblepaste && paste.getVisibility()==View.VISIBLE){
			paste.startAnimation(slideDown);
			paste.setVisibility(View.GONE);
		}
		if(visiblemove && move.getVisibility()==View.VISIBLE){
			move.startAnimation(slideDown);
			move.setVisibility(View.GONE);
		}
		if(visibleextract && extract.getVisibility()==View.VISIBLE){
			extract.startAnimation(slideDown);
			extract.setVisibility(View.GONE);
		}
	}
	
	private void visibleDirNumber(){
		if(directorynumber.getVisibility()!=View.VISIBLE){directorynumber.startAnimation(slideUp);}
		directorynumber.setVisibility(View.VISIBLE);
	}
	
	private void hideDirNumber(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() { 
				if(directorynumber.getVisibility()==View.VISIBLE){
					if(!stillscroll){
						directorynumber.startAnimation(slideDown);
						directorynumber.setVisibility(View.GONE);
					}
				}
			}
		}, 1000); 
	}
	
	public void home(){
		createPathBar("home");
		if(isAdded()){
			textright.setText(getText(R.string.storage));
		}
		emptybox.setVisibility(View.GONE);
		backbutton.setEnabled(false);
		search.setEnabled(false);
		view.setEnabled(false);
		sort.setEnabled(false);
		moderight = "home";
		if(((MainFileActivity)getActivity())!=null){
			((MainFileActivity)getActivity()).moderight = "home";
		}
		pathright.clear();
		if(showrootdir){
			pathright.add("/");
		}
		ArrayList<String> realPaths = new ArrayList<String>(FileIOService.getExternalMounts());
		for(String path: realPaths ){
			pathright.add(path);
		}
		if(userecyclebin){
			pathright.add(Environment.getExternalStorageDirectory().getPath()+"/.daifilemanager/"+".trash");
		}
		directorynumber.setText(""+pathright.size());
		if(!visiblefab){visibleDirNumber(); hideDirNumber();}
		if(isAdded()){
			adapterhome = new AdapterHome(getActivity(), R.layout.homelistrow, pathright);
			FileList.setAdapter(adapterhome);
			adapterhome.setOnItemMenuClickListener(onItemMenuClickListenerRight);
		}
		if(loadfolderanimation){
			FileList.startAnimation(ListViewSlide);
			FileList.setVisibility(View.VISIBLE);
		}else{
			FileList.setVisibility(View.VISIBLE);
		}
		FileListRightFunction();
	}

	public void Search(){
		NavigationBar.setVisibility(View.GONE);
		if(DeviceType.equals("mobile") && smallbar){drawer.setVisibility(View.GONE);}
		if(DeviceType.equals("tablet10") && smallbar){drawer.setVisibility(View.GONE);}
		SearchBar.setVisibility(View.VISIBLE);
		searchedit.setText("");
		((MainFileActivity)getActivity()).showKeyboard();
		searchedit.requestFocus();
		searchedit.setOnKeyListener(new View.OnKeyListener(){
		    public boolean onKey(View v, int keyCode, KeyEvent event){
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) 
		            && (keyCode == KeyEvent.KEYCODE_ENTER)) {
		            //close keyboard input and call search function
		            ((MainFileActivity)getActivity()).hideKeyboard(searchedit);
		            mCallback.SearchFile(searchedit.getText().toString(), textright.getText().toString());
		            return true;
		        }
		        return false;
		    }
		});
	}
	
	public void searchright(ArrayList<String> searchpath, String searchname){
		searchtext.setText(searchname);
		moderight = "search";
		((MainFileActivity)getActivity()).moderight = "search";
		if(searchpath.get(0).equals("NO_RESULTS")){
			emptytext.setText(getText(R.string.noresults));
			if(activefilelist_list_text.toLowerCase().equals("#ffffffff")){emptyimage.setImageResource(R.drawable.no_result_white);}else{emptyimage.setImageResource(R.drawable.no_result_dark);}
			if(loadfolderanimation){
				emptybox.startAnimation(EmptyBoxSlide);
				emptybox.setVisibility(View.VISIBLE);
			}else{
				emptybox.setVisibility(View.VISIBLE);
			}
			FileList.setVisibility(View.GONE);
			directorynumber.setText("0");
			if(!visiblefab){visibleDirNumber(); hideDirNumber();}
		}else{
			pathright = searchpath;
			directorynumber.setText(""+pathright.size());
			if(!visiblefab){visibleDirNumber(); hideDirNumber();}
			adapterfilesright = new AdapterFiles(getActivity(), R.layout.mobilefilelistrow, pathright, moderight, icon_size_right, "detailedlist", hiddenelements);
			FileList.setAdapter(adapterfilesright);
			adapterfilesright.setOnItemMenuClickListener(onItemMenuClickListenerRight);
			adapterfilesright.setOnIconClickListener(onIconClickListenerRight);
		}
		FileListRightFunction();
		NavigationBar.setVisibility(View.GONE);
		SearchBar.setVisibility(View.VISIBLE);
		searchtext.setVisibility(View.VISIBLE);
		searchedit.setVisibility(View.GONE);
		clearsearch.setVisibility(View.GONE);
	}
	
	public void closeSearchBar(){
		if(!emptytext.getText().equals(getString(R.string.emptyfolder))){emptybox.setVisibility(View.GONE);}
		emptytext.setText(getText(R.string.emptyfolder));
		if(activefilelist_list_text.toLowerCase().equals("#ffffffff")){emptyimage.setImageResource(R.drawable.empty_folder_white);}else{emptyimage.setImageResource(R.drawable.empty_folder_dark);}
		if(clearsearch.getVisibility()==View.GONE){
			closeSearch();
			getDirRight(((MainFileActivity) getActivity()).dirPathRight, "normal");
		}else if(clearsearch.getVisibility()==View.VISIBLE){closeSearch();}
	}
	
	public void closeSearchBarDirectory(){
		emptybox.setVisibility(View.GONE);
		emptytext.setText(getText(R.string.emptyfolder));
		if(activefilelist_list_text.toLowerCase().equals("#ffffffff")){emptyimage.setImageResource(R.drawable.empty_folder_white);}else{emptyimage.setImageResource(R.drawable.empty_folder_dark);}
		closeSearch();
	}
	
	private void closeSearch(){
		view.setEnabled(true);
		if(((MainFileActivity)getActivity())!=null){
			((MainFileActivity)getActivity()).moderight = "file";
		}
		moderight = "file";
		if(((MainFileActivity)getActivity())!=null){
			((MainFileActivity)getActivity()).hideKeyboard(searchedit);
		}
		searchtext.setVisibility(View.GONE);
		searchedit.setVisibility(View.VISIBLE);
		clearsearch.setVisibility(View.VISIBLE);
		NavigationBar.setVisibility(View.VISIBLE);
		if(DeviceType.equals("mobile") && smallbar){drawer.setVisibility(View.VISIBLE);}
		if(DeviceType.equals("tablet10") && smallbar){drawer.setVisibility(View.VISIBLE);}
		SearchBar.setVisibility(View.GONE);
	}
	
	public void setActiveBar(){
		StatusBar.setBackgroundColor(Color.parseColor(bar_color));
		ActionBar2.setBackgroundColor(Color.parseColor(bar_color));
		ActionBar1.setBackgroundColor(Color.parseColor(bar_color));
		CABActionBar.setBackgroundColor(Color.parseColor(bar_color));
		CABBottomtoolbar.setBackgroundColor(Color.parseColor(bar_color));
		if(DeviceType.equals("tablet10")){shadowleft.setVisibility(View.GONE);}
		if(DeviceType.equals("mobile")){shadowleft.setVisibility(View.GONE); shadowright.setVisibility(View.GONE);}
		if(DeviceType.equals("tablet7")){shadowleft.setVisibility(View.GONE); shadowright.setVisibility(View.VISIBLE);}
	}
}
