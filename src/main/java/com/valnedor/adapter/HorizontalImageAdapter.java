/*
 * Renders each PhotoFrame as a row with a 200 by 150 thumbnail, its file name and its formatted
 * duration. getView decodes the image at the frame's location and scales it to fit that box. It
 * then centres the result on a dark grey bitmap of exactly that size, so every thumbnail has the
 * same footprint. The close, previous and next buttons get listeners that remove the frame or move
 * it one slot by removing and reinserting it, though getView hides all three.
 */
package com.valnedor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class HorizontalImageAdapter extends ArrayAdapter<PhotoFrame> {
  Context mContext;

  public HorizontalImageAdapter(Context context) {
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
      viewHolder.photoFrame = (ImageView) (v.findViewById(R.id.hlvimg));
      viewHolder.close = (Button) v.findViewById(R.id.closepic);
      viewHolder.next = (Button) v.findViewById(R.id.nextpic);
      viewHolder.prev = (Button) v.findViewById(R.id.prevpic);
      viewHolder.title = (TextView) v.findViewById(R.id.title);
      viewHolder.details = (TextView) v.findViewById(R.id.detail);
      v.setTag(viewHolder);
    } else viewHolder = (ViewHolder) v.getTag();

    final PhotoFrame item = getItem(position);
    final int pos = position;
    // The 200 by 150 box is repeated as literals in the decode call and in the centring arithmetic
    // below, so changing the size means changing every copy.
    Dimension boundary = new Dimension(200,
      150);
    // If decoding fails, resultBitmap stays null and the ImageView is cleared, so a recycled row
    // does not keep the previous frame's picture.
    Bitmap unscaledBitmap = ScalingUtilities.decodeFile(item.getLocation(), 200,
      150, ScalingUtilities.ScalingLogic.FIT);
    Bitmap resultBitmap = null;
    if (unscaledBitmap != null) {
      Dimension returnDimen = ScalingUtilities.getScaledDimension(
        new Dimension(unscaledBitmap.getWidth(), unscaledBitmap
          .getHeight()), boundary);
      Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(
        unscaledBitmap, returnDimen.width, returnDimen.height,
        ScalingUtilities.ScalingLogic.FIT);
      // The unscaled bitmap is recycled as soon as the scaled copy exists to free its pixel
      // memory, and it is not touched afterwards.
      unscaledBitmap.recycle();
      resultBitmap = Bitmap.createBitmap(200, 150,
        Bitmap.Config.ARGB_8888);
      Canvas cvs1 = new Canvas(resultBitmap);
      cvs1.drawColor(Color.DKGRAY);
      // center the scaled image on the dark background
      float top = 0;
      float left = 0;
      // Centring uses integer division before the value becomes a float. For example, a 200 by 101
      // result gives top (150 - 101) / 2 = 24, with the odd pixel going to the bottom.
      if (returnDimen.width == 200) {
        top = (150 - returnDimen.height) / 2;
        cvs1.drawBitmap(scaledBitmap, 0, top, null);
      } else if (returnDimen.height == 150) {
        left = (200 - returnDimen.width) / 2;
        cvs1.drawBitmap(scaledBitmap, left, 0, null);
      } else {
        top = (150 - returnDimen.height) / 2;
        left = (200 - returnDimen.width) / 2;
        cvs1.drawBitmap(scaledBitmap, left, top, null);
      }
    }

    viewHolder.photoFrame.setImageBitmap(resultBitmap);
    String path = item.getLocation();
    // When the path has no slash, lastIndexOf returns -1 and the substring starts at 0, so the
    // whole path is shown.
    int indexOf = path.lastIndexOf("/");
    viewHolder.title.setText(path.substring(indexOf + 1, path.length()));
    viewHolder.details.setText(FileUtilsStatic.millisToString(item.getDuration()));
    viewHolder.close.setVisibility(View.GONE);
    viewHolder.next.setVisibility(View.GONE);
    viewHolder.prev.setVisibility(View.GONE);
    // Listeners are set again on every bind, which replaces those from the view's earlier
    // position, so the captured item and pos always match the row now shown.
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
        // pos is the position at bind time. Removing first shifts later items left, and inserting
        // at pos - 1 then places the frame one slot earlier.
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
    TextView details;
  }
}
