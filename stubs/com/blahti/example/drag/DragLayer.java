/*
 * Replacement for the drag-and-drop sample's drag layer: once a drag has started, it takes the
 * following touch events from its children and hands them to the DragController.
 */
package com.blahti.example.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DragLayer extends MyAbsoluteLayout implements DropTarget {
  private DragController dragController;

  public DragLayer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setDragController(DragController controller) {
    dragController = controller;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return dragController != null && dragController.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return dragController != null && dragController.onTouchEvent(ev);
  }

  @Override
  public void onDrop(View view, int x, int y) {
    LayoutParams lp = (LayoutParams) view.getLayoutParams();
    lp.x = x;
    lp.y = y;
    view.requestLayout();
  }
}
