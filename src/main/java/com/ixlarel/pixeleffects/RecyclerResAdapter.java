/*
 * Shows one square thumbnail for each drawable id in the array it was given, built in code as an
 * ImageView 52 dp on a side, and reports taps through a listener set after construction. The array
 * alone sets the item count and each bound image.
 */
package com.ixlarel.pixeleffects;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A horizontal list of drawable thumbnails. A tap hands the item's position and drawable id to
 * the listener.
 */
public class RecyclerResAdapter extends RecyclerView.Adapter<RecyclerResAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onImageClick(int pos, int resId);
    }

    private final Context context;
    private final int[] resIds;
    private OnItemClickListener listener;

    public RecyclerResAdapter(Context context, int[] resIds) {
        this.context = context;
        this.resIds = resIds;
    }

    /**
     * Must be called before any item can be tapped, since the click handler calls the listener
     * without checking it.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        int size = ImageUtils.dpToPx(context, 52);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // Padding is in raw pixels, unlike the dp-based size.
        image.setPadding(4, 4, 4, 4);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.image.setImageResource(resIds[position]);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; the handler is replaced on every
                // bind, so a recycled view reports its current item.
                listener.onImageClick(position, resIds[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
