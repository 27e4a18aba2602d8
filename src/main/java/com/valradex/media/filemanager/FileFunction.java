/*
 * Static helpers that act on one file or path: open it in another app chosen by its extension, set
 * it as ringtone or wallpaper, format a byte count, read free and total space, and ask the user to
 * remount before a root operation. openFile and setAsWallpaper build an Intent and both go through
 * startActivityOrWarn, which starts it only when an installed activity resolves it and otherwise
 * shows a toast. Setting a ringtone runs SetRingtone on its own thread, which writes a MediaStore
 * row and makes it the default ringtone. remountDialog keeps its context in a static field shared
 * by the class.
 */
package com.valradex.media.filemanager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class FileFunction {
	
	/**
	 * Set by remountDialog on each call; it holds the last context passed in until the next call
	 * overwrites it.
	 */
	private static Context _context;
	/**
	 * Name of the shared preferences file, and the boolean key in it that remountDialog reads to
	 * pick the dialog styling.
	 */
	private static final String PREFERENCES_NAME = "Preferences";
	private static final String DARKTHEME_CHECKBOX = "usedarktheme";
	
	/**
	 * Function for opening file in third party apps installed on device
	 * @param context
	 * @param file
	 */
	public static void openFile(Context context,File file) {
		// The chain tests the lower-cased name in order, and the first matching suffix sets the
		// MIME type, so case does not matter: "Song.MP3" gives audio/mpeg. A suffix matches only
		// as a whole, so "a.pptx" does not end with ".ppt" and reaches its own branch.
		Intent plik = new Intent(Intent.ACTION_VIEW);
		plik.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri data = Uri.fromFile(file);
		if (file.getName().toLowerCase().endsWith(".txt")) {
			plik.setDataAndType(data, "text/plain");
		}
		else if (file.getName().toLowerCase().endsWith(".xml")) {
			plik.setDataAndType(data, "text/plain");
		}
		else if (file.getName().toLowerCase().endsWith(".htm")) {
			plik.setDataAndType(data, "text/html");
		}
		else if (file.getName().toLowerCase().endsWith(".html")) {
			plik.setDataAndType(data, "text/html");
		}
		else if (file.getName().toLowerCase().endsWith(".php")) {
			plik.setDataAndType(data, "text/php");
		}
		else if (file.getName().toLowerCase().endsWith(".mp3") || file.getName().toLowerCase().endsWith(".m4a")) {
			plik.setDataAndType(data, "audio/mpeg");
		}
		else if (file.getName().toLowerCase().endsWith(".wav")) {
			plik.setDataAndType(data, "audio/x-wav");
		}
		else if (file.getName().toLowerCase().endsWith(".ogg")) {
			plik.setDataAndType(data, "application/ogg");
		}
		else if (file.getName().toLowerCase().endsWith(".ape")) {
			plik.setDataAndType(data, "audio/x-monkeys-audio");
		}
		else if (file.getName().toLowerCase().endsWith(".wma")) {
			plik.setDataAndType(data,"audio/x-ms-wma");
		}
		else if (file.getName().toLowerCase().endsWith(".mpeg")) {
			plik.setDataAndType(data,"video/mpeg");
		}
		else if (file.getName().toLowerCase().endsWith(".mp4")) {
			plik.setDataAndType(data, "video/mp4");
		}
		else if (file.getName().toLowerCase().endsWith(".avi")) {
			plik.setDataAndType(data, "video/x-msvideo");
		}
		else if (file.getName().toLowerCase().endsWith(".3gp")) {
			plik.setDataAndType(data, "video/3gpp");
		}
		else if (file.getName().toLowerCase().endsWith(".flv")) {
			plik.setDataAndType(data, "video/x-flv");
		}
		else if (file.getName().toLowerCase().endsWith(".mkv")) {
			plik.setDataAndType(data, "video/x-matroska");
		}
		else if (file.getName().toLowerCase().endsWith(".ppt")) {
			plik.setDataAndType(data, "application/vnd.ms-powerpoint");
		}
		else if (file.getName().toLowerCase().endsWith(".pptx")) {
			plik.setDataAndType(data, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		}
		else if (file.getName().toLowerCase().endsWith(".xls")) {
			plik.setDataAndType(data, "application/vnd.ms-excel");
		}
		else if (file.getName().toLowerCase().endsWith(".xlsx")) {
			plik.setDataAndType(data, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		}
		else if (file.getName().toLowerCase().endsWith(".doc")) {
			plik.setDataAndType(data, "application/msword");
		}
		else if (file.getName().toLowerCase().endsWith(".docx")) {
			plik.setDataAndType(data, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		}
		else if (file.getName().toLowerCase().endsWith(".pdf")) {
			plik.setDataAndType(data, "application/pdf");
		}
		else if(file.getName().toLowerCase().endsWith(".epub")) {
			plik.setDataAndType(data, "application/epub+zip");
		}
		else if(file.getName().toLowerCase().endsWith(".djv") || file.getName().toLowerCase().endsWith(".djvu")) {
			plik.setDataAndType(data, "image/vnd.djvu");
		}
		else if (file.getName().toLowerCase().endsWith(".rtf")) {
			plik.setDataAndType(data, "application/rtf");
		}
		else if (file.getName().toLowerCase().endsWith(".xml")) {
			plik.setDataAndType(data, "text/xml");
		}
		else if (file.getName().toLowerCase().endsWith(".html")) {
			plik.setDataAndType(data, "application/html");
		}
		else if (file.getName().toLowerCase().endsWith(".java")) {
			plik.setDataAndType(data, "text/plain");
		}
		else if (file.getName().toLowerCase().endsWith(".css")) {
			plik.setDataAndType(data, "text/css");
		}
		else if (file.getName().toLowerCase().endsWith(".jpg") ||
				file.getName().toLowerCase().endsWith(".png") ||
				file.getName().toLowerCase().endsWith(".jpeg") ||
				file.getName().toLowerCase().endsWith(".gif") ||
				file.getName().toLowerCase().endsWith(".bmp")) {
			plik.setDataAndType(data, "image/*");
		}
		else if (file.getName().toLowerCase().endsWith(".zip")) {
			plik.setDataAndType(data, "application/zip");
		}
		else if (file.getName().toLowerCase().endsWith(".rar")) {
			plik.setDataAndType(data, "application/rar");
		}
		else if (file.getName().toLowerCase().endsWith(".apk")) {
			plik.setDataAndType(data, "application/vnd.android.package-archive");
		}
		else {
			plik.setDataAndType(data, "application/*");
		}
		// When no installed app takes this type, the user sees a toast instead of an exception.
		FileFunction.startActivityOrWarn(context, plik);
	}
	
	/**
	 * Starts the intent only when at least one activity resolves it, so startActivity never throws
	 * ActivityNotFoundException. The new-task flag lets a non-Activity context start it.
	 */
	public static void startActivityOrWarn(Context context, Intent intent) {
		if (isIntentActivityAvailable(context, intent)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else {
			showUnavailabilityInfo(context);
		}
    }
    
    /**
     * Queries activities with MATCH_DEFAULT_ONLY, which keeps only those that accept an implicit
     * start; an empty list means nothing can open the intent. It also adds the new-task flag to
     * the intent the caller passed in, so that intent is changed.
     */
    private static boolean isIntentActivityAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
    private static void showUnavailabilityInfo(Context context) {
		// Long toast with the noapplication string; this is the only feedback when nothing
		// resolves the intent.
		Toast.makeText(context, R.string.noapplication, Toast.LENGTH_LONG).show();  
	}
	
	/**
	 * Function to show remount dialog!
	 * @param context
	 * @param rootfile
	 * @param whatnext
	 */
	public static void remountDialog(final Context context,final RootFile rootfile,final String whatnext) {
		// Stored in the shared static field before use, so the context of the last caller stays
		// referenced.
		_context = context;
		// MODE_MULTI_PROCESS asks Android to reload the file, so a value written by another
		// process is seen. The theme flag defaults to false, meaning the light theme.
		SharedPreferences preferences = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
		boolean usedarktheme = preferences.getBoolean(DARKTHEME_CHECKBOX, false);

		final AlertDialog alertdialog;
		// Inflated with a null parent because the dialog supplies its own window; here the
		// filelist view holds the message text.
		final View view = LayoutInflater.from(context).inflate(R.layout.simpledialog, null);
		TextView textview = (TextView)view.findViewById(R.id.filelist);
		TextView titlename = (TextView)view.findViewById(R.id.titlename);
		titlename.setText(context.getText(R.string.remount));
		textview.setText(context.getText(R.string.needremount));
		final Button negativebutton = (Button)view.findViewById(R.id.negativebutton);
		negativebutton.setText(context.getText(R.string.no).toString());
		final Button positivebutton = (Button)view.findViewById(R.id.positivebutton);
		positivebutton.setText(context.getText(R.string.yes).toString());
		
		// Only the light theme sets the title to opaque black and gives both buttons the dark
		// ripple border; under the dark theme the layout's own styling stays.
		if(!usedarktheme) {
			titlename.setTextColor(Color.parseColor("#ff000000"));
			negativebutton.setBackgroundResource(R.drawable.dark_ripple_border);
	        positivebutton.setBackgroundResource(R.drawable.dark_ripple_border);
		}
	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog is created before the listeners so that both can reach it through the final
		// local.
		alertdialog = builder.create();
		alertdialog.setView(view);
		
		negativebutton.setOnClickListener(new View.OnClickListener() {  
			 @Override  
	             public void onClick(View v) {  
				alertdialog.cancel();
	             }  
		});
		
		positivebutton.setOnClickListener(new View.OnClickListener() {  
			 @Override  
	             public void onClick(View v) {  
				// The follow-up runs only when remount() reports success and whatnext is
				// "permissions"; any other value only remounts. The dialog closes in every case, a
				// failed remount included.
				if (rootfile.remount()) {
					if (whatnext.equals("permissions")) {
						ViewPagerPropertiesAdapter.changeChmod();
					}
				}
				alertdialog.cancel();
	             }  
		});
		alertdialog.show();	
	}
    
/**
 * Function for creating formatized file size
 * @param size
 * @return
 */
    public static String getBytesSize(Long size)
    {
	// size / 1024 is long division, so the gigabyte and megabyte values drop any remainder under
	// one kilobyte before the floating division; kilobytes stay exact. A null size throws when it
	// is unboxed.
	double gigabytes = size / 1024 / 1024.0 / 1024;
	double megabytes = size / 1024 / 1024.0;
	double kilobytes = size / 1024.0;

		// Worked values: 512 gives "512 b", 1536 gives "1.50 KB", 1572864 gives "1.50 MB", and
		// 1610612736 gives "1.50 GB" (/1024 = 1572864, /1024.0 = 1536.0, /1024 = 1.5).
		// String.format uses the default locale, so the decimal mark can be a comma.
		return (size >= 1073741824 ?  // 1024^3 = 1073741824
			String.format("%.2f GB", gigabytes) :
			(size >= 1048576 ?        // 1024^2
				String.format("%.2f MB", megabytes) :
				(size < 1024 ? (size + " b") :
					String.format("%.2f KB", kilobytes))));
    }

/**
 * Function for getting free memory on road
 * @param path
 * @return
 */
	@SuppressWarnings("deprecation")
	public static long getFreeMemory(String path) {
		// Stays 0 when StatFs rejects the path, so callers get 0 instead of an exception.
		long availableBytes = 0L;
		try {
			final StatFs stat = new StatFs(path);
			// The block count is cast to long before multiplying, so the product does not overflow
			// int on large volumes. Available blocks are those free to ordinary apps, not counting
			// reserved blocks.
			availableBytes = (long)stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (IllegalArgumentException e) {
		}
		return availableBytes;
	}
	
/**
 * Function for getting total memory in road
 * @param path
 * @return
 */
	@SuppressWarnings("deprecation")
	public static long getTotalMemory(String path) {
		long totalBytes = 0L;
		try {
			final StatFs stat = new StatFs(path);
			// Uses the same long cast as getFreeMemory; block count times block size is the full
			// size of the volume.
			totalBytes = (long)stat.getBlockCount() * stat.getBlockSize();
		} catch (IllegalArgumentException e) {
		}
		return totalBytes;
	}
	
	/**
	 * Function to set file as ringtone
	 * @param context
	 * @param path
	 */
	public static void setAsRingtone(Context context,String path) {
		// Building SetRingtone shows its first toast on the calling thread, so the caller needs a
		// Looper, for example the UI thread. The MediaStore work then runs on the new thread.
		Thread t = new Thread(new SetRingtone(context,path));
	    t.start();
	}
	
	/**
	 * Function to set file as wallpaper on device
	 * @param context
	 * @param path
	 */
    public static void setAsWallpaper(Context context,String path) {
        File file = new File(path);
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
			// startActivityOrWarn checks the chooser intent itself, and the user then picks the
			// target app.
			FileFunction.startActivityOrWarn(context, Intent.createChooser(intent, context.getString(R.string.setas)));
        }
        else Toast.makeText(context, context.getString(R.string.cannotset), Toast.LENGTH_LONG).show();
    }
    
    /**
     * Class for setting ringtone as thread
     *
     */
    private static class SetRingtone implements Runnable {
		private Context context;
		private String filePath;
		/**
		 * Keeps the context and path; the toast here runs on whichever thread constructs the
		 * object.
		 */
		public SetRingtone(Context activity,String path){
			this.context = activity;
			this.filePath = path;
			Toast.makeText(this.context, this.context.getString(R.string.settingringtone), Toast.LENGTH_LONG).show();
		}

		public void run() {
			// Prepares a Looper on this worker thread so that the Toasts below can be created
			// here.
			Looper.prepare();
			File file = new File(filePath);
			ContentValues values = new ContentValues();
			// The row points at the file by its absolute path in the DATA column. The artist is
			// the app's own name, and only IS_RINGTONE is set true.
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
			values.put(MediaStore.Audio.Media.DURATION, 500);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			// Picks the audio content table that covers this path.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			// Removes any earlier row for the same path first, so repeating the action leaves no
			// duplicate entries.
			context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
			try {
				// Both the insert and setting the default are inside the try; any Throwable from
				// either shows the failure toast instead of ending the thread.
				Uri newUri = context.getContentResolver().insert(uri, values);
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
				Toast.makeText(context, context.getString(R.string.ringtonehasbeenset), Toast.LENGTH_LONG).show();
			} catch (Throwable th) {
				th.printStackTrace();
				Toast.makeText(context, context.getString(R.string.cannotsetringtone), Toast.LENGTH_LONG).show();
			}
			// Runs this thread's message queue so the queued toasts get shown; loop() blocks here
			// while it handles messages.
			Looper.loop();
		}
	}

}
