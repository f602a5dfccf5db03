/*
 * Replacement for the EcoGallery library's adapter view (outside code that no registry serves):
 * a view group fed by an adapter that reports taps on its items.
 */
package us.feras.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class EcoGalleryAdapterView<T extends Adapter> extends ViewGroup {

  public interface OnItemClickListener {
    void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id);
  }

  private OnItemClickListener onItemClickListener;

  public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  public boolean performItemClick(View view, int position, long id) {
    if (onItemClickListener == null)
      return false;
    onItemClickListener.onItemClick(this, view, position, id);
    return true;
  }

  public abstract void setAdapter(T adapter);

  public abstract void setSelection(int position);
}
