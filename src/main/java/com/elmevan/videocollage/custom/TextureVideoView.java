package com.elmevan.videocollage.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.elmevan.videocollage.iother.ILog;

import java.io.IOException;

/**
 * Plays one clip with a MediaPlayer. The clip is scaled to cover the view and centred, like
 * centerCrop; getmVideoWidth/getmVideoHeight give the scaled clip's size and getVideoX/getVideoY the
 * offset of the visible part inside it, so "scale" then "crop" by these numbers reproduces what the
 * view shows.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mMediaPlayer;
    private MediaPlayerListener mListener;
    private boolean mPrepared;
    /**
     * play() before the player is prepared starts it as soon as it is.
     */
    private boolean mPlayRequested;
    private int mClipWidth;
    private int mClipHeight;
    private int mViewWidth;
    private int mViewHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoX;
    private int mVideoY;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Reads the clip's frame size and starts preparing the player.
     */
    public void setDataSource(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            mClipWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mClipHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A clip recorded upright is stored turned; players and ffmpeg show it turned back.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                int width = mClipWidth;
                mClipWidth = mClipHeight;
                mClipHeight = width;
            }
            retriever.release();
        } catch (RuntimeException | IOException e) {
            ILog.getILog().e("TextureVideoView size " + e);
        }
        fit();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mListener != null) {
                    mListener.onVideoPrepared();
                }
                if (mPlayRequested) {
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onVideoEnd();
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            if (isAvailable()) {
                mMediaPlayer.setSurface(new Surface(getSurfaceTexture()));
            }
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            ILog.getILog().e("TextureVideoView " + path + " " + e);
        }
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void setListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    public void play() {
        mPlayRequested = true;
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        mPlayRequested = false;
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void seekTo(int millis) {
        if (mPrepared) {
            mMediaPlayer.seekTo(millis);
        }
    }

    /**
     * Fits the clip again to a new view size.
     */
    public void updateView(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        fit();
    }

    public int getmVideoWidth() {
        return mVideoWidth;
    }

    public int getmVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoX() {
        return mVideoX;
    }

    public int getVideoY() {
        return mVideoY;
    }

    /**
     * Scales the clip to cover the view and centres it. A 320x240 clip in a 160x160 view becomes
     * 213x160, of which the part from x 26 shows.
     */
    private void fit() {
        if (mClipWidth == 0 || mClipHeight == 0 || mViewWidth == 0 || mViewHeight == 0) {
            return;
        }
        float scale = Math.max((float) mViewWidth / mClipWidth, (float) mViewHeight / mClipHeight);
        mVideoWidth = Math.round(mClipWidth * scale);
        mVideoHeight = Math.round(mClipHeight * scale);
        mVideoX = (mVideoWidth - mViewWidth) / 2;
        mVideoY = (mVideoHeight - mViewHeight) / 2;
        // A TextureView stretches the frame to the view; this matrix turns that into the cover fit.
        Matrix matrix = new Matrix();
        matrix.setScale((float) mVideoWidth / mViewWidth, (float) mVideoHeight / mViewHeight,
                mViewWidth / 2f, mViewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateView(w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();
    }
}
