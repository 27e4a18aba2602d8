/*
 * Performs file operations through the Storage Access Framework for paths on external mounts,
 * using the tree URI the caller passes in. Each operation first turns an absolute path into a
 * DocumentFile with getFile. getFile strips the matching mount prefix taken from FileIOService and
 * walks the rest one name at a time from the tree root. The create, rename, delete and stream
 * methods then act on that document and return false or null when the tree is missing, the path
 * lies outside every mount, or a step fails.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileLP {

	// The path inside the mount that holds it ("" for the mount itself), or null if no known mount holds it
	private static String cutPathLP(String pathtocut){
		// Example: with mount "/mnt/ext", "/mnt/ext/Music/a.mp3" gives "Music/a.mp3". For the
		// mount path itself, the substring start lies past the end and throws, and the catch
		// leaves the "" set just before.
		String cutpath = null;
		if (FileIOService.getExternalMounts() != null) {
			// Iterates over a copy of the mount list; the first mount the path starts with wins.
			for (String externalpath : new ArrayList<String>(FileIOService.getExternalMounts())) {
				if (pathtocut.startsWith(externalpath)) {
					cutpath = "";
					try {
						cutpath = pathtocut.substring(externalpath.length()+1,pathtocut.length());
					} catch (Throwable ignored) {}
					break;
				}
			}
		}
		else return null;
		return cutpath;
	}
	
	public static DocumentFile getFile(Context context,Uri documents,String path){
		DocumentFile finaldoc = null;
		String cutpath = cutPathLP(path);
		if (cutpath == null) {
			finaldoc = null;
		}
		else {
			// Names are resolved from the tree's root document, so they must be relative to the
			// mount the tree covers.
			finaldoc = DocumentFile.fromTreeUri(context,documents);
			// howmany counts slashes, and n slashes mean n+1 names: "Music/a.mp3" has 1, so the
			// loop looks up "Music" and then "a.mp3". If a middle name is missing, findFile
			// returns null, the next lookup throws, and the catch gives null.
			int howmany = cutpath.length() - cutpath.replace("/", "").length();
			if (!(howmany == 0)) {
				for (int i = 0; i < howmany+1; i++) {
					try {
						finaldoc = finaldoc.findFile(cutpath.split("/")[i]);
					}
					catch (Exception ex) {
						ex.printStackTrace();
						finaldoc = null;
						break;
					}
				}
			}
			else {
				// With no slash, an empty remainder is the mount itself and returns the tree root;
				// any other remainder is one lookup in the root.
				if (cutpath.equals("")) {
					return finaldoc;
				}
				else {
					finaldoc = finaldoc.findFile(cutpath);
				}
			}
		}
		return finaldoc;
	}
	
	/**
	 * Resolves the parent directory through the tree and creates the last path name in it. The
	 * result is false when there is no tree, the parent is not found, or createDirectory returns
	 * null.
	 */
	public static boolean mkdir(Context context,Uri documentFiles,String path) {
		File file = new File(path);
		boolean done = false;
		if (documentFiles != null) {
			DocumentFile documentfile = getFile(context,documentFiles,file.getParent());
			if (documentfile != null) {
				documentfile = documentfile.createDirectory(file.getName());
				if (documentfile != null) {
					done = true;
				}
			}				
		}
		return done;
	}
	/**
	 * cutpath must be an existing prefix of path, and the rest is created one level at a time.
	 * Example: cutpath "/mnt/ext/A" and path "/mnt/ext/A/B/C" leave "/B/C" with 2 slashes; split
	 * gives "", "B", "C", which is why the index is i+1. Any Throwable yields false.
	 */
	public static boolean mkdirs(Context context,Uri documentFiles,String path,String cutpath) {
		boolean done = false;
		boolean found = true;
		if (documentFiles == null) found = false;
		if (found) {
			try {
				String tmpcut = cutpath;
				cutpath = path.substring(cutpath.length());
				int howmany = cutpath.length() - cutpath.replace("/", "").length();
				for (int i = 0; i < howmany; i++) {
					DocumentFile futurefile = getFile(context,documentFiles,tmpcut);
					// Each level is tested with java.io.File.exists, so existing directories are
					// skipped; creation goes through the parent's DocumentFile.
					if (!new File(tmpcut + "/" + cutpath.split("/")[i+1]).exists()) {
						if (futurefile == null || futurefile.createDirectory(cutpath.split("/")[i+1]) == null) {
							return false;
						}
					}
					tmpcut = tmpcut + "/" + cutpath.split("/")[i+1];
				}
				done = true;
			} catch (Throwable ignored) {}
		}
		return done;
	}
	
	/**
	 * Function to create new file using LP mode
	 * @param context
	 * @param documentFiles
	 * @param mimetype
	 * @param path
	 * @return
	 */
	
	public static boolean createNewFile(Context context,Uri documentFiles,String mimetype,String path) {
		// Works like mkdir, but asks the parent document for a file of the given MIME type named
		// after the last path element.
		File file = new File(path);
		boolean done = false;
		if (documentFiles != null) {
			DocumentFile documentfile = getFile(context,documentFiles,file.getParent());
			if (documentfile != null) {
				documentfile = documentfile.createFile(mimetype,file.getName());
				if (documentfile != null) {
					done = true;
				}
			}				
		}
		return done;
	}
	
	/**
	 * Function to rename file using LP mode
	 * @param context
	 * @param documentFiles
	 * @param path
	 * @param name
	 * @return
	 */
	public static boolean renameTo(Context context,Uri documentFiles, String path, String name) {
		// name is the new display name in the same directory, not a path.
		boolean renamed = false;
		if (documentFiles != null) {
			DocumentFile documentfile = getFile(context,documentFiles,path);
			if (documentfile != null) {
				if (documentfile.renameTo(name)) {
					renamed = true;
				}
			}
		}
		return renamed;
	}
	
	/**
	 * Function to delete using LP mode
	 * @param context
	 * @param documentFiles
	 * @param path
	 * @return
	 */
	
	public static boolean delete(Context context,Uri documentFiles, String path) {
		// Returns true only when the document at path was found and its delete reported success.
		boolean deleted = false;
		if (documentFiles != null) {
			DocumentFile documentfile = getFile(context,documentFiles,path);
			if (documentfile != null) {
				if (documentfile.delete()) {
					deleted = true;
				}
			}
		}
		return deleted;
	}
	
	/**
	 * Function to getOutputStream - only LP mode
	 * @param context
	 * @param documentFiles
	 * @param path
	 * @return
	 */
	public static OutputStream getOutputStream(Context context,Uri documentFiles, String path) {
		// Returns null when there is no tree, no document at path, or opening fails; the caller
		// owns the returned stream and must close it.
		OutputStream stream = null;
		if (documentFiles != null) {
			DocumentFile documentfile = getFile(context,documentFiles,path);
			Uri uri = null;
			if (documentfile != null) {
				uri = documentfile.getUri();
			}
			try {
				if (uri != null) {
					stream = context.getContentResolver().openOutputStream(uri);
				}
			} catch (Throwable ignored) {}
		}
		return stream;
	}
	
	/**
	 * Function to check if directory can be written using LP mode
	 * @param context
	 * @param documentFiles
	 * @param path
	 * @return
	 */
	
	public static boolean canWrite(Context context,Uri documentFiles,String path) {
		// A plain java.io check comes first. Only when it fails, on Lollipop or later and with a
		// tree, is the path resolved through the tree.
		boolean match = false;
		if (new File(path).canWrite()) {
			match = true;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (documentFiles != null) {
				DocumentFile baseDoc = DocumentFile.fromTreeUri(context,documentFiles);
				if (!path.equals("/")) {
					DocumentFile lp = getFile(context,documentFiles,path);
					if (lp != null) {
						// Writable through the tree only if the resolved document lies under the
						// tree's base URI path, the path is not on primary external storage, and
						// FileIOService.startsWithExternalMount accepts it. The document's own
						// canWrite then decides.
						if (lp.getUri().getPath().startsWith(baseDoc.getUri().getPath()) && !path.startsWith(Environment.getExternalStorageDirectory().getPath()) && FileIOService.startsWithExternalMount(path)) {
							if (lp.canWrite()) {
								match = true;
							}
						}
					}
				}
            }
        }
		return match;
	}
}
