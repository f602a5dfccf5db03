package com.valnedor.obj;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep the owner alive.
 */
public class WeakHandler<T> extends Handler {
  private final WeakReference<T> owner;

  public WeakHandler(T owner) {
    this.owner = new WeakReference<T>(owner);
  }

  /** The owner, or null once it has been collected. */
  public T getOwner() {
    return owner.get();
  }
}
