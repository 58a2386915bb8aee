package com.elmevan.videocollage.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.elmevan.videocollage.iother.ILog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The last filter of the camera's chain. It draws each frame as a plain filter does and, while
 * recording, draws the same frame a second time into the input surface of an H.264 encoder: an EGL
 * window surface used with GPUImage's own GL context. The encoded frames go through a MediaMuxer
 * into an MP4 file.
 */
public class GPUImageMovieWriter extends GPUImageFilter {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    private static final int BIT_RATE = 4000000;
    private static final int I_FRAME_INTERVAL = 1;
    private static final long DRAIN_TIMEOUT_US = 10000;

    /**
     * Guards the encoder: frames are drawn on GPUImage's GL thread, recording starts and stops on
     * the main thread.
     */
    private final Object mLock = new Object();
    private boolean mRecording;
    private String mPath;
    private int mWidth;
    private int mHeight;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private EGLDisplay mEGLDisplay;
    private EGLSurface mEncoderSurface;
    private long mStartTimeNanos;

    /**
     * Frames drawn from now on are also written to path, at width x height (made even, as the
     * encoder needs).
     */
    public void startRecording(String path, int width, int height) {
        synchronized (mLock) {
            mPath = path;
            mWidth = width & ~1;
            mHeight = height & ~1;
            mRecording = true;
        }
    }

    /**
     * Ends the stream and finishes the file. It works from any thread, also when no frame comes
     * any more because the camera is already closed.
     */
    public void stopRecording() {
        synchronized (mLock) {
            mRecording = false;
            if (mEncoder != null) {
                mEncoder.signalEndOfInputStream();
                drainEncoder(true);
            }
            releaseEncoder();
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        synchronized (mLock) {
            if (!mRecording) {
                return;
            }
            try {
                if (mEncoder == null) {
                    prepareEncoder();
                }
                drawToEncoder(textureId, cubeBuffer, textureBuffer);
                drainEncoder(false);
            } catch (IOException | RuntimeException e) {
                ILog.getILog().e("GPUImageMovieWriter " + e);
                mRecording = false;
                releaseEncoder();
            }
        }
    }

    /**
     * Creates the encoder, its input surface as an EGL window surface on GPUImage's display, and
     * the muxer. Runs on the GL thread, where GPUImage's context is current.
     */
    private void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();

        mMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mTrackIndex = -1;
        mMuxerStarted = false;

        // GPUImage's view asks for RGBA 8888 with a 16 bit depth buffer; the encoder's surface
        // takes the same, plus the recordable flag, so that GPUImage's context can draw into it.
        mEGLDisplay = EGL14.eglGetCurrentDisplay();
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("No recordable EGL config");
        }
        mEncoderSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], mInputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        if (mEncoderSurface == EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("eglCreateWindowSurface " + EGL14.eglGetError());
        }
        mStartTimeNanos = System.nanoTime();
    }

    /**
     * Draws the frame once more into the encoder's surface, stamps it and hands it over, then puts
     * GPUImage's own surfaces back.
     */
    private void drawToEncoder(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

        EGL14.eglMakeCurrent(mEGLDisplay, mEncoderSurface, mEncoderSurface, context);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEncoderSurface, System.nanoTime() - mStartTimeNanos);
        EGL14.eglSwapBuffers(mEGLDisplay, mEncoderSurface);

        EGL14.eglMakeCurrent(mEGLDisplay, drawSurface, readSurface, context);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    /**
     * Moves what the encoder has produced into the muxer. At the end of the stream it waits until
     * the encoder has given everything.
     */
    private void drainEncoder(boolean endOfStream) {
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, endOfStream ? DRAIN_TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                // The codec's settings already went to the muxer with the output format.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && mMuxerStarted && data != null) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void releaseEncoder() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mEncoderSurface != null) {
            EGL14.eglDestroySurface(mEGLDisplay, mEncoderSurface);
            mEncoderSurface = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
    }
}
