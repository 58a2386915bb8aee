/*
 * Lets the user browse the device's video albums, pick two to four videos and pass their paths and
 * times on to EditorActivity. VideoAlbumScanner fills the album list. Picking an album, or the All
 * button, fills a three-column grid through GetItemAlbum or VideoScanner, and the grid sits in a
 * sliding panel over the list. Tapping a grid item appends it to a horizontal selection strip, and
 * tapping a strip item removes it. The Next button is enabled only while the strip holds at least
 * two items. An FFmpeg binary is loaded at start-up; execFFmpegBinary runs a command with a
 * progress dialog, and nextStep builds one such command for a four-tile grid video from the first
 * two selections.
 */
package com.elmevan.videocollage.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.minetra.admob.AdmobController;
import com.elmevan.videocollage.R;
import com.elmevan.videocollage.adapter.RecyclerViewAlbumAdapter;
import com.elmevan.videocollage.adapter.RecyclerViewItemAlbumAdapter;
import com.elmevan.videocollage.adapter.RecyclerViewSelectAdapter;
import com.elmevan.videocollage.iother.IConstant;
import com.elmevan.videocollage.iother.ILog;
import com.elmevan.videocollage.model.AlbumDetail;
import com.elmevan.videocollage.model.PictureDetail;
import com.elmevan.videocollage.scanner.GetItemAlbum;
import com.elmevan.videocollage.scanner.VideoAlbumScanner;
import com.elmevan.videocollage.scanner.VideoScanner;
import com.elmevan.videocollage.swipeback.SwipeBackActivity;
import com.elmevan.videocollage.swipeback.SwipeBackLayout;

import java.io.File;
import java.util.ArrayList;

public class AlbumActivity extends SwipeBackActivity implements View.OnClickListener, RecyclerViewAlbumAdapter.OnClickAlbum, RecyclerViewItemAlbumAdapter.OnClickItemAlbum, RecyclerViewSelectAdapter.OnClickSelectItemAlbum {
    private RecyclerView rvAlbum;
    private RecyclerViewAlbumAdapter albumAdapter;
    /**
     * Backing list of the album adapter; it is filled in place and then notified, so the adapter
     * and this list must stay the same object.
     */
    private ArrayList<AlbumDetail> albumDetails;
    private VideoAlbumScanner videoAlbumScanner;
    private RecyclerViewItemAlbumAdapter itemAlbumAdapter;
    private RecyclerView rvItemAlbum;
    /**
     * Videos of the album open in the panel; every scan result clears it and refills it rather
     * than appending.
     */
    private ArrayList<PictureDetail> pictureDetails;
    private ImageView ivBack;
    private ImageView ivBack2;
    private TextView tvTitle2;
    private SwipeBackLayout sblItemAlbum;
    private GetItemAlbum getItemAlbum;
    private TextView tvAll;
    private TextView tvNext;
    private AdView adView;
    private RecyclerView rvSelect;
    private RecyclerViewSelectAdapter selectAdapter;
    /**
     * Picked videos in tap order, capped at four by OnClickItemAlbum; nothing stops the same video
     * being added twice.
     */
    private ArrayList<PictureDetail> pictureSelects;
    private TextView tvSelect;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    /**
     * Output path of the last command built by nextStep, kept so the failure handler can ask the
     * media scanner to index that file.
     */
    private String output;
    /**
     * Expected length in milliseconds used as the denominator of the progress percentage: 5000
     * gives a total of 5.0 seconds.
     */
    private int max = 5000;
    /**
     * Running count of progress lines, used only as a prefix in the log.
     */
    private int i;

