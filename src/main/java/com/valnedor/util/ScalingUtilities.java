package com.valnedor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valnedor.obj.Dimension;

/**
 * Decodes and scales photos so that they fit a box while keeping their aspect.
 */
public class ScalingUtilities {
  public enum ScalingLogic {
    FIT
  }

  /**
   * Decodes with the largest whole sample size that keeps the bitmap at least as large as needed
   * to fill the box along its longer side. Returns null when the file is not an image.
   */
  public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic logic) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    if (options.outWidth <= 0 || options.outHeight <= 0)
      return null;
    options.inJustDecodeBounds = false;
    options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth,
      dstHeight);
    return BitmapFactory.decodeFile(path, options);
  }

  static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
    float srcAspect = (float) srcWidth / srcHeight;
    float dstAspect = (float) dstWidth / dstHeight;
    int size = srcAspect > dstAspect ? srcWidth / dstWidth : srcHeight / dstHeight;
    return Math.max(1, size);
  }

  /**
   * Shrinks a size to fit inside the boundary, keeping its aspect; a size that fits already is
   * kept. 1000x500 in 200x150 gives 200x100; 300x600 in 200x150 gives 75x150.
   */
  public static Dimension getScaledDimension(Dimension size, Dimension boundary) {
    int width = size.width;
    int height = size.height;
    if (width > boundary.width) {
      width = boundary.width;
      height = width * size.height / size.width;
    }
    if (height > boundary.height) {
      height = boundary.height;
      width = height * size.width / size.height;
    }
    return new Dimension(width, height);
  }

  /** Draws the whole bitmap, filtered, into a new bitmap of the given size. */
  public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
    ScalingLogic logic) {
    Rect src = new Rect(0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight());
    Rect dst = new Rect(0, 0, dstWidth, dstHeight);
    Bitmap scaled = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
    new Canvas(scaled).drawBitmap(unscaledBitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
    return scaled;
  }
}
