/*
 * Replacement for the ffmpeg-based metadata retriever (a native library that no registry serves
 * for a JVM). It asks the machine's ffprobe and ffmpeg.
 */
package com.videoeditting.cut;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FFmpegMediaMetadataRetriever {
  private String path;
  private final Map<String, String> metadata = new HashMap<String, String>();

  /** Throws IllegalArgumentException when ffprobe cannot read the file as media with a length. */
  public void setDataSource(String path) {
    this.path = path;
    metadata.clear();
    String out;
    try {
      out = new String(run("ffprobe", "-v", "error", "-show_entries",
        "format=duration:stream=width,height:stream_tags=rotate:stream_side_data=rotation", "-of",
        "default=noprint_wrappers=1", path), "UTF-8");
    } catch (IOException e) {
      throw new IllegalArgumentException("cannot read " + path, e);
    }
    for (String line : out.split("\n")) {
      int eq = line.indexOf('=');
      if (eq < 0)
        continue;
      String key = line.substring(0, eq).trim();
      String value = line.substring(eq + 1).trim();
      if (key.equals("duration") && !value.equals("N/A"))
        metadata.put("duration", String.valueOf(Math.round(Double.parseDouble(value) * 1000)));
      else if (key.equals("width") || key.equals("height"))
        metadata.put("video_" + key, value);
      else if (key.equals("TAG:rotate"))
        putRotation(Integer.parseInt(value));
      else if (key.equals("rotation"))
        // a display matrix turns the other way: -90 is a video to be shown turned 90 clockwise
        putRotation(-Integer.parseInt(value));
    }
    if (!metadata.containsKey("duration"))
      throw new IllegalArgumentException("not a media file: " + path);
  }

  private void putRotation(int degrees) {
    int rotate = ((degrees % 360) + 360) % 360;
    if (rotate != 0)
      metadata.put("rotate", String.valueOf(rotate));
  }

  /**
   * "duration" in ms as text; "rotate" as "90", "180" or "270", null when not rotated;
   * "video_width" and "video_height" as stored, before any rotation.
   */
  public String extractMetadata(String key) {
    return metadata.get(key);
  }

  /** The frame at the given time in microseconds, or null. */
  public Bitmap getFrameAtTime(long timeUs) {
    try {
      byte[] png = run("ffmpeg", "-v", "error", "-ss",
        String.format(Locale.US, "%.3f", timeUs / 1000000.0), "-i", path, "-frames:v", "1", "-f",
        "image2pipe", "-vcodec", "png", "-");
      return BitmapFactory.decodeByteArray(png, 0, png.length);
    } catch (IOException e) {
      return null;
    }
  }

  public void release() {
    metadata.clear();
  }

  private static byte[] run(String... command) throws IOException {
    Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    process.getOutputStream().close();
    InputStream in = process.getInputStream();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int read;
    while ((read = in.read(buffer)) != -1)
      bytes.write(buffer, 0, read);
    try {
      if (process.waitFor() != 0)
        throw new IOException(command[0] + " failed on its input");
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException(e);
    }
    return bytes.toByteArray();
  }
}
