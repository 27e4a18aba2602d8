/*
 * Plays audio files and lets the user step through the other audio files in the same folder. On
 * start the activity either restores the saved song and playlist, or decodes the path from a view
 * intent. In that case it starts the file at once, scans the parent folder on a background task,
 * and then sorts the list on the UI thread using the sort preference of the active panel. Each
 * track change goes through playSong, which resets the player, refreshes title, artist, cover and
 * background colour, and starts a self-reposting 100 ms progress timer. Repeat and shuffle state
 * live in fields that the completion handler and the click listeners read, and they are saved and
 * restored with the song position when the activity is recreated.
 */
package com.valradex.media.filemanager;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Owns one MediaPlayer for its lifetime and acts as both its completion listener and the seek
 * bar's listener, so the end of playback and user seeking both come back into this class.
 */
public class MainMusicPlayer extends AppCompatActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener{
	
	private MediaPlayer mediaPlayer;

	private TextView currentDuration;
	private SeekBar seekBar;
	private TextView totalDuration;
	private ImageButton previousButton;
	private ImageButton playButton;
	private ImageButton nextButton;
	private ImageButton repeatButton;
	private ImageButton shuffleButton;
	private ImageView musicPicture;
	private LinearLayout mainlayout;
	private TextView musicTitle;
	private TextView musicArtist;
	
	private String sortby_left;
	private String sortby_right;
	private String bar_color;
	/**
	 * Background colour currently shown; setBackgroundColor fades from it and skips the fade when
	 * the new colour equals it.
	 */
	private int oldcolor;
	/**
	 * Cover currently shown, used as the starting layer of the next cross-fade in setCover.
	 */
	private Drawable olddrawable;
	/**
	 * Copied from MainFileActivity in onCreate; "left" selects the left sort preference, and any
	 * other value selects the right one.
	 */
	private String light="left";
	/**
	 * Path of the track last passed to playSong; next, previous and completion find their position
	 * by looking this path up in songsList.
	 */
	private String currentSong;
	private Handler mHandler = new Handler();
	/**
	 * Playlist of full file paths; the folder scan replaces it wholesale, sorting or shuffling
	 * reorders it, and it is saved in the instance state.
	 */
	public ArrayList<String> songsList = new ArrayList<String>();
	
