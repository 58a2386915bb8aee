package com.elmevan.videocollage.adapter;

import android.content.Context;

import com.elmevan.videocollage.model.Shape;

import java.util.ArrayList;

/**
 * List of the shapes of a config, each shown by its image, whose path is an asset path.
 */
public class RecyclerViewShapeAdapter extends RecyclerViewBackgroundAdapter {

    private ArrayList<Shape> shapes;

    public RecyclerViewShapeAdapter(Context context, ArrayList<Shape> shapes) {
        super(context, new ArrayList<String>());
        this.shapes = shapes;
    }

    @Override
    protected String getAsset(int position) {
        return shapes.get(position).getPath();
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }
}
