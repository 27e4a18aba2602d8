/*
 * Shows a welcome pager and leads on to MainFileActivity. onPageSelected keeps pagenumber in step
 * with the pager and sets the Next/Done label and whether Back is enabled. The Done button
 * advances a page or, on the last page, opens the main activity and finishes, while the floating
 * button skips straight there. The floating button's surface colour and shadow radius are set at
 * runtime on its layered background.
 */
package com.valradex.media.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class Welcome extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	public ImageButton fab;

	private ViewPager pager;

    private PagerAdapter mPagerAdapter;
	private Button done, back;
	/**
	 * Per-page arrays handed together to the adapter; each currently holds one page.
	 */
	private Integer[] imagesInt = {R.drawable.welcome};

	//Background colors
	private String[] pageColors = {"#ffffff"};

	private int pagenumber = 0;
	/**
	 * Index of the last page, computed from imagesInt at construction; with one image it is 1 - 1
	 * = 0, so the first page is also the last.
	 */
	private int pagenumbers = imagesInt.length - 1;

	private Integer[] stringInt = {R.string.thankyouforinstall};

	private Integer[] stringIntinf = {R.string.ok};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);

		this.done = (Button) findViewById(R.id.done);
		this.back = (Button) findViewById(R.id.back);

		this.fab = (ImageButton) findViewById(R.id.fab);
		this.findViewById(R.id.fab).setOnClickListener(this);

		this.pager = (ViewPager) findViewById(R.id.pagerwelcome);

        mPagerAdapter = new ViewPagerWelcomeAdapter(getApplicationContext(), Welcome.this, imagesInt, stringInt, stringIntinf, pageColors);
		pager.setAdapter(mPagerAdapter);

		// onPageSelected is not called for the starting page, so until the page changes the Done
		// label and Back state are whatever the layout sets.
		pager.setOnPageChangeListener(this);

		//change the fab colors at runtime (surface color and shadow radius)
		LayerDrawable fablayers = (LayerDrawable) fab.getBackground();
		// The fab background must be a LayerDrawable whose fab_shadow and fab_surface layers are
		// GradientDrawables, or these casts fail.
		GradientDrawable fabshapeshadow = (GradientDrawable) fablayers.findDrawableByLayerId(R.id.fab_shadow);
		GradientDrawable fabshape = (GradientDrawable) fablayers.findDrawableByLayerId(R.id.fab_surface);

		fabshape.setColor(Color.parseColor("#fbd129"));
		// 34 dp converted to pixels, e.g. 34 × 2.0 = 68 px at density 2.0.
		fabshapeshadow.setGradientRadius(34 * getResources().getDisplayMetrics().density);

		done.setOnClickListener(new DoneButtonClickListener());
		back.setOnClickListener(new BackButtonClickListener());
	}

	class DoneButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(pagenumber == pagenumbers){
				startActivityForResult(new Intent(getApplicationContext(), MainFileActivity.class), 0);
				// finish removes the welcome screen, so Back from the main activity does not
				// return here.
				finish();
			} else {
				// The page change fires onPageSelected, which updates pagenumber and the button
				// label.
				pager.setCurrentItem(pagenumber+1, true);
			}
		}
	}

	class BackButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// On the first page Back does nothing.
			if(pagenumber != 0){
				pager.setCurrentItem(pagenumber-1, true);
				done.setText(Welcome.this.getText(R.string.next));
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		pagenumber = position;

		if(position == pagenumbers){
			done.setText(Welcome.this.getText(R.string.done));
		} else {
			done.setText(Welcome.this.getText(R.string.next));
		}

		if(position != 0){
			back.setEnabled(true);
		} else {
			back.setEnabled(false);
		}
	}

	@Override
    public void onClick(View v) {
        // Only the fab is handled; it opens the main activity from any page, skipping the
        // remaining ones.
        switch (v.getId()) {
            case R.id.fab:
                startActivityForResult(new Intent(getApplicationContext(), MainFileActivity.class), 0);
				finish();
                break;
        }
    }

}
