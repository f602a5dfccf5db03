/*
 * Shows a dialog whose only content is a drawn grid of twelve colour swatches, four to a row.
 * SwatchView sizes itself to square cells, paints each swatch and outlines the one equal to the
 * initial colour. A lifted touch is mapped by colorAt to a swatch, reported to the listener, and
 * then closes the dialog. The dismiss listener set in the constructor calls disMissDialog on every
 * dismiss, including the one after a pick.
 */
package com.valnedor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dialog with a grid of colour swatches; tapping one reports it and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

  public interface OnColorChangedListener {
    void colorChanged(int color);

    void disMissDialog();
  }

  static final int[] COLORS = { Color.WHITE, Color.LTGRAY, Color.GRAY, Color.BLACK, Color.RED,
    0xFFFF8800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8800FF, Color.MAGENTA };
  static final int COLUMNS = 4;

  private final OnColorChangedListener listener;
  private final int initialColor;

  public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
    super(context);
    this.listener = listener;
    this.initialColor = initialColor;
    setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        ColorPickerDialog.this.listener.disMissDialog();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Pick a color");
    setContentView(new SwatchView(getContext()));
  }

  /** The colour of the swatch under (x, y) in a view of the given size. */
  static int colorAt(float x, float y, int width, int height) {
    // rows is 3 for the 12 colours, and the clamps keep touches on or past an edge in range. In a
    // 480x360 view, x=250 and y=300 give column 250*4/480=2 and row 300*3/360=2, which is index
    // 10.
    int rows = COLORS.length / COLUMNS;
    int column = Math.min(COLUMNS - 1, Math.max(0, (int) (x * COLUMNS / width)));
    int row = Math.min(rows - 1, Math.max(0, (int) (y * rows / height)));
    return COLORS[row * COLUMNS + column];
  }

  class SwatchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    SwatchView(Context context) {
      super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      if (width == 0)
        width = 480;
      // The height is width*rows/columns, so the cells come out square: a width of 480 gives a
      // height of 360. A width of 0 falls back to 480.
      setMeasuredDimension(width, width * (COLORS.length / COLUMNS) / COLUMNS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      float cell = (float) getWidth() / COLUMNS;
      for (int i = 0; i < COLORS.length; i++) {
        float left = (i % COLUMNS) * cell;
        float top = (i / COLUMNS) * cell;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLORS[i]);
        canvas.drawRect(left + 4, top + 4, left + cell - 4, top + cell - 4, paint);
        // The outline is drawn after the fill, at a 2px inset over the 4px gap around the swatch.
        // Only an exact ARGB match is outlined.
        if (COLORS[i] == initialColor) {
          paint.setStyle(Paint.Style.STROKE);
          paint.setStrokeWidth(4);
          paint.setColor(Color.DKGRAY);
          canvas.drawRect(left + 2, top + 2, left + cell - 2, top + cell - 2, paint);
        }
      }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        listener.colorChanged(colorAt(event.getX(), event.getY(), getWidth(), getHeight()));
        dismiss();
      }
      return true;
    }
  }
}
