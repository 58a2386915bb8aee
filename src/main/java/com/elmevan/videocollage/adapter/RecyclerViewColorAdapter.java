/*
 * Shows a list of color strings as round swatches, one per row. Each row parses its string with
 * Color.parseColor, so a value such as "#FF0000" or "#80FF0000" works. A string it cannot parse
 * throws IllegalArgumentException during binding. Tapping a row passes that row's position to the
 * listener given to setOnClickAlbum.
 */
package com.elmevan.videocollage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevan.videocollage.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RecyclerViewColorAdapter extends RecyclerView.Adapter<RecyclerViewColorAdapter.Holder> {

    private final LayoutInflater mInflater;
    private ArrayList<String> strings;
    private Context context;
    private OnClickItemAlbum onClickItemAlbum;

    public RecyclerViewColorAdapter(Context context, ArrayList<String> strings) {
        this.context = context;
        this.strings = strings;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerViewColorAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_color, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewColorAdapter.Holder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        return strings.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView mAlbumImage;
        /**
         * Position saved at bind time. Recycled holders overwrite it on each bind, so a tap always
         * reports the row now shown.
         */
        private int mAlbumPosition;

        Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAlbumImage = itemView.findViewById(R.id.iv_color);
        }

        void bind(final int position) {
            // A new ColorDrawable is created on every bind, filled with the parsed ARGB value.
            mAlbumImage.setImageDrawable(new ColorDrawable(Color.parseColor(strings.get(position))));
            mAlbumPosition = position;
        }

        @Override
        public void onClick(View v) {
            // setOnClickAlbum must have been called before a row is tapped, because the listener
            // is called directly here.
            onClickItemAlbum.OnClickItemAlbum(mAlbumPosition);
        }
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnClickAlbum(final OnClickItemAlbum onClickItemAlbum) {
        this.onClickItemAlbum = onClickItemAlbum;
    }

    public interface OnClickItemAlbum {
        void OnClickItemAlbum(int position);
    }
}
