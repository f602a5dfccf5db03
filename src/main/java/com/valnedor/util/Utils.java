package com.valnedor.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Media store helpers.
 */
public class Utils {
  /** The file path of a media store Uri (its _data column); a file Uri gives its own path. */
  public static String getPathFromContentUri(ContentResolver resolver, Uri uri) {
    if ("file".equals(uri.getScheme()))
      return uri.getPath();
    String path = null;
    Cursor cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
      null, null);
    if (cursor != null) {
      if (cursor.moveToFirst())
        path = cursor.getString(0);
      cursor.close();
    }
    return path;
  }
}
