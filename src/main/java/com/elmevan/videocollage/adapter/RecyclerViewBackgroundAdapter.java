/*
 * Shows one image per entry as a row of item_background, which Glide loads from the app's assets.
 * getAsset maps a position to an asset path and getItemCount gives the count.
 * RecyclerViewShapeAdapter overrides both so that it reads Shape paths instead of the string list.
 * A tap hands the position from the holder's last bind to the listener set through
 * setOnClickAlbum.
 */
package com.elmevan.videocollage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elmevan.videocollage.R;

import java.util.ArrayList;

/**
 * List of background images bundled in the app's assets, given by asset path such as
 * "background/a.png".
 */
public class RecyclerViewBackgroundAdapter extends RecyclerView.Adapter<RecyclerViewBackgroundAdapter.Holder> {

    private final LayoutInflater mInflater;
    private ArrayList<String> backgrounds;
    private Context context;
    private OnClickItemAlbum onClickItemAlbum;

    public RecyclerViewBackgroundAdapter(Context context, ArrayList<String> backgrounds) {
        this.context = context;
        this.backgrounds = backgrounds;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The asset path of the image shown at this position.
     */
    protected String getAsset(int position) {
        return backgrounds.get(position);
    }

    @Override
    public RecyclerViewBackgroundAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_background, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewBackgroundAdapter.Holder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A subclass that takes its items from elsewhere must override this as well as getAsset,
        // since the list here may be empty.
        return backgrounds.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImage;
        private int mPosition;

        Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mImage = itemView.findViewById(R.id.iv_image);
        }

        void bind(final int position) {
            Glide.with(context)
                    .load("file:///android_asset/" + getAsset(position))
                    .into(mImage);
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at tap time and gets the position from the holder's last bind.
            onClickItemAlbum.OnClickItemAlbum(mPosition);
        }
    }

    public void setOnClickAlbum(final OnClickItemAlbum onClickItemAlbum) {
        this.onClickItemAlbum = onClickItemAlbum;
    }

    public interface OnClickItemAlbum {
        void OnClickItemAlbum(int position);
    }
}
