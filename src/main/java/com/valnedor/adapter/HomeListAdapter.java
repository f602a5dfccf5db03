/*
 * Binds HomeItem rows for a list: getView inflates the home_item layout only when no recycled row
 * is given, keeps its three child views in a ViewHolder stored as the row's tag, and fills them
 * from the item at the position on every call. Items come in through ArrayAdapter's own add
 * methods, since the constructor passes no list.
 */
package com.valnedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnedor.obj.HomeItem;

import funimate.musically.video.R;

/**
 * Shows each HomeItem as a row with its icon, title and line.
 */
public class HomeListAdapter extends ArrayAdapter<HomeItem> {
  Context mContext;

  public HomeListAdapter(Context context) {
    super(context, 0);
    mContext = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    ViewHolder viewHolder;
    // A recycled row already carries the ViewHolder tag from its first inflate, so findViewById
    // runs only once per row view.
    if (v == null) {
      v = LayoutInflater.from(mContext).inflate(R.layout.home_item, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.icon = (ImageView) v.findViewById(R.id.icon);
      viewHolder.title = (TextView) v.findViewById(R.id.title);
      viewHolder.detail = (TextView) v.findViewById(R.id.detail);
      v.setTag(viewHolder);
    } else
      viewHolder = (ViewHolder) v.getTag();
    HomeItem item = getItem(position);
    viewHolder.icon.setImageResource(item.getIcon());
    viewHolder.title.setText(item.getTitle());
    viewHolder.detail.setText(item.getDetail());
    return v;
  }

  static class ViewHolder {
    ImageView icon;
    TextView title;
    TextView detail;
  }
}
