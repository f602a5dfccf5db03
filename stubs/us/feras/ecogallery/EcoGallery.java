/*
 * Replacement for the EcoGallery library's gallery (outside code that no registry serves): a
 * horizontal strip with one view per adapter item, scrolled so that the selected item is centred.
 */
package us.feras.ecogallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

public class EcoGallery extends EcoGalleryAdapterView<Adapter> {
  private Adapter adapter;
  private int selection = 0;
  private final DataSetObserver observer = new DataSetObserver() {
    @Override
    public void onChanged() {
      fill();
    }

    @Override
    public void onInvalidated() {
      fill();
    }
  };

  public EcoGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setAdapter(Adapter adapter) {
    if (this.adapter != null)
      this.adapter.unregisterDataSetObserver(observer);
    this.adapter = adapter;
    if (adapter != null)
      adapter.registerDataSetObserver(observer);
    fill();
  }

  @Override
  public void setSelection(int position) {
    selection = position;
    for (int i = 0; i < getChildCount(); i++)
      getChildAt(i).setSelected(i == position);
    requestLayout();
  }

  private void fill() {
    removeAllViewsInLayout();
    int count = adapter == null ? 0 : adapter.getCount();
    for (int i = 0; i < count; i++) {
      final int position = i;
      // Views are never recycled, since convertView is always null, and there is no fling or drag
      // scrolling, unlike the library's gallery, which reuses views and scrolls by touch.
      View child = adapter.getView(i, null, this);
      child.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          performItemClick(v, position, adapter.getItemId(position));
        }
      });
      addViewInLayout(child, i, generateDefaultLayoutParams(), true);
    }
    if (selection >= count)
      selection = 0;
    requestLayout();
    invalidate();
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      height = Math.max(height, child.getMeasuredHeight());
    }
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
      resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // centre the selected item, then lay the others out on either side of it
    int offset = 0;
    for (int i = 0; i < selection && i < getChildCount(); i++)
      offset += getChildAt(i).getMeasuredWidth();
    int left = (r - l) / 2 - offset;
    if (selection < getChildCount())
      left -= getChildAt(selection).getMeasuredWidth() / 2;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
      left += child.getMeasuredWidth();
    }
  }
}
