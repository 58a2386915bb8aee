/*
 * Supplies one pager page per entry in pictureDetails, each holding a video view that is a square
 * as wide as the screen and a play overlay. Tapping the overlay plays the video and hides the
 * overlay. When the video ends, the overlay shows again. Once the video is prepared it seeks to
 * position 1. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged destroys and
 * re-creates every page, so removals from the shared list appear at once.
 */
package com.elmevan.videocollage.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elmevan.videocollage.App;
import com.elmevan.videocollage.R;
import com.elmevan.videocollage.custom.MyVideoView;
import com.elmevan.videocollage.iother.IConstant;
import com.elmevan.videocollage.model.PictureDetail;

import java.util.ArrayList;

public class ViewPagerPhotoAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private ArrayList<PictureDetail> pictureDetails;

    public ViewPagerPhotoAdapter(ArrayList<PictureDetail> pictureDetails) {
        this.pictureDetails = pictureDetails;
        // Uses the application context from App, so the adapter needs no activity reference.
        inflater = LayoutInflater.from(App.getContext());
    }

    @Override
    public int getCount() {
        return pictureDetails.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is treated as gone after a data change, which forces the pager to
        // re-create all of them.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so matching is by equality
        // with that view.
        return view.equals(object);
    }

    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
        final Holder holder = new Holder();
        View view = inflater.inflate(R.layout.item_vp_picture, container, false);
        holder.photoView = view.findViewById(R.id.iv_photo);
        // This cast requires iv_photo's parent in item_vp_picture to be a RelativeLayout; any
        // other parent throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.photoView.getLayoutParams();
        layoutParams.width = IConstant.WIDTH_SCREEN;
        layoutParams.height = IConstant.WIDTH_SCREEN;
        holder.photoView.setLayoutParams(layoutParams);
        holder.llPlay = view.findViewById(R.id.ll_play);
        holder.llPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.photoView.play();
                holder.llPlay.setVisibility(View.GONE);
            }
        });
        // The listener is set before setDataSource so that the prepared and end callbacks are in
        // place when loading starts.
        holder.photoView.setListener(new MyVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
                holder.photoView.seekTo(1);
            }

            @Override
            public void onVideoEnd() {
                holder.llPlay.setVisibility(View.VISIBLE);
            }
        });
        // The path is read at instantiation time. After a deletion the page at this position is
        // rebuilt with the next entry's path.
        holder.photoView.setDataSource(pictureDetails.get(position).getPath());

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }

    private class Holder {
        private MyVideoView photoView;
        private LinearLayout llPlay;
    }

}
