/*
 * Shows the videos passed in the "paths" and "times" intent extras as cells of a square collage,
 * and lets the user pick a cell layout, an image or color background and a border width before
 * building the video. Startup is a chain of handler messages: initComponents reads and decrypts
 * the config asset, parseJson builds the Config list on a worker thread, the handler picks a
 * config by video count, createViews builds the players off the main thread, and addViews places
 * them in the grid. The chain then wires the list adapters. The slider code depends on shared
 * state: shape, videoViews and the per-cell widthCurrent/heightCurrent deltas. On create, a Maker
 * renders the result, and PhotoActivity is opened once it reports completion.
 */
package com.elmevan.videocollage.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.minetra.admob.AdmobController;
import com.elmevan.videocollage.R;
import com.elmevan.videocollage.adapter.RecyclerViewBackgroundAdapter;
import com.elmevan.videocollage.adapter.RecyclerViewColorAdapter;
import com.elmevan.videocollage.adapter.RecyclerViewPreviewAdapter;
import com.elmevan.videocollage.adapter.RecyclerViewShapeAdapter;
import com.elmevan.videocollage.custom.TextureVideoView;
import com.elmevan.videocollage.iother.IConstant;
import com.elmevan.videocollage.iother.IOther;
import com.elmevan.videocollage.manager.Maker;
import com.elmevan.videocollage.model.Config;
import com.elmevan.videocollage.model.Preview;
import com.elmevan.videocollage.model.Shape;
import com.elmevan.videocollage.model.UnitBeta;
import com.elmevan.videocollage.util.EncryptUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and seek-bar listener, so every panel button and the border slider come
 * back to onClick and onProgressChanged below.
 */
