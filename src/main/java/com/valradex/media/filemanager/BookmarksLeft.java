/*
 * Builds the bookmarks drawer panel: a list of saved bookmarks read through a DatabaseAdapter,
 * plus a short options list for settings, rating and donating. onCreateView reads the shared
 * preferences, runs one-off migration steps keyed by first_time, and opens the database. It then
 * loads the cursor rows into the bookmarks list and binds both adapters. Taps and context-menu
 * actions pass bookmark paths to the FileLeft fragment found through MainFileActivity, while
 * renames and deletes go to the database and then ask the host, through BookmarksLeftListener, to
 * refresh. A preference listener keeps the cached settings current between onCreateView and
 * onDestroyView, and onDestroy closes the database.
 */
package com.valradex.media.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valradex.media.filemanager.adapters.BookmarksAdapter;
import com.valradex.media.filemanager.adapters.OptionsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookmarksLeft extends Fragment {
	
	private static final String PREFERENCES_NAME = "Preferences";
	private static final String BOOKMARKS_COLOR_LIST = "bookmarks_color_list";
	private static final String FIRST_TIME = "first_time";
	private static final String ROOT_CHECKBOX = "rootaccess";
	private static final String DARKTHEME_CHECKBOX = "usedarktheme";
	private static final String ACCENT_COLOR = "accent_color";
	private static final String DONATED_VERSION = "donatedVersion";
	/**
	 * Icon name edited by the rename dialog: it is seeded from the bookmark when the dialog opens,
	 * replaced by a pick in the icon grid, and written to the database when OK is pressed.
	 */
	private String bookicon;
	/**
	 * Icon button of the rename dialog that is open; the grid dialog sets its image directly, so
	 * the grid only works after the rename dialog has assigned this field.
	 */
	private ImageButton imagebookbutton;
	
	/**
	 * Overwritten in onCreateView with the R.string.type resource; the code compares it with
	 * "mobile", "tablet7" and "tablet10" to decide whether to hide the shadow and whether to close
	 * drawers.
	 */
	private String DeviceType = "type"; 

	private SharedPreferences preferences;
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	/**
	 * Created and opened only when still null in onCreateView, and closed in onDestroy, so one
	 * connection serves every view the fragment recreates.
	 */
	DatabaseAdapter myDBAdapter;
	public ListView BookmarksList;
	public ListView optionslistview;
	private LinearLayout ListsLayout;
	/**
	 * In-memory copy of the cursor rows. Because the list has a header row, list position N maps
	 * to bookmarks.get(N-1).
	 */
	private List<Bookmarks> bookmarks = new ArrayList<Bookmarks>();
	private Cursor bookmarksCursor;
	private String bookmarks_color_list;
	private boolean rootaccess;
	private boolean usedarktheme;
	private String accent_color;
	private boolean donatedVersion = false;
	public LinearLayout shadowindrawer;
	/**
	 * Holds "one" until onResume copies the activity's value; read by the tablet10 shadow check
	 * and by the context menu.
	 */
	String howmanywindows = "one";
	
	/**
	 * Order matters: OptionsClickListener dispatches on position, so index 0 is settings, 1 is
	 * rate and 2 (only when present) is donate.
	 */
	private List<String> optionslist;
	
	/**
	 * Host activity, set in onAttach; every refresh, highlight and donation request goes through
	 * it.
	 */
	private BookmarksLeftListener mCallback;
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Fails at attach time with a ClassCastException if the host activity does not implement
	    // BookmarksLeftListener, rather than later at the first callback.
	    try {
	        mCallback = (BookmarksLeftListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnNextWindowLeftListener");
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View FView = inflater.inflate(R.layout.bookmarksleft, container, false);
		DeviceType = getResources().getString(R.string.type);
		
		// Same "Preferences" file the listener below watches; MODE_MULTI_PROCESS asks Android to
		// reload it when another process has changed it.
		preferences = getActivity().getSharedPreferences(PREFERENCES_NAME, 
				   Activity.MODE_MULTI_PROCESS);
		
		bookmarks_color_list = preferences.getString(BOOKMARKS_COLOR_LIST, "#ffeeeeee");
		// Migration marker; only "second" and "third" trigger work below, and each moves the value
		// to a state that neither block handles again.
		String first_time = preferences.getString(FIRST_TIME, "first");
		rootaccess = preferences.getBoolean(ROOT_CHECKBOX, false);
		usedarktheme = preferences.getBoolean(DARKTHEME_CHECKBOX, false);
		accent_color = preferences.getString(ACCENT_COLOR, "#ffd32f2f");
		donatedVersion = preferences.getBoolean(DONATED_VERSION, false);
		
		//Mapowanie
		BookmarksList = (ListView) FView.findViewById(R.id.BookmarksList);
		ListsLayout = (LinearLayout) FView.findViewById(R.id.ListsLayout);
		shadowindrawer = (LinearLayout) FView.findViewById(R.id.shadowindrawer);
    	// Long-presses on bookmark rows open the menu built in onCreateView's companion
    	// onCreateContextMenu.
    	registerForContextMenu(BookmarksList);
    	
    	optionslistview = (ListView) FView.findViewById(R.id.optionslistview);
		View rlBookmarksCategory = inflater.inflate(R.layout.bookmarksheader, null);
		// Non-selectable header at position 0, which shifts every bookmark row by one in the click
		// and context-menu handlers.
		BookmarksList.addHeaderView(rlBookmarksCategory, null, false);
    	
		// Color.parseColor throws IllegalArgumentException if the stored string is not a valid
		// color, so the preference must hold a parsable value.
		ListsLayout.setBackgroundColor(Color.parseColor(bookmarks_color_list));
		
		//Dodanie opcji
		optionslist = new ArrayList<String>();
		optionslist.add("settings");
		optionslist.add("rate");
		// Donate is appended only for non-donated users, so the options list has two or three
		// rows.
		if (!donatedVersion) {
			optionslist.add("donate");
		}
		optionslistview.setAdapter(new OptionsAdapter(getActivity(), R.layout.optionslistrow, optionslist));
		optionslistview.setOnItemClickListener(new OptionsClickListener());
		
		//Algorytm wykrywajacy czasowy start
		if (first_time.equals("second")) {
			getActivity().deleteDatabase("database.db");
			showSorryDialog();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(FIRST_TIME, "fourth");
			editor.apply();
		}
		
		// "third" state: each text color still stored as "#ff333333" (compared in lower case)
		// becomes "#ff000000". For example a stored "#FF333333" lowercases to a match and is
		// rewritten. The file-list color is forced to "#ffffffff" and the marker becomes "fifth".
		if (first_time.equals("third")) {
			String bar_color_text = preferences.getString("bar_color_text", "#ffffffff");
			String inactive_bar_color_text = preferences.getString("inactive_bar_color_text", "#ffffffff");
			String bookmarks_color_list_text = preferences.getString("bookmarks_color_list_text", "#ff000000");
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(FIRST_TIME, "fifth");
			if (bookmarks_color_list_text.toLowerCase().equals("#ff333333")) {
			editor.putString("bookmarks_color_list_text", "#ff000000");
			}
			if (bar_color_text.toLowerCase().equals("#ff333333")) {
			editor.putString("bar_color_text", "#ff000000");
			}
			if (inactive_bar_color_text.toLowerCase().equals("#ff333333")) {
			editor.putString("inactive_bar_color_text", "#ff000000");
			}
			editor.putString("activefilelist_color_list", "#ffffffff");
			editor.apply();
		}

		//Inicjalizacja Bazy Danych
		if (myDBAdapter == null) {
			myDBAdapter = new DatabaseAdapter(getActivity());
			myDBAdapter.open();
		}
		// Must run before fillListView, which builds its adapter from the bookmarks list this call
		// fills.
		fillBookmarksList();
		fillListView();
		
		// The drawer shadow is hidden on every tablet7 and on a tablet10 while a single window is
		// shown; on other devices it stays visible.
		if (DeviceType.equals("tablet7")) {
			shadowindrawer.setVisibility(View.GONE);
			}
		
		if (DeviceType.equals("tablet10") && howmanywindows.equals("one")) {
			shadowindrawer.setVisibility(View.GONE);
			}
		
		//onClickListener on OpenBookmark
		BookmarksList.setOnItemClickListener(new BookmarkClickListener());
		
		//Reaguj na zmiany
		listener = new PreferenceChangeListener();
		// The listener is kept in a field because SharedPreferences holds registered listeners
		// weakly; it is unregistered in onDestroyView.
		preferences.registerOnSharedPreferenceChangeListener(listener);
		
	    return FView;
	}
	
	/**
	 * Informational dialog with only an OK button; the negative button is hidden and OK just
	 * cancels the dialog.
	 */
	private void showSorryDialog( ) { 
		View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.simpledialog, null);
		TextView textview = (TextView) promptView.findViewById(R.id.filelist);
		TextView titlename = (TextView) promptView.findViewById(R.id.titlename);
		titlename.setText(getText(R.string.sorry));
		// Only the light theme gets an explicit black title; the dark theme keeps the layout's
		// color.
		if (!usedarktheme) {
			titlename.setTextColor(Color.parseColor("#ff000000"));
		}
    	textview.setText(getText(R.string.sorrywhy).toString());
    	Button negativebutton = (Button) promptView.findViewById(R.id.negativebutton);
    	negativebutton.setVisibility(View.GONE);
    	
    	Button positivebutton = (Button) promptView.findViewById(R.id.positivebutton);
    	positivebutton.setText(getText(R.string.ok).toString());
        
        // The dialog is created before the click listener so the anonymous class can capture the
        // final reference and cancel it.
        final AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).create();
	    alertdialog.setView(promptView);
	    
	    positivebutton.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	alertdialog.cancel();
            }
        });
	
	    alertdialog.show();
	}
	
	//wypelnianie listview bookmarksami
	void fillListView(){
		List<String> sciezki = new ArrayList<String>();
		List<String> icons = new ArrayList<String>();
		for (Bookmarks bookmark:bookmarks)
		{
			sciezki.add(bookmark.getBookmarkName());
			icons.add(bookmark.getBookmarkIcon());
		}
		BookmarksList.setAdapter(new BookmarksAdapter(getActivity(),R.layout.bookmarksrow, sciezki, icons));
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so preference changes stop touching views
		// that have been destroyed.
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
		super.onDestroyView();
	}
	
	//zamykanie bazy danych
	public void onDestroy() {
		// Closes the adapter opened in onCreateView; this only happens once, when the fragment
		// itself is destroyed.
		myDBAdapter.close();
		super.onDestroy();
	}
	
	//wypelnianie zakladek
	void fillBookmarksList() {
		// startManagingCursor ties the cursor's lifecycle to the activity; updateBookmarksList
		// then copies its rows.
		bookmarksCursor = myDBAdapter.getAllEntries();
		getActivity().startManagingCursor(bookmarksCursor);
		updateBookmarksList();
	}
	
	private void updateBookmarksList() {
		// Requery refreshes the cursor contents before the list is rebuilt from scratch.
		bookmarksCursor.requery();

		bookmarks.clear();
		// An empty cursor makes moveToFirst return false, leaving the bookmarks list empty.
		if (bookmarksCursor.moveToFirst())
            do { 
            	// Columns 0 to 3 are passed in that order to the Bookmarks constructor, so the
            	// query's column order must match it.
            	bookmarks.add(new Bookmarks(bookmarksCursor.getLong(0), 
            			bookmarksCursor.getString(1), bookmarksCursor.getString(2), 
            			bookmarksCursor.getString(3))); 
            }
	        while (bookmarksCursor.moveToNext());
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.menucontextowezakladki, menu);
		// In two-window mode the "open next to" entry is removed from the menu.
		if (howmanywindows.equals("two")) {
			menu.removeItem(R.id.opennexttozakladki);
		}
 	}
	
	public boolean onContextItemSelected(MenuItem items) {
		// info.position counts the header, hence the position-1 below: a long-press on the first
		// bookmark gives position 1 and bookmarks.get(0).
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)items.getMenuInfo();
		switch (items.getItemId()) { 
			case R.id.deletezakladki:
				// Deletes by the stored index and leaves reloading the list to the host through
				// refreshBookmarks.
				myDBAdapter.deleteBookmarks(bookmarks.get(info.position-1).getIndex());
				mCallback.refreshBookmarks();
			return true;
			
			case R.id.opennexttozakladki:
				final File filezak = new File(bookmarks.get(info.position-1).getBookmarkSciezka());
				
				// Only directories are handled; any other path returns true without doing
				// anything.
				if (filezak.isDirectory()) {
				if (filezak.canRead()) {
					final FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) this.getActivity()).TagFragmentFileLeft);
					if(fileleft != null){
						  // The open is posted 350 ms later on a Handler, so the closeDrawers
						  // calls below run first.
						  new android.os.Handler().postDelayed(
						    new Runnable() {
						      public void run() {
						      fileleft.opennextto(bookmarks.get(info.position - 1).getBookmarkSciezka(), "file");
						      }
						    }, 350);
						 }
					((MainFileActivity)  this.getActivity()).leftDrawerLayout.closeDrawers();
					((MainFileActivity)  this.getActivity()).rightDrawerLayout.closeDrawers();
				}else{
				// An unreadable directory is still opened when root access is enabled; otherwise a
				// toast reports it.
				if (rootaccess) {
					final FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) this.getActivity()).TagFragmentFileLeft);
					if(fileleft != null){
						  new android.os.Handler().postDelayed(
						    new Runnable() {
						      public void run() {
						      fileleft.opennextto(bookmarks.get(info.position - 1).getBookmarkSciezka(), "file");
						      }
						    }, 350);
						 }
					((MainFileActivity)  this.getActivity()).leftDrawerLayout.closeDrawers();
					((MainFileActivity)  this.getActivity()).rightDrawerLayout.closeDrawers();
				}else{
				Toast.makeText(this.getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
				}
				}
				}
			return true;
			
			case R.id.renamezakladki:
				((MainFileActivity) getActivity()).showKeyboard();
				
				View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.addtobookmarksdialog, null);
				final EditText edit = (EditText) promptView.findViewById(R.id.name);
				TintElements.tintEditText(edit, accent_color, usedarktheme);
				edit.setText(bookmarks.get(info.position-1).getBookmarkName());
				
				// Seeds the shared field so OK keeps the old icon if the grid is never used.
				bookicon = bookmarks.get(info.position-1).getBookmarkIcon();
				imagebookbutton = (ImageButton) promptView.findViewById(R.id.open);
				// Maps each known icon name to its drawable in the white (dark theme) or dark
				// (light theme) variant; any unknown name shows the folder icon.
				if (bookicon.equals("music_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.music_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.music_book_dark);
				}
				} else if (bookicon.equals("storage_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.storage_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.storage_book_dark);
				}
				} else if (bookicon.equals("download_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.download_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.download_book_dark);
				}
				} else if (bookicon.equals("camera_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.camera_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.camera_book_dark);
				}
				} else if (bookicon.equals("bluetooth_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.bluetooth_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.bluetooth_book_dark);
				}
				} else if (bookicon.equals("bin_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.bin_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.bin_book_dark);
				}
				} else if (bookicon.equals("cloud_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.cloud_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.cloud_book_dark);
				}
				} else if (bookicon.equals("documents_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.documents_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.documents_book_dark);
				}
				} else if (bookicon.equals("heart_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.heart_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.heart_book_dark);
				}
				} else if (bookicon.equals("image_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.image_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.image_book_dark);
				}
				} else if (bookicon.equals("star_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.star_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.star_book_dark);
				}
				} else if (bookicon.equals("usb_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.usb_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.usb_book_dark);
				}
				} else if (bookicon.equals("phone_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.phone_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.phone_book_dark);
				}
				} else if (bookicon.equals("work_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.work_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.work_book_dark);
				}
				} else if (bookicon.equals("video_book")) {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.video_book_white);
				} else {
				imagebookbutton.setImageResource(R.drawable.video_book_dark);
				}		
				} else {
				if (usedarktheme) {	
				imagebookbutton.setImageResource(R.drawable.folder_book_white);	
				} else {	
				imagebookbutton.setImageResource(R.drawable.folder_book_dark);
				}
				}
				// Opens the icon grid, which updates imagebookbutton and bookicon in place.
				imagebookbutton.setOnClickListener(new BookIconClickListener());
				
				TextView titlename = (TextView) promptView.findViewById(R.id.titlename);
				titlename.setText(getText(R.string.edit));
				
				Button negativebutton = (Button) promptView.findViewById(R.id.negativebutton);
				negativebutton.setText(getText(R.string.cancel).toString());
				
				Button positivebutton = (Button) promptView.findViewById(R.id.positivebutton);
				positivebutton.setText(getText(R.string.ok).toString());
				
				negativebutton.setTextColor(Color.parseColor(accent_color));
				positivebutton.setTextColor(Color.parseColor(accent_color));
				
		    	// Light theme gets a black title and dark ripple backgrounds for the buttons and
		    	// the icon button.
		    	if (!usedarktheme) {
		    		titlename.setTextColor(Color.parseColor("#ff000000"));
		    		negativebutton.setBackgroundResource(R.drawable.dark_ripple_border);
		    		positivebutton.setBackgroundResource(R.drawable.dark_ripple_border);
		    		imagebookbutton.setBackgroundResource(R.drawable.dark_ripple_border);
			    	}
		        
		        final AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).create();
			    alertdialog.setView(promptView);
			    
			    negativebutton.setOnClickListener(new View.OnClickListener() {            
		            public void onClick(View v) {
		            	((MainFileActivity)  getActivity()).hideKeyboard(v);
		            	alertdialog.cancel();
		            }
		        });
			    
			    // Builds a Bookmarks object with index 0, the typed name, the unchanged path and
			    // the current bookicon. The row itself is picked by the first argument. The edit
			    // text is turned into a String by appending "".
			    positivebutton.setOnClickListener(new View.OnClickListener() {            
		            public void onClick(View v) {
		            	//Bookmarki w bazie
		            	myDBAdapter.updateBookmarks(
		            		bookmarks.get(info.position-1).getIndex(), new Bookmarks(0,
		                    edit.getText() + "", 
		                    bookmarks.get(info.position-1).getBookmarkSciezka(),
		                    bookicon));
		            	 
		            	mCallback.refreshBookmarks();
		            	
		            	((MainFileActivity)  getActivity()).hideKeyboard(v);
		            	
		            	alertdialog.cancel();
		            }
		        });
			    
			    alertdialog.show();
			return true;
		
			// Passes the bookmark path with the current theme and root flags to the shared
			// properties window.
			case R.id.propertieszakladki:
				   PropertiesWindow.propertiesFile(getActivity(), getActivity(), 
					bookmarks.get(info.position-1).getBookmarkSciezka(), "file", usedarktheme, rootaccess);
				return true;
				
			default:
			// Every menu item, including unknown ones, reports as handled.
			return true;
	   } 
    }
	
	class BookIconClickListener implements View.OnClickListener {
 		   public void onClick(View view) {
 			   // The icon names come from the R.array.bookmarksicons resource and are shown in the
 			   // grid in that order.
 			   openBookIconDialog(getResources().getStringArray(R.array.bookmarksicons));
 		   		}
 		   }
	
	/**
	 * Grid position indexes three arrays at once: the drawable arrays below and the icon names.
	 * For example, position 2 shows download_book_white or download_book_dark and stores
	 * iconValues[2], so the resource array must list names in the same order as these 16
	 * drawables.
	 */
	private void openBookIconDialog(String[] value) {
	   	 //Layout inflater
    	View promptView = LayoutInflater.from(this.getActivity()).inflate(R.layout.bookmarksicongriddialog, null);
    	GridView gridview = (GridView) promptView.findViewById(R.id.gridView);
    	gridview.setAdapter(new GridAdapter(this.getActivity(), value, 1));
    	
    	//createDialog
    	final AlertDialog alertDialog = new AlertDialog.Builder(this.getActivity()).create();
    	alertDialog.setView(promptView);
    	
    	final Integer[] Imagesdark = {
    	R.drawable.folder_book_dark, R.drawable.storage_book_dark, R.drawable.download_book_dark, R.drawable.camera_book_dark,
		R.drawable.bluetooth_book_dark, R.drawable.music_book_dark, R.drawable.bin_book_dark, R.drawable.cloud_book_dark,
		R.drawable.documents_book_dark, R.drawable.heart_book_dark, R.drawable.image_book_dark, R.drawable.star_book_dark,
		R.drawable.usb_book_dark, R.drawable.phone_book_dark, R.drawable.work_book_dark, R.drawable.video_book_dark,};
    	
    	final Integer[] Imageswhite = {
        R.drawable.folder_book_white, R.drawable.storage_book_white, R.drawable.download_book_white, R.drawable.camera_book_white,
    	R.drawable.bluetooth_book_white, R.drawable.music_book_white, R.drawable.bin_book_white, R.drawable.cloud_book_white,
    	R.drawable.documents_book_white, R.drawable.heart_book_white, R.drawable.image_book_white, R.drawable.star_book_white,
    	R.drawable.usb_book_white, R.drawable.phone_book_white, R.drawable.work_book_white, R.drawable.video_book_white,};
    	
    	final String[] iconValues = value;
    	
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
				public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
				if (usedarktheme) { 
				imagebookbutton.setImageResource(Imageswhite[position]);	
				} else {
				imagebookbutton.setImageResource(Imagesdark[position]);		
				}
				// Stored in the shared field; the rename dialog's OK button reads it later.
				bookicon = iconValues[position];
						
				alertDialog.cancel();
			}
		});
        
        alertDialog.show();
	  }
	
	/**
	 * Resets FileLeft before jumping: it hides its action bar and search bar, loads the path in
	 * "normal" mode, clears back history and disables forward. The activity's indexleftlist is
	 * cleared even when FileLeft is not found.
	 */
	private void getDirLeft(String dirPath){
    	FileLeft fileleft = (FileLeft) this.getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) this.getActivity()).TagFragmentFileLeft);
    	if(fileleft != null){
       	fileleft.hideCAB();
       	fileleft.closeSearchBarDirectory();
    	
    	fileleft.getDirLeft(dirPath, "normal");
		fileleft.backpathleft.clear();
		fileleft.nextbutton.setEnabled(false);
    	}
    	((MainFileActivity) this.getActivity()).indexleftlist.clear();
    	
    }
	
	/**
	 * Refreshes the window-mode copy on each resume, so views and menus created afterwards see the
	 * activity's current value.
	 */
	public void onResume() {
	super.onResume();
    howmanywindows = ((MainFileActivity) this.getActivity()).howmanywindows;
	}
	
	class BookmarkClickListener implements AdapterView.OnItemClickListener {
 		   public void onItemClick(AdapterView<?> arg0, final View arg1, final int pos, long arg3) {
 			  // pos includes the header row, so pos-1 selects the bookmark.
 			  final File zakl = new File(bookmarks.get(pos-1).getBookmarkSciezka());
 			  // A missing path only shows a toast; nothing is opened and no drawer closes.
 			  if (!zakl.exists()) {
 				 Toast.makeText(getActivity(), R.string.nobookmark, 
			        		Toast.LENGTH_LONG).show();
 			  } else {
 		 	  if (zakl.canRead()) {
 		 	  new android.os.Handler().postDelayed(
 		 	    new Runnable() {
 		 	      public void run() {
 		 	    	getDirLeft(bookmarks.get(pos-1).getBookmarkSciezka());
 		 	      }
 		 	    }, 350);
 		 	 // The left pane is highlighted at once, while the directory load waits 350 ms on the
 		 	 // posted Runnable.
 		 	 mCallback.lightLeft();
 		 	 // Drawers close only on mobile and tablet10; a tablet7 keeps the drawer open.
 		 	 if (DeviceType.equals("mobile") || 
 				DeviceType.equals("tablet10")) {
 		     ((MainFileActivity)  getActivity()).leftDrawerLayout.closeDrawers();
			 ((MainFileActivity)  getActivity()).rightDrawerLayout.closeDrawers();
 			 }
 		 	  } else {
 		 	 // Unreadable paths open only with root access enabled; otherwise a cannot-open toast
 		 	 // is shown.
 		 	 if (rootaccess) {
 		 	 new android.os.Handler().postDelayed(
 		 	    new Runnable() {
 		 	      public void run() {
 		 	    	getDirLeft(bookmarks.get(pos-1).getBookmarkSciezka());
 		 	      }
 		 	    }, 350);
 			mCallback.lightLeft();
 			if (DeviceType.equals("mobile") || 
 				DeviceType.equals("tablet10")) {
 		    ((MainFileActivity)  getActivity()).leftDrawerLayout.closeDrawers();
			((MainFileActivity)  getActivity()).rightDrawerLayout.closeDrawers();
 			}
 			} else {
 			Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
 		 	 	 }
 			  }
 		   }
 	   } 
 	}	
	
