/*
 * Replacement for the edmodo range bar (the served 1.0.0 has none of the members the app
 * calls): a timeline from 0 to a total, with a tick at each clip boundary and one thumb that the
 * finger drags.
 */
package com.edmodo.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class RangeBar extends View {

  public interface OnRangeBarChangeListener {
    /**
     * The index arrives as one float with separate start and stop tracking calls, where the public
     * edmodo listener's onIndexChangeListener takes left and right thumb indexes as ints.
     */
    void onIndexChangeListener(RangeBar rangeBar, float leftThumbIndex);

    void onStartTrackingTouch();

    void onStopTrackingTouch();
  }

  private static final float PADDING = 24;

  private final ArrayList<Integer> ticks = new ArrayList<Integer>();
  private int total = 0;
  private int progress = 0;
  private OnRangeBarChangeListener listener;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public RangeBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** The clips' lengths and their sum: ticks stand where one clip ends and the next begins. */
  public void setArrayTick(ArrayList<Integer> clipLengths, int total) {
    this.total = total;
    ticks.clear();
    int end = 0;
    for (int i = 0; i < clipLengths.size() - 1; i++) {
      end += clipLengths.get(i);
      ticks.add(end);
    }
    invalidate();
  }

  public ArrayList<Integer> getTicks() {
    return ticks;
  }

  public int getTotal() {
    return total;
  }

  public void setProgress(int progress) {
    this.progress = Math.max(0, Math.min(total, progress));
    invalidate();
  }

  public int getProgress() {
    return progress;
  }

  public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
    this.listener = listener;
  }

  private float toScreen(int value) {
    return total == 0 ? PADDING : PADDING + (getWidth() - 2 * PADDING) * value / total;
  }

  private int toValue(float x) {
    float width = getWidth() - 2 * PADDING;
    if (width <= 0)
      return 0;
    return Math.round(Math.max(0f, Math.min(1f, (x - PADDING) / width)) * total);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float y = getHeight() / 2f;
    paint.setStrokeWidth(6);
    paint.setColor(Color.GRAY);
    canvas.drawLine(PADDING, y, getWidth() - PADDING, y, paint);
    paint.setColor(Color.DKGRAY);
    for (int tick : ticks)
      canvas.drawLine(toScreen(tick), y - PADDING / 2, toScreen(tick), y + PADDING / 2, paint);
    paint.setColor(0xFF1E88E5);
    canvas.drawCircle(toScreen(progress), y, PADDING * 0.7f, paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled() || total == 0)
      return false;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (getParent() != null)
          getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null)
          listener.onStartTrackingTouch();
        moveThumb(event.getX());
        break;
      case MotionEvent.ACTION_MOVE:
        moveThumb(event.getX());
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        moveThumb(event.getX());
        if (listener != null)
          listener.onStopTrackingTouch();
        break;
    }
    return true;
  }

  private void moveThumb(float x) {
    setProgress(toValue(x));
    if (listener != null)
      listener.onIndexChangeListener(this, progress);
  }
}
