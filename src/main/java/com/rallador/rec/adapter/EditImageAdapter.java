/*
 * Adapter that shows a list of bitmaps as square image cells and keeps one selected index that
 * callers read and write. Changing the selection rebinds the cells so the green frame moves to the
 * new index.
 */
package com.rallador.rec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallador.rec.R;
import com.rallador.rec.custom.util.Density;

import java.util.List;

/**
 * The grid of built-in device icons. The selected cell is framed in green; selection -1 means
 * none.
 */
public class EditImageAdapter extends BaseAdapter {

    private Context context;
    private List<Bitmap> imageList;
    private int selection = -1;

    public EditImageAdapter(Context context, List<Bitmap> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    public int getSelection() {
        return selection;
    }

    /**
     * Any value that matches no position, such as -1, leaves every cell unframed.
     * notifyDataSetChanged rebinds the visible cells so the old frame goes away.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells were created further down in this method, so the cast holds. Size,
        // padding and scale type are set only when a cell is new.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = Density.dp2px(context, 56);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            int padding = Density.dp2px(context, 4);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageBitmap(imageList.get(position));
        // The background is set on every bind, in both cases, so a recycled cell that was framed
        // loses the frame when it now shows another position.
        imageView.setBackgroundResource(position == selection ? R.color.color_green : R.color.transparent);
        return imageView;
    }
}
