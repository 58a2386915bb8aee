/*
 * Shows each AlbumDetail as one row of item_album with its cover, title and count. Holders are
 * recycled and rebound as rows scroll. A tap hands the position from the holder's last bind to the
 * OnClickAlbum set through setOnClickAlbum.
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
import com.elmevan.videocollage.model.AlbumDetail;

import java.util.ArrayList;

/**
 * List of albums, each with its cover video, its title and its video count.
 */
public class RecyclerViewAlbumAdapter extends RecyclerView.Adapter<RecyclerViewAlbumAdapter.Holder> {

    private final LayoutInflater mInflater;
    /**
     * Kept by reference, and getItemCount reads its size on each call.
     */
    private ArrayList<AlbumDetail> albumDetails;
    private Context context;
    private OnClickAlbum onClickAlbum;

    public RecyclerViewAlbumAdapter(Context context, ArrayList<AlbumDetail> albumDetails) {
        this.context = context;
        this.albumDetails = albumDetails;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerViewAlbumAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params and leaves
        // attaching it to the RecyclerView.
        View view = mInflater.inflate(R.layout.item_album, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewAlbumAdapter.Holder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return albumDetails.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivAlbum;
        private TextView tvTitle;
        private TextView tvNumber;
        private int mAlbumPosition;

        Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ivAlbum = itemView.findViewById(R.id.iv_album);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvNumber = itemView.findViewById(R.id.tv_number);
        }

        void bind(final int position) {
            AlbumDetail album = albumDetails.get(position);
            // Glide loads the cover from its path off the main thread; on a recycled holder, into
            // replaces any request still pending for this ImageView.
            Glide.with(context)
                    .load(album.getPath())
                    .into(ivAlbum);
            tvTitle.setText(album.getTitle());
            // getNumber returns a String, so this calls the text overload of setText, not the
            // resource-id one.
            tvNumber.setText(album.getNumber());
            mAlbumPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Uses the position stored by the last bind; the listener is read at tap time, so it
            // can be set after rows exist.
            onClickAlbum.onClickAlbum(mAlbumPosition);
        }
    }

    public void setOnClickAlbum(final OnClickAlbum onClickAlbum) {
        this.onClickAlbum = onClickAlbum;
    }

    public interface OnClickAlbum {
        void onClickAlbum(int position);
    }
}
