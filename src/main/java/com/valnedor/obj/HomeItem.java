package com.valnedor.obj;

/**
 * One row of the home screen: an icon resource, a title and a short line below it.
 */
public class HomeItem {
  private int icon;
  private String title;
  private String detail;

  public HomeItem(int icon, String title, String detail) {
    this.icon = icon;
    this.title = title;
    this.detail = detail;
  }

  public int getIcon() {
    return icon;
  }

  public String getTitle() {
    return title;
  }

  public String getDetail() {
    return detail;
  }
}
