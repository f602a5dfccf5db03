/*
 * Replacement for the drag-and-drop sample's drop target: what takes a dragged view when the
 * finger lifts.
 */
package com.blahti.example.drag;

import android.view.View;

public interface DropTarget {
  /** Leaves the dragged view with its top-left corner at (x, y) of the target. */
  void onDrop(View view, int x, int y);
}
