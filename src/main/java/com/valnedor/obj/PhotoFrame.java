package com.valnedor.obj;

/**
 * An item of a strip: a photo, or a video with its length and file path.
 */
public class PhotoFrame {
  /** Each photo lasts two seconds in the made video (ffmpeg reads the frames at -r 1/2). */
  public static final long PHOTO_DURATION = 2000;

  private String location;
  private long duration;
  private String absPath;

  public PhotoFrame(String location) {
    this(location, PHOTO_DURATION, location);
  }

  public PhotoFrame(String location, long duration, String absPath) {
    this.location = location;
    this.duration = duration;
    this.absPath = absPath;
  }

  public String getLocation() {
    return location;
  }

  public long getDuration() {
    return duration;
  }

  public String getAbsPath() {
    return absPath;
  }
}
