/*
 * Builds each page as an ImageView inflated from item_vp_main, showing the drawable id at that
 * position. The page's view is also its key object.
 */
package com.elmevan.videocollage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmevan.videocollage.R;

import java.util.ArrayList;

/**
 * One image page per drawable id.
 */
public class ViewPagerMainAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private ArrayList<Integer> images;

    public ViewPagerMainAdapter(Context context, ArrayList<Integer> images) {
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as its key.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout's root must be an ImageView for this cast; it is inflated unattached, so it
        // is added to the container just below.
        ImageView view = (ImageView) inflater.inflate(R.layout.item_vp_main, container, false);
        view.setImageResource(images.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
