/*
 * Shows the right drawer's bookmark list and a short options list, styled from shared preferences
 * that a change listener keeps current. Bookmark rows are read from a DatabaseAdapter cursor into
 * the bookmarks field, and fillListView turns that field into parallel name and icon lists for the
 * adapter. Because a header view takes list position 0, every click and context-menu position is
 * reduced by one before it indexes bookmarks. Tapping a bookmark checks the path, then opens it in
 * the FileRight fragment after a short delay; the context menu deletes, renames with an icon
 * picker, or shows properties. The host activity must implement BookmarksRightListener and be a
 * MainFileActivity.
 */
package com.valradex.media.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class BookmarksRight extends Fragment {
	
	/**
	 * Replaced in onCreateView by R.string.type; later compared with "tablet7", "mobile" and
	 * "tablet10" to decide drawer and shadow behaviour.
	 */
	private String DeviceType = "type";
	public ListView optionslistview;
	private List<String> optionslist;
	public ListView BookmarksList;
	private Cursor bookmarksCursor;
	/**
	 * Rebuilt by updateBookmarksList; list row i, counting the header as row 0, maps to
	 * bookmarks.get(i - 1).
	 */
	private List<Bookmarks> bookmarks = new ArrayList<Bookmarks>();
	private BookmarksRightListener mCallback;
	private LinearLayout ListsLayout;
	private SharedPreferences preferences;
	private final static String PREFERENCES_NAME = "Preferences";
	private OnSharedPreferenceChangeListener listener;
	//COLORS
	private final static String BOOKMARKS_COLOR_LIST = "bookmarks_color_list";
	//ROOT
	private final static String ROOT_CHECKBOX = "rootaccess";
	//DARK THEME
	private final static String DARKTHEME_CHECKBOX = "usedarktheme";
	//ACCENT COLOR
	private final static String ACCENT_COLOR = "accent_color";
	//DONATION
	private final static String DONATED_VERSION = "donatedVersion";
	//DONATION
	private boolean donatedVersion = false;
	//LIGHT/DARK THEME
	private boolean usedarktheme;
	//WINDOWS COLOR
	private String bookmarks_color_list;
	//ACCENT COLOR
	private String accent_color;
	//ROOT
	private boolean rootaccess;
	/**
	 * Icon key of the bookmark being renamed: set when the rename dialog opens, replaced by a pick
	 * in the icon grid, and written to the database only when OK is pressed.
	 */
	private String bookicon;
	/**
	 * Icon button of the currently open rename dialog; the icon grid changes its image directly.
	 */
	private ImageButton imagebookbutton;
	
	/**
	 * Callbacks the host activity supplies; refreshBookmarks runs after every preference change
	 * and after a delete or rename.
	 */
	public interface BookmarksRightListener {
        public void lightRight();
        public void refreshBookmarks();
        public void donation();
    }
	
	/**
	 * Casting here fails with ClassCastException when the activity does not implement
	 * BookmarksRightListener, so a wrong host is caught at attach time.
	 */
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (BookmarksRightListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNextWindowLeftListener");
        }
    }
	
	/**
	 * Order matters: preferences are read before views are coloured, and fillBookmarksList must
	 * run before fillListView because the latter reads the bookmarks field it fills.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View FView = inflater.inflate(R.layout.bookmarksright, container, false);
		
		DeviceType = getResources().getString(R.string.type);
		
		preferences = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
		
		//COLORS
		bookmarks_color_list = preferences.getString(BOOKMARKS_COLOR_LIST, "#ffeeeeee");
		
		//ROOT
		rootaccess = preferences.getBoolean(ROOT_CHECKBOX, false);
		
		//DARK THEME
		usedarktheme = preferences.getBoolean(DARKTHEME_CHECKBOX, false);
		
		//ACCENT COLOR
		accent_color = preferences.getString(ACCENT_COLOR, "#ffd32f2f");
		
		//DONATION
		donatedVersion = preferences.getBoolean(DONATED_VERSION, false);
		
        BookmarksList = (ListView)FView.findViewById(R.id.BookmarksList);
        ListsLayout = (LinearLayout)FView.findViewById(R.id.ListsLayout);
        LinearLayout shadowindrawer = (LinearLayout)FView.findViewById(R.id.shadowindrawer);
        
        registerForContextMenu(BookmarksList); 
        
        optionslistview = (ListView)FView.findViewById(R.id.optionslistview);
        
        LinearLayout header = (LinearLayout)inflater.inflate(R.layout.bookmarksheader, null);
        // Adding the header with isSelectable false stops it from taking clicks, but it still
        // occupies position 0.
        BookmarksList.addHeaderView(header, null, false);
        
        //COLORS
        ListsLayout.setBackgroundColor(Color.parseColor(bookmarks_color_list));
        
        // "settings" is always at position 0; "donate" is at position 1 only while the version is
        // not donated.
        optionslist = new ArrayList<String>();
        optionslist.add("settings");
        if(!donatedVersion) {optionslist.add("donate");}
        
        optionslistview.setAdapter(new OptionsAdapter(getActivity(), R.layout.optionslistrow, optionslist));
        
        optionslistview.setOnItemClickListener(new OptionsItemClickListener());
        
		// The adapter field outlives view recreation, so it is opened only on the first
		// onCreateView and closed once in onDestroy.
		if (myDBAdapter == null) {
			myDBAdapter = new DatabaseAdapter(getActivity());
			myDBAdapter.open();
		}
		fillBookmarksList();
		fillListView();
		
		// On "tablet7" the drawer shadow is hidden.
		if(DeviceType.equals("tablet7")) {
			shadowindrawer.setVisibility(View.GONE);
		}
		BookmarksList.setOnItemClickListener(new BookmarkItemClickListener());
		
		// Held in a field so the same instance can be unregistered in onDestroyView;
		// SharedPreferences keeps only a weak reference to listeners.
		listener = new PreferenceChangeListener();
        preferences.registerOnSharedPreferenceChangeListener(listener);
		
		return FView;
	}
	
	/**
	 * Position 0 opens Settings; any other position asks the host for the donation flow. Both
	 * paths then close both drawers when the activity is still attached.
	 */
	private class OptionsItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
			
			if (pos == 0) {
				
				class OpenSettingsRunnable implements Runnable {

					public void run() {startActivityForResult(new Intent(getActivity(), Settings.class), 0);}
					
				}
				
				// The settings activity is started 250 ms after the click, so the drawer-closing
				// calls below run first.
				Handler handler = new Handler();
		        handler.postDelayed(new OpenSettingsRunnable(), 250);
			} else {
	    		mCallback.donation();
			}
			
			// getActivity returns null once the fragment is detached, hence the check before
			// touching the drawers.
			MainFileActivity mainfil = (MainFileActivity) getActivity();

				if(mainfil != null) {
					mainfil.leftDrawerLayout.closeDrawers();
					mainfil.rightDrawerLayout.closeDrawers();
				}

		}
		
	}
	
	/**
	 * Updates only the cached field named by the key, but whatever the key, it re-applies the
	 * background colour and calls refreshBookmarks. For example, changing accent_color still
	 * triggers a bookmark refresh.
	 */
	private class PreferenceChangeListener implements OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences,
				String key) {
			if(key.equals(BOOKMARKS_COLOR_LIST)) {
				//COLORS
				bookmarks_color_list = preferences.getString(BOOKMARKS_COLOR_LIST, "#ffeeeeee");
			} else if(key.equals(ROOT_CHECKBOX)) {
				//ROOT
				rootaccess = preferences.getBoolean(ROOT_CHECKBOX, false);
			} else if(key.equals(DONATED_VERSION)) {
				//DONATION
				donatedVersion = preferences.getBoolean(DONATED_VERSION, false);
				// Only the switch to donated is handled: "donate" is removed and the options
				// adapter is rebuilt, and only while the fragment is attached, since getActivity
				// is needed. A switch back to false does not add it again.
				if(donatedVersion) {
		    		if(isAdded()) {
		    			// Removes the first matching entry; if "donate" is already gone this does
		    			// nothing.
		    			optionslist.remove("donate");
		    			optionslistview.setAdapter(new OptionsAdapter(getActivity(), R.layout.optionslistrow, optionslist));
		    		}
		    	}
			} else if(key.equals(DARKTHEME_CHECKBOX)) {
				//DARK THEME
				usedarktheme = preferences.getBoolean(DARKTHEME_CHECKBOX, false);
			} else if(key.equals(ACCENT_COLOR)) {
				//ACCENT COLOR
				accent_color = preferences.getString(ACCENT_COLOR, "#ffd32f2f");
			}
			
			//COLORS
			ListsLayout.setBackgroundColor(Color.parseColor(bookmarks_color_list));
			
			mCallback.refreshBookmarks();
		}

		
		
	}

	/**
	 * Builds names and icons in the same order as bookmarks, so adapter row i shows
	 * bookmarks.get(i). An empty bookmarks list leaves only the header visible.
	 */
	void fillListView() {
		List<String> sciezki = new ArrayList<String>();
		List<String> icons = new ArrayList<String>();
        for (Bookmarks bk : bookmarks) {
            sciezki.add(bk.getBookmarkName());
            icons.add(bk.getBookmarkIcon());
        }
        BookmarksList.setAdapter(new BookmarksAdapter(getActivity(),R.layout.bookmarksrow,sciezki, icons));
	}
	
	/**
	 * A missing path shows nobookmark. A readable path, or an unreadable one while root access is
	 * on, is opened after 350 ms, the host is told through lightRight, and on "mobile" and
	 * "tablet10" both drawers close. Anything else shows cannotopen.
	 */
	private class BookmarkItemClickListener implements OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View arg1, final int pos,
				long arg3) {
			// pos counts the header, so tapping the first bookmark gives pos 1 and reads
			// bookmarks.get(0).
			File zakl = new File(bookmarks.get(pos - 1).getBookmarkSciezka());
			if(!zakl.exists()) {
				Toast.makeText(getActivity(), R.string.nobookmark, Toast.LENGTH_LONG).show();
			} else {
				if(zakl.canRead()) {
					class OpenBookmarkRunnable implements Runnable {
						
						/**
						 * Looks the path up again when the runnable runs, 350 ms after the click.
						 */
						public void run() {getDirRight(bookmarks.get(pos - 1).getBookmarkSciezka());}
						
					}

					Handler handler = new Handler();
					handler.postDelayed(new OpenBookmarkRunnable(), 350);
					mCallback.lightRight();
					if(DeviceType.equals("mobile") || DeviceType.equals("tablet10")) {
						((MainFileActivity) getActivity()).leftDrawerLayout.closeDrawers();
						((MainFileActivity) getActivity()).rightDrawerLayout.closeDrawers();
					}
				}  else if(rootaccess) {
					class OpenBookmarkRunnable implements Runnable {
						
						public void run() {getDirRight(bookmarks.get(pos - 1).getBookmarkSciezka());}
						
					}

					Handler handler = new Handler();
					handler.postDelayed(new OpenBookmarkRunnable(), 350);
					mCallback.lightRight();

					if(DeviceType.equals("mobile") || DeviceType.equals("tablet10")) {
						((MainFileActivity) getActivity()).leftDrawerLayout.closeDrawers();
						((MainFileActivity) getActivity()).rightDrawerLayout.closeDrawers();
					}
				} else {
					Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
	
	@Override
	public void onDestroyView() {
		// The listener writes to ListsLayout, which belongs to this view, so it is removed here;
		// each onCreateView registers a new one.
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// Matches the single open made in onCreateView.
		myDBAdapter.close();
		super.onDestroy();
	}
	
	/**
	 * The cursor is handed to the activity's managed-cursor lifecycle before the first read into
	 * bookmarks.
	 */
	void fillBookmarksList() {
		bookmarksCursor = myDBAdapter.getAllEntries();
		getActivity().startManagingCursor(bookmarksCursor);
		
		updateBookmarksList();
	}
	
	private void updateBookmarksList() {
		// Requery first so the cursor reflects database changes, then rebuild bookmarks from
		// scratch.
		bookmarksCursor.requery();
		bookmarks.clear();
		// An empty cursor makes moveToFirst return false, leaving bookmarks empty.
		if(bookmarksCursor.moveToFirst()) {
			do {
				// Columns are read by position: 0 is the index, then name, path (sciezka) and
				// icon, in the order the Bookmarks constructor takes them.
				bookmarks.add(new Bookmarks(bookmarksCursor.getLong(0), bookmarksCursor.getString(1), bookmarksCursor.getString(2), bookmarksCursor.getString(3)));
			} while(bookmarksCursor.moveToNext());
		}
	}
	
	private DatabaseAdapter myDBAdapter;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	    MenuInflater inflater = getActivity().getMenuInflater();
	    inflater.inflate(R.menu.menucontextowezakladki, menu);
	    menu.removeItem(R.id.opennexttozakladki);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem items) {
		// info.position counts the header row, so every case below uses info.position - 1.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) items.getMenuInfo();

	    switch (items.getItemId()) {
	        case R.id.deletezakladki:
	            // Deletes by the row's stored index, not its list position; the host's
	            // refreshBookmarks reloads the lists.
	            myDBAdapter.deleteBookmarks(bookmarks.get(info.position - 1).getIndex());
	            mCallback.refreshBookmarks();
	            break;
	        case R.id.renamezakladki:
	            
	        	((MainFileActivity) getActivity()).showKeyboard();
	            
	            LayoutInflater inflater = LayoutInflater.from(getActivity());
	        	final View view = inflater.inflate(R.layout.addtobookmarksdialog, null);
	        	final EditText edit = (EditText)view.findViewById(R.id.name);
	        	
	        	//ACCENT COLOR
	        	TintElements.tintEditText(edit, accent_color, usedarktheme);
	        	
	        	edit.setText(bookmarks.get(info.position-1).getBookmarkName());
	        	// The icon key picks the drawable: each known key maps to its white variant on the
	        	// dark theme and its dark variant otherwise, and any other key falls back to the
	        	// folder icon. For example, "cloud_book" with the dark theme shows
	        	// cloud_book_white.
	        	bookicon = bookmarks.get(info.position-1).getBookmarkIcon();
	        	
	        	imagebookbutton = (ImageButton) view.findViewById(R.id.open);
	        	
	        	if(bookicon.equals("music_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.music_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.music_book_dark);
	        		}
	        	} else if(bookicon.equals("storage_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.storage_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.storage_book_dark);
	        		}
	        	} else if(bookicon.equals("download_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.download_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.download_book_dark);
	        		}
	        	} else if(bookicon.equals("camera_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.camera_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.camera_book_dark);
	        		}
	        	} else if(bookicon.equals("bluetooth_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.bluetooth_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.bluetooth_book_dark);
	        		}
	        	} else if(bookicon.equals("bin_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.bin_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.bin_book_dark);
	        		}
	        	} else if(bookicon.equals("cloud_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.cloud_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.cloud_book_dark);
	        		}
	        	} else if(bookicon.equals("documents_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.documents_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.documents_book_dark);
	        		}
	        	} else if(bookicon.equals("heart_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.heart_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.heart_book_dark);
	        		}
	        	} else if(bookicon.equals("image_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.image_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.image_book_dark);
	        		}
	        	} else if(bookicon.equals("star_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.star_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.star_book_dark);
	        		}
	        	} else if(bookicon.equals("usb_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.usb_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.usb_book_dark);
	        		}
	        	} else if(bookicon.equals("phone_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.phone_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.phone_book_dark);
	        		}
	        	} else if(bookicon.equals("work_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.work_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.work_book_dark);
	        		}
	        	} else if(bookicon.equals("video_book")) {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.video_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.video_book_dark);
	        		}
	        	} else {
	        		if(usedarktheme) {
	        			imagebookbutton.setImageResource(R.drawable.folder_book_white);
	        		} else {
	        			imagebookbutton.setImageResource(R.drawable.folder_book_dark);
	        		}
	        	}
	        	
	        	imagebookbutton.setOnClickListener(new BookmarkIconClickListener());
	        	
	        	TextView titlename = (TextView)view.findViewById(R.id.titlename);
	        	titlename.setText(getText(R.string.edit));
	        	Button negativebutton = (Button)view.findViewById(R.id.negativebutton);
	        	negativebutton.setText(getText(R.string.cancel).toString());
	        	Button positivebutton = (Button)view.findViewById(R.id.positivebutton);
	        	positivebutton.setText(getText(R.string.ok).toString());
	        	
	        	negativebutton.setTextColor(Color.parseColor(accent_color));
	        	positivebutton.setTextColor(Color.parseColor(accent_color));
	        	
	        	// Only the light theme changes the title to black and uses dark ripples; the dark
	        	// theme keeps the layout's defaults.
	        	if(!usedarktheme) {
	        		titlename.setTextColor(Color.parseColor("#ff000000"));
	        		negativebutton.setBackgroundResource(R.drawable.dark_ripple_border);
	        		positivebutton.setBackgroundResource(R.drawable.dark_ripple_border);
	        		imagebookbutton.setBackgroundResource(R.drawable.dark_ripple_border);
	        	}
	        	
	        	// The OK and Cancel buttons live in the custom view, not in the dialog, so each
	        	// one cancels the dialog itself.
	        	final AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).create();
	        	
	        	alertdialog.setView(view);
	        	
	        	negativebutton.setOnClickListener(new OnClickListener() {
	        		public void onClick(View v) {
	        			((MainFileActivity) getActivity()).hideKeyboard(v);
		        		alertdialog.cancel();
	        		}
	        	});
	        	
	        	positivebutton.setOnClickListener(new OnClickListener() {
	        		public void onClick(View v) {
	        			// The edited row keeps its database index as the key. "" + getText turns
	        			// the Editable into a String, and the path stays the same while the icon
	        			// is whatever bookicon holds now.
	        			myDBAdapter.updateBookmarks(bookmarks.get(info.position - 1).getIndex(),
	        					new Bookmarks(0, "" + edit.getText(), bookmarks.get(info.position - 1).getBookmarkSciezka(),
	        							bookicon));
	        			
						mCallback.refreshBookmarks();
	        			((MainFileActivity) getActivity()).hideKeyboard(v);
	        			alertdialog.cancel();
	        		}
	        	});
		        	
				alertdialog.show();
	            
	            break;
	        case R.id.propertieszakladki:
	            PropertiesWindow.propertiesFile(getActivity(), getActivity(), bookmarks.get(info.position - 1).getBookmarkSciezka(), "file", usedarktheme, rootaccess);
	            break;
	        default:
	            break;
	    }

	    return true;
	}
	
	/**
	 * Opens the icon grid with the key list from R.array.bookmarksicons.
	 */
	private class BookmarkIconClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			openBookIconDialog(getResources().getStringArray(R.array.bookmarksicons));
		}
		
	}
	
	/**
	 * Grid position p stands for value[p] and for entry p of Imageswhite or Imagesdark, so the
	 * string array and both drawable arrays must list icons in the same order. A pick only updates
	 * the open rename dialog's button and bookicon.
	 */
	private void openBookIconDialog(final String[] value) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
    	View view = inflater.inflate(R.layout.bookmarksicongriddialog, null);
    	GridView gridview = (GridView) view.findViewById(R.id.gridView);
		gridview.setAdapter(new GridAdapter(getActivity(), value, 1));
		
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setView(view);
		
		// Sixteen entries each; a grid position past 15 would index beyond these arrays.
		final Integer[] Imagesdark = {
				R.drawable.folder_book_dark,R.drawable.storage_book_dark, 
				R.drawable.download_book_dark, R.drawable.camera_book_dark,
				R.drawable.bluetooth_book_dark, R.drawable.music_book_dark,
				R.drawable.bin_book_dark, R.drawable.cloud_book_dark,
				R.drawable.documents_book_dark, R.drawable.heart_book_dark,
				R.drawable.image_book_dark, R.drawable.star_book_dark,
				R.drawable.usb_book_dark, R.drawable.phone_book_dark,
				R.drawable.work_book_dark, R.drawable.video_book_dark
		};
		
		final Integer[] Imageswhite = {
				R.drawable.folder_book_white,R.drawable.storage_book_white, 
				R.drawable.download_book_white, R.drawable.camera_book_white,
				R.drawable.bluetooth_book_white, R.drawable.music_book_white,
				R.drawable.bin_book_white, R.drawable.cloud_book_white,
				R.drawable.documents_book_white, R.drawable.heart_book_white,
				R.drawable.image_book_white, R.drawable.star_book_white,
				R.drawable.usb_book_white, R.drawable.phone_book_white,
				R.drawable.work_book_white, R.drawable.video_book_white
		};
		
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				if(usedarktheme) {
					// White icons go on the dark theme and dark icons on the light one, matching
					// the rename dialog's mapping.
					imagebookbutton.setImageResource(Imageswhite[position]);
				} else {
					imagebookbutton.setImageResource(Imagesdark[position]);
				}
				
				bookicon = value[position];
				alertDialog.cancel();
			}
			
		});
		
		alertDialog.show();
	}
	
	/**
	 * Does nothing to FileRight when no fragment carries the host's tag, but indexrightlist is
	 * cleared either way.
	 */
	private void getDirRight(String dir) {
		FileRight fileright = (FileRight) getActivity().getSupportFragmentManager().findFragmentByTag(((MainFileActivity) getActivity()).TagFragmentFileRight);
		
		if(fileright != null) {
        	fileright.hideCAB();
        	fileright.closeSearchBarDirectory();
        	fileright.getDirRight(dir, "normal");
        	// Back history is cleared and the next button disabled after the load, so the jump
        	// starts a fresh navigation history.
        	fileright.backpathright.clear();
        	
        	fileright.nextbutton.setEnabled(false);
		}
		
    	((MainFileActivity) getActivity()).indexrightlist.clear();
	}

}
