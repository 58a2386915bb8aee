/*
 * Shows one row of item_filter_cam per ItemFilter, each with the single bitmap passed to the
 * constructor and the filter's name. The Context only builds the inflater and is not kept. A tap
 * hands the position from the holder's last bind to the listener set through setOnClickFilterCam.
 */
package com.elmevan.videocollage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevan.videocollage.R;
import com.elmevan.videocollage.model.ItemFilter;

import java.util.ArrayList;

/**
 * Strip of camera filters, each showing the sample bitmap and the filter's name.
 */
public class RecyclerViewFilterCamAdapter extends RecyclerView.Adapter<RecyclerViewFilterCamAdapter.Holder> {

    private final LayoutInflater mInflater;
    private ArrayList<ItemFilter> filters;
    /**
     * Every row shares this bitmap, since bind sets the same one on each, so only the name differs
     * between positions.
     */
    private Bitmap bitmap;
    private OnClickItemFilterCam onClickItemFilterCam;

    public RecyclerViewFilterCamAdapter(Context context, ArrayList<ItemFilter> filters, Bitmap bitmap) {
        this.filters = filters;
        this.bitmap = bitmap;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerViewFilterCamAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies its layout params.
        View view = mInflater.inflate(R.layout.item_filter_cam, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewFilterCamAdapter.Holder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivFilter;
        private TextView tvName;
        private int mFilterPosition;

        Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ivFilter = itemView.findViewById(R.id.iv_filter_cam);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        void bind(final int position) {
            ivFilter.setImageBitmap(bitmap);
            tvName.setText(filters.get(position).getName());
            // Kept so that onClick reports the position this view was bound to, which changes each
            // time the holder is recycled.
            mFilterPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at tap time, so it may be set after rows are bound.
            onClickItemFilterCam.OnClickItemFilterCam(mFilterPosition);
        }
    }

    public void setOnClickFilterCam(final OnClickItemFilterCam onClickItemFilterCam) {
        this.onClickItemFilterCam = onClickItemFilterCam;
    }

    public interface OnClickItemFilterCam {
        void OnClickItemFilterCam(int position);
    }
}