/**
 * Updates the cached field for the changed key. It then re-applies the list background and calls
 * refreshBookmarks after any key change, including unrelated ones.
 */
class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
	{   
		if (key.equals(BOOKMARKS_COLOR_LIST)) {
			bookmarks_color_list = preferences.getString(BOOKMARKS_COLOR_LIST, "#ffeeeeee");
		} else if (key.equals(ROOT_CHECKBOX)) {
			rootaccess = preferences.getBoolean(ROOT_CHECKBOX, false);
		} else if (key.equals(DONATED_VERSION)) {
			donatedVersion = preferences.getBoolean(DONATED_VERSION, false);
			if (donatedVersion) {
			// isAdded guards the adapter rebuild, since getActivity may be null while the fragment
			// is detached.
			if(isAdded()){
			optionslist.remove("donate");
			optionslistview.setAdapter(new OptionsAdapter(getActivity(), R.layout.optionslistrow, optionslist));}
			}
		} else 	if (key.equals(DARKTHEME_CHECKBOX)) {
			usedarktheme = preferences.getBoolean(DARKTHEME_CHECKBOX, false);
		} else 	if (key.equals(ACCENT_COLOR)) {
			accent_color = preferences.getString(ACCENT_COLOR, "#ffd32f2f");
		}
		ListsLayout.setBackgroundColor(Color.parseColor(bookmarks_color_list));
		mCallback.refreshBookmarks();
	}
}

