package com.msl.textmodule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Stand-in for the text module's ColorListAdapter, which no registry here serves: one swatch for
 * each "#rrggbb" colour; an item is its colour as an Integer.
 */
public class ColorListAdapter extends BaseAdapter {

    private final Context context;
    private final String[] colors;

    public ColorListAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return Color.parseColor(colors[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        ShapeDrawable swatch = new ShapeDrawable();
        swatch.setIntrinsicWidth(size);
        swatch.setIntrinsicHeight(size);
        swatch.getPaint().setColor((Integer) getItem(position));
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setImageDrawable(swatch);
        return view;
    }
}
