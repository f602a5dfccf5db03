/*
 * Stand-in for the Flurry analytics agent: sessions are started and ended, nothing is sent.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
  private FlurryAgent() {
  }

  public static void onStartSession(Context context, String apiKey) {
  }

  public static void onEndSession(Context context) {
  }
}
