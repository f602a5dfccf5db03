/*
 * Stand-in for the Google Mobile Ads banner view (no registry serves that SDK for a plain JVM
 * build). A plain view that never loads an ad and so never calls its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
  private AdListener adListener;

  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(AdRequest request) {
  }

  public void setAdListener(AdListener listener) {
    adListener = listener;
  }
}
