/*
 * Runs file operations on a path through a root shell. Most operations build one command with the
 * path single-quoted, pass it to runCommand, which starts su and writes the command to its
 * standard input, and then pass the process to finishCommand, which drains both streams, waits and
 * destroys it. Most return the shell's exit status as a boolean and turn any exception into false.
 * copyTo, moveTo and delete pick the directory or file form from java.io.File.isDirectory.
 * checkRORW stores the mount entry for the path in mount, and remount reads that entry to flip the
 * filesystem between read-only and read-write, so checkRORW must run first.
 */
package com.valradex.media.filemanager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootFile {

	private String filePath = "";
	/**
	 * Holds a whole mount line cut at the first comma (device, mount point, type, ro/rw) once
	 * checkRORW has run; the initial single word has no fourth field, so remount needs checkRORW
	 * first.
	 */
	private String mount = "ro";

	public RootFile(File file) {
		filePath = file.getPath();
	}

	public RootFile(String filePath) {
		this.filePath = filePath;
	}

	// Wraps a path in single quotes for the root shell, escaping embedded quotes
	private static String shellQuote(String path) {
		// Example: it's becomes 'it'\''s', which closes the quote, adds an escaped quote and
		// reopens the quote, so the shell sees one word.
		return "'" + path.replace("'", "'\\''") + "'";
	}

	// Starts the commands in a root shell; the caller reads what it needs and then ends it with finishCommand
	public Process runCommand(String[] commands) throws Exception {
		Process process = null;

		process = Runtime.getRuntime().exec("su");
		BufferedOutputStream os = new BufferedOutputStream(
				process.getOutputStream());

		// The commands are written as they are, with no separator added. The last one needs no
		// newline because closing standard input ends the shell's input.
		for (String com : commands) {
			os.write(com.getBytes());
		}
		os.flush();
		os.close();

		return process;
	}

	// Reads the rest of the shell's errors and output, so that it never waits on a full pipe,
	// waits for it and frees it; true if the shell ended with success
	private static boolean finishCommand(Process process) throws Exception {
		try {
			InputStream error = process.getErrorStream();
			// The error stream is drained before the output stream; getFileList and the other
			// readers consume the output first and leave only the errors here.
			while (error.read() != -1) {
			}
			InputStream output = process.getInputStream();
			while (output.read() != -1) {
			}
			return process.waitFor() == 0;
		} finally {
			process.destroy();
		}
	}

	public boolean mkdir() {
		boolean isMake = true;
		String cmdmkdir = null;
		String chmodDIR = null;

		try {
			// the shell ends with mkdir's status: a failed chmod leaves the folder made
			cmdmkdir = "mkdir " + shellQuote(filePath) + " || exit\n";
			chmodDIR = "chmod 771 " + shellQuote(filePath) + " || true";
			isMake = finishCommand(runCommand(new String[] { cmdmkdir, chmodDIR }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isMake = false;
		}

		return isMake;
	}

	public boolean createNewFile() {
		boolean isCreate = true;
		String cmdcreatenewfile = null;

		try {
			// The shell's standard input is already closed when cat runs, so cat reads nothing and
			// the redirect leaves an empty file; an existing file at the path is truncated to zero
			// length.
			cmdcreatenewfile = "cat > " + shellQuote(filePath) + "\n";

			isCreate = finishCommand(runCommand(new String[] { cmdcreatenewfile }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isCreate = false;
		}

		return isCreate;
	}

	public boolean renameTo(String DstFile) {
		boolean isRename = true;
		try {
			isRename = finishCommand(runCommand(new String[] { "mv " + shellQuote(filePath)
					+ " " + shellQuote(DstFile) }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isRename = false;
		}

		return isRename;
	}

	public boolean renameTo(File DstFile) {
		return renameTo(DstFile.getPath());
	}

	public boolean copyTo(String DestinationPath) {
		// A path the app itself cannot stat counts as not a directory and goes to the file copy.
		if (new File(filePath).isDirectory()) {
			return copyDirectoryTo(DestinationPath);
		} else {
			return copyFileTo(DestinationPath);
		}
	}

	public boolean copyTo(File Destination) {
		if (new File(filePath).isDirectory()) {
			return copyDirectoryTo(Destination.getPath());
		} else {
			return copyFileTo(Destination.getPath());
		}
	}

	private boolean copyFileTo(String DestinationFilePath) {
		boolean isCopy = true;
		try {
			// -p keeps mode and timestamps on the copy.
			isCopy = finishCommand(runCommand(new String[] { "cp -p "
					+ shellQuote(filePath)
					+ " "
					+ shellQuote(DestinationFilePath) }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isCopy = false;
		}
		return isCopy;
	}

	private boolean copyDirectoryTo(String DestinationDirectoryPath) {
		boolean isCopy = true;
		try {
			isCopy = finishCommand(runCommand(new String[] { "cp -r "
					+ shellQuote(filePath)
					+ " "
					+ shellQuote(DestinationDirectoryPath) }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isCopy = false;
		}
		return isCopy;
	}

	public boolean delete() {
		if (new File(filePath).isDirectory()) {
			return deleteDirectory();
		} else {
			return deleteFile();
		}
	}

	private boolean deleteFile() {
		boolean isDelete = true;
		try {
			isDelete = finishCommand(runCommand(new String[] { "rm " + shellQuote(filePath) }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isDelete = false;
		}

		return isDelete;
	}

	private boolean deleteDirectory() {
		boolean isDelete = true;
		try {
			// -r removes the directory together with everything inside it.
			isDelete = finishCommand(runCommand(new String[] { "rm -r " + shellQuote(filePath) }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isDelete = false;
		}

		return isDelete;
	}

	public boolean moveTo(String DestinationPath) {
		if (new File(filePath).isDirectory()) {
			return moveDirectoryTo(DestinationPath);
		} else {
			return moveFileTo(DestinationPath);
		}
	}

	public boolean moveTo(File Destination) {
		if (new File(filePath).isDirectory()) {
			return moveDirectoryTo(Destination.getPath());
		} else {
			return moveFileTo(Destination.getPath());
		}
	}

	private boolean moveFileTo(String DestinationFilePath) {
		boolean isMove = true;
		try {
			// Identical to moveDirectoryTo: mv handles files and directories alike.
			isMove = finishCommand(runCommand(new String[] { "mv "
					+ shellQuote(filePath)
					+ " "
					+ shellQuote(DestinationFilePath) }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isMove = false;
		}

		return isMove;
	}

	private boolean moveDirectoryTo(String DestinationDirectoryPath) {
		boolean isMove = true;
		try {
			isMove = finishCommand(runCommand(new String[] { "mv "
					+ shellQuote(filePath)
					+ " "
					+ shellQuote(DestinationDirectoryPath) }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isMove = false;
		}

		return isMove;
	}

	public ArrayList<String> getFileList() {
		String cmdls = null;
		ArrayList<String> listfiles = new ArrayList<String>();
		try {
			// -a makes ls include hidden entries, and "." and ".." as well. On any exception the
			// list keeps whatever lines were read before the failure.
			cmdls = "ls -a " + shellQuote(filePath);
			Process ls = runCommand(new String[] { cmdls });
			BufferedReader cmd = new BufferedReader(new InputStreamReader(
					ls.getInputStream()));
			String line = null;
			while ((line = cmd.readLine()) != null) {
				// Each output line is added as it is, so names are bare entries of the directory
				// and not full paths.
				listfiles.add(line);
			}
			finishCommand(ls);
			cmd.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return listfiles;
	}

	// Finds the mount entry covering this path and returns its ro/rw state
	public String checkRORW() {
		// Placeholder with four fields, so split(" ")[3] below yields "xx" when no mount line
		// matches; remount then returns false.
		String filetemp = "xx xx xx xx";
		String fileTempTemp = null;
		try {
			Process lsld = runCommand(
					new String[] { "ls -ld "
							+ shellQuote(filePath) });
			BufferedReader cmdlsld = new BufferedReader(new InputStreamReader(
					lsld.getInputStream()));
			String linecmdlsld = null;
			while ((linecmdlsld = cmdlsld.readLine()) != null) {
				// For a symlink, ls -ld prints "name -> target", and the text after "> " (the
				// target) is matched against the mounts instead of the link.
				if (linecmdlsld.contains("->")) {
					fileTempTemp = linecmdlsld.split("> ")[1];
				} else {
					fileTempTemp = filePath;
				}
			}
			finishCommand(lsld);
			String temppath;
			Process mounts = runCommand(new String[] { "mount" });
			BufferedReader cmd = new BufferedReader(new InputStreamReader(
					mounts.getInputStream()));
			if (filePath.equals("/")) {
				// The "xx" padding makes sure temppath has at least four "/"-separated parts, so
				// the indexes [1] to [3] below always exist. Example: "/system/app" gives
				// "/system/app/xx/xx", which splits into "", "system", "app", "xx", "xx".
				temppath = fileTempTemp + "xx/xx/xx";
			} else {
				temppath = fileTempTemp + "/xx/xx";
			}
			String line = null;
			while ((line = cmd.readLine()) != null) {
				// Each mount line is cut at the first comma, and its second space field (the mount
				// point) is compared with the path's first three, two or one levels, or with "/".
				// Every line that matches overwrites filetemp, so the last matching line in the
				// output wins, whatever its depth. Example: the line "dev /system ext4
				// ro,relatime" matches "/system" and sets filetemp to "dev /system ext4 ro".
				if (line.split(",")[0]
						.split(" ")[1]
						.equals("/" + temppath.split("/")[1] + "/"
								+ temppath.split("/")[2] + "/"
								+ temppath.split("/")[3])) {
					filetemp = line.split(",")[0];
				} else if (line.split(",")[0].split(" ")[1].equals("/"
						+ temppath.split("/")[1] + "/"
						+ temppath.split("/")[2])) {
					filetemp = line.split(",")[0];
				} else if (line.split(",")[0].split(" ")[1].equals("/"
						+ temppath.split("/")[1])) {
					filetemp = line.split(",")[0];
				} else if (line.split(",")[0].split(" ")[1].equals("/")) {
					filetemp = line.split(",")[0];
				}
			}
			finishCommand(mounts);
			cmd.close();
			cmdlsld.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Stored even after an exception, so mount keeps the last match found, or the placeholder.
		mount = filetemp;

		// Field 3 of the stored entry is the ro/rw flag, e.g. "ro" in "dev /system ext4 ro".
		return filetemp.split(" ")[3];
	}

	public boolean remount() {
		if (mount.split(" ")[3].equals("ro")) {
			return mountRW();
		} else if (mount.split(" ")[3].equals("rw")) {
			return mountRO();
		} else {
			return false;
		}
	}

	private boolean mountRW() {
		boolean isMountRW = true;
		try {
			// Fields 2, 0 and 1 of the stored entry give the filesystem type, the device and the
			// mount point for the remount command.
			isMountRW = finishCommand(runCommand(new String[] { "mount -o remount,rw" + " -t "
					+ mount.split(" ")[2] + " " + mount.split(" ")[0] + " "
					+ mount.split(" ")[1] }));

		} catch (Exception ex) {
			ex.printStackTrace();
			isMountRW = false;
		}

		return isMountRW;
	}

	private boolean mountRO() {
		boolean isMountRO = true;
		String cmdMountRO;
		try {
			cmdMountRO = "mount -o remount,ro" + " -t " + mount.split(" ")[2]
					+ " " + mount.split(" ")[0] + " " + mount.split(" ")[1];
			isMountRO = finishCommand(runCommand(new String[] { cmdMountRO }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isMountRO = false;
		}

		return isMountRO;
	}

	public String getPermissions() {
		String permissions = "---------";
		File file = new File(filePath);
		File parentFile = null;
		if (!file.getPath().equals("/")) {
			parentFile = new File(file.getParent());
		} else if (file.getPath().equals("/")) {
			parentFile = new File("/");
		}
		// The root path is given a fixed string without running ls.
		if (file.getPath().equals("/")) {
			permissions = "dr-";
		} else {
			// When the parent is readable, ls runs without root as an argument array, so the path
			// needs no quoting; otherwise the same listing goes through the root shell with the
			// path quoted.
			if (parentFile.canRead()) {
				try {
					Process ls = Runtime.getRuntime().exec(
							new String[] { "ls", "-ld", file.getPath() });
					BufferedReader cmd = new BufferedReader(
							new InputStreamReader(ls.getInputStream()));
					String line = null;
					while ((line = cmd.readLine()) != null) {
						// Drops the type character from the mode column, e.g. "drwxr-x---" becomes
						// "rwxr-x---". The default dashes stay if ls prints nothing.
						permissions = line.split(" ")[0].substring(1, 10);
					}
					ls.destroy();
					cmd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (!parentFile.canRead()) {
				try {
					Process ls = runCommand(
							new String[] { "ls -ld "
									+ shellQuote(file.getPath()) });
					BufferedReader cmd = new BufferedReader(
							new InputStreamReader(ls.getInputStream()));
					String line = null;
					while ((line = cmd.readLine()) != null) {
						permissions = line.split(" ")[0].substring(1, 10);
					}
					finishCommand(ls);
					cmd.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return permissions;
	}

	public boolean changeChmod(String fchmod) {
		boolean isChange = true;
		String cmdChangeChmod;
		try {
			// The mode string is put into the command as given, without quoting, so it must be a
			// single shell word such as "755".
			cmdChangeChmod = "chmod " + fchmod + " " + shellQuote(filePath);
			isChange = finishCommand(runCommand(new String[] { cmdChangeChmod }));
		} catch (Exception ex) {
			ex.printStackTrace();
			isChange = false;
		}

		return isChange;
	}
}
