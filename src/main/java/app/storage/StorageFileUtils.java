/*
 * Storage helpers for an Android music player. They recognise audio files by extension, find the
 * removable SD card, map a stored document-tree URI to a filesystem path, rename or delete files,
 * list a folder's playable contents and load songs from the MediaStore into the app database.
 * Files on the SD card (API 21+) are changed through a DocumentFile tree rebuilt from the stored
 * tree URI. Other files are changed with plain java.io.File calls. getSdCardPath stores the card's
 * folder name in a preference that getRelativePathOnSdCard reads later, and isOnSdCard triggers
 * that write before any SD-card rename or delete. Results come back as FileResult objects holding
 * a success flag and a localized message.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Album;
import com.talrera.music.mp3.object.playeritem.Artist;
import com.talrera.music.mp3.object.playeritem.FileInfo;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;

import app.data.AppLocator;
import views.OverlayView;

@SuppressLint("DefaultLocale")
public class StorageFileUtils {

	private volatile boolean cancelled = false;
	private long sizeCounted = 0L;
	private long sizeRemaining = 0L;
	private long sizeTotal = 0L;

	/**
	 * Below Lollipop this returns true without any check. From Lollipop on, a stored tree URI
	 * counts as permission only when its resolved filesystem path contains the SD card's folder
	 * name. For example, a tree resolving to /storage/ABCD-1234/Music passes when the card folder
	 * is ABCD-1234.
	 */
	public static boolean hasSdCardPermission(Context context) {
		if (context == null)
			return false;

		Context appContext = context.getApplicationContext();
		String treeUri = SharedPreference.getString(appContext, "com.talrera.music.mp3TREE_URI", null);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// check by comparing with SDCard Path
			if (treeUri != null && !treeUri.isEmpty()) {
				// The tree URI is resolved to a path by looking up its volume id among the
				// StorageManager volumes and appending the tree's document path.
				String writableSD = getTreeUriPath(Uri.parse(treeUri), context);
				String pathSD = getSdCardName(context);
				if (writableSD.contains(pathSD))
					return true;
			}

			return false;
		}

		return true;
	}

	/**
	 * The match ignores case because the path is lowercased before each suffix in
	 * FileSuffixes.secondary is compared with endsWith.
	 */
	public static boolean hasSecondarySuffix(String path) {
		path = path.toLowerCase();
		for (int i = 0; i < FileSuffixes.secondary.length; i++) {
			if (path.endsWith(FileSuffixes.secondary[i])) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAudioFileName(String path) {
		path = path.toLowerCase();
		// The check is a plain extension test on the lowercased name, so "Track.MP3" matches and
		// the file's content is never opened.
		return path.endsWith(".aa") || path.endsWith(".aax")
				|| path.endsWith(".ape") || path.endsWith(".ra")
				|| path.endsWith(".rm") || path.endsWith(".tta")
				|| path.endsWith(".vox") || path.endsWith(".aac")
				|| path.endsWith(".arm") || path.endsWith(".amr")
				|| path.endsWith(".ogg") || path.endsWith(".mp3")
				|| path.endsWith(".sln") || path.endsWith(".flac")
				|| path.endsWith(".mka") || path.endsWith(".opus")
				|| path.endsWith(".wma") || path.endsWith(".alac")
				|| path.endsWith(".wav") || path.endsWith(".m4a")
				|| path.endsWith(".3gpp") || path.endsWith(".act")
				|| path.endsWith(".aiff");
	}

	/**
	 * This is a prefix test against the detected SD card root. It returns false when no card path
	 * is found, and any exception is logged and also gives false.
	 */
	public static boolean isOnSdCard(Context context, String path) {
		try {
			String pathSD = getSdCardPath(context);
			if (pathSD != null && !pathSD.isEmpty()) {
				if (path.startsWith(pathSD))
					return true;
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}

		return false;
	}

	/**
	 * The tree URI is split on the percent-encoded colon. A single piece means nothing follows the
	 * volume id, so the tree is a volume root: ".../tree/ABCD-1234%3A" yields one piece, because
	 * String.split drops trailing empty strings.
	 */
	public static boolean isTreeUriRoot(String treeUri) {
		try {
			String[] tree = treeUri.split("\\%3A");
			DebugLog.loge("treeUri: " + treeUri);
			DebugLog.loge("tree: " + tree.length);
			if (tree.length == 1)
				return true;
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Any path separator or character from the reserved set makes the new name invalid, so a
	 * rename can only change the last path element.
	 */
	private static boolean isValidFileName(String path) {
		char[] specialChar = { '/', '\\', ':', '*', '?', '\"', '<', '>', '|' };
		for (int i = 0; i < specialChar.length; i++) {
			if (path.contains(String.valueOf(specialChar[i]))) {
				return false;
			}
		}

		return true;
	}

	public static boolean hasTertiarySuffix(String path) {
		path = path.toLowerCase();
		for (int i = 0; i < FileSuffixes.tertiary.length; i++) {
			if (path.endsWith(FileSuffixes.tertiary[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Used as the FilenameFilter for folder listing, so entries that are neither file nor
	 * directory, or that cannot be read, never appear.
	 */
	private static boolean isReadableEntry(File dir, String fileName) {
		File entry = new File(dir, fileName);
		if ((entry.isFile() || entry.isDirectory()) && entry.canRead())
			return true;
		else
			return false;
	}

	/**
	 * The SD-card branch is taken first on Lollipop and later, and it needs the stored tree
	 * permission. Other paths are checked in order: valid name, source exists, no name clash. Only
	 * then is File.renameTo attempted.
	 */
	public static FileResult renameFile(Context context, String editText, String fileItem) {
		if (isOnSdCard(context, fileItem) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			DebugLog.loge("SDCard : " + fileItem);
			if (hasSdCardPermission(context)) {
				return renameOnSdCard(context, editText, fileItem);
			} else {
				// SDCard DO NOT PERMISSION
				return new FileResult(false, context.getString(R.string.bestplayer_msg_need_sdcard_access_permission));
			}
		}

		File oldFile = new File(fileItem);
		// Kiem tra ki tu dac biet
		if (!isValidFileName(editText)) {
			DebugLog.loge("File " + oldFile.getAbsolutePath() + " isValidName");
			return new FileResult(false, context.getString(R.string.bestplayer_msg_rename_failed));
		}

		// Kiem tra ton tai file
		if (!oldFile.exists()) {
			DebugLog.loge("File " + oldFile.getAbsolutePath() + " do not exist");
			return new FileResult(false, context.getString(R.string.bestplayer_msg_file_do_not_exist));
		}

		// Kiem tra ton tai file trung ten
		try {
			File newFile = new File(oldFile.getParent(), editText);
			if (newFile.exists()) {
				DebugLog.loge("File " + newFile.getAbsolutePath() + " Exist");
				return new FileResult(false, context.getString(R.string.bestplayer_msg_name_exist));
			} else {
				listAllFiles(oldFile.getPath());
				// When renameTo fails and the source is not writable, the stored tree URI is
				// cleared so later hasSdCardPermission calls report no access.
				if (oldFile.renameTo(newFile)) {
					return new FileResult(true, context.getString(R.string.bestplayer_msg_rename_ok));
				} else {
					// Check permission denied
					File oldfile = new File(oldFile.getPath());
					if (!oldfile.canWrite()) {
						SharedPreference.setString(context, "com.talrera.music.mp3TREE_URI", "");
						return new FileResult(false, context.getString(R.string.bestplayer_message_permission_denied));
					}
					return new FileResult(false, context.getString(R.string.bestplayer_msg_rename_failed));
				}
			}

		} catch (Exception exception) {
			DebugLog.loge(exception);
			return new FileResult(false, context.getString(R.string.bestplayer_msg_rename_failed));
		}
	} // end renameFile

	/**
	 * The SD card path becomes segments under the card root, and the segments are followed one by
	 * one from the stored tree with findFile. This assumes the granted tree is the card root
	 * itself. If any segment is missing, the stored URI is cleared and permission-denied is
	 * returned.
	 */
	private static FileResult renameOnSdCard(Context context, String editText, String fileItem) {
		try {
			// Example: "/storage/ABCD-1234/Music/a.mp3" with card name ABCD-1234 gives
			// "Music/a.mp3", which is then walked as "Music" and then "a.mp3".
			String relativePath = getRelativePathOnSdCard(context, fileItem);
			String path = new File(fileItem).getParent();
			File newFile = new File(path, editText);
			// Kiem tra ten da ton tai
			if (newFile.exists()) {
				return new FileResult(false, context.getString(R.string.bestplayer_msg_name_exist));
			}

			// Begin rename file
			String treeUri = SharedPreference.getString(context, "com.talrera.music.mp3TREE_URI", "");
			Uri uri = Uri.parse(treeUri);
			DocumentFile treeFile = DocumentFile.fromTreeUri(context, uri);

			if (!relativePath.isEmpty()) {
				String[] parts = relativePath.split("\\/");
				for (String part : parts) {
					treeFile = treeFile.findFile(part);
					if (treeFile == null) {
						// write sdcard permission denied
						SharedPreference.setString(context, "com.talrera.music.mp3TREE_URI", "");
						return new FileResult(false, context.getString(R.string.bestplayer_message_permission_denied));
					}
				}
			}

			// DocumentFile.renameTo takes only the display name, so the file stays in its parent
			// folder.
			if (treeFile.renameTo(editText)) {
				return new FileResult(true, context.getString(R.string.bestplayer_msg_rename_ok));
			} else {
				return new FileResult(false, context.getString(R.string.bestplayer_msg_rename_failed));
			}
		} catch (Exception e) {
			DebugLog.loge(e);
			return new FileResult(false, context.getString(R.string.bestplayer_msg_rename_failed));
		}
	}

	/**
	 * The full-screen overlay is added only when the context is a ParentActivity and the device
	 * runs Lollipop or later. It is attached through addContentView, above the existing content.
	 */
	public static void addTransparentOverlay(Context context) {
		if (context instanceof ParentActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (context instanceof ParentActivity) {
				OverlayView mask = new OverlayView(context);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				((Activity) context).addContentView(mask, lp);
			}
		}
	}

	/**
	 * Albums and artists are resolved to their songs by name through the database. A folder or
	 * song is reported only when it lies on the SD card and write access there is lacking. Any
	 * other object type gives false.
	 */
	public static boolean hasSdCardFiles(Context context, Object object) {
		// for Album
		if (object instanceof Album) {
			Album album = (Album) object;
			List<Song> songs = AppLocator.getInstance().getGreenDAOHelper().getAllSongInAlbum(album.getAlbumName());
			if (songs != null && !songs.isEmpty()) {
				return anySongOnSdCard(context, songs);
			}
			return false;
		}
		// Artist
		if (object instanceof Artist) {
			Artist artist = (Artist) object;
			List<Song> songs = AppLocator.getInstance().getGreenDAOHelper().getAllSongInArtist(artist.getArtistName());
			if (songs != null && !songs.isEmpty()) {
				return anySongOnSdCard(context, songs);
			}
			return false;
		}
		// for Folder
		if (object instanceof Folder) {
			Folder folder = (Folder) object;

			// When tree permission is already held, or the device is below Lollipop, folder
			// content never needs the SD prompt.
			if (hasSdCardPermission(context)) {
				return false;
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				return false;
			}

			if (isOnSdCard(context, folder.getPath())) {
				return true;
			}
			return false;
		}

		// for Song
		if (object instanceof Song) {
			Song song = (Song) object;
			// A song counts when the tree cannot reach its path, or when Lollipop+ lacks
			// permission, and it also sits on the SD card.
			if (!canWriteFile(context, song.data) || (!hasSdCardPermission(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
				if (isOnSdCard(context, song.data)) {
					return true;
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * This returns false at once when permission is held or the device is below Lollipop.
	 * Otherwise it stops at the first song whose path is on the SD card.
	 */
	public static boolean anySongOnSdCard(Context context, List<Song> songs) {
		if (hasSdCardPermission(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return false;

		for (Song s : songs) {
			if (isOnSdCard(context, s.data))
				return true;
		}
		return false;
	}

	/**
	 * Uses binary units with two decimals. 1536 gives "1.50KB" and 1048576 gives "1.00MB". Exactly
	 * 1024 is not above the KB bound, so it gives "1024B", and zero or negative sizes give "0KB".
	 */
	public static String formatFileSize(long size) {

		String hrSize = null;
		NumberFormat df = new DecimalFormat("0.00");
		if (size >= 1024 * 1024 * 1024) {
			hrSize = df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
		} else if (size >= 1024 * 1024) {
			hrSize = df.format(size / 1024.0 / 1024.0) + "MB";
		} else if (size > 1024) {
			hrSize = df.format(size / 1024.0) + "KB";
		} else if (size > 0) {
			hrSize = size + "B";
		} else {
			hrSize = "0KB";
		}
		return hrSize;
	}

	/**
	 * Remove the entry of a file from the MediaStore.
	 */
	private static void removeMediaStoreEntry(final ContentResolver resolver, final File file) {
		// The canonical path is tried first because MediaStore rows may store the resolved path.
		// The absolute path is used when canonicalisation throws.
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (final IOException e) {
			path = file.getAbsolutePath();
		}
		final Uri uri = MediaStore.Files.getContentUri("external");
		// The second delete runs only when the first removed no rows and the two path forms
		// differ, as they can through a symbolic link.
		if (resolver.delete(uri, "_data=?", new String[] { path }) == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(path)) {
				resolver.delete(uri, "_data=?", new String[] { absolutePath });
			}
		}

	}

	/**
	 * The path is resolved under the stored tree in the same way as for renaming, except that
	 * empty segments from doubled slashes are skipped. After a successful DocumentFile delete, the
	 * MediaStore row for the file is removed too.
	 */
	private FileResult deleteFileOnSdCard(Context context, File fileEx) {
		try {
			DebugLog.loge("Path: " + fileEx.getPath());

			// get SDCard Permission
			String treeUri = SharedPreference.getString(context, "com.talrera.music.mp3TREE_URI", "");
			Uri uri = Uri.parse(treeUri);
			DocumentFile treeFile = DocumentFile.fromTreeUri(context, uri);

			String relativePath = getRelativePathOnSdCard(context, fileEx.getPath());
			if (!relativePath.isEmpty()) {
				String parts[] = relativePath.trim().split("\\/");
				for (String part : parts) {
					if (!part.isEmpty()) {
						treeFile = treeFile.findFile(part);
						if (treeFile == null) {
							return new FileResult(false, context.getString(R.string.bestplayer_msg_file_do_not_exist));
						}
					}
				}
				DebugLog.loge("Delete: " + parts.length);
			}

			if (treeFile != null && treeFile.delete()) {
				// Remove file
				DebugLog.loge("need Remove file in SDCard : " + treeFile.getUri().toString());
				removeMediaStoreEntry(context.getContentResolver(), fileEx);
				return new FileResult(true, context.getString(R.string.bestplayer_msg_delete_ok));
			} else {
				return new FileResult(false, context.getString(R.string.bestplayer_msg_delete_failed));
			}

		} catch (Exception exception) {
			DebugLog.loge(exception);
			return new FileResult(false, context.getString(R.string.bestplayer_msg_delete_failed));
		}
	}

	/**
	 * Plain files are deleted depth first, and each deleted file is passed to
	 * MediaScanner.scanFile. The first plain file that fails to delete at a level ends the walk
	 * with a failure result.
	 */
	private FileResult deleteFolderRecursive(Context context, File fileOrDirectory) {
		try {
			if (fileOrDirectory.exists()) {
				File[] files = fileOrDirectory.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteFolderRecursive(context, files[i]);
					} else {
						if (files[i].delete()) {
							MediaScanner.scanFile(context, files[i].getAbsolutePath());
						} else {
							return new FileResult(false, context.getString(R.string.bestplayer_msg_delete_failed));
						}
					}
				}

				// The primary storage Download folder itself is never removed: its contents are
				// deleted and a failure result is returned for it.
				if (!fileOrDirectory.getPath().equals(Environment.getExternalStorageDirectory() + "/Download")) {
					if (fileOrDirectory.delete()) {
						return new FileResult(true, context.getString(R.string.bestplayer_msg_delete_ok));
					} else {
						return new FileResult(false, context.getString(R.string.bestplayer_msg_delete_failed));
					}
				}

				return new FileResult(false, context.getString(R.string.bestplayer_msg_delete_failed));
			}
		} catch (Exception ex) {
			DebugLog.loge(ex);
		}

		return new FileResult(false, context.getString(R.string.bestplayer_msg_delete_failed));
	}

	/**
	 * list Folder Contents MusicFolder use
	 */
	public static ArrayList<FileInfo> listFolderContents(Context context, String directory) {
		// Folders and files are gathered separately, then joined folders first, each group in the
		// order File.list returned.
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		ArrayList<FileInfo> listFolder = new ArrayList<FileInfo>();
		ArrayList<FileInfo> listFile = new ArrayList<FileInfo>();

		File file = new File(directory);

		if (file.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return isReadableEntry(dir, name);
				}
			};

			String[] files = null;
			try {
				files = file.list(filter);
			} catch (Exception exception) {
			}

			if (files != null) {
				for (String path : files) {
					File tmp = new File(directory, path);

					if (!tmp.isHidden()) {
						// The modified-time text uses the device's localized date and time
						// pattern, while modifyTime keeps the raw millisecond value for sorting.
						FileInfo item = new FileInfo(tmp.getPath(), tmp.getName(), formatModifiedTime(tmp.getPath(), getDateTimePattern(context)));
						item.modifyTime = tmp.lastModified();

						if (tmp.isDirectory()) {
							item.isDirectory = true;
							listFolder.add(item);
						}

						else if (isAudioFileName(path)) {
							item.isDirectory = false;
							item.sizeFile = tmp.length();

							// The database is looked up first. Only if it has no row is the
							// MediaStore queried, and that query also saves the song into the
							// database. Audio files found in neither are left out of the listing.
							item.song = AppLocator.getInstance().getGreenDAOHelper().getSongByPath(item.getPath());

							// Xac kiem tra lan 2
							if (item.song == null) {
								item.song = StorageFileUtils.loadSongFromMediaStore(context, item.getPath());
							}

							if (item.song != null) {
								listFile.add(item);
							}
						}
					}

				}
			}

			list.addAll(listFolder);
			list.addAll(listFile);
		}

		return list;
	}

	/**
	 * This walks the folder tree iteratively with a stack instead of recursion, so deep trees
	 * don't grow the call stack. Files are collected in pop order, not sorted.
	 */
	private static List<String> listAllFiles(String path) {
		Stack<File> pendingFolders = new Stack<>();
		List<String> files = new ArrayList<>();

		File file = new File(path);
		if (file.isFile()) {
			files.add(path);
		} else {
			pendingFolders.push(file);
		}

		while (!pendingFolders.isEmpty()) {
			File folder = pendingFolders.pop();
			File[] files2 = folder.listFiles();

			for (File f : files2) {
				if (f.isDirectory())
					pendingFolders.push(f);
				else if (f.isFile()) {
					files.add(f.getPath());
				}
			}
		}
		return files;
	}

	/**
	 * Joins the locale's date and time patterns with ", ", for example "M/d/yy, h:mm a" in a US
	 * locale. The casts rely on the platform returning SimpleDateFormat instances.
	 */
	public static String getDateTimePattern(Context context) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		String datepat = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		String timepat = ((SimpleDateFormat) timeFormat).toLocalizedPattern();
		return new StringBuilder(datepat).append(", ").append(timepat).toString();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String getTreeDocumentPath(Uri treeUri) {
		final String docId = DocumentsContract.getTreeDocumentId(treeUri);
		final String[] split = docId.split(":");

		String path = File.separator;
		if (split.length >= 2) {
			path = split[1];
		}

		if (path == null) {
			path = File.separator;
		}

		return path;
	}

	/**
	 * Only a dot after the first character counts, so ".nomedia" has no extension and gives null.
	 * "Song.MP3" gives "mp3".
	 */
	public static String getFileExtension(String file) {
		String ext = null;
		int i = file.lastIndexOf('.');
		if (i > 0) {
			ext = file.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	/**
	 * Example: the tree id "ABCD-1234:Music" finds the volume whose uuid is ABCD-1234, say
	 * "/storage/ABCD-1234", and returns "/storage/ABCD-1234/Music". A root tree's "/" is trimmed
	 * to empty, so the volume path alone is returned. An unknown volume gives "/".
	 */
	public static String getTreeUriPath(Uri uri, Context context) {
		if (uri == null)
			return null;

		final String volumeId = getTreeVolumeId(uri);
		String volumeAbsPath = getVolumePathByUuid(volumeId, context);

		if (volumeAbsPath == null) {
			return File.separator;
		}

		final String sep = File.separator;
		final String volumeElement;
		if (volumeAbsPath.endsWith(sep)) {
			volumeElement = volumeAbsPath.substring(0, volumeAbsPath.length() - 1);
		} else {
			volumeElement = volumeAbsPath;
		}

		String rootFolder = getTreeDocumentPath(uri);
		if (rootFolder.endsWith(sep)) {
			rootFolder = rootFolder.substring(0, rootFolder.length() - 1);
		}

		if (rootFolder.length() > 0) {
			if (rootFolder.startsWith(sep)) {
				return volumeElement + rootFolder;
			} else {
				return volumeElement + sep + rootFolder;
			}
		} else {
			return volumeElement;
		}
	}

	/**
	 * Returns null when the name has no extension or MimeTypeMap has no type for it.
	 */
	public static String getMimeType(String filename) {
		String type = null;
		String ext = getFileExtension(filename);
		if (ext != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(ext);
		}
		return type;
	}

	/**
	 * The fixed-location probe is tried first. If that finds nothing, the per-app external files
	 * dirs are used, skipping index 0 (primary storage) and cutting each path at "/Android/data/"
	 * to get the volume root. Whichever root is chosen, its last path segment is saved as the SD
	 * card name preference.
	 */
	public static String getSdCardPath(Context context) {
		String sdPath = null;
		try {
			sdPath = findSecondaryStoragePath(context);
			if (!sdPath.isEmpty()) {
				DebugLog.logi("SD Card Path: " + sdPath);
				File f0 = new File(sdPath);
				// A probed path with a File.length() of zero is treated as unusable, and null is
				// returned without falling back to the files dirs.
				if (f0.length() == 0) {
					return null;
				}
			} else {
				File[] dirs = ContextCompat.getExternalFilesDirs(context, "mounted");
				if (dirs != null && dirs.length >= 2) {
					// exclude primary external storage
					for (int i = 1; i < dirs.length; i++) {
						File file = dirs[i];
						if (file != null) {
							String path = file.getPath();
							int index = path.indexOf("/Android/data/");
							String sdDir = path.substring(0, index);
							File f0 = new File(sdDir);
							if (f0.length() != 0) {
								try {
									String arr[] = sdDir.split("\\/");
									SharedPreference.setString(context, "bestplayer_pref_key_sdcard_name", arr[arr.length - 1]);
								} catch (Exception ignored) {
								}
								return path.substring(0, index);
							}
						}
					}
				}
				return null;
			}

		} catch (Exception ex) {
			return null;
		}

		try {
			String arr[] = sdPath.split("\\/");
			SharedPreference.setString(context, "bestplayer_pref_key_sdcard_name", arr[arr.length - 1]);
			DebugLog.logi("SD Card Name: " + arr[arr.length - 1]);
		} catch (Exception ignored) {
		}
		return sdPath;
	}

	private static String findSecondaryStoragePath(Context context) {
		try {
			// The SECONDARY_STORAGE environment variable wins when it names an existing path.
			// Otherwise the candidates below are tested in order, and the first existing one is
			// returned.
			File evnPath = new File((System.getenv("SECONDARY_STORAGE") == null) ? "" : System.getenv("SECONDARY_STORAGE"));
			if (evnPath.exists()) {
				return evnPath.getAbsolutePath();
			}

			// try other way
			String[] paths = new String[19];
			paths[0] = "/storage/sdcard1";
			paths[1] = "/storage/extsdcard";
			paths[2] = "/storage/sdcard0/external_sdcard";
			paths[3] = "/mnt/extsdcard";
			paths[4] = "/mnt/sdcard/external_sd";
			paths[5] = "/mnt/external_sd";
			paths[6] = "/mnt/media_rw/sdcard1";
			paths[7] = "/removable/microsd";
			paths[8] = "/mnt/emmc";
			paths[9] = "/storage/external_SD";
			paths[10] = "/storage/ext_sd";
			paths[11] = "/storage/removable/sdcard1";
			paths[12] = "/data/sdext";
			paths[13] = "/data/sdext2";
			paths[14] = "/data/sdext3";
			paths[15] = "/data/sdext4";
			paths[16] = "/sdcard1";
			paths[17] = "/sdcard2";
			paths[18] = "/storage/microsd";

			for (String path : paths) {
				try {
					File file = new File(path);
					if (file.exists()) {
						// On devices whose info string contains this marker, "/storage/sdcard1" is
						// skipped and the search moves to the next candidate.
						if (UtilsLib.getInfoDevices(context).contains("P01Y") && file.getPath().contains("/storage/sdcard1")) {

						} else {
							return file.getAbsolutePath();
						}
					}
				} catch (Exception e) {
					DebugLog.loge(e);
				}
			}
		} catch (Exception ex) {
			return "";
		}

		// An empty string, not null, means no card was found. getSdCardPath relies on that when it
		// calls isEmpty.
		return "";
	}

	/**
	 * The name is the last element of getSdCardPath's result, so calling this also refreshes the
	 * stored card-name preference.
	 */
	public static String getSdCardName(Context context) {
		String sdPath = getSdCardPath(context);
		String pathName = "unknow_zz";
		if (sdPath != null) {
			File f = new File(sdPath);
			pathName = f.getName();
		}

		return pathName;
	}

	/**
	 * Load info for File from MediaStore
	 *
	 * @param path    of FileInfo
	 */
	public static Song loadSongFromMediaStore(Context context, String path) {
		if (context == null)
			return null;
		Cursor cursor = null;
		ContentResolver resolver = context.getContentResolver();

		Song result = null;
		Uri musicUri = Media.EXTERNAL_CONTENT_URI;
		String[] projection = { Media._ID, Media.TITLE, Media.TRACK, Media.YEAR, Media.DURATION, Media.DATA, Media.DATE_ADDED, Media.ALBUM_ID, Media.ALBUM, Media.ARTIST_ID, Media.ARTIST,
		};

		// conditions
		String selection = Media.DATA + "=?";
		String[] selectionArgs = { path };

		// do query
		try {
			cursor = resolver.query(musicUri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// get data from cursor
				int songID = cursor.getInt(0);
				String title = cursor.getString(1);
				int track = cursor.getInt(2);
				int year = cursor.getInt(3);
				long duration = cursor.getLong(4);
				String data = cursor.getString(5);
				long dateAdded = cursor.getLong(6);
				long albumID = cursor.getLong(7);
				String album = cursor.getString(8);
				int artistID = cursor.getInt(9);
				String artist = cursor.getString(10);

				File fileSrc = new File(data);
				// When the MediaStore has no duration, the tag library's track length in seconds
				// is converted to milliseconds: 245 s becomes 245000. If the file can't be read,
				// the value is left as it was.
				if (duration <= 0) {
					try {
						AudioFile audioFile = AudioFileIO.read(fileSrc);
						duration = audioFile.getAudioHeader().getTrackLength() * 1000;
					} catch (Exception ignored) {
					}
				}

				result = new Song(songID, title, track, year, duration, data, dateAdded, albumID, album, artistID, artist);

				// set folder for song
				try {
					File folder = fileSrc.getParentFile();
					// The parent folder is looked up by path and created in the database when
					// absent, so the song can carry a folder id. A failure here is logged and the
					// song is still saved.
					Folder f = AppLocator.getInstance().getGreenDAOHelper().getFolderByPath(folder.getPath());
					if (f == null) {
						f = new Folder(folder.getName(), folder.getPath(), folder.lastModified());
						AppLocator.getInstance().getGreenDAOHelper().saveFolder(f);
					}
					result.setFolderId(f.getId());
				} catch (Exception ex) {
					DebugLog.loge(ex);
				}

				// save song
				AppLocator.getInstance().getGreenDAOHelper().saveSong(result);
			}
		} catch (Exception ex) {
			DebugLog.loge(ex);
		} finally {
			// release curor
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
				}
			}
		}

		return result;
	} // end loadSongFromMediaStore

	/**
	 * Everything after the first occurrence of the stored card name is taken, minus the leading
	 * separator. The default "extSdCard" applies when getSdCardPath has never stored a name.
	 */
	private static String getRelativePathOnSdCard(Context context, String absolutePath) {
		try {
			String sdName = SharedPreference.getString(context, "bestplayer_pref_key_sdcard_name", "extSdCard");
			int index = absolutePath.indexOf(sdName);
			String relativePath = "";
			try {
				relativePath = absolutePath.substring(index + sdName.length()).trim();
			} catch (Exception ex) {
				DebugLog.loge(ex);
			}

			if (relativePath.length() > 0) {
				return relativePath.substring(1).trim();
			}

			return relativePath;
		} catch (Exception ex) {
			DebugLog.loge(ex);
		}

		return "";
	}

	public static String formatModifiedTime(String path, String dateTimePattern) {
		File tmp = new File(path);
		// File.lastModified gives 0 for a missing file, so such a path formats as the epoch date.
		Date dateObject = new Date(tmp.lastModified());
		SimpleDateFormat sdf = new SimpleDateFormat(dateTimePattern);
		return sdf.format(dateObject);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String getTreeVolumeId(Uri uri) {
		final String docId = DocumentsContract.getTreeDocumentId(uri);
		final String[] split = docId.split(":");

		if (split.length > 0) {
			return split[0];
		} else {
			return null;
		}
	}

	/**
	 * StorageManager.getVolumeList and the StorageVolume getters are reached by reflection. The id
	 * "primary" matches the primary volume, and any other id must equal a volume uuid. Any
	 * reflection failure, or a device below Lollipop, gives null.
	 */
	private static String getVolumePathByUuid(final String volumeUuid, Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return null;

		try {
			final StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

			Class<?> storageVolumeClazz = null;
			storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");

			final Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
			final Method getUuid = storageVolumeClazz.getMethod("getUuid");
			final Method getPath = storageVolumeClazz.getMethod("getPath");
			final Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
			final Object result = getVolumeList.invoke(mStorageManager);

			final int length = Array.getLength(result);

			for (int i = 0; i < length; i++) {
				final Object storageVolumeElement = Array.get(result, i);
				final String uuid = (String) getUuid.invoke(storageVolumeElement);
				final Boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);

				// primary volume?
				if (primary && "primary".equals(volumeUuid)) {
					return (String) getPath.invoke(storageVolumeElement);
				}

				// other volumes?
				if (uuid != null) {
					if (uuid.equals(volumeUuid)) {
						return (String) getPath.invoke(storageVolumeElement);
					}
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * From Lollipop on, this is true only when a tree URI is stored, the relative path is
	 * non-empty and every segment is found under the tree. Otherwise it stays false. Below
	 * Lollipop it is File.canWrite on the path.
	 */
	public static boolean canWriteFile(Context context, String file) {
		boolean canWrite = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// get Tree Uri
			String treeUri = SharedPreference.getString(context, "com.talrera.music.mp3TREE_URI", "");

			if (!TextUtils.isEmpty(treeUri)) {

				Uri uri = Uri.parse(treeUri);
				DocumentFile treeFile = DocumentFile.fromTreeUri(context, uri);

				// get relative path on SDCard
				String relativePath = getRelativePathOnSdCard(context, file);
				if (!relativePath.isEmpty()) {
					String parts[] = relativePath.split("\\/");
					for (String part : parts) {
						treeFile = treeFile.findFile(part);
						if (treeFile == null) {
							return false;
						}
					}

					return true;
				}

			}
		} else {
			canWrite = new File(file).canWrite();
		}

		return canWrite;
	}

	/**
	 * Same lowercase endsWith test as the other suffix checks, against FileSuffixes.primary.
	 */
	public static boolean hasPrimarySuffix(String path) {
		path = path.toLowerCase();
		for (int i = 0; i < FileSuffixes.primary.length; i++) {
			if (path.endsWith(FileSuffixes.primary[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * SD card paths on Lollipop+ go through the stored document tree and need tree permission.
	 * Other directories are deleted recursively. A single file is deleted with File.delete and its
	 * path is then passed to MediaScanner.scanFile.
	 */
	public FileResult deleteFile(Context context, File fileEx) {
		if (context == null)
			return new FileResult(false, "Context is NULL");

		if (isOnSdCard(context, fileEx.getPath()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (hasSdCardPermission(context)) {
				return deleteFileOnSdCard(context, fileEx);
			} else {
				// SDCard DO NOT PERMISSION
				return new FileResult(false, context.getString(R.string.bestplayer_msg_need_sdcard_access_permission));
			}
		} else {
			try {
				if (fileEx.isDirectory()) {
					return deleteFolderRecursive(context, fileEx);
				}

				if (fileEx.delete()) {
					MediaScanner.scanFile(context, fileEx.getAbsolutePath());
					return new FileResult(true, context.getString(R.string.bestplayer_msg_delete_ok));
				} else {
					return new FileResult(false, context.getString(R.string.bestplayer_msg_delete_failed));
				}
			} catch (Exception e) {
				return new FileResult(false, context.getString(R.string.bestplayer_msg_delete_failed));
			}

		}

	}

	/**
	 * Primary external storage root as reported by Environment, independent of any SD card
	 * detection above.
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

} // end class StorageFileUtils