	private Uri uri;
	private SharedPreferences preferences;
	private static final String PREFERENCES_NAME = "Preferences";
	private static final String SORT_FILES_LEFT = "sort_files_left";
	private static final String SORT_FILES_RIGHT = "sort_files_right";
	private static final String BAR_COLOR = "bar_color";
	private MediaPlayerUtilities utils;
	/**
	 * Used only when shuffle is switched off, to put the list back in case-insensitive name order.
	 */
	private Comparator<String> Sort_By_Name_Ascending_Folder_First = new folderFirstNameComparator();
	/**
	 * One of "none", "all" or "one"; RepeatClickListener cycles it and onCompletion branches on
	 * it.
	 */
	private String isRepeat="none";
	private boolean isShuffle=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mainmusicplayer);
	    if(MainFileActivity.class != null){
	    	light = MainFileActivity.light;
		}

		// MODE_MULTI_PROCESS has the preferences file checked for changes written by another
		// process when it is loaded.
		preferences = this.getSharedPreferences(PREFERENCES_NAME, MODE_MULTI_PROCESS);
		sortby_left = preferences.getString(SORT_FILES_LEFT, "byname_ascending_folderfirst");
		sortby_right = preferences.getString(SORT_FILES_RIGHT, "byname_ascending_folderfirst");
		bar_color = preferences.getString(BAR_COLOR, "#ff1976d2");
		// oldcolor starts as the preference colour, so the first setBackgroundColor call fades
		// from it.
		oldcolor = Color.parseColor(bar_color);
		// The placeholder cover is the first layer of the first cover cross-fade.
		olddrawable = getResources().getDrawable(R.drawable.musicplayer_no_cover_white);
		
		// Task descriptions exist from Lollipop on; this tints the app's entry in the recent-apps
		// list with the bar colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, null, Color.parseColor(bar_color));
			setTaskDescription(td);
		}
		
		mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		mainlayout.setBackgroundColor(oldcolor);
		
		musicPicture = (ImageView) findViewById(R.id.musicPicture);
		currentDuration = (TextView) findViewById(R.id.currentDuration);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		totalDuration = (TextView) findViewById(R.id.totalDuration);
		previousButton = (ImageButton) findViewById(R.id.previousButton);
		playButton = (ImageButton) findViewById(R.id.playButton);
		nextButton = (ImageButton) findViewById(R.id.nextButton);
		repeatButton = (ImageButton) findViewById(R.id.repeatButton);
		shuffleButton = (ImageButton) findViewById(R.id.shuffleButton);
		musicTitle = (TextView) findViewById(R.id.musicTitle);
		musicArtist = (TextView) findViewById(R.id.musicArtist);
		
		mediaPlayer = new MediaPlayer();
		utils = new MediaPlayerUtilities();
		
		seekBar.setOnSeekBarChangeListener(this);
		mediaPlayer.setOnCompletionListener(this);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		// A saved bundle means the activity is being recreated, so the saved song takes priority
		// over the intent and the folder is not rescanned.
		String savedCurrentSong = null;
		if(savedInstanceState != null){
			savedCurrentSong = savedInstanceState.getString("currentSong");
		}
		if(savedCurrentSong != null){						
			// The song starts before songsList is refilled; onRestoreInstanceState later seeks it
			// to the saved position and restores play or pause.
			playSong(savedCurrentSong);
			songsList = new ArrayList<String>();
			songsList.addAll(savedInstanceState.getStringArrayList("songsList"));
		}
		else if(Intent.ACTION_VIEW.equals(action)){
			// Only view intents carry a file to play; any other action leaves the player idle with
			// an empty list.
			uri = intent.getData();
			File file = null;
			try {
				// The path is percent-decoded, so for example "/Music/My%20Song.mp3" becomes
				// "/Music/My Song.mp3"; if the charset lookup throws, file stays null and nothing
				// is played.
				file = new File(URLDecoder.decode(uri.getEncodedPath(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			}
			if(file != null){
				// Playback starts at once; the playlist arrives later, when the background scan
				// finishes.
				playSong(file.getPath());
				new getAllSongsTask(file.getPath()).execute();
			}
		}
		
		previousButton.setOnClickListener(new PreviousClickListener());
		playButton.setOnClickListener(new PlayPauseClickListener());
		nextButton.setOnClickListener(new NextClickListener());
		repeatButton.setOnClickListener(new RepeatClickListener());
		shuffleButton.setOnClickListener(new ShuffleClickListener());
		
	}
	
	/**
	 * Runs the folder scan off the UI thread, then sorts the result and updates the buttons on the
	 * UI thread in onPostExecute.
	 */
	private class getAllSongsTask extends AsyncTask<Void, Void, Void>{
		
		String path;
		
		public getAllSongsTask(String songPath){
			path = songPath;
		}
		
		protected void onPreExecute() {
            super.onPreExecute();            
        }

		@Override
		protected Void doInBackground(Void... params) {
			
			// Replaces songsList with a new list, which onPostExecute then sorts.
			getAllSongsFromDirectory(path);
			return null;
			
		}
		
		@Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The active file panel decides which stored sort value is used; each value maps to
            // one comparator from SortOptions, and an unknown value falls back to name ascending
            // with folders first.
            if(light.equals("left")){
	            if(sortby_left.equals("byname_ascending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Name_Ascending_Folder_First);
		        } else if(sortby_left.equals("byname_ascending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Name_Ascending_Folder_Second);
		        } else if(sortby_left.equals("byname_descending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Name_Descending_Folder_First);
		        } else if(sortby_left.equals("byname_descending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Name_Descending_Folder_Second);
		        } else if(sortby_left.equals("bydatemodified_ascending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_LastModified_Ascending_Folder_First);
		        } else if(sortby_left.equals("bydatemodified_ascending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_LastModified_Ascending_Folder_Second);
		        } else if(sortby_left.equals("bydatemodified_descending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_LastModified_Descending_Folder_First);
		        } else if(sortby_left.equals("bydatemodified_descending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_LastModified_Descending_Folder_Second);
		        } else if(sortby_left.equals("bysize_ascending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Size_Ascending_Folder_First);
		        } else if(sortby_left.equals("bysize_ascending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Size_Ascending_Folder_Second);
		        } else if(sortby_left.equals("bysize_descending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Size_Descending_Folder_First);
		        } else if(sortby_left.equals("bysize_descending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Size_Descending_Folder_Second);
		        } else if(sortby_left.equals("byextension_ascending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Extension_Ascending_Folder_First);
		        } else if(sortby_left.equals("byextension_ascending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Extension_Ascending_Folder_Second);
		        } else if(sortby_left.equals("byextension_descending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Extension_Descending_Folder_First);
		        } else if(sortby_left.equals("byextension_descending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Extension_Descending_Folder_Second);
		        } else {
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Name_Ascending_Folder_First);	            
		        }
            }
            else {
            	if(sortby_right.equals("byname_ascending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Name_Ascending_Folder_First);
		        } else if(sortby_right.equals("byname_ascending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Name_Ascending_Folder_Second);
		        } else if(sortby_right.equals("byname_descending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Name_Descending_Folder_First);
		        } else if(sortby_right.equals("byname_descending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Name_Descending_Folder_Second);
		        } else if(sortby_right.equals("bydatemodified_ascending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_LastModified_Ascending_Folder_First);
		        } else if(sortby_right.equals("bydatemodified_ascending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_LastModified_Ascending_Folder_Second);
		        } else if(sortby_right.equals("bydatemodified_descending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_LastModified_Descending_Folder_First);
		        } else if(sortby_right.equals("bydatemodified_descending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_LastModified_Descending_Folder_Second);
		        } else if(sortby_right.equals("bysize_ascending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Size_Ascending_Folder_First);
		        } else if(sortby_right.equals("bysize_ascending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Size_Ascending_Folder_Second);
		        } else if(sortby_right.equals("bysize_descending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Size_Descending_Folder_First);
		        } else if(sortby_right.equals("bysize_descending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Size_Descending_Folder_Second);
		        } else if(sortby_right.equals("byextension_ascending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Extension_Ascending_Folder_First);
		        } else if(sortby_right.equals("byextension_ascending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Extension_Ascending_Folder_Second);
		        } else if(sortby_right.equals("byextension_descending_folderfirst")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Extension_Descending_Folder_First);
		        } else if(sortby_right.equals("byextension_descending_foldersecond")){
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Extension_Descending_Folder_Second);
		        } else {
		            Collections.sort(songsList, new SortOptions("file").Sort_By_Name_Ascending_Folder_First);	            
		        }
        	}
            // With no playable files there is nothing to step to, so next and previous are
            // disabled.
            if(songsList.size() == 0){
            	nextButton.setEnabled(false);
            	previousButton.setEnabled(false);
            }
            
        }
		
	}
	
	/**
	 * Lists the parent folder of the given file and keeps non-directory entries whose lower-cased
	 * path ends in .mp3, .wma, .m4a, .ogg or .wav. So "Track.MP3" is kept and "cover.jpg" is
	 * dropped, and the chosen file itself is included when its extension matches.
	 */
	private void getAllSongsFromDirectory(String songPath){

		ArrayList<String> songs = new ArrayList<String>();
		File home = new File(songPath);
		// listFiles returns null when the folder cannot be listed; songsList then becomes an empty
		// list.
		File[] listFiles = home.getParentFile().listFiles();
		if(listFiles != null){
			for(int i=0; i < listFiles.length; i++){
				if(!listFiles[i].isDirectory()){
					if (listFiles[i].getPath().toLowerCase().endsWith(".mp3") 
							|| listFiles[i].getPath().toLowerCase().endsWith(".wma") 
							|| listFiles[i].getPath().toLowerCase().endsWith(".m4a") 
							|| listFiles[i].getPath().toLowerCase().endsWith(".ogg")
							|| listFiles[i].getPath().toLowerCase().endsWith(".wav")){
						songs.add(listFiles[i].getPath());
					}
				}
			}
		}
		// The whole list is swapped in with one assignment rather than filled in place.
		songsList = songs;
	}
	
	/**
	 * currentSong is set before any player call, so a file that fails to play still keeps its
	 * place for next and previous.
	 */
	private void playSong(String songPath){
		currentSong = songPath;
		try{
			// reset returns the player to the idle state, which setDataSource needs whether or not
			// a song was already loaded.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(songPath);
            // prepare is synchronous and returns only once the file is ready to start.
            mediaPlayer.prepare();
            mediaPlayer.start();
    		seekBar.setProgress(0);
    		// The seek bar range is 0 to 100; ProgressUpdater fills it from
    		// utils.getProgressPercentage, and onStopTrackingTouch converts it back with
    		// utils.progressToTimer.
    		seekBar.setMax(100);
    		playButton.setImageResource(R.drawable.ic_pause_white_24dp);
    		setPicture(songPath);
    		// Each started song schedules the timer task, which then keeps rescheduling itself.
    		updateProgressBar();
			
		} catch (IllegalArgumentException e){
			e.printStackTrace();
			setError();
		} catch (IllegalStateException e2){
			e2.printStackTrace();
			setError();
		} catch (IOException e3){
			e3.printStackTrace();
			setError();
		}
	}
	
	/**
	 * Shows the error texts and picture, zeroes both time labels and fades the background back to
	 * the preference colour.
	 */
	private void setError(){
		musicTitle.setText(getText(R.string.error).toString());
		musicArtist.setText(getText(R.string.cannotplay).toString());
		currentDuration.setText("0:00");
		totalDuration.setText("0:00");
		musicPicture.setImageResource(R.drawable.musicplayer_error_white);
		setBackgroundColor(Color.parseColor(bar_color));
	}
	
	/**
	 * Reads title, artist and embedded art. A missing title falls back to the file name, a missing
	 * artist hides that line, and missing or undecodable art shows the placeholder on the
	 * preference colour.
	 */
	private void setPicture(String songPath){

		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(songPath);
		String musictitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		if(musictitle==null) musictitle = new File(songPath).getName();
		musicTitle.setText(musictitle);
		String musicartist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		if(musicartist!=null){
			musicArtist.setVisibility(View.VISIBLE);
			musicArtist.setText(musicartist);
		}
		else {
			musicArtist.setVisibility(View.GONE);
		}
		byte[] artwork = mmr.getEmbeddedPicture();
		try {
			// The retriever is released once all metadata is read; the artwork byte array stays
			// usable after release.
			mmr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(artwork != null)
		{
			Bitmap bMap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
			if(bMap != null && !bMap.isRecycled()){
				// Palette runs asynchronously and calls paletteListener later, so the background
				// colour may change after the cover is already shown.
				Palette.from(bMap).generate(paletteListener);
				setCover(new BitmapDrawable(getResources(), bMap));
			}
			else {
				setCover(getResources().getDrawable(R.drawable.musicplayer_no_cover_white));
				setBackgroundColor(Color.parseColor(bar_color));
			}


		}
		else
		{
			setCover(getResources().getDrawable(R.drawable.musicplayer_no_cover_white));
			setBackgroundColor(Color.parseColor(bar_color));
		}

	}
	
	/**
	 * Cross-fades over 500 ms from the cover currently shown to the new one, then remembers the
	 * new one as the starting layer of the next fade.
	 */
	private void setCover(Drawable drawable){
		Drawable[] drawables = {olddrawable, drawable};
		TransitionDrawable trans = new TransitionDrawable(drawables);
		trans.setCrossFadeEnabled(true);
		musicPicture.setImageDrawable(trans);
		trans.startTransition(500);
		olddrawable = drawable;
	}
	
	/**
	 * Fades the layout background from oldcolor to color over 500 ms. Equal colours do nothing, so
	 * consecutive songs with the same colour do not restart the fade.
	 */
	private void setBackgroundColor(int color){
		if(oldcolor!=color){
			ColorDrawable a=new ColorDrawable(oldcolor);
			ColorDrawable b=new ColorDrawable(color);

			TransitionDrawable trans=new TransitionDrawable(new ColorDrawable[]{a,b});
			trans.setCrossFadeEnabled(true);
			mainlayout.setBackgroundDrawable(trans);
			trans.startTransition(500);
			oldcolor = color;
		}
	}
	
	class PlayPauseClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// Toggles between pause and resume and swaps the button icon to show the action the
			// next tap would take.
			if(mediaPlayer.isPlaying()){
            	if(mediaPlayer != null){
            		mediaPlayer.pause();
            		// Changing button image to play button
            		playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            	}
            }else{
            	// Resume song
            	if(mediaPlayer != null){
            		mediaPlayer.start();
            		// Changing button image to pause button
            		playButton.setImageResource(R.drawable.ic_pause_white_24dp);
            	}
            }
			
		}
		
	}
	
	class NextClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// get next song
            if(songsList.indexOf(currentSong) < (songsList.size() - 1)){
            	playSong(songsList.get(songsList.indexOf(currentSong) + 1));            
            }else if(songsList.size() != 0){
            	// play first song
            	playSong(songsList.get(0));	            	
            }
			
		}
		
	}
	
	class PreviousClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// get previous song
            if(songsList.indexOf(currentSong) > 0){
                playSong(songsList.get(songsList.indexOf(currentSong) - 1));
            }else if(songsList.size() != 0){
                // play last song
                playSong(songsList.get(songsList.size()-1)); 
            }
			
		}
		
	}
	
	/**
	 * Receives the asynchronous Palette result started in setPicture.
	 */
	Palette.PaletteAsyncListener paletteListener = new PaletteColorListener();
	
	class PaletteColorListener implements Palette.PaletteAsyncListener {

		@Override
		public void onGenerated(Palette palette) {
			// Uses the cover's vibrant colour, falling back to the preference colour when the
			// palette has none.
			setBackgroundColor(palette.getVibrantColor(Color.parseColor(bar_color)));			
		}
		
	}
	
	private Runnable mUpdateTimeTask = new ProgressUpdater();
	
	/**
	 * Refreshes both time labels and the seek bar from the player, then posts itself again 100 ms
	 * later until it is removed from mHandler.
	 */
	class ProgressUpdater implements Runnable{
		
		@Override
		public void run() {
			long totDuration = mediaPlayer.getDuration();
			long currDuration = mediaPlayer.getCurrentPosition();
	 
			// Displaying time completed playing
			currentDuration.setText(utils.milliSecondsToTimer(currDuration));
			// Displaying Total Duration time
			totalDuration.setText(utils.milliSecondsToTimer(totDuration));
			 
			// Updating progress bar
	        int progress = utils.getProgressPercentage(currDuration, totDuration);
	        seekBar.setProgress(progress);
			
			// Running this task again after 100 milliseconds
	        mHandler.postDelayed(this, 100);
			
		}
		
	}
	
	/**
	 * Schedules the first run 100 ms from now; it is removed on touch start, touch stop and
	 * destroy.
	 */
	public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromTouch) {
		
	}

	/**
	 * Stops the updater while the thumb is dragged, so the timer does not move the bar under the
	 * finger.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		mHandler.removeCallbacks(mUpdateTimeTask);
        // utils.progressToTimer turns the dropped thumb position, on the 0 to 100 scale, into a
        // position in milliseconds against the track length before seeking.
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
        
        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);
        
        // update timer progress again
        updateProgressBar();
		
	}

	/**
	 * Decides what plays after a track ends. "none" advances up to the last song and then stops,
	 * "one" replays currentSong, and "all" advances and wraps from the last song to the first.
	 * With shuffle on, the next song follows the shuffled order because the list itself was
	 * reordered.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(isRepeat.equals("none")){
			if(songsList.indexOf(currentSong) < (songsList.size() - 1)){
            	playSong(songsList.get(songsList.indexOf(currentSong) + 1));            
            }
		} else if(isRepeat.equals("one")) {
			playSong(currentSong);
		} else if(isRepeat.equals("all")){
			if(songsList.indexOf(currentSong) < (songsList.size() - 1)){
            	playSong(songsList.get(songsList.indexOf(currentSong) + 1));            
            }else {
            	playSong(songsList.get(0));	            	
            }
		}

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The updater is removed before release, so no queued run touches a released player.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mediaPlayer.release();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// songsList and currentSong are read back in onCreate; the repeat, shuffle, position and
		// playing keys are read in onRestoreInstanceState.
		outState.putStringArrayList("songsList", songsList);
		outState.putString("currentSong", currentSong);
		outState.putString("isRepeat", isRepeat);
		outState.putBoolean("isShuffle", isShuffle);
		outState.putInt("TIME", mediaPlayer.getCurrentPosition());
		outState.putBoolean("isplaying", mediaPlayer.isPlaying());
	}
	
	/**
	 * Runs after onCreate has already started the saved song, so it seeks to the saved position
	 * and pauses if the song had been paused.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mediaPlayer.seekTo(savedInstanceState.getInt("TIME"));
		if(savedInstanceState.getBoolean("isplaying")){
			mediaPlayer.start();
		} else {
			mediaPlayer.pause();
			playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
		}
		// Restores only the flags and icons; the saved list already reflects any shuffle, so it is
		// not shuffled again.
		String savedIsRepeat = savedInstanceState.getString("isRepeat");
		if(savedIsRepeat.equals("all")){
			isRepeat = "all";
			repeatButton.setImageResource(R.drawable.ic_repeat_white_24dp);
		} else if(savedIsRepeat.equals("one")){
			isRepeat = "one";
			repeatButton.setImageResource(R.drawable.ic_repeat_one_white_24dp);
		} else if(savedIsRepeat.equals("none")){
			isRepeat = "none";
			repeatButton.setImageResource(R.drawable.ic_repeat_one_white_24dp_unpressed);
		}
		if(savedInstanceState.getBoolean("isShuffle")){
			isShuffle = true;
			shuffleButton.setImageResource(R.drawable.ic_shuffle_white_24dp);
		} else {
			isShuffle = false;
			shuffleButton.setImageResource(R.drawable.ic_shuffle_white_24dp_unpressed);
		}
	}
	
	/**
	 * Orders directories before files and otherwise compares names case-insensitively, so "b.mp3"
	 * sorts before "C.mp3". Each comparison queries the file system to check for directories.
	 */
	class folderFirstNameComparator implements Comparator<String>{

		@Override
		public int compare(String lhs, String rhs) {
			File file1 = new File(lhs);
			File file2 = new File(rhs);
			if(file1.isDirectory()){
				if(file2.isDirectory()){
					return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
				}
				else {
					return -1;
				}
			}
			else{
				if(file2.isDirectory()){
					return 1;
				}
				else {
					return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
				}
			}
		}
		
	}
	
	class ShuffleClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// Shuffle reorders songsList in place, and that list is what next, previous and
			// completion walk. Turning shuffle off restores case-insensitive name order, not the
			// preference-based sort from the folder scan.
			if(isShuffle){
				isShuffle = false;
				shuffleButton.setImageResource(R.drawable.ic_shuffle_white_24dp_unpressed);
				Collections.sort(songsList, Sort_By_Name_Ascending_Folder_First);
			} else{
				isShuffle = true;
				shuffleButton.setImageResource(R.drawable.ic_shuffle_white_24dp);
				Collections.shuffle(songsList);
			}
			
		}
		
	}
	
	class RepeatClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
			// Cycles none to all to one and back to none; the "one" and "none" states both use the
			// repeat-one image, in pressed and unpressed versions.
			if(isRepeat.equals("none")){
				isRepeat = "all";
				repeatButton.setImageResource(R.drawable.ic_repeat_white_24dp);
			} else if(isRepeat.equals("all")){
				isRepeat = "one";
				repeatButton.setImageResource(R.drawable.ic_repeat_one_white_24dp);
			} else {
				isRepeat = "none";
				repeatButton.setImageResource(R.drawable.ic_repeat_one_white_24dp_unpressed);
			}
			
		}
		
	}

}
