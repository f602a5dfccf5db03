/*
 * Stand-in for the device's media store (a system provider that no registry serves), for the
 * host to register under the authority "media". It serves the media files found under external
 * storage at content://media/external/{images,video,audio}/media[/<id>] and answers thumbnail
 * requests with the image itself, or with a frame of the video that the machine's ffmpeg makes.
 */
package media.store;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
  static final Map<String, List<String>> EXTENSIONS = new HashMap<String, List<String>>();
  static final Map<String, String> MIME = new HashMap<String, String>();

  static {
    EXTENSIONS.put("images", Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    EXTENSIONS.put("video", Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi"));
    EXTENSIONS.put("audio", Arrays.asList("mp3", "wav", "aac", "m4a", "ogg", "amr", "flac"));
    MIME.put("images", "image/");
    MIME.put("video", "video/");
    MIME.put("audio", "audio/");
  }

  // Ids stay with their files for as long as the provider lives.
  private final Map<String, Long> ids = new HashMap<String, Long>();
  private final Map<Long, String> paths = new HashMap<Long, String>();

  @Override
  public boolean onCreate() {
    return true;
  }

  private synchronized long idOf(String path) {
    Long id = ids.get(path);
    if (id == null) {
      // Ids count up from 1 in the order files are first seen and live only in memory, unlike the
      // device's media store, whose ids persist.
      id = (long) ids.size() + 1;
      ids.put(path, id);
      paths.put(id, path);
    }
    return id;
  }

  /** The store's files of one kind, sorted by path. */
  private List<File> scan(String kind) {
    List<File> found = new ArrayList<File>();
    collect(Environment.getExternalStorageDirectory(), EXTENSIONS.get(kind), found);
    Collections.sort(found);
    return found;
  }

  private static void collect(File dir, List<String> extensions, List<File> found) {
    File[] files = dir.listFiles();
    if (files == null || extensions == null)
      return;
    for (File file : files) {
      String name = file.getName().toLowerCase(Locale.US);
      if (file.isDirectory())
        collect(file, extensions, found);
      else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1)))
        found.add(file);
    }
  }

  /**
   * The file that a Uri like content://media/external/video/media/3 stands for, or null. Ids are
   * given out by scans, so an id names a file that a scan has listed.
   */
  private synchronized File fileOf(Uri uri) {
    List<String> segments = uri.getPathSegments();
    if (segments.size() != 4 || !EXTENSIONS.containsKey(segments.get(1)))
      return null;
    String path;
    try {
      path = paths.get(Long.parseLong(segments.get(3)));
    } catch (NumberFormatException e) {
      return null;
    }
    if (path == null)
      return null;
    File file = new File(path);
    String name = file.getName().toLowerCase(Locale.US);
    boolean ofKind = EXTENSIONS.get(segments.get(1)).contains(name.substring(name.lastIndexOf('.') + 1));
    return ofKind && file.isFile() ? file : null;
  }

  /**
   * Selection, its arguments and the sort order are ignored, unlike the device's media store,
   * which filters and sorts by them; an item id resolves only after a scan has listed that file.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
    String sortOrder) {
    List<String> segments = uri.getPathSegments();
    if (segments.size() < 3 || !EXTENSIONS.containsKey(segments.get(1)))
      return null;
    String kind = segments.get(1);
    if (projection == null)
      projection = new String[] { "_id", "_data", "_display_name", "title", "mime_type", "_size" };
    MatrixCursor cursor = new MatrixCursor(projection);
    List<File> files = segments.size() == 4 ? new ArrayList<File>() : scan(kind);
    File item = segments.size() == 4 ? fileOf(uri) : null;
    if (item != null)
      files.add(item);
    for (File file : files) {
      Object[] row = new Object[projection.length];
      for (int i = 0; i < projection.length; i++)
        row[i] = column(projection[i], kind, file);
      cursor.addRow(row);
    }
    return cursor;
  }

  private Object column(String name, String kind, File file) {
    String fileName = file.getName();
    String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    if (name.equals("_id"))
      return idOf(file.getAbsolutePath());
    if (name.equals("_data"))
      return file.getAbsolutePath();
    if (name.equals("_display_name"))
      return fileName;
    if (name.equals("title"))
      return fileName.substring(0, fileName.lastIndexOf('.'));
    // The type is the kind plus the extension, so mkv gives video/mkv and mp3 gives audio/mp3,
    // where the device reports video/x-matroska and audio/mpeg.
    if (name.equals("mime_type"))
      return MIME.get(kind) + (extension.equals("jpg") ? "jpeg" : extension);
    if (name.equals("_size"))
      return file.length();
    return null;
  }

  @Override
  public String getType(Uri uri) {
    File file = fileOf(uri);
    return file == null ? null : (String) column("mime_type", uri.getPathSegments().get(1), file);
  }

  /** A thumbnail: the image itself, or a JPEG frame of the video made with ffmpeg. */
  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
    throws FileNotFoundException {
    // An image comes back whole and unscaled, and thumbnail options in opts are ignored.
    File file = fileOf(uri);
    if (file == null)
      throw new FileNotFoundException(uri.toString());
    String kind = uri.getPathSegments().get(1);
    if (kind.equals("video"))
      file = videoFrame(file);
    else if (!kind.equals("images"))
      throw new FileNotFoundException("no thumbnail for " + uri);
    return new AssetFileDescriptor(
      ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
      AssetFileDescriptor.UNKNOWN_LENGTH);
  }

  private File videoFrame(File video) throws FileNotFoundException {
    File frame = new File(getContext().getCacheDir(), "thumb" + idOf(video.getAbsolutePath())
      + ".jpg");
    try {
      Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i",
        video.getAbsolutePath(), "-frames:v", "1", frame.getAbsolutePath())
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      if (process.waitFor() != 0 || !frame.exists())
        throw new FileNotFoundException("no frame in " + video);
    } catch (IOException e) {
      throw new FileNotFoundException(e.getMessage());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new FileNotFoundException(e.getMessage());
    }
    return frame;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("the media store stand-in is read-only");
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("the media store stand-in is read-only");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("the media store stand-in is read-only");
  }
}
