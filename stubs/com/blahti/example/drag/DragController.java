/*
 * Replacement for the drag-and-drop sample's controller: startDrag makes the view follow the
 * finger over the DragLayer until it lifts, and the drop target then keeps it where it was let go.
 */
package com.blahti.example.drag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DragController {
  public static final int DRAG_ACTION_MOVE = 0;

  private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
  private View dragView;
  private float downX, downY;
  private int startLeft, startTop;

  public DragController(Context context) {
  }

  public void addDropTarget(DropTarget target) {
    dropTargets.add(target);
  }

  /** Starts dragging v; the touch that is going down is where the drag is measured from. */
  public void startDrag(View v, DragLayer layer, Object dragInfo, int dragAction) {
    dragView = v;
    startLeft = v.getLeft();
    startTop = v.getTop();
  }

  boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      downX = ev.getX();
      downY = ev.getY();
      return false;
    }
    return dragView != null && onTouchEvent(ev);
  }

  boolean onTouchEvent(MotionEvent ev) {
    if (dragView == null)
      return false;
    int x = startLeft + Math.round(ev.getX() - downX);
    int y = startTop + Math.round(ev.getY() - downY);
    switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE:
        MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) dragView.getLayoutParams();
        lp.x = x;
        lp.y = y;
        dragView.offsetLeftAndRight(x - dragView.getLeft());
        dragView.offsetTopAndBottom(y - dragView.getTop());
        break;
      case MotionEvent.ACTION_UP:
        for (DropTarget target : dropTargets)
          target.onDrop(dragView, x, y);
        dragView = null;
        break;
      case MotionEvent.ACTION_CANCEL:
        dragView = null;
        break;
    }
    return true;
  }
}
