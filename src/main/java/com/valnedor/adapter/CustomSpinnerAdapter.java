/*
 * Shows SpinnerItem titles in a spinner, using the same layout for the closed spinner and for each
 * drop-down row. Each row view keeps its TextView in a ViewHolder stored as the view's tag, so a
 * recycled view skips findViewById.
 */
package com.valnedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnedor.obj.SpinnerItem;

import funimate.musically.video.R;

public class CustomSpinnerAdapter extends ArrayAdapter<SpinnerItem> { 
  Context mContext;

  public CustomSpinnerAdapter(Context context) {
    // Passing 0 as the resource id works because both view methods inflate their own layout rather
    // than relying on ArrayAdapter's.
    super(context, 0); 
    mContext = context; 
  }
  public CustomSpinnerAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
    mContext = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    final ViewHolder viewHolder;
    // A null convertView means there is no view to reuse. The row is inflated against parent for
    // layout params but not attached, because the spinner attaches it itself.
    if (v == null) { 
      LayoutInflater inflater = 
        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
      v = inflater.inflate(R.layout.my_spinner_style, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.title = (TextView) v.findViewById(R.id.spinnerTarget); 
      
      v.setTag( viewHolder );
    } else
      viewHolder = (ViewHolder) v.getTag();
    final SpinnerItem item = getItem(position);

    viewHolder.title.setText(item.getTitle()); 

    return v;
  }

  /**
   * Repeats getView step for step, so drop-down rows match the closed spinner; a change to one
   * usually belongs in both.
   */
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    ViewHolder viewHolder;
    if (v == null) { 
      LayoutInflater inflater = 
        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
      v = inflater.inflate(R.layout.my_spinner_style, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.title = (TextView) v.findViewById(R.id.spinnerTarget); 

      v.setTag(viewHolder);
    } else
      viewHolder = (ViewHolder) v.getTag();
    final SpinnerItem item = getItem(position);
    viewHolder.title.setText(item.getTitle()); 

    return v;
  }

  static class ViewHolder {
    TextView title;
    
  }
}