    /**
     * initViews must run first, because the banner, listeners and components all dereference the
     * views it looks up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initViews();
        initAdmobBanner();
        initListeners();
        initComponents();
    }

    private void initViews() {
        adView = findViewById(R.id.ad_view);
        rvAlbum = findViewById(R.id.rv_album);
        rvItemAlbum = findViewById(R.id.rv_item_album);
        ivBack = findViewById(R.id.iv_back);
        ivBack2 = findViewById(R.id.iv_back_2);
        tvTitle2 = findViewById(R.id.tv_title_2);
        sblItemAlbum = findViewById(R.id.sbl_item_album);
        tvAll = findViewById(R.id.tv_all);
        tvNext = findViewById(R.id.tv_next);
        rvSelect = findViewById(R.id.rv_select);
        tvSelect = findViewById(R.id.tv_select);
    }

    private void initAdmobBanner() {
        MobileAds.initialize(this, getString(R.string.appID));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void initListeners() {
        ivBack.setOnClickListener(this);
        ivBack2.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    private void initComponents() {
        // The panel starts open so the first album's videos show at once, and the activity's own
        // swipe-back stays off while the panel is up.
        sblItemAlbum.setVisibility(View.VISIBLE);

        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        setEnableSwipe(false);

        albumDetails = new ArrayList<>();
        albumAdapter = new RecyclerViewAlbumAdapter(this, albumDetails);
        albumAdapter.setOnClickAlbum(this);
        rvAlbum.setAdapter(albumAdapter);
        rvAlbum.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration divider = new DividerItemDecoration(
                rvAlbum.getContext(),
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_divider));
        rvAlbum.addItemDecoration(divider);

        pictureDetails = new ArrayList<>();
        itemAlbumAdapter = new RecyclerViewItemAlbumAdapter(this, pictureDetails);
        itemAlbumAdapter.setOnClickAlbum(this);
        rvItemAlbum.setAdapter(itemAlbumAdapter);
        rvItemAlbum.setLayoutManager(new GridLayoutManager(this, 3));

        pictureSelects = new ArrayList<>();
        selectAdapter = new RecyclerViewSelectAdapter(this, pictureSelects);
        selectAdapter.setOnClickSelectItemAlbum(this);
        rvSelect.setAdapter(selectAdapter);
        rvSelect.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));

        videoAlbumScanner = new VideoAlbumScanner(this, new VideoAlbumScanner.AlbumInterface() {
            @Override
            public void getDataAlbum(ArrayList<AlbumDetail> albums) {
                // With the "album" extra set, the Camera album opens. Otherwise the first scanned
                // album opens; with no albums the title stays empty.
                albumDetails.addAll(albums);
                albumAdapter.notifyDataSetChanged();
                String name = "";
                if (getIntent().getBooleanExtra("album", false)) {
                    name = "Camera";
                } else if (!albums.isEmpty()) {
                    name = albums.get(0).getTitle();
                }
                tvTitle2.setText(name);
                // Loads the videos of the chosen album name and swaps them into the grid when the
                // task delivers its result.
                getItemAlbum = new GetItemAlbum(AlbumActivity.this, name, new GetItemAlbum.PhotoInter() {
                    @Override
                    public void getResult(ArrayList<PictureDetail> photos) {
                        pictureDetails.clear();
                        pictureDetails.addAll(photos);
                        itemAlbumAdapter.notifyDataSetChanged();
                    }
                });
                getItemAlbum.execute();
            }
        });
        videoAlbumScanner.execute();

        // When the panel has been dragged fully off screen (fraction 1.0), it is hidden and
        // swipe-back on the activity is turned back on, the same end state closeItemAlbum reaches.
        sblItemAlbum.setEnableFlingBack(false);
        sblItemAlbum.setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        sblItemAlbum.setOnSwipeBackListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
                if (fractionScreen == 1.0f) {
                    sblItemAlbum.setVisibility(View.GONE);
                    setEnableSwipe(true);
                }
            }
        });
        // Next stays disabled, drawn in the lighter pink, until two videos are picked.
        tvNext.setEnabled(false);
        tvNext.setTextColor(Color.parseColor("#FB81AA"));
        loadFFMpegBinary();
        // The strip is made a quarter of the screen width tall; the cast needs rvSelect to sit in
        // a LinearLayout, or it throws ClassCastException.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rvSelect.getLayoutParams();
        param.height = IConstant.WIDTH_SCREEN / 4;
        rvSelect.setLayoutParams(param);
    }

    /**
     * Slides the panel in, titles it with the tapped album and starts a fresh GetItemAlbum; the
     * grid keeps the previous album's videos until the new result arrives.
     */
    @Override
    public void onClickAlbum(int position) {
        sblItemAlbum.setVisibility(View.VISIBLE);
        sblItemAlbum.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_left));
        String name = albumDetails.get(position).getTitle();
        tvTitle2.setText(name);
        setEnableSwipe(false);
        getItemAlbum = new GetItemAlbum(this, name, new GetItemAlbum.PhotoInter() {
            @Override
            public void getResult(ArrayList<PictureDetail> photos) {
                pictureDetails.clear();
                pictureDetails.addAll(photos);
                itemAlbumAdapter.notifyDataSetChanged();
            }
        });
        getItemAlbum.execute();
    }

    /**
     * Adds the tapped grid video to the strip unless four are already there. For example, with one
     * picked, a tap makes two and enables Next; with four picked, a tap only shows the toast.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void OnClickItemAlbum(int position) {
        if (pictureSelects.size() >= 4) {
            Toast.makeText(this, "Can not add video. Only maximum 4 video", Toast.LENGTH_SHORT).show();
        } else {
            pictureSelects.add(pictureDetails.get(position));
            tvSelect.setText("Video select " + pictureSelects.size() + "/4");
            selectAdapter.notifyDataSetChanged();
            // Checking for exactly two is enough, because counts only rise one at a time here, so
            // reaching three or four always passes through two first.
            if (pictureSelects.size() == 2) {
                tvNext.setEnabled(true);
                tvNext.setTextColor(Color.parseColor("#EA1E63"));
            }
        }
    }

    /**
     * Back first closes the panel; only when it is hidden does back leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (sblItemAlbum.getVisibility() == View.VISIBLE) {
            closeItemAlbum();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Swipe-back is re-enabled at once, but the panel is hidden only when the slide-out animation
     * ends. Until then it is still VISIBLE, so a back press during the animation runs this again.
     */
    private void closeItemAlbum() {
        setEnableSwipe(true);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sblItemAlbum.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        sblItemAlbum.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_back_2:
                closeItemAlbum();
                break;
            case R.id.tv_all:
                allVideo();
                break;
            // Builds two parallel lists in which index k holds the path and the time (as text) of
            // the k-th pick. An interstitial may be shown by the ad counter with appear and repeat
            // both 2, and the editor starts either way.
            case R.id.tv_next:
                ArrayList<CharSequence> paths = new ArrayList<>();
                ArrayList<CharSequence> times = new ArrayList<>();
                for (int i = 0; i < pictureSelects.size(); i++) {
                    paths.add(pictureSelects.get(i).getPath());
                    times.add(pictureSelects.get(i).getTime() + "");
                }
                AdmobController.adFullScreen(getString(R.string.appID), getString(R.string.full_screen), this, 2, 2);
                Intent intent = new Intent();
                intent.setClass(this, EditorActivity.class);
                intent.putCharSequenceArrayListExtra("paths", paths);
                intent.putCharSequenceArrayListExtra("times", times);
                startActivity(intent);
                break;
        }
    }

    /**
     * Both an asynchronous load failure and an unsupported device lead to a dialog that finishes
     * the activity. The progress dialog is created here as non-cancelable, so execFFmpegBinary
     * needs this to have run first.
     */
    private void loadFFMpegBinary() {
        ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(AlbumActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlbumActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Broadcasts a media-scanner request for the file so the gallery picks it up.
     */
    private void refreshGallery(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);//Input Path of file
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Runs one FFmpeg command. If another command is still running, the library throws and this
     * one is dropped without notice.
     */
    private void execFFmpegBinary(final String[] cmd) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Toast.makeText(AlbumActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                    ILog.getILog().e("onFailure" + s);
                    refreshGallery(AlbumActivity.this, output);
                }

                @Override
                public void onSuccess(String s) {
                    Toast.makeText(AlbumActivity.this, "Done! Video save in folder " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                    ILog.getILog().e("onSuccess" + s);
                }

                @Override
                public void onProgress(String s) {
                    ILog.getILog().e(i++ + "\t" + s);
                    String size = "\nSize: ";
                    String time = "\nTime: ";
                    float process = 0;
                    float total = max / 1000.0f;
                    if (s.contains("frame=")) {
                        String[] p = s.split(" ");
                        // This loop's i shadows the i field, so the field only counts lines.
                        for (int i = 0; i < p.length; i++) {
                            if (p[i].contains("time")) {
                                time += p[i].replace("=00:", "=").replace("time=", "");
                                // Dropping a leading "00:" hour means a two-part value is
                                // minutes:seconds; a three-part value (hour not zero) is read as
                                // hours:minutes:seconds, e.g. 01:02:03.5 gives 3723.5 s.
                                String[] pp = p[i].replace("=00:", "=").replace("time=", "").split(":");
                                float pr = 0;
                                if (pp.length == 2) {
                                    pr = Float.parseFloat(pp[1]) + Float.parseFloat(pp[0]) * 60;
                                    process += pr;
                                } else if (pp.length == 3) {
                                    pr = Float.parseFloat(pp[2]) + Float.parseFloat(pp[1]) * 60 + Float.parseFloat(pp[0]) * 60 * 60;
                                    process += pr;
                                }
                                // The size is taken only when the time token is at index 2 or
                                // later.
                                if (i - 1 > 0) {
                                    size += p[i - 1];
                                }
                            }
                        }
                    }
                    progressDialog.setMessage("Processing " + (int) (process * 100 / total) + "%" + size + time);
                }

                @Override
                public void onStart() {
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing
        }
    }

    /**
     * Writes into a fixed external-storage folder named after the app with spaces removed,
     * creating the folder if needed. The output name is fixed, and -y overwrites it on each run.
     */
    private void nextStep() {
        String folder = "/storage/emulated/0/" + getString(R.string.app_name).replace(" ", "") + "/Video/";
        File f = new File(folder);
        if (!f.exists() && !f.mkdirs()) {
            Toast.makeText(this, "Failed to create directory", Toast.LENGTH_SHORT).show();
        } else {
            String output = folder + "multiple_input_grid.mp4";
            this.output = output;
            String input = "";
            for (int i = 0; i < pictureSelects.size(); i++) {
                input += " -i " + pictureSelects.get(i).getPath();
            }
            // Needs at least two picks, or get(1) throws IndexOutOfBoundsException.
            String p1 = pictureSelects.get(0).getPath();
            String p2 = pictureSelects.get(1).getPath();

            // Inputs 0 to 3 are p1, p2, p2, p1. Three are scaled to 360x640 tiles at (0,0),
            // (360,0) and (0,640) on a 720x1280 canvas. The fourth is rotated and cropped to
            // 200x200, then placed at (300,600). shortest=1 ends at the shortest input, and -t
            // caps the output at 10 s. The whole string is split on single spaces, so paths must
            // contain no spaces.
            String[] cmd = ("-y -i " +
                    p1 +
                    " -i " +
                    p2 +
                    " -i " +
                    p2 +
                    " -i " +
                    p1 +
                    " -filter_complex " +
                    "nullsrc=size=720x1280,lutrgb=255:000:000[base];" +
                    "[0:v]scale=360:640[a];" +
                    "[1:v]scale=360:640[b];" +
                    "[2:v]scale=360:640[c];" +
                    "[3:v]scale=360:640,rotate=30*PI/180,crop=360:640[d1];" +
                    "[d1]crop=200:200,rotate=-30*PI/180[d];" +
                    "[base][a]overlay=shortest=1:x=0:y=0[x];" +
                    "[x][b]overlay=shortest=1:x=360:y=0[y];" +
                    "[y][c]overlay=shortest=1:x=0:y=640[z];" +
                    "[z][d]overlay=shortest=1:x=300:y=600[out] " +
                    "-map [out] " +
                    "-c:v libx264 " +
                    "-t 00:00:10 " +
                    "-threads 8 " +
                    "-preset ultrafast " +
                    output).split(" ");
            execFFmpegBinary(cmd);
        }
    }

    /**
     * Opens the panel titled "All" and fills the grid with every video VideoScanner finds,
     * replacing whatever album was shown.
     */
    private void allVideo() {
        sblItemAlbum.setVisibility(View.VISIBLE);
        sblItemAlbum.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_left));
        VideoScanner videoScanner = new VideoScanner(this, new VideoScanner.ScanCompleteCallBack() {
            @Override
            public void scanComplete(ArrayList<PictureDetail> photos) {
                pictureDetails.clear();
                pictureDetails.addAll(photos);
                itemAlbumAdapter.notifyDataSetChanged();
            }
        });
        videoScanner.execute();
        tvTitle2.setText("All");
        setEnableSwipe(false);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Removes the tapped strip entry; once fewer than two remain, Next is disabled and drawn in
     * the lighter pink again.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void OnClickSelectItemAlbum(int position) {
        pictureSelects.remove(position);
        selectAdapter.notifyDataSetChanged();
        tvSelect.setText("Video select " + pictureSelects.size() + "/4");
        if (pictureSelects.size() <= 1) {
            tvNext.setEnabled(false);
            tvNext.setTextColor(Color.parseColor("#FB81AA"));
        }
    }
}
