package com.elmevan.videocollage.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The square player of the My videos pages: a TextureVideoView that layouts inflate.
 */
public class MyVideoView extends TextureVideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
