package com.valnedor.obj;

/**
 * A font offered in the text dialog: its shown title and its path inside the assets.
 */
public class SpinnerItem {
  private String title;
  private String fontLink;

  public SpinnerItem(String title, String fontLink) {
    this.title = title;
    this.fontLink = fontLink;
  }

  public String getTitle() {
    return title;
  }

  public String getFontLink() {
    return fontLink;
  }
}
