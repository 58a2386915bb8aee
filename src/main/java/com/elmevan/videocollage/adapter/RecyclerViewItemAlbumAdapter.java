/*
 * Shows the videos in pictureDetails as a grid of square cells, each with a thumbnail and a
 * formatted duration. The side of each cell is one third of IConstant.WIDTH_SCREEN. Glide loads
 * the thumbnail from the entry's path, and IOther formats the entry's time. Tapping a cell passes
 * its position to the listener given to setOnClickAlbum.
 */
package com.elmevan.videocollage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmevan.videocollage.R;
import com.elmevan.videocollage.iother.IConstant;
import com.elmevan.videocollage.iother.IOther;
import com.elmevan.videocollage.model.PictureDetail;

import java.util.ArrayList;

public class RecyclerViewItemAlbumAdapter extends RecyclerView.Adapter<RecyclerViewItemAlbumAdapter.Holder> {

    private final LayoutInflater mInflater;
    private ArrayList<PictureDetail> pictureDetails;
    private Context context;
    private OnClickItemAlbum onClickItemAlbum;

    public RecyclerViewItemAlbumAdapter(Context context, ArrayList<PictureDetail> pictureDetails) {
        this.context = context;
        this.pictureDetails = pictureDetails;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerViewItemAlbumAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent without attaching makes the inflated view get layout params of the
        // parent's type, which the holder then resizes.
        View view = mInflater.inflate(R.layout.item_item_album, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewItemAlbumAdapter.Holder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        return pictureDetails.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mAlbumImage;
        private TextView tvTime;
        private int mAlbumPosition;

        public Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // These params exist because onCreateViewHolder inflated the view with a parent.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Cells are three to a screen width. For example, 1080 px gives 360 px squares.
            int w = IConstant.WIDTH_SCREEN / 3;
            layoutParams.width = w;
            layoutParams.height = w;
            itemView.setLayoutParams(layoutParams);
            mAlbumImage = itemView.findViewById(R.id.iv_item_album);
            tvTime = itemView.findViewById(R.id.tv_time);
        }

        public void bind(final int position) {
            // Glide loads from the file path asynchronously, so a recycled cell is pointed at the
            // new path on each bind.
            Glide.with(context)
                    .load(pictureDetails.get(position).getPath())
                    .into(mAlbumImage);

            tvTime.setText(IOther.getIOther(context).getTimeFormat(pictureDetails.get(position).getTime()));
            // Saved so onClick reports the position of the entry bound last.
            mAlbumPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The listener must be set with setOnClickAlbum before any tap.
            onClickItemAlbum.OnClickItemAlbum(mAlbumPosition);
        }
    }

    public void setOnClickAlbum(final OnClickItemAlbum onClickItemAlbum) {
        this.onClickItemAlbum = onClickItemAlbum;
    }

    public interface OnClickItemAlbum {
        void OnClickItemAlbum(int position);
    }
}
