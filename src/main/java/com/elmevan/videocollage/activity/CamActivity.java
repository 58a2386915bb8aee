/*
 * Runs a camera screen that shows the live preview through GPUImage on a GLSurfaceView, applies a
 * tone-curve filter picked from a horizontal list, cycles the flash mode, switches cameras and
 * records the filtered preview to an MP4 file. onCreate finds the views, then sets listeners, then
 * builds the components. The inner CameraLoader opens a camera on every resume, releases it on
 * every pause and hands each opened camera to the shared GPUImage. In the code here, the movie
 * writer is always the last filter in the chain, so what is recorded is the filtered picture. The
 * flash index is shared by the click handler, the loader and the preferences under the key
 * "flash".
 */
package com.elmevan.videocollage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elmevan.videocollage.App;
import com.elmevan.videocollage.R;
import com.elmevan.videocollage.adapter.RecyclerViewFilterCamAdapter;
import com.elmevan.videocollage.custom.RotateViewListener;
import com.elmevan.videocollage.iother.IOther;
import com.elmevan.videocollage.model.ItemFilter;
import com.elmevan.videocollage.model.PictureDetail;
import com.elmevan.videocollage.scanner.GetItemAlbum;
import com.elmevan.videocollage.util.CameraHelper;
import com.elmevan.videocollage.util.GPUImageFilterTools;
import com.elmevan.videocollage.util.GPUImageMovieWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class CamActivity extends AppCompatActivity
        implements View.OnClickListener, RecyclerViewFilterCamAdapter.OnClickItemFilterCam {
    private static final int SAVE_BITMAP = 3;
    private static final int FILTER_BITMAP = 1;
    private static final int DECODE_BITMAP = 2;

    private ImageView ivFlash, ivSwitch, ivFilter, ivViewPicture, ivCapture;
    private RecyclerView rvFilter;
    private TextView tvStyle;
    private ProgressBar pbLoad;

    /**
     * Flash index: 0 is auto, 1 is on, 2 is off. The flash button steps it modulo 3, and it is
     * stored in preferences under "flash".
     */
    private int flash;

    private Animation animTv;
    private Animation animTranslateUp;
    private Animation animTranslateDown;

    /**
     * Horizontal pixel offset that centres a filter item of width size_56 on screen; the filter
     * list scrolls the chosen item to this offset.
     */
    private int offset;

    private RecyclerViewFilterCamAdapter filterCamAdapter;
    private ArrayList<ItemFilter> filters;
    private GetItemAlbum getItemAlbum;

    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImage mGPUImage;
    private GPUImageMovieWriter mMovieWriter;
    private GLSurfaceView glSurfaceView;
    /**
     * True from startRecording until stopRecording; onPause also reads it to end a recording that
     * is still running.
     */
    private boolean mIsRecording = false;
    /**
     * Path of the file being recorded, handed to the media scanner when recording stops.
     */
    private String path;
    private CameraHelper mCameraHelper;
    private CameraLoader mCamera;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam);

        // Order matters: the listeners and components use the view fields that initViews fills.
        initViews();
        initListeners();
        initComponents();
    }

    private void initViews() {
        ivFlash = findViewById(R.id.iv_flash);
        ivSwitch = findViewById(R.id.iv_switch);
        ivFilter = findViewById(R.id.iv_filter);
        ivViewPicture = findViewById(R.id.iv_view_picture);
        ivCapture = findViewById(R.id.iv_capture);

        rvFilter = findViewById(R.id.rv_filter);

        tvStyle = findViewById(R.id.tv_style);

        pbLoad = findViewById(R.id.pb_loading);
    }

    private void initListeners() {
        ivFlash.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        ivCapture.setOnClickListener(this);
    }

    private void initComponents() {
        int widthScreen = getResources().getDisplayMetrics().widthPixels;
        int width = (int) getResources().getDimension(R.dimen.size_56);
        // Example: a 1080 px wide screen with a 168 px item gives 540 - 84 = 456, so the item's
        // left edge sits 456 px in and the item is centred.
        offset = widthScreen / 2 - width / 2;

        tvStyle.setVisibility(View.GONE);

        initListRotate();
        // The filter list must exist before the adapter is built two lines below, because the
        // adapter is given this list.
        loadFilter();
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.gaixinh);
        filterCamAdapter = new RecyclerViewFilterCamAdapter(this, filters, bm);
        filterCamAdapter.setOnClickFilterCam(this);
        rvFilter.setAdapter(filterCamAdapter);

        mGPUImage = new GPUImage(this);
        glSurfaceView = findViewById(R.id.surfaceView);
        mGPUImage.setGLSurfaceView(glSurfaceView);

        mMovieWriter = new GPUImageMovieWriter();
        // Until a filter is picked, the movie writer is the only filter, so the preview is
        // unfiltered but can still be recorded.
        mGPUImage.setFilter(mMovieWriter);

        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();

        loadAnim();

        String folderName = getString(R.string.app_name);
        // Scans the album folder named after the app; the callback loads the first picture as a
        // size_48 square thumbnail. When no picture is found, the thumbnail is left as it is.
        getItemAlbum = new GetItemAlbum(this, folderName, new GetItemAlbum.PhotoInter() {
            @Override
            public void getResult(ArrayList<PictureDetail> pictures) {
                if (pictures.size() > 0) {
                    int width = (int) getResources().getDimension(R.dimen.size_48);
                    Glide.with(CamActivity.this)
                            .load(pictures.get(0).getPath())
                            .override(width, width)
                            .into(ivViewPicture);
                }
            }
        });
        getItemAlbum.execute();

        ivViewPicture.setVisibility(View.GONE);
    }

    private void loadAnim() {
        animTv = AnimationUtils.loadAnimation(this, R.anim.alpha_text_view);
        animTv.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the style name once it has faded, so it stays gone until the next filter
                // is picked.
                tvStyle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animTranslateUp = AnimationUtils.loadAnimation(this, R.anim.translate_up);
        animTranslateDown = AnimationUtils.loadAnimation(this, R.anim.translate_down);
        animTranslateDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list is hidden only after the slide-down ends, so the animation can play;
                // opening the list does the reverse and makes it visible before the slide-up
                // starts.
                rvFilter.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Item positions match adapter positions. Entry 0 holds resource id 0 and is treated as the
     * plain filter in OnClickItemFilterCam; every other entry holds a raw tone-curve resource id.
     */
    private void loadFilter() {
        filters = new ArrayList<>();
        filters.add(new ItemFilter(0, "NORMAL"));
        filters.add(new ItemFilter(R.raw.afterglow, "AFTERGLOW"));
        filters.add(new ItemFilter(R.raw.august_march, "AUGUST MARCH"));
        filters.add(new ItemFilter(R.raw.babyface, "BABYFACE"));
        filters.add(new ItemFilter(R.raw.blood_orange, "BLOOD ORANGE"));
        filters.add(new ItemFilter(R.raw.colddesert, "COLDDESERT"));
        filters.add(new ItemFilter(R.raw.country, "COUNTRY"));
        filters.add(new ItemFilter(R.raw.fogy_blue, "FOGY BLUE"));
        filters.add(new ItemFilter(R.raw.fresh_blue, "FRESH BLUE"));
        filters.add(new ItemFilter(R.raw.ghostsinyourhead, "GHOSTSINYOURHEAD"));
        filters.add(new ItemFilter(R.raw.goldenhour, "GOLDENHOUR"));
        filters.add(new ItemFilter(R.raw.greenenvy, "GREENENVY"));
        filters.add(new ItemFilter(R.raw.kisskiss, "KISSKISS"));
        filters.add(new ItemFilter(R.raw.lullabye, "LULLABYE"));
        filters.add(new ItemFilter(R.raw.moth_wings, "MOTH WINGS"));
        filters.add(new ItemFilter(R.raw.mystery, "MYSTERY"));
        filters.add(new ItemFilter(R.raw.old_postcards_ii, "OLD POSTCARDS II"));
        filters.add(new ItemFilter(R.raw.pistol, "PISTOL"));
        filters.add(new ItemFilter(R.raw.rivers_and_rain, "RIVERS AND RAIN"));
        filters.add(new ItemFilter(R.raw.sparks, "SPARKS"));
        filters.add(new ItemFilter(R.raw.toes, "TOES"));
        filters.add(new ItemFilter(R.raw.tonelemon, "TONELEMON"));
        filters.add(new ItemFilter(R.raw.trains, "TRAINS"));
        filters.add(new ItemFilter(R.raw.twin_lungs, "TWIN LUNGS"));
        filters.add(new ItemFilter(R.raw.wild_at_heart, "WILD AT HEART"));
        filters.add(new ItemFilter(R.raw.windowwarmth, "WINDOWWARMTH"));
        filters.add(new ItemFilter(R.raw.xanh, "GREEN"));
    }

    private void initListRotate() {
        RotateViewListener rotateViewListener = new RotateViewListener(this);
        rotateViewListener.setView(ivFlash);
        rotateViewListener.setView(ivSwitch);
        rotateViewListener.setView(ivFilter);
        rotateViewListener.setView(ivViewPicture);
        rotateViewListener.addRotateListener(new RotateViewListener.RotateListener() {
            @Override
            public void onRotate(int degrees) {

            }
        });
        rotateViewListener.enable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mCurrentCameraId survives a pause, so coming back reopens the camera that was last
        // chosen.
        mCamera.onResume();
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause. A recording still running is then stopped and its
        // file sent to the media scanner, so no recording is left open without a preview.
        mCamera.onPause();
        super.onPause();

        if (mIsRecording) {
            mIsRecording = false;
            mMovieWriter.stopRecording();
            refreshGallery(this, path);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open filter list; only a press with the list hidden
        // leaves the screen.
        if (rvFilter.getVisibility() == View.VISIBLE) {
            rvFilter.startAnimation(animTranslateDown);
            ivFilter.setImageResource(R.drawable.btn_filter);
        } else {
            super.onBackPressed();
        }
    }

    private void refreshGallery(Context context, String path) {
        // Asks the media scanner to index the finished file, so gallery apps can list the video.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences pre = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Stores the flash index once more under the same key the click handler and setUpCamera
        // use.
        pre.edit().putInt("flash", flash).apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_flash:
                flash++;
                // Cycles the index 0 → 1 → 2 → 0.
                flash %= 3;
                setupDefaultFlash();
                // Saved at once: setUpCamera reads it back on every resume and camera switch.
                SharedPreferences pre = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                pre.edit().putInt("flash", flash).apply();
                break;
            case R.id.iv_switch:
                mCamera.switchCamera();
                break;
            case R.id.iv_filter:
                // Toggles the filter list and swaps the button icon to match its state.
                if (rvFilter.getVisibility() == View.VISIBLE) {
                    rvFilter.startAnimation(animTranslateDown);
                    ivFilter.setImageResource(R.drawable.btn_filter);
                } else {
                    rvFilter.setVisibility(View.VISIBLE);
                    rvFilter.startAnimation(animTranslateUp);
                    ivFilter.setImageResource(R.drawable.btn_filter_dn);
                }
                break;
            case R.id.iv_view_picture:
                Intent intent = new Intent(CamActivity.this, AlbumActivity.class);
                // The "album" flag tells AlbumActivity it was opened from the camera.
                intent.putExtra("album", true);
                startActivity(intent);
                break;
            case R.id.iv_capture:
                onClickRecord();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles recording. A start records at the surface view's current pixel size. If no output
     * file can be made, it returns early, mIsRecording stays false and nothing starts.
     */
    private void onClickRecord() {
        if (mIsRecording) {
            mIsRecording = false;
            mMovieWriter.stopRecording();
            refreshGallery(this, path);
            Toast.makeText(this, "stop", Toast.LENGTH_SHORT).show();
        } else {
            File file = getOutputMediaFile();
            if (file == null) {
                return;
            }
            mIsRecording = true;
            path = file.getPath();
            mMovieWriter.startRecording(file.getAbsolutePath(), glSurfaceView.getWidth(),
                    glSurfaceView.getHeight());
            Toast.makeText(this, "start", Toast.LENGTH_SHORT).show();
        }
    }

    private File getOutputMediaFile() {
        // The folder is the app name with spaces removed, plus /CAM/, under the external storage
        // root.
        File _mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                (getString(R.string.app_name).replace(" ", "") + "/CAM/"));

        // Create the storage directory if it does not exist
        if (!_mediaStorageDir.exists()) {
            if (!_mediaStorageDir.mkdirs()) {
                IOther.getIOther(this).toast("Failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name holds the time to the second, so two recordings started within the same second
        // get the same path.
        return new File(_mediaStorageDir.getPath() + File.separator +
                "VID_" + timeStamp + ".mp4");
    }

    /**
     * A null filter is ignored. Otherwise a new group runs the chosen filter first and the movie
     * writer second, so the writer gets the filtered frames. The adjuster is rebuilt to act on the
     * new filter.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (filter != null) {
            mFilter = filter;
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            filterGroup.addFilter(mFilter);
            filterGroup.addFilter(mMovieWriter);
            mGPUImage.setFilter(filterGroup);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }

    private void setupDefaultFlash() {
        // Sets both the icon and the camera mode for the current index; any value outside 0 to 2
        // changes neither.
        switch (flash) {
            case 0:
                ivFlash.setImageResource(R.drawable.ic_flash_auto);
                mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case 1:
                ivFlash.setImageResource(R.drawable.ic_flash_on);
                mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case 2:
                ivFlash.setImageResource(R.drawable.ic_flash_off);
                mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
        }
    }

    @Override
    public void OnClickItemFilterCam(int position) {
        // Non-zero positions load a tone curve from the item's raw resource. Position 0 installs a
        // plain pass-through filter. Either goes before the movie writer.
        if (position != 0) {
            GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
            // Reads the curve file from the raw resource stored at this position.
            filter.setFromCurveFileInputStream(App.getContext().getResources().openRawResource(filters.get(position).getImage()));
            switchFilterTo(filter);
        } else {
            switchFilterTo(new GPUImageFilter());
        }
        // Shows the filter's name, which the fade animation then hides again.
        tvStyle.setText(filters.get(position).getName());
        tvStyle.setVisibility(View.VISIBLE);
        tvStyle.startAnimation(animTv);
        LinearLayoutManager linearLayoutManager =
                (LinearLayoutManager) rvFilter.getLayoutManager();
        // Scrolls the chosen item to the offset computed in initComponents so it sits centred.
        linearLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Owns the one open Camera: every open goes through setUpCamera and every close through
     * releaseCamera, and a null instance means no camera is open.
     */
    private class CameraLoader {
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Wraps around the available ids; with two cameras the id goes 0 → 1 → 0. The old
            // camera is released before the next one is opened.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        public int getmCurrentCameraId() {
            return mCurrentCameraId;
        }

        /**
         * Applies the flash mode to the open camera and then restarts the preview. Without an open
         * camera, or on a camera that lacks the mode (a front camera with no flash), nothing
         * changes.
         */
        public void setFlashMode(String state) {
            if (mCameraInstance == null) {
                return;
            }
            Camera.Parameters parameters = mCameraInstance.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(state)) {
                return;
            }
            parameters.setFlashMode(state);
            mCameraInstance.setParameters(parameters);
            // The preview is restarted after the new parameters are set.
            mCameraInstance.startPreview();
        }

        public Camera getmCameraInstance() {
            return mCameraInstance;
        }

        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            // If opening fails, the instance stays null, so setFlashMode and releaseCamera do
            // nothing until a later open succeeds.
            if (mCameraInstance == null) {
                return;
            }
            Camera.Parameters parameters = mCameraInstance.getParameters();
            // The saved flash mode is restored only while camera 0 is current; other cameras keep
            // their default flash. The stored value falls back to the field's current value when
            // no key is saved.
            if (mCurrentCameraId == 0) {
                SharedPreferences pre = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                flash = pre.getInt("flash", flash);
                switch (flash) {
                    case 0:
                        ivFlash.setImageResource(R.drawable.ic_flash_auto);
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        break;
                    case 1:
                        ivFlash.setImageResource(R.drawable.ic_flash_on);
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        break;
                    case 2:
                        ivFlash.setImageResource(R.drawable.ic_flash_off);
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        break;
                }
            }

            // Continuous focus is requested only when the camera lists it, so the parameters are
            // not given a mode the camera does not offer.
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            mCameraInstance.setParameters(parameters);
            int orientation = mCameraHelper.getCameraDisplayOrientation(CamActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            // Front cameras are mirrored horizontally. The orientation and the mirror flag go to
            // GPUImage, which draws the preview into the GL surface.
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        }

        /**
         * Returns null when opening the camera throws. The exception is only printed, and the
         * screen stays without a preview.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            if (mCameraInstance == null) {
                return;
            }
            // The preview callback is cleared before release.
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            // Nulled so the loader knows no camera is open and later calls skip it.
            mCameraInstance = null;
        }
    }
}
