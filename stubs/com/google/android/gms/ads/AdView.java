/*
 * Stand-in for the Google Mobile Ads banner view (no registry serves that SDK for a plain JVM
 * build). An empty frame, as the real banner is before an ad loads: it never loads one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(AdRequest request) {
  }

  public void setAdListener(AdListener listener) {
  }

  public void destroy() {
  }
}
