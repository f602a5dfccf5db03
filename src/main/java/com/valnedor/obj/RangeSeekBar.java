/*
 * Keeps three positions as fractions from 0 to 1 of the span between two bounds of any Number
 * type: the start thumb, the end thumb and a progress mark. It converts these fractions to pixels
 * for drawing and converts touch x back to fractions. A touch down near a thumb selects it and
 * starts tracking; each move and the lift then shift that thumb without letting it cross the
 * other. The listener gets the values, mapped back to the bounds' type, on lift or cancel, and
 * also on each move when notifyWhileDragging is set. Progress changes only through
 * setProgressValue.
 */
package com.valnedor.obj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with a start thumb, an end thumb and a progress mark between absolute bounds. Dragging a
 * thumb moves its value; the listener hears of the change, and of the touch going down and up.
 */
public class RangeSeekBar<T extends Number> extends View {

  public interface OnRangeSeekBarChangeListener<T> {
    void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, T progress);

    void startSeekBarTracking(RangeSeekBar<?> bar);

    void stopSeekBarTracking(RangeSeekBar<?> bar);
  }

  private enum Thumb {
    MIN, MAX
  }

  private static final float THUMB_RADIUS = 24;

  private final T absoluteMin, absoluteMax;
  private final double min, max;
  // Normalized positions, 0 to 1.
  private double normalizedMin = 0d, normalizedMax = 1d, normalizedProgress = 0d;
  private Thumb pressedThumb = null;
  private boolean notifyWhileDragging = false;
  private OnRangeSeekBarChangeListener<T> listener;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
    super(context);
    this.absoluteMin = absoluteMin;
    this.absoluteMax = absoluteMax;
    // The bounds are kept as doubles for the arithmetic; the original objects decide the returned
    // type in valueOf.
    min = absoluteMin.doubleValue();
    max = absoluteMax.doubleValue();
  }

  public void setNotifyWhileDragging(boolean flag) {
    notifyWhileDragging = flag;
  }

  public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
    this.listener = listener;
  }

  public T getSelectedMinValue() {
    return valueOf(normalizedMin);
  }

  public T getSelectedMaxValue() {
    return valueOf(normalizedMax);
  }

  public T getSelectedProgressValue() {
    return valueOf(normalizedProgress);
  }

  public void setProgressValue(T value) {
    normalizedProgress = normalize(value.doubleValue());
    invalidate();
  }

  private double normalize(double value) {
    // Equal bounds map every value to 0, which avoids a division by zero. Values outside the
    // bounds are clamped.
    return max == min ? 0d : Math.max(0d, Math.min(1d, (value - min) / (max - min)));
  }

  @SuppressWarnings("unchecked")
  private T valueOf(double normalized) {
    // With Long bounds 0 and 10000, 0.25 gives 2500.0 and then Long 2500. Any type other than
    // Long, Integer or Float comes back as a Double.
    double v = min + normalized * (max - min);
    if (absoluteMin instanceof Long)
      return (T) Long.valueOf(Math.round(v));
    if (absoluteMin instanceof Integer)
      return (T) Integer.valueOf((int) Math.round(v));
    if (absoluteMin instanceof Float)
      return (T) Float.valueOf((float) v);
    return (T) Double.valueOf(v);
  }

  private float padding() {
    return THUMB_RADIUS;
  }

  private float toScreen(double normalized) {
    // The track is inset by the thumb radius on each side, so thumbs at 0 and 1 stay inside the
    // view. On a 448px view, 0.5 maps to 24+0.5*400=224.
    return (float) (padding() + normalized * (getWidth() - 2 * padding()));
  }

  private double toNormalized(float x) {
    float width = getWidth() - 2 * padding();
    return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - padding()) / width));
  }

  private Thumb thumbAt(float x) {
    float toMin = Math.abs(x - toScreen(normalizedMin));
    float toMax = Math.abs(x - toScreen(normalizedMax));
    // A touch more than two radii (48px) from both thumbs presses neither.
    if (Math.min(toMin, toMax) > 2 * THUMB_RADIUS)
      return null;
    // With both thumbs together, the end thumb is taken when the start one sits at 0.
    return toMin < toMax || (toMin == toMax && normalizedMin > 0d) ? Thumb.MIN : Thumb.MAX;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
      : MeasureSpec.getSize(widthMeasureSpec);
    // The height is one thumb diameter; an unspecified width falls back to 200.
    setMeasuredDimension(width, (int) (THUMB_RADIUS * 2));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float y = getHeight() / 2f;
    paint.setStrokeWidth(6);
    paint.setColor(Color.GRAY);
    canvas.drawLine(padding(), y, getWidth() - padding(), y, paint);
    paint.setColor(0xFF1E88E5);
    canvas.drawLine(toScreen(normalizedMin), y, toScreen(normalizedMax), y, paint);
    paint.setColor(Color.RED);
    float progress = toScreen(normalizedProgress);
    canvas.drawLine(progress, 0, progress, getHeight(), paint);
    paint.setColor(Color.DKGRAY);
    canvas.drawCircle(toScreen(normalizedMin), y, THUMB_RADIUS * 0.8f, paint);
    canvas.drawCircle(toScreen(normalizedMax), y, THUMB_RADIUS * 0.8f, paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled())
      return false;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pressedThumb = thumbAt(event.getX());
        if (pressedThumb == null)
          return super.onTouchEvent(event);
        setPressed(true);
        if (listener != null)
          listener.startSeekBarTracking(this);
        trackTouchEvent(event);
        // This keeps a scrolling parent from taking over the gesture while a thumb is being
        // dragged.
        if (getParent() != null)
          getParent().requestDisallowInterceptTouchEvent(true);
        break;
      case MotionEvent.ACTION_MOVE:
        if (pressedThumb != null) {
          trackTouchEvent(event);
          if (notifyWhileDragging)
            notifyChange();
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (pressedThumb != null) {
          // The lift position is applied before the final notify, so the listener sees the point
          // where the finger left.
          trackTouchEvent(event);
          setPressed(false);
          pressedThumb = null;
          notifyChange();
          if (listener != null)
            listener.stopSeekBarTracking(this);
        }
        break;
    }
    return true;
  }

  /** Moves the pressed thumb to the touch, never past the other thumb. */
  private void trackTouchEvent(MotionEvent event) {
    double value = toNormalized(event.getX());
    if (pressedThumb == Thumb.MIN)
      normalizedMin = Math.min(value, normalizedMax);
    else if (pressedThumb == Thumb.MAX)
      normalizedMax = Math.max(value, normalizedMin);
    invalidate();
  }

  private void notifyChange() {
    // The values are rebuilt from the fractions on each call, so an Integer or Long range reports
    // rounded whole numbers.
    if (listener != null)
      listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(),
        getSelectedProgressValue());
  }
}
