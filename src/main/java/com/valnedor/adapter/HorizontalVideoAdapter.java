/*
 * Renders each video PhotoFrame as a row with a thumbnail, file name and formatted duration,
 * reusing the photo_item layout and its ViewHolder pattern. The thumbnail comes from the
 * MediaStore using the id taken from the frame's location URI, and is scaled to fit 200 by 150
 * without padding. The file name comes from the absolute path instead. The hidden close, previous
 * and next buttons remove the frame or shift it one slot, as in the image adapter.
 */
package com.valnedor.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnedor.obj.Dimension;
import com.valnedor.obj.PhotoFrame;
import com.valnedor.util.FileUtilsStatic;
import com.valnedor.util.ScalingUtilities;

import funimate.musically.video.R;

public class HorizontalVideoAdapter extends ArrayAdapter<PhotoFrame> {
  Context mContext;

  public HorizontalVideoAdapter(Context context) {
    super(context, 0);
    mContext = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    ViewHolder viewHolder;
    if (v == null) {
      LayoutInflater inflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = inflater.inflate(R.layout.photo_item, null, false);
      viewHolder = new ViewHolder();
      viewHolder.title = (TextView) v.findViewById(R.id.title);
      viewHolder.detail = (TextView) v.findViewById(R.id.detail);
      viewHolder.photoFrame = (ImageView) (v.findViewById(R.id.hlvimg));
      viewHolder.close = (Button) v.findViewById(R.id.closepic);
      viewHolder.next = (Button) v.findViewById(R.id.nextpic);
      viewHolder.prev = (Button) v.findViewById(R.id.prevpic);
      v.setTag(viewHolder);
    } else viewHolder = (ViewHolder) v.getTag();
    final PhotoFrame item = getItem(position);
    final int pos = position;
    Dimension boundary = new Dimension(200,
      150);
    ContentResolver res = mContext.getContentResolver();
    // the last path segment of the location is the media store id of the video
    Uri uri = Uri.parse(item.getLocation());

    // Long.valueOf throws NumberFormatException if the last path segment is not numeric. MINI_KIND
    // asks for the small MediaStore thumbnail, and a null result is handled below.
    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(res,
      Long.valueOf(uri.getLastPathSegment()),
      MediaStore.Video.Thumbnails.MINI_KIND, null);
    Bitmap scaledBitmap = null;
    // Unlike the image adapter, the scaled thumbnail is used as is, so rows can differ in size by
    // up to the box limits.
    if (bitmap != null) {
      Dimension returnDimen = ScalingUtilities.getScaledDimension(
        new Dimension(bitmap.getWidth(), bitmap.getHeight()),
        boundary);
      scaledBitmap = ScalingUtilities.createScaledBitmap(bitmap,
        returnDimen.width, returnDimen.height,
        ScalingUtilities.ScalingLogic.FIT);
      // The source thumbnail is recycled once the scaled copy exists, since only scaledBitmap is
      // shown.
      bitmap.recycle();
    }

    // A null scaledBitmap clears the ImageView, so a recycled row does not show another video's
    // thumbnail.
    viewHolder.photoFrame.setImageBitmap(scaledBitmap);
    // The title uses getAbsPath because the location is a content URI whose last segment is an id,
    // not a file name.
    String path = item.getAbsPath();
    int indexOf = path.lastIndexOf("/");
    viewHolder.title.setText(path.substring(indexOf + 1, path.length()));
    viewHolder.detail.setText(FileUtilsStatic.millisToString(item.getDuration()));
    viewHolder.close.setVisibility(View.GONE);
    viewHolder.next.setVisibility(View.GONE);
    viewHolder.prev.setVisibility(View.GONE);
    
    // Listeners are rebound on every getView, so the captured item and pos always refer to the row
    // currently shown.
    viewHolder.close.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        remove(item);

      }
    });
    viewHolder.prev.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        remove(item);
        // The removal happens before the insert, so pos - 1 is measured against the shortened list
        // and moves the video one slot earlier.
        insert(item, pos - 1);

      }
    });

    viewHolder.next.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        remove(item);
        insert(item, pos + 1);

      }
    });
    return v;
  }

  static class ViewHolder {
    ImageView photoFrame;
    Button close;
    Button next;
    Button prev;
    TextView title;
    TextView detail;
  }
}
