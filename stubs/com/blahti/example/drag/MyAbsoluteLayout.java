/*
 * Replacement for the drag-and-drop sample's absolute layout (outside code that no registry
 * serves): a layout that places each child at the x and y of its LayoutParams.
 */
package com.blahti.example.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MyAbsoluteLayout extends ViewGroup {

  public MyAbsoluteLayout(Context context) {
    super(context);
  }

  public MyAbsoluteLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Children are sized and placed with no padding added, unlike Android's AbsoluteLayout, which
   * adds the layout's padding to each child's x and y.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = 0;
    int height = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE)
        continue;
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      LayoutParams lp = (LayoutParams) child.getLayoutParams();
      width = Math.max(width, lp.x + child.getMeasuredWidth());
      height = Math.max(height, lp.y + child.getMeasuredHeight());
    }
    setMeasuredDimension(resolveSize(width, widthMeasureSpec),
      resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE)
        continue;
      LayoutParams lp = (LayoutParams) child.getLayoutParams();
      child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
    }
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return p instanceof LayoutParams;
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new LayoutParams(p.width, p.height, 0, 0);
  }

  public static class LayoutParams extends ViewGroup.LayoutParams {
    public int x;
    public int y;

    public LayoutParams(int width, int height, int x, int y) {
      super(width, height);
      this.x = x;
      this.y = y;
    }

    /** Reads android:layout_x and android:layout_y. */
    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray a = context.obtainStyledAttributes(attrs,
        new int[] { android.R.attr.layout_x, android.R.attr.layout_y });
      x = a.getDimensionPixelOffset(0, 0);
      y = a.getDimensionPixelOffset(1, 0);
      a.recycle();
    }
  }
}
