package com.valnedor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File names, folders and time strings shared by the screens.
 */
public class FileUtilsStatic {
  private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
  private static final String SAVE_FOLDER = "VideoShow";

  /** The save folder with a trailing "/": the outputs and the ffmpeg service's status files. */
  public static final String DEFAULT_CONVERT_DEST_DIR = ROOT + "/" + SAVE_FOLDER + "/";
  public static final String DEFAULT_WATERMARK_DEST_DIR = DEFAULT_CONVERT_DEST_DIR;
  /** The asset folder "fonts" is copied to FONT_DIR + "fonts/", where ffmpeg's drawtext reads it. */
  public static final String FONT_DIR = ROOT + "/" + SAVE_FOLDER + "Font/";

  /** Compared with the form getExtensionWithDot gives. */
  public static final String[] audio_extensions = { ".mp3", ".wav", ".aac", ".m4a", ".ogg",
    ".amr", ".flac", ".wma" };

  /** The save folder, without a trailing "/". */
  public static String getDefaultPath(Context context) {
    return ROOT + "/" + SAVE_FOLDER;
  }

  public static void createDirIfNotExist(String path) {
    File dir = new File(path);
    if (!dir.exists())
      dir.mkdirs();
  }

  /** 65000 gives "01:05"; an hour or more gives "1:01:05". */
  public static String millisToString(long millis) {
    long seconds = millis / 1000;
    long hours = seconds / 3600;
    if (hours > 0)
      return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
    return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
  }

  /** A time that ffmpeg's -ss and -t read: 3723456 gives "01:02:03.456". */
  public static String cutMillisToString(long millis) {
    long seconds = millis / 1000;
    return String.format(Locale.US, "%02d:%02d:%02d.%03d", seconds / 3600, (seconds / 60) % 60,
      seconds % 60, millis % 1000);
  }

  /** The file name: "/a/b/song.mp3" gives "song.mp3". */
  public static String URItoFileName(String path) {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** The file name without its extension: "/a/b/VIDCUT0.mp4" gives "VIDCUT0". */
  public static String URItoTitle(String path) {
    String name = URItoFileName(path);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /** The extension without the dot, "" when there is none: "clip.MP4" gives "MP4". */
  public static String getExtension(String path) {
    String name = URItoFileName(path);
    int dot = name.lastIndexOf('.');
    return dot >= 0 ? name.substring(dot + 1) : "";
  }

  /** The extension with its dot, in lower case: "song.MP3" gives ".mp3". */
  public static String getExtensionWithDot(String path) {
    String ext = getExtension(path);
    return ext.length() == 0 ? "" : "." + ext.toLowerCase(Locale.US);
  }

  /** Starts the audio chooser; the pick comes back to the activity's onActivityResult. */
  public static void selectAudio(Activity activity, int requestCode) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("audio/*");
    activity.startActivityForResult(Intent.createChooser(intent, "Select Audio "), requestCode);
  }

  /** Copies the asset folder "fonts" to path + "fonts/". */
  public static void copyFilesToSdCard(Context context, String path) {
    AssetManager assets = context.getAssets();
    File dir = new File(path, "fonts");
    dir.mkdirs();
    try {
      for (String name : assets.list("fonts")) {
        InputStream in = assets.open("fonts/" + name);
        OutputStream out = new FileOutputStream(new File(dir, name));
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
          out.write(buffer, 0, read);
        in.close();
        out.close();
      }
    } catch (IOException e) {
      Log.e("FileUtilsStatic", "copy fonts: " + e.getMessage());
    }
  }
}
