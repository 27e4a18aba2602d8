/*
 * Orders the path strings of a listing with sixteen ready comparators, one for each mix of key
 * (name, modification time, size, extension), direction and folder placement. The constructor
 * decides where file facts come from. When the listed path ends in ".zip" in any case, the entries
 * are read once into a map and folders are told by a trailing slash; otherwise each call asks the
 * file system. A comparison first separates folders from files, then compares the key, then falls
 * back to the lower-cased name, and only then applies the direction.
 */
package com.valradex.media.filemanager;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SortOptions {

	/**
	 * Keys tested in FileComparator.compare; BY_NAME has no branch of its own and is served by the
	 * name fallback.
	 */
	private static final int BY_NAME = 0;
	private static final int BY_LASTMODIFIED = 1;
	private static final int BY_SIZE = 2;
	private static final int BY_EXTENSION = 3;

	private String mode;
	/**
	 * Switches isFolder, getSize and getTime from the file system to the zip entries.
	 */
	private boolean zip;
	// zip entries by the name the list holds ("/dir/", "/dir/a.txt")
	private HashMap<String, ZipEntry> zipentries = new HashMap<String, ZipEntry>();

	public Comparator<String> Sort_By_Name_Ascending_Folder_First = new FileComparator(BY_NAME, true, true);
	public Comparator<String> Sort_By_Name_Ascending_Folder_Second = new FileComparator(BY_NAME, true, false);
	public Comparator<String> Sort_By_Name_Descending_Folder_First = new FileComparator(BY_NAME, false, true);
	public Comparator<String> Sort_By_Name_Descending_Folder_Second = new FileComparator(BY_NAME, false, false);
	public Comparator<String> Sort_By_LastModified_Ascending_Folder_First = new FileComparator(BY_LASTMODIFIED, true, true);
	public Comparator<String> Sort_By_LastModified_Ascending_Folder_Second = new FileComparator(BY_LASTMODIFIED, true, false);
	public Comparator<String> Sort_By_LastModified_Descending_Folder_First = new FileComparator(BY_LASTMODIFIED, false, true);
	public Comparator<String> Sort_By_LastModified_Descending_Folder_Second = new FileComparator(BY_LASTMODIFIED, false, false);
	public Comparator<String> Sort_By_Size_Ascending_Folder_First = new FileComparator(BY_SIZE, true, true);
	public Comparator<String> Sort_By_Size_Ascending_Folder_Second = new FileComparator(BY_SIZE, true, false);
	public Comparator<String> Sort_By_Size_Descending_Folder_First = new FileComparator(BY_SIZE, false, true);
	public Comparator<String> Sort_By_Size_Descending_Folder_Second = new FileComparator(BY_SIZE, false, false);
	public Comparator<String> Sort_By_Extension_Ascending_Folder_First = new FileComparator(BY_EXTENSION, true, true);
	public Comparator<String> Sort_By_Extension_Ascending_Folder_Second = new FileComparator(BY_EXTENSION, true, false);
	public Comparator<String> Sort_By_Extension_Descending_Folder_First = new FileComparator(BY_EXTENSION, false, true);
	public Comparator<String> Sort_By_Extension_Descending_Folder_Second = new FileComparator(BY_EXTENSION, false, false);

	public SortOptions(String mod) {
		mode = mod;
		zip = mode.toLowerCase().endsWith(".zip");
		if (zip) {
			ZipFile zf = null;
			try {
				zf = new ZipFile(mode);
				for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
					ZipEntry ze = e.nextElement();
					String name = ze.getName();
					// Entry names are stored with a leading slash so they match list paths such as
					// "/dir/a.txt"; a name that already starts with one is kept as is.
					if (!name.startsWith("/")) {
						name = "/" + name;
					}
					zipentries.put(name, ze);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (zf != null) {
					try {
						zf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private boolean isFolder(String path) {
		if (zip) {
			return path.endsWith("/");
		}
		return new File(path).isDirectory();
	}

	private String getName(String path) {
		// Lower-cased so ordering ignores case: "Zeta" and "alpha" compare as "zeta" and "alpha",
		// putting alpha first.
		return new File(path).getName().toLowerCase();
	}

	private String getExtension(String path) {
		String name = getName(path);
		// Folders and dotless names give "", which sorts before any extension; "a.tar.gz" gives
		// "gz" and ".bashrc" gives "bashrc".
		if (isFolder(path) || name.lastIndexOf(".") == -1) {
			return "";
		}
		return name.substring(name.lastIndexOf(".") + 1);
	}

	private long getSize(String path) {
		if (zip) {
			// A path with no entry, such as a folder known only from its children's paths, counts
			// as size 0.
			ZipEntry ze = zipentries.get(path);
			return ze != null ? ze.getSize() : 0;
		}
		return new File(path).length();
	}

	private long getTime(String path) {
		if (zip) {
			ZipEntry ze = zipentries.get(path);
			return ze != null ? ze.getTime() : 0;
		}
		return new File(path).lastModified();
	}

	class FileComparator implements Comparator<String> {

		private int sortby;
		private boolean ascending;
		private boolean folderfirst;

		FileComparator(int by, boolean asc, boolean first) {
			sortby = by;
			ascending = asc;
			folderfirst = first;
		}

		@Override
		public int compare(String lhs, String rhs) {
			boolean folder1 = isFolder(lhs);
			boolean folder2 = isFolder(rhs);
			if (folder1 != folder2) {
				// Folders are split off before the direction is applied, so they stay on the same
				// side in both directions: with folderfirst true a folder on the left gives -1,
				// and with it false it gives 1.
				return folder1 == folderfirst ? -1 : 1;
			}
			int result = 0;
			if (sortby == BY_LASTMODIFIED) {
				result = Long.valueOf(getTime(lhs)).compareTo(getTime(rhs));
			} else if (sortby == BY_SIZE) {
				result = Long.valueOf(getSize(lhs)).compareTo(getSize(rhs));
			} else if (sortby == BY_EXTENSION) {
				result = getExtension(lhs).compareTo(getExtension(rhs));
			}
			if (result == 0) {
				result = getName(lhs).compareTo(getName(rhs));
			}
			// Negation reverses the key and the name tie-break together, so descending names run
			// from z to a.
			return ascending ? result : -result;
		}
	}
}