public class EditorActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Message codes for the handler; LOAD_FILE_CONFIG_COMPLETED, ADD_VIEW and SETUP_COMPLETED fire
     * in that order during startup, and START_ACTIVITY fires after Maker finishes.
     */
    private static final int LOAD_FILE_CONFIG_COMPLETED = 0;
    private static final int SETUP_COMPLETED = 1;
    private static final int ADD_VIEW = 2;
    private static final int START_ACTIVITY = 3;
    private RelativeLayout rlContent;
    private LinearLayout llLayout;
    private LinearLayout llBackground;
    private LinearLayout llBorder;
    private RecyclerView rvList;
    private RelativeLayout rlConfig;
    private LinearLayout llOption;
    private ArrayList<String> backgrounds;
    private RecyclerViewBackgroundAdapter backgroundAdapter;
    private ArrayList<Config> configs;
    private Context context;
    private Config config;
    private RecyclerViewShapeAdapter shapeAdapter;
    private String json;
    private RelativeLayout rlList;
    private RecyclerView rvColor;
    private RecyclerViewColorAdapter colorAdapter;
    private ArrayList<String> colors;
    private LinearLayout llColor;
    private RecyclerView rvImage;
    private LinearLayout llImage;
    private ArrayList<String> paths;
    private ArrayList<String> times;
    /**
     * Longest clip duration in milliseconds, taken as the largest value in times; it is passed to
     * Maker.setMax and shown as whole seconds.
     */
    private int timeMax;
    private ArrayList<TextureVideoView> videoViews;
    private int number;
    private ImageView ivClose;
    private RelativeLayout rlGrid;
    private ImageView ivBackground;
    private ImageView ivBack;
    private TextView tvCreate;
    private Shape shape;
    /**
     * Per-cell pixel deltas that the border slider has already added to each cell's height and
     * width, so a new slider value only applies the change since the last one; the x/y arrays are
     * allocated but not written in this class.
     */
    private int[] heightCurrent;
    private int[] widthCurrent;
    private int[] yCurrent;
    private int[] xCurrent;
    private LinearLayout llBorderCf;
    private SeekBar sbOuter;
    private RecyclerViewPreviewAdapter previewAdapter;
    private ArrayList<Preview> previews;
    private RecyclerView rvBackground;
    private ProgressDialog progressDialog;
    private Maker maker;
    private int count;
    /**
     * Created in a field initializer during activity construction, so it is bound to the main
     * looper and every case below runs on the UI thread, even when a worker thread sends the
     * message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_FILE_CONFIG_COMPLETED:
                    // The shipped config list is indexed by clip count: two videos use entry 0,
                    // three use entry 1, four use entry 2. Only these three counts set config
                    // here.
                    switch (number) {
                        case 2:
                            config = configs.get(0);
                            break;
                        case 3:
                            config = configs.get(1);
                            break;
                        case 4:
                            config = configs.get(2);
                            break;
                    }

                    // Building the TextureVideoViews is moved off the UI thread; ADD_VIEW brings
                    // control back to the main thread to attach them to the layout.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            createViews();

                            Message message = new Message();
                            message.what = ADD_VIEW;
                            handler.sendMessage(message);
                        }
                    }).start();
                    break;
                // Last startup step: the views are in place, so the wait dialog is closed and the
                // four horizontal lists are wired up.
                case SETUP_COMPLETED:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // One entry per layout shape of the chosen config; tapping one repositions the
                    // existing players through setupViews instead of rebuilding them.
                    shapeAdapter = new RecyclerViewShapeAdapter(context, config.getShapes());
                    shapeAdapter.setOnClickAlbum(new RecyclerViewShapeAdapter.OnClickItemAlbum() {
                        @Override
                        public void OnClickItemAlbum(int position) {
                            setupViews(position);
                        }
                    });
                    rvList.setAdapter(shapeAdapter);
                    rvList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));


                    // Starts empty; loadBg fills it with the files under the "background" asset
                    // folder, and setupImage later replaces the contents with one preview folder's
                    // files.
                    backgrounds = new ArrayList<String>();
                    backgroundAdapter = new RecyclerViewBackgroundAdapter(context, backgrounds);
                    backgroundAdapter.setOnClickAlbum(new RecyclerViewBackgroundAdapter.OnClickItemAlbum() {
                        @Override
                        public void OnClickItemAlbum(int position) {
                            // Marks the background as an image, so tv_create will snapshot the
                            // background view into a file for Maker.
                            maker.setColor(false);
                            setImageBackground(position);
                        }
                    });
                    rvImage.setAdapter(backgroundAdapter);
                    rvImage.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    // Each preview stands for one folder under "bg"; tapping it opens that
                    // folder's images in rvImage through setupImage.
                    previews = new ArrayList<Preview>();
                    previewAdapter = new RecyclerViewPreviewAdapter(context, previews);
                    previewAdapter.setOnClickAlbum(new RecyclerViewPreviewAdapter.OnClickItemAlbum() {
                        @Override
                        public void OnClickItemAlbum(int position) {
                            setupImage(position);
                        }
                    });
                    rvBackground.setAdapter(previewAdapter);
                    rvBackground.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    // Color strings come from the list_color array resource and must be in a form
                    // Color.parseColor accepts, or the tap throws.
                    colors = new ArrayList<>();
                    colorAdapter = new RecyclerViewColorAdapter(context, colors);
                    colorAdapter.setOnClickAlbum(new RecyclerViewColorAdapter.OnClickItemAlbum() {
                        @Override
                        public void OnClickItemAlbum(int position) {
                            // Switches Maker to a flat color, so tv_create skips the bitmap
                            // snapshot and Maker receives only the color string.
                            maker.setColor(true);
                            String color = colors.get(position);
                            maker.setColorRGB(color);
                            ivBackground.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
                        }
                    });
                    rvColor.setAdapter(colorAdapter);
                    rvColor.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    // The adapters must exist before these run, since each loader clears and
                    // refills the list an adapter holds and then notifies it.
                    loadBg();
                    loadColors();
                    loadPreviews();
                    break;
                case ADD_VIEW:
                    addViews();

                    // handleMessage is called directly instead of sending the message, so the
                    // setup runs in the same main-thread pass, right after the views are added.
                    Message message = new Message();
                    message.what = SETUP_COMPLETED;
                    handleMessage(message);
                    break;
                // Opened by the Maker completion callback about 200 ms after the players restart.
                case START_ACTIVITY:
                    Intent intent = new Intent(context, PhotoActivity.class);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        context = this;
        // Both extras must be present and index-aligned; the clip count taken from paths sets the
        // size of every per-cell array and the number of players built later.
        paths = this.getIntent().getStringArrayListExtra("paths");
        times = this.getIntent().getStringArrayListExtra("times");
        number = paths.size();
        heightCurrent = new int[number];
        widthCurrent = new int[number];
        xCurrent = new int[number];
        yCurrent = new int[number];
        initViews();
        initListeners();
        initComponents();

    }

    private void initViews() {
        rlGrid = findViewById(R.id.rl_grid);
        rlContent = findViewById(R.id.rl_content);
        llLayout = findViewById(R.id.ll_layout);
        llBackground = findViewById(R.id.ll_background);
        llBorder = findViewById(R.id.ll_border);
        rvList = findViewById(R.id.rv_list);
        rlConfig = findViewById(R.id.rl_config);
        llOption = findViewById(R.id.ll_option);
        rlList = findViewById(R.id.rl_list);
        rvColor = findViewById(R.id.rv_color);
        rvImage = findViewById(R.id.rv_image);
        llColor = findViewById(R.id.ll_color);
        llImage = findViewById(R.id.ll_image);
        ivClose = findViewById(R.id.iv_close);
        ivBackground = findViewById(R.id.iv_background);
        ivBack = findViewById(R.id.iv_back);
        tvCreate = findViewById(R.id.tv_create);
        llBorderCf = findViewById(R.id.ll_border_cf);
        sbOuter = findViewById(R.id.sb_outer);
        rvBackground = findViewById(R.id.rv_background);
    }

    private void initListeners() {
        llLayout.setOnClickListener(this);
        llBackground.setOnClickListener(this);
        llBorder.setOnClickListener(this);
        llImage.setOnClickListener(this);
        llColor.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvCreate.setOnClickListener(this);
        sbOuter.setOnSeekBarChangeListener(this);
    }

    private void initComponents() {
        // Range 0–100 with a midpoint of 50; onProgressChanged turns progress p into r = p / 100 /
        // 10, so 50 gives r = 0.05.
        sbOuter.setMax(100);
        sbOuter.setProgress(50);

        // All config panels start hidden; the bottom buttons in onClick and the list taps in the
        // handler reveal them.
        rlConfig.setVisibility(View.GONE);
        rlList.setVisibility(View.GONE);
        llOption.setVisibility(View.GONE);
        rvList.setVisibility(View.GONE);
        rvColor.setVisibility(View.GONE);
        rvImage.setVisibility(View.GONE);

        // The collage area is a square one screen-width wide, and every shape unit's x, y, width
        // and height are fractions of that width.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlContent.getLayoutParams();
        layoutParams.width = IConstant.WIDTH_SCREEN;
        layoutParams.height = IConstant.WIDTH_SCREEN;
        rlContent.setLayoutParams(layoutParams);

        // Not cancelable, so the user cannot interact until SETUP_COMPLETED dismisses it after the
        // views are placed.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Starts the asynchronous chain that ends in SETUP_COMPLETED; the Maker and timeMax set up
        // below are ready long before the user can press create.
        loadJson();

        maker = new Maker(this);
        maker.setOnMakeVideoListener(new Maker.OnMakeCompleted() {
            @Override
            public void onCompleted() {
                // Once the video is built, playback is resumed, because tv_create paused every
                // player before handing them to Maker.
                startVideos();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits about 200 ms off the UI thread before asking the handler to
                            // open PhotoActivity.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message message = new Message();
                        message.what = START_ACTIVITY;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
        // Each time is parsed as an integer of milliseconds; a non-numeric entry throws
        // NumberFormatException here. For example, times "4500" and "12500" give timeMax 12500,
        // shown as "About 12 seconds" because the division is integer.
        for (String time : times) {
            int tm = Integer.parseInt(time);
            if (timeMax < tm) {
                timeMax = tm;
            }
        }
        maker.setMax(timeMax);
        TextView tvTime = findViewById(R.id.tv_time);
        tvTime.setText("About " + timeMax / 1000 + " seconds");
    }

    private void loadJson() {
        String js = initJson("json/config.json");
        // The asset holds an encrypted payload; EncryptUtils turns it into the JSON text that
        // parseJson reads from the json field.
        json = EncryptUtils.decryptMsg(js);
        parseJson();
    }

    /**
     * Lines are joined with no separator, which is harmless for JSON but means a value split
     * across lines would be glued together.
     */
    private String initJson(String file) {
        String s = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file)));
            StringBuilder s1 = new StringBuilder();
            // read the file line by line, skipping empty lines
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                if (mLine.length() > 0) {
                    s1.append(mLine);
                }
            }
            reader.close();
            return s1.toString();
        } catch (IOException e) {
        }
        // Reached only when opening or reading the asset throws, in which case the initial value
        // of s is returned.
        return s;
    }

    /**
     * Runs on its own thread and always posts LOAD_FILE_CONFIG_COMPLETED, even after a
     * JSONException; in that case configs holds only the entries parsed before the failure.
     */
    private void parseJson() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The "config" value is read as a string and parsed again, so it works whether
                    // the field holds a nested array or an array encoded as a string.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("config"));
                    configs = new ArrayList<Config>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject config = jsonArray.getJSONObject(i);
                        String name = config.getString("name");
                        int number = config.getInt("number");
                        String src = config.getString("src");
                        JSONArray array = config.getJSONArray("array");
                        ArrayList<Shape> shapes = new ArrayList<Shape>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject arr = array.getJSONObject(j);
                            String image = arr.getString("image");
                            JSONArray unit = arr.getJSONArray("shape");
                            ArrayList<UnitBeta> units = new ArrayList<UnitBeta>();
                            for (int k = 0; k < unit.length(); k++) {
                                JSONObject uni = unit.getJSONObject(k);
                                // Each unit stores one cell: x, y, width and height as fractions
                                // of the screen width, the flags for which edges move with the
                                // border slider, and size, the border fraction subtracted in
                                // onProgressChanged.
                                float size = (float) uni.getDouble("size");
                                boolean left = uni.getBoolean("left");
                                boolean top = uni.getBoolean("top");
                                boolean right = uni.getBoolean("right");
                                boolean bottom = uni.getBoolean("bottom");
                                float x = (float) uni.getDouble("x");
                                float y = (float) uni.getDouble("y");
                                float width = (float) uni.getDouble("width");
                                float height = (float) uni.getDouble("height");
                                UnitBeta u = new UnitBeta(size, left, top, right, bottom, x, y, width, height);
                                units.add(u);
                            }
                            // The shape's thumbnail path is the config's src prefix followed
                            // directly by the image name, so src must carry its own trailing
                            // separator if one is needed.
                            String path = src + image;
                            Shape s = new Shape(path, units);
                            shapes.add(s);
                        }
                        Config c = new Config(name, number, src, shapes);
                        configs.add(c);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = LOAD_FILE_CONFIG_COMPLETED;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Opens the image list for one preview folder, hides the shape, color and border panels, and
     * replaces the background list with that folder's files.
     */
    private void setupImage(int index) {
        if (rlConfig.getVisibility() != View.VISIBLE) {
            rlConfig.setVisibility(View.VISIBLE);
        }

        if (llOption.getVisibility() == View.VISIBLE) {
            llOption.setVisibility(View.GONE);
        }

        if (rlList.getVisibility() != View.VISIBLE) {
            rlList.setVisibility(View.VISIBLE);
        }

        if (rvImage.getVisibility() != View.VISIBLE) {
            rvImage.setVisibility(View.VISIBLE);
        }

        if (rvList.getVisibility() == View.VISIBLE) {
            rvList.setVisibility(View.GONE);
        }
        if (rvColor.getVisibility() == View.VISIBLE) {
            rvColor.setVisibility(View.GONE);
        }
        if (llBorderCf.getVisibility() == View.VISIBLE) {
            llBorderCf.setVisibility(View.GONE);
        }

        backgrounds.clear();
        backgrounds.addAll(getStringAssets(previews.get(index).getUrl()));
        backgroundAdapter.notifyDataSetChanged();
    }

    /**
     * Every folder under "bg" becomes one preview, titled "BG 0", "BG 1" and so on by position,
     * with its first listed file as the thumbnail and the folder path as its url.
     */
    private void loadPreviews() {
        ArrayList<String> strings = getStringAssets("bg");
        previews.clear();
        for (int i = 0; i < strings.size(); i++) {
            Preview preview = new Preview(getStringThumb(strings.get(i)), "BG " + i, strings.get(i));
            previews.add(preview);
        }
        previewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses every player when the activity leaves the foreground; onResume restarts them.
        stopVideos();
    }

    private void stopVideos() {
        if (videoViews != null) {
            for (TextureVideoView videoView : videoViews) {
                videoView.pause();
            }
        }
    }

    /**
     * Safe to call before createViews has finished, because videoViews is assigned only once fully
     * built and stays null until then.
     */
    private void startVideos() {
        if (videoViews != null) {
            count = 0;
            for (TextureVideoView videoView : videoViews) {
                videoView.play();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startVideos();
    }

    /**
     * Loads the asset through Glide's asset URI prefix and decodes it to a Bitmap asynchronously;
     * the drawable is set when the decode arrives, so quick taps may finish out of order.
     */
    private void setImageBackground(final int position) {
        Glide.with(context).load("file:///android_asset/" + backgrounds.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                BitmapDrawable bd = new BitmapDrawable(resource);
                // Repeats the bitmap in both directions, so a small pattern tile fills the whole
                // square background.
                bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                ivBackground.setBackgroundDrawable(bd);
            }
        });
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size; tv_create uses it to capture
     * the background square with the video grid hidden.
     */
    public Bitmap loadBitmapFromView(View v) {
        int width = v.getWidth();
        int height = v.getHeight();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out at its layout-params size before drawing, which for rlContent is the
        // screen-width square set in initComponents.
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        // Toggling visibility forces the view to be invalidated and redrawn after the manual
        // layout pass.
        v.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
        return b;
    }

    private void loadColors() {
        colors.clear();
        String[] cl = getResources().getStringArray(R.array.list_color);
        colors.addAll(Arrays.asList(cl));
        colorAdapter.notifyDataSetChanged();
    }

    private void loadBg() {
        backgrounds.clear();
        backgrounds.addAll(getStringAssets("background"));
        backgroundAdapter.notifyDataSetChanged();
    }

    /**
     * Lists one asset folder and returns each entry prefixed with the folder name, e.g.
     * "background" with file "a.png" gives "background/a.png".
     */
    private ArrayList<String> getStringAssets(String name) {
        ArrayList<String> items = new ArrayList<String>();
        String[] list = null;
        try {
            list = getAssets().list(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The assert is disabled on Android at runtime, so a failed listing reaches the loop with
        // a null array.
        assert list != null;
        for (String aList : list) {
            items.add(name + "/" + aList);
        }
        return items;
    }

    /**
     * Returns the first entry of an asset folder as "folder/entry"; an empty folder makes list[0]
     * throw ArrayIndexOutOfBoundsException.
     */
    private String getStringThumb(String name) {
        String[] list = null;
        try {
            list = getAssets().list(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        assert list != null;
        return name + "/" + list[0];
    }

    /**
     * Moves the existing views to the chosen shape without re-adding them. The border slider is
     * set back to 50 first, and the border deltas are cleared, as the cells get their base size.
     */
    private void setupViews(int setup) {
        sbOuter.setProgress(50);
        widthCurrent = new int[number];
        heightCurrent = new int[number];
        // Uses the same fraction-to-pixel math as addViews, but updates the layout params of
        // players that are already attached instead of adding them again.
        for (int i = 0; i < videoViews.size(); i++) {
            int size = IConstant.WIDTH_SCREEN;
            // shape is stored in the field because onProgressChanged reads the current shape's
            // units to know which edges of each cell move.
            shape = config.getShapes().get(setup);
            UnitBeta unit = shape.getUnits().get(i);
            // For example, with a screen width of 1080 and a unit width of 0.5, the cell is 540 px
            // wide; the cast truncates any fraction of a pixel.
            int width = (int) (size * unit.getWidth());
            int height = (int) (size * unit.getHeight());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            int left = (int) (size * unit.getX());
            int top = (int) (size * unit.getY());
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            TextureVideoView videoView = videoViews.get(i);
            // updateView gets the new size before the params change, so the player can fit its
            // video to the new cell size.
            videoView.updateView(width, height);
            videoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing once videoViews exists, so repeated calls never create a second set of players.
     */
    private void createViews() {
        if (videoViews == null) {
            // Filled before it is published, so onPause never walks a list still being added to.
            ArrayList<TextureVideoView> views = new ArrayList<>();
            for (int i = 0; i < number; i++) {
                TextureVideoView videoView = new TextureVideoView(context);
                videoView.setDataSource(paths.get(i));
                // Looping keeps every cell playing even when the clips differ in length.
                videoView.setLooping(true);
                videoView.setListener(new TextureVideoView.MediaPlayerListener() {
                    @Override
                    public void onVideoPrepared() {
                    }


                    @Override
                    public void onVideoEnd() {

                    }
                });
                // Playback starts as each player is built, before the player is attached to the
                // grid in addViews.
                videoView.play();
                views.add(videoView);
            }
            videoViews = views;
        }
    }

    /**
     * Places player i at unit i of the config's first shape; the shape must have at least number
     * units, otherwise get(i) throws.
     */
    private void addViews() {
        for (int i = 0; i < number; i++) {
            int size = IConstant.WIDTH_SCREEN;
            shape = config.getShapes().get(0);
            UnitBeta unit = shape.getUnits().get(i);
            int width = (int) (size * unit.getWidth());
            int height = (int) (size * unit.getHeight());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            int left = (int) (size * unit.getX());
            int top = (int) (size * unit.getY());
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            TextureVideoView videoView = videoViews.get(i);
            videoView.updateView(width, height);
            // Players are added in path order, so player i stays tied to path i and unit i, and
            // Maker receives them in that same order.
            rlGrid.addView(videoView, layoutParams);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open config panel; only a second press leaves the activity.
        if (rlConfig.getVisibility() == View.VISIBLE) {
            rlConfig.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each panel button hides the other panels: background shows the image/color chooser,
        // border shows the slider, color and layout each show their own list inside rlList.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_close:
                if (rlConfig.getVisibility() == View.VISIBLE) {
                    rlConfig.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_background:
                if (rlConfig.getVisibility() != View.VISIBLE) {
                    rlConfig.setVisibility(View.VISIBLE);
                }
                if (rlList.getVisibility() == View.VISIBLE) {
                    rlList.setVisibility(View.GONE);
                }
                if (llOption.getVisibility() != View.VISIBLE) {
                    llOption.setVisibility(View.VISIBLE);
                }
                if (llBorderCf.getVisibility() == View.VISIBLE) {
                    llBorderCf.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_border:
                if (rlConfig.getVisibility() != View.VISIBLE) {
                    rlConfig.setVisibility(View.VISIBLE);
                }
                if (llOption.getVisibility() == View.VISIBLE) {
                    llOption.setVisibility(View.GONE);
                }
                if (rlList.getVisibility() == View.VISIBLE) {
                    rlList.setVisibility(View.GONE);
                }
                if (llBorderCf.getVisibility() != View.VISIBLE) {
                    llBorderCf.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_color:
                if (rlConfig.getVisibility() != View.VISIBLE) {
                    rlConfig.setVisibility(View.VISIBLE);
                }
                if (llOption.getVisibility() == View.VISIBLE) {
                    llOption.setVisibility(View.GONE);
                }
                if (rlList.getVisibility() != View.VISIBLE) {
                    rlList.setVisibility(View.VISIBLE);
                }
                if (rvColor.getVisibility() != View.VISIBLE) {
                    rvColor.setVisibility(View.VISIBLE);
                }
                if (rvList.getVisibility() == View.VISIBLE) {
                    rvList.setVisibility(View.GONE);
                }
                if (rvImage.getVisibility() == View.VISIBLE) {
                    rvImage.setVisibility(View.GONE);
                }
                if (llBorderCf.getVisibility() == View.VISIBLE) {
                    llBorderCf.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_layout:
                if (rlConfig.getVisibility() != View.VISIBLE) {
                    rlConfig.setVisibility(View.VISIBLE);
                }
                if (llOption.getVisibility() == View.VISIBLE) {
                    llOption.setVisibility(View.GONE);
                }
                if (rlList.getVisibility() != View.VISIBLE) {
                    rlList.setVisibility(View.VISIBLE);
                }
                if (rvList.getVisibility() != View.VISIBLE) {
                    rvList.setVisibility(View.VISIBLE);
                }
                if (rvColor.getVisibility() == View.VISIBLE) {
                    rvColor.setVisibility(View.GONE);
                }
                if (rvImage.getVisibility() == View.VISIBLE) {
                    rvImage.setVisibility(View.GONE);
                }
                if (llBorderCf.getVisibility() == View.VISIBLE) {
                    llBorderCf.setVisibility(View.GONE);
                }
                break;
            // Calls AdmobController.adFullScreen with the appID and full_screen string resources,
            // then pauses the players before building the video.
            case R.id.tv_create:
                AdmobController.adFullScreen(getString(R.string.appID), getString(R.string.full_screen), this, 2, 1);
                stopVideos();
                // For an image background, the grid is hidden so the snapshot of rlContent holds
                // only the background. The bitmap is saved under the app name with spaces removed
                // plus "/background", so "My App" gives "MyApp/background". Then the grid is shown
                // again and the file path is passed to Maker.
                if (!maker.isColor()) {
                    rlGrid.setVisibility(View.GONE);
                    File file = IOther.getIOther(context).saveBitmap(loadBitmapFromView(rlContent), getString(R.string.app_name).replace(" ", "") + "/background");
                    rlGrid.setVisibility(View.VISIBLE);
                    maker.setImageBG(file.getAbsolutePath());
                }
                // Maker receives both the source paths and the live players, whose current layout
                // params describe each cell's position and size.
                maker.makeVideo(paths, videoViews);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress to a border fraction r between 0 and 0.1; for example, 70 out of 100 gives
        // r = 0.07.
        float r = ((float) progress / (float) seekBar.getMax()) / 10f;
        switch (seekBar.getId()) {
            case R.id.sb_outer:
                // Slider moves before createViews finishes are ignored; after that, shape must
                // already be set, which addViews does.
                if (videoViews != null) {
                    int size = IConstant.WIDTH_SCREEN;
                    for (int i = 0; i < videoViews.size(); i++) {
                        UnitBeta unitBeta = shape.getUnits().get(i);
                        TextureVideoView videoView = videoViews.get(i);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                        // Starts from the cell's current geometry, so edges without a flag keep
                        // their present position and size.
                        int x = layoutParams.leftMargin;
                        int y = layoutParams.topMargin;
                        int width = layoutParams.width;
                        int height = layoutParams.height;
                        if (unitBeta.isLeft()) {
                            // A movable left edge is placed absolutely from the unit's x: with
                            // size 1080, x = 0.5, unit size 0.05 and r = 0.07, x becomes (0.5 +
                            // 0.05 − 0.07) × 1080 ≈ 518. When r equals the unit size, the edge
                            // sits exactly at the unit's x.
                            x = (int) ((unitBeta.getX() + unitBeta.getSize() - r) * size);
                            // Grows the width by the change in (r − unit size) × width since the
                            // last slider event: 0.02 × 1080 truncates to 21, minus a stored 0,
                            // gives +21 px.
                            int temp = (int) ((r - unitBeta.getSize()) * size) - widthCurrent[i];
                            // When the right edge also moves, the right branch records the delta
                            // instead, so the subtraction there still sees the old value and the
                            // width grows by the delta twice, once per edge.
                            if (!unitBeta.isRight()) {
                                widthCurrent[i] = (int) ((r - unitBeta.getSize()) * size);
                            }
                            width = width + temp;
                        }
                        if (unitBeta.isTop()) {
                            y = (int) ((unitBeta.getY() + unitBeta.getSize() - r) * size);
                            int temp = (int) ((r - unitBeta.getSize()) * size) - heightCurrent[i];
                            if (!unitBeta.isBottom()) {
                                heightCurrent[i] = (int) ((r - unitBeta.getSize()) * size);
                            }
                            height = height + temp;
                        }
                        // A movable right edge keeps its left margin and only widens or narrows
                        // the cell; the bottom branch does the same for height.
                        if (unitBeta.isRight()) {
                            int temp = (int) ((r - unitBeta.getSize()) * size) - widthCurrent[i];
                            widthCurrent[i] = (int) ((r - unitBeta.getSize()) * size);
                            width = width + temp;
                        }
                        if (unitBeta.isBottom()) {
                            int temp = (int) ((r - unitBeta.getSize()) * size) - heightCurrent[i];
                            heightCurrent[i] = (int) ((r - unitBeta.getSize()) * size);
                            height = height + temp;
                        }
                        // A cell with neither horizontal edge flagged keeps its width; the same
                        // holds for height with neither vertical edge flagged.
                        if (!unitBeta.isLeft() && !unitBeta.isRight()) {
                            width = layoutParams.width;
                        }
                        if (!unitBeta.isTop() && !unitBeta.isBottom()) {
                            height = layoutParams.height;
                        }


                        // The same params object is changed in place and set again, so the next
                        // event starts from these values.
                        layoutParams.leftMargin = x;
                        layoutParams.topMargin = y;
                        layoutParams.width = width;
                        layoutParams.height = height;

                        // The player is resized to the new cell size before the params are
                        // applied, matching the order used in setupViews and addViews.
                        videoView.updateView(width, height);
                        videoView.setLayoutParams(layoutParams);
                    }
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
