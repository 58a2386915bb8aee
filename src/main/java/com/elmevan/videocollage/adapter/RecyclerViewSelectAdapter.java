/*
 * Shows the videos in pictureDetails as a grid of square thumbnails, each labeled with its
 * formatted time. Glide loads each thumbnail from the entry's path, and IOther formats the time.
 * Only the image reacts to taps, and a tap passes the cell's position to the listener set with
 * setOnClickSelectItemAlbum.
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

public class RecyclerViewSelectAdapter extends RecyclerView.Adapter<RecyclerViewSelectAdapter.Holder> {

    private final LayoutInflater mInflater;
    private ArrayList<PictureDetail> pictureDetails;
    private Context context;
    private OnClickSelectItemAlbum onClickSelectItemAlbum;

    public RecyclerViewSelectAdapter(Context context, ArrayList<PictureDetail> pictureDetails) {
        this.context = context;
        this.pictureDetails = pictureDetails;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerViewSelectAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with parent so that it has layout params for the holder to resize.
        View view = mInflater.inflate(R.layout.item_select, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewSelectAdapter.Holder holder, int position) {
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

        Holder(View itemView) {
            super(itemView);
            // Square cells one quarter of the screen width. For example, 1080 px gives 270 px.
            int side = IConstant.WIDTH_SCREEN / 4;
            // These params exist only because the view was inflated with a parent; the same object
            // is changed and then set back.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = side;
            layoutParams.height = side;
            itemView.setLayoutParams(layoutParams);
            mAlbumImage = itemView.findViewById(R.id.iv_select);
            // The listener is set on the image rather than the whole cell, so a tap on the time
            // label outside the image reports nothing.
            mAlbumImage.setOnClickListener(this);
            tvTime = itemView.findViewById(R.id.tv_time);
        }

        void bind(int position) {
            // Each bind loads a new path into the recycled image view, so an old thumbnail is
            // replaced.
            Glide.with(context)
                    .load(pictureDetails.get(position).getPath())
                    .into(mAlbumImage);
            // The time is formatted on every bind through the shared IOther instance for this
            // context.
            tvTime.setText(IOther.getIOther(context).getTimeFormat(pictureDetails.get(position).getTime()));
            // Kept so that a tap reports the entry bound last, not the holder's first position.
            mAlbumPosition = position;
        }

        @Override
        public void onClick(View v) {
            // setOnClickSelectItemAlbum must be called before the first tap on an image.
            onClickSelectItemAlbum.OnClickSelectItemAlbum(mAlbumPosition);
        }
    }

    public void setOnClickSelectItemAlbum(final OnClickSelectItemAlbum onClickSelectItemAlbum) {
        this.onClickSelectItemAlbum = onClickSelectItemAlbum;
    }

    public interface OnClickSelectItemAlbum {
        void OnClickSelectItemAlbum(int position);
    }
}
