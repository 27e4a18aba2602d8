package com.valradex.media.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class BookmarksHeader extends Fragment {

    public LinearLayout IconBar;
    public ImageView avatar;
    private View FView;
    private LinearLayout ActionBar;
    private TextView bookmarkstext;
    private String bookmarks_color_bar;
    private String bookmarks_color_bar_text;
    private boolean change_avatar_snackbar;
    private int bookmarks_imagery;
    private static final String BOOKMARKS_COLOR_BAR = "bookmarks_color_bar";
    private static final String BOOKMARKS_COLOR_BAR_TEXT = "bookmarks_color_bar_text";
    private static final String BOOKMARKS_IMAGERY = "bookmarks_imagery";
    private static final String CHANGE_AVATAR_SNACKBAR = "change_avatar_snackbar";
    private static final String NARROW_BOOKMARKS_BAR_CHECKBOX = "narrowbookmarksactionbar";
    private final static String PREFERENCES_NAME = "Preferences";
    private SharedPreferences preferences;
    private LinearLayout snackbar;
    private Button snackbar_ok;
    private boolean smallbar = true;
    private LinearLayout statusBar;

    public BookmarksHeader() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FView = inflater.inflate(R.layout.bookmarksheaderlayout, container, false);

        preferences = this.getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        bookmarks_color_bar = preferences.getString(BOOKMARKS_COLOR_BAR, "#ff1e88e5");
        bookmarks_color_bar_text = preferences.getString(BOOKMARKS_COLOR_BAR_TEXT, "#ffffffff");
        bookmarks_imagery = preferences.getInt(BOOKMARKS_IMAGERY, 2);
        change_avatar_snackbar = preferences.getBoolean(CHANGE_AVATAR_SNACKBAR, false);
        smallbar = preferences.getBoolean(NARROW_BOOKMARKS_BAR_CHECKBOX, false);

        initActionBar();

        listener = new PreferenceChangeListener();
        preferences.registerOnSharedPreferenceChangeListener(listener);

        return FView;
    }

    @Override
    public void onDestroyView() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
        super.onDestroyView();
    }

    private void initActionBar() {
        if (smallbar) {

            LinearLayout bar = (LinearLayout) FView.findViewById(R.id.ActionBar);
            bar.setVisibility(View.GONE);

            bar = (LinearLayout) FView.findViewById(R.id.ActionBarSmall);
            bar.setVisibility(View.VISIBLE);

            ActionBar = (LinearLayout) FView.findViewById(R.id.ActionBarSmall);
            bookmarkstext = (TextView) FView.findViewById(R.id.bookmarkstextSmall);
            IconBar = (LinearLayout) FView.findViewById(R.id.IconBarSmall);
            avatar = (ImageView) FView.findViewById(R.id.avatarSmall);
            statusBar = (LinearLayout) FView.findViewById(R.id.StatusBarSmall);
            snackbar = (LinearLayout) FView.findViewById(R.id.snackbarSmall);
            snackbar_ok = (Button) FView.findViewById(R.id.snackbar_okSmall);
        } else {
            LinearLayout bar = (LinearLayout) FView.findViewById(R.id.ActionBarSmall);
            bar.setVisibility(View.GONE);

            bar = (LinearLayout) FView.findViewById(R.id.ActionBar);
            bar.setVisibility(View.VISIBLE);

            ActionBar = (LinearLayout) FView.findViewById(R.id.ActionBar);
            bookmarkstext = (TextView) FView.findViewById(R.id.bookmarkstext);
            IconBar = (LinearLayout) FView.findViewById(R.id.IconBar);
            avatar = (ImageView) FView.findViewById(R.id.avatar);
            statusBar = (LinearLayout) FView.findViewById(R.id.StatusBar);
            snackbar = (LinearLayout) FView.findViewById(R.id.snackbar);
            snackbar_ok = (Button) FView.findViewById(R.id.snackbar_ok);
        }

        setImagery();

        if (isAdded()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams params = statusBar.getLayoutParams();
                int statusbarheight = getStatusBarHeight();
                params.height = statusbarheight;

                ViewGroup.LayoutParams ABparams = ActionBar.getLayoutParams();
                int actionbarheight;
                if (smallbar) {
                    actionbarheight = (int) getResources().getDimension(R.dimen.actionbar);
                } else {
                    actionbarheight = (int) getResources().getDimension(R.dimen.bookmarksactionbarheight);
                }

                ABparams.height = actionbarheight + statusbarheight;
                statusBar.setVisibility(View.VISIBLE);
            } else {
                ViewGroup.LayoutParams ABparams = ActionBar.getLayoutParams();

                int actionbarheight;
                if (smallbar) {
                    actionbarheight = (int) getResources().getDimension(R.dimen.actionbar);
                } else {
                    actionbarheight = (int) getResources().getDimension(R.dimen.bookmarksactionbarheight);
                }

                ABparams.height = actionbarheight;
            }
        }

        setAvatar();

        avatar.setOnClickListener(new AvatarClickListener());

        if(!change_avatar_snackbar){
            snackbar.setVisibility(View.VISIBLE);
            if(smallbar){
                bookmarkstext.setVisibility(View.GONE);
            }
        }

        snackbar_ok.setOnClickListener(new SnackbarOkListener());


    }

    private void setImagery() {
        if (isAdded()) {
            if (bookmarks_imagery == 0) {
                ActionBar.setBackgroundColor(Color.parseColor(bookmarks_color_bar));
            } else {
                TypedArray imgs = getResources().obtainTypedArray(R.array.bookmarks_imagery);
                Bitmap bit = BitmapFactory.decodeResource(getResources(), imgs.getResourceId(bookmarks_imagery, 0));
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bit);
                bitmapDrawable.setColorFilter(Color.parseColor(bookmarks_color_bar), PorterDuff.Mode.MULTIPLY);
                ActionBar.setBackgroundDrawable(bitmapDrawable);
                imgs.recycle();
            }
        }
    }

    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    private void hideSnackBar() {
        snackbar.setVisibility(View.GONE);

        if(smallbar){
            bookmarkstext.setVisibility(View.VISIBLE);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CHANGE_AVATAR_SNACKBAR, true);
        editor.commit();
    }

    class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences,
                                              String key) {
            if (key.equals(BOOKMARKS_COLOR_BAR)) {
                bookmarks_color_bar = preferences.getString(BOOKMARKS_COLOR_BAR, "#ffeeeeee");
                setImagery();
            } else if (key.equals(BOOKMARKS_COLOR_BAR_TEXT)) {
                bookmarks_color_bar_text = preferences.getString(BOOKMARKS_COLOR_BAR_TEXT, "#d9000000");
                setAvatar();
            } else if (key.equals(BOOKMARKS_IMAGERY)) {
                bookmarks_imagery = preferences.getInt(BOOKMARKS_IMAGERY, 1);
                setImagery();
            } else if (key.equals("change_avatar")) {
                setAvatar();
            } else if (key.equals(CHANGE_AVATAR_SNACKBAR)) {
                change_avatar_snackbar = preferences.getBoolean(CHANGE_AVATAR_SNACKBAR, false);
                if(change_avatar_snackbar){
                    snackbar.setVisibility(View.GONE);
                }
            } else if (key.equals(NARROW_BOOKMARKS_BAR_CHECKBOX)) {
                smallbar = preferences.getBoolean(NARROW_BOOKMARKS_BAR_CHECKBOX, false);
                initActionBar();
            }
        }
    }

    public void setAvatar() {
        if (isAdded()) {
            Bitmap bm = null;
            if (new File(Environment.getExternalStorageDirectory() + "/.daifilemanager/avatar/avatar.png").exists()) {
                bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/.daifilemanager/avatar/avatar.png");
            } else {
                if (bookmarks_color_bar_text.toLowerCase().equals("#ffffffff")) {
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_white);
                } else {
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_dark);
                }
            }
            if (bm != null)
                avatar.setImageBitmap(bm);

            if(getContext() != null) {
                if (bookmarks_color_bar_text.toLowerCase().equals("#ffffffff")) {
                    bookmarkstext.setTextColor(getContext().getResources().getColor(R.color.lightlabel));
                } else {
                    bookmarkstext.setTextColor(getContext().getResources().getColor(R.color.darklabel));
                }
            }
        }
    }

    class AvatarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((MainFileActivity) getActivity()).getPictureFromGallery();
            hideSnackBar();
        }

    }


    class SnackbarOkListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideSnackBar();
        }

    }

    public int getStatusBarHeight() {
        int result = 0;
        if (isAdded()) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

}