/**
 * Position 0 opens settings after a 250 ms delay, position 1 opens the store page for this
 * package, and any other position requests a donation; drawers close afterwards.
 */
class OptionsClickListener implements AdapterView.OnItemClickListener {
	   public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		if (pos == 0) {
			new android.os.Handler().postDelayed(
				      new OpenSettingsRunnable(), 
				    250);
		} else if (pos == 1) {
			// Tries the market: scheme first and falls back to the store's web page when no app
			// handles it.
			Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
				startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
				}
		} else {
			mCallback.donation();
		}
		// Null check covers a tap that arrives after the fragment has been detached.
		if (getActivity() != null) {
			((MainFileActivity)  getActivity()).leftDrawerLayout.closeDrawers();
			((MainFileActivity)  getActivity()).rightDrawerLayout.closeDrawers();
		}
	   }
	  
	   class OpenSettingsRunnable implements Runnable {
		      public void run() {
		    	  	// Launched with request code 0 through the fragment, so any result comes back
		    	  	// to this fragment's onActivityResult.
		    	  	startActivityForResult(new Intent(getActivity(), Settings.class), 0);
		      }
		} 
	} 

/**
 * Contract the host activity must implement (checked in onAttach): reload the bookmarks, highlight
 * the left pane, start a donation, and restore default bookmarks.
 */
public interface BookmarksLeftListener {
	public void refreshBookmarks();
	public void lightLeft();
	public void donation();
	public void defaultBookmarks();
}

}
