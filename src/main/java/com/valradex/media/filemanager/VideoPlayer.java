/*
 * Plays a local video file named by the "PATH" intent extra in a VideoView with a MediaController,
 * titling the toolbar with the file name. 1.5 s after creation the toolbar and controller are
 * hidden once, and each touch on the video toggles them through hideActionBar, which flips
 * isHidden. The playback position is saved across recreation and restored after onCreate has
 * already started playback.
 */
package com.valradex.media.filemanager;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class VideoPlayer extends AppCompatActivity {

	private boolean isHidden = false;
	/**
	 * Static, so shared by all instances and reloaded on every onCreate.
	 */
	private static Animation hideToolbar, showToolbar;

	private Toolbar toolbar;
	private VideoView videoView;
	/**
	 * Stays null when the intent carries no extras; hideActionBar checks for this.
	 */
	private MediaController mediaController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videoview);

		this.toolbar = (Toolbar) findViewById(R.id.toolbar);

		this.videoView = (VideoView) findViewById(R.id.videoView);
		this.videoView.setOnTouchListener(new ToggleActionBarOnTouchListener());

		VideoPlayer.hideToolbar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_toolbar);
		VideoPlayer.showToolbar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_toolbar);

		this.toolbar.setNavigationIcon(R.drawable.back_white);
		this.toolbar.setNavigationOnClickListener(new FinishOnClickListener());

		Bundle value = this.getIntent().getExtras();
		if (value != null) {
			this.mediaController = new MediaController(this);
			this.mediaController.setAnchorView(this.videoView);

			String videopath = value.getString("PATH");
			if(videopath != null) {
				Uri videoUri = Uri.fromFile(new File(videopath));

				this.toolbar.setTitle(new File(videopath).getName());

				videoView.setMediaController(mediaController);
				videoView.setVideoURI(videoUri);
				videoView.requestFocus();
				videoView.start();
			}
		}

		// Runs once on the main thread after 1500 ms; the runnable only hides, because calling
		// hideActionBar on an already hidden toolbar would show it again.
		new Handler().postDelayed(new HideActionBarRunnable(), 1500);
	}

	class FinishOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			VideoPlayer.this.finish();
		}
	}

	class HideActionBarRunnable implements Runnable {

		@Override
		public void run() {
			if (!isHidden && !isFinishing()) {
				VideoPlayer.this.hideActionBar();
			}
		}
	}

	class ToggleActionBarOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN toggles, so one tap toggles once; returning true consumes every
			// event, so the VideoView's own touch handling never runs.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				VideoPlayer.this.hideActionBar();
				break;
			}
			return true;
		}
	}

	/**
	 * Despite its name this toggles: a hidden toolbar and controller are shown, and a visible pair
	 * is hidden.
	 */
	public void hideActionBar() {
		if (isHidden) {
			toolbar.startAnimation(showToolbar);
			toolbar.setVisibility(View.VISIBLE);
			if(this.mediaController != null) {
				this.mediaController.show();
			}
			isHidden = false;
		} else {
			toolbar.startAnimation(hideToolbar);
			toolbar.setVisibility(View.GONE);
			if(this.mediaController != null) {
				this.mediaController.hide();
			}
			isHidden = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("TIME", this.videoView.getCurrentPosition());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the playback already started there jumps to the saved
		// millisecond position; a missing key gives 0.
		this.videoView.seekTo(savedInstanceState.getInt("TIME"));
	}
}
