/*
 * Shows a list of Preview items, each as a thumbnail from the app's assets with its name below.
 * Glide loads each thumbnail through an android_asset file URL built from the item's thumb path.
 * Tapping a row passes that row's position to the listener set with setOnClickAlbum.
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
import com.elmevan.videocollage.model.Preview;

import java.util.ArrayList;

public class RecyclerViewPreviewAdapter extends RecyclerView.Adapter<RecyclerViewPreviewAdapter.Holder> {


    private final LayoutInflater mInflater;
    private ArrayList<Preview> previews;
    private Context context;
    private OnClickItemAlbum onClickItemAlbum;

    public RecyclerViewPreviewAdapter(Context context, ArrayList<Preview> previews) {
        this.context = context;
        this.previews = previews;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerViewPreviewAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with parent but not attached, because RecyclerView adds the view itself.
        View view = mInflater.inflate(R.layout.item_preview, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewPreviewAdapter.Holder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        return previews.size();
    }

    public class Holder  extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mAlbumImage;
        private TextView tvName;
        private int mAlbumPosition;
        Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tvName = itemView.findViewById(R.id.tv_name);
            mAlbumImage = itemView.findViewById(R.id.iv_list);
        }

        void bind(final int position) {
            Glide.with(context)
                    .load("file:///android_asset/" + previews.get(position).getThumb())
                    .into(mAlbumImage);
            tvName.setText(previews.get(position).getName());
            // Stored for onClick, which reports it without looking up the adapter position again.
            mAlbumPosition = position;
        }

        @Override
        public void onClick(View v) {
            // setOnClickAlbum must be called before the first tap.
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
