/*
 * Supplies ViewPager pages for a gallery of images and videos, one page per path in a private copy
 * of the list. Each page inflates gallery_item, passes its path to a GalleryLoader to fill the
 * TouchImageView, and shows a play button for video suffixes. Tapping a video page or its button
 * starts VideoPlayer with the path in the PATH extra; tapping an image calls
 * GalleryView.hideActionBar().
 */
package com.valradex.media.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {

	private Activity _activity;
	private ArrayList<String> _imagePaths;
	private GalleryLoader galleryloader;

	public GalleryPagerAdapter(Context context,Activity activity, ArrayList<String> imagePaths) {
		this.galleryloader = new GalleryLoader(context);
		this._activity = activity;
		// Copied so that later changes to the caller's list do not change getCount while the pager
		// is showing.
		this._imagePaths = new ArrayList<String>(imagePaths);
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		TouchImageView imgDisplay;
		ImageView playButton;
		LayoutInflater inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.gallery_item, container, false);

        imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        playButton = (ImageView) viewLayout.findViewById(R.id.playButton);
		// Matching uses the lower-cased suffix, so "clip.MP4" counts as a video; loadBitmap is
		// called for video pages too.
		if (this._imagePaths.get(position).toLowerCase().endsWith(".mp4") || this._imagePaths.get(position).toLowerCase().endsWith(".avi") || this._imagePaths.get(position).toLowerCase().endsWith(".3gp") || this._imagePaths.get(position).toLowerCase().endsWith(".mkv")) {
			playButton.setVisibility(View.VISIBLE);
		}
		else playButton.setVisibility(View.GONE);
        galleryloader.loadBitmap(this._imagePaths.get(position),imgDisplay);
        imgDisplay.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(new View.OnClickListener() {  
			 @Override  
	             public void onClick(View v) {  
	            	 Intent intent = new Intent(_activity,VideoPlayer.class);
	            	 // position is captured as final, so each listener opens the path of the page
	            	 // it was built for.
	            	 intent.putExtra("PATH",_imagePaths.get(position));
	            	 _activity.startActivity(intent);
	             }  
		});
		imgDisplay.setOnClickListener(new View.OnClickListener() {  
			 @Override  
	             public void onClick(View v) {  
					if (_imagePaths.get(position).toLowerCase().endsWith(".mp4") || _imagePaths.get(position).toLowerCase().endsWith(".avi") || _imagePaths.get(position).toLowerCase().endsWith(".3gp") || _imagePaths.get(position).toLowerCase().endsWith(".mkv")) {
						Intent intent = new Intent(_activity,VideoPlayer.class);
						intent.putExtra("PATH",_imagePaths.get(position));
						_activity.startActivity(intent);
					}
					else GalleryView.hideActionBar();
	             }  
		});
        // The pager needs instantiateItem to add the view to the container itself.
        container.addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast needs the root of gallery_item to be a RelativeLayout; otherwise it throws
		// ClassCastException.
		container.removeView((RelativeLayout) object);

	}
}
