/*
 * Home screen: a pager of three grid images with a circle indicator, and buttons that open the
 * camera, album and photo screens or a privacy-policy page. After layout, a background thread
 * polls until the indicator sits below the pager's top, then signals a handler on the UI thread,
 * which caps the pager at a square the width of the screen. While the user has not rated, back
 * opens a rating dialog instead of leaving.
 */
package com.elmevan.videocollage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevan.videocollage.R;
import com.elmevan.videocollage.adapter.ViewPagerMainAdapter;
import com.elmevan.videocollage.iother.IConstant;
import com.elmevan.videocollage.iother.IOther;

import company.librate.FiveStarsDialog;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private LinearLayout llCam, llGallery, llPhoto;
    private TextView tvPolicy;

    private ViewPagerMainAdapter adapter;
    private ArrayList<Integer> images;
    private FiveStarsDialog fiveStarsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before anything else because onBackPressed relies on it.
        fiveStarsDialog = new FiveStarsDialog(this, "");

        initViews();
        initListeners();
        initComponents();
    }

    private void initViews() {
        viewPager = findViewById(R.id.vp_main);
        indicator = findViewById(R.id.indicator);

        llCam = findViewById(R.id.ll_cam);
        llGallery = findViewById(R.id.ll_gallery);
        tvPolicy = findViewById(R.id.tv_policy);
        llPhoto = findViewById(R.id.ll_my_photo);
    }

    private void initListeners() {
        llCam.setOnClickListener(this);
        llGallery.setOnClickListener(this);
        tvPolicy.setOnClickListener(this);
        llPhoto.setOnClickListener(this);
    }

    private void initComponents() {
        images = new ArrayList<>();
        images.add(R.drawable.grid_1);
        images.add(R.drawable.grid_2);
        images.add(R.drawable.grid_3);

        adapter = new ViewPagerMainAdapter(this, images);
        viewPager.setAdapter(adapter);

        indicator.setViewPager(viewPager);

        // Wait until the layout has been measured, then resize the pager on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                int y;
                // The loop looks every 10 ms and exits only once the indicator lies below the
                // pager's top, that is, when the gap is positive. The sleep also makes it read the
                // positions again, which a loop without one may never do.
                do {
                    SystemClock.sleep(10);
                    y = (int) (indicator.getY() - viewPager.getY());
                } while (y <= 0);

                Message msg = new Message();
                // An empty message is enough: the handler only needs the signal and reads the
                // positions itself.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so this Handler uses the
     * main looper and can change the layout.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int width = IConstant.WIDTH_SCREEN;
            // The gap between the pager's top and the indicator is the height the pager now has.
            int height = (int) (indicator.getY() - viewPager.getY());
            // Example: width 1080 and a gap of 1400 px with padding_16 at 48 px gives a fixed 1080
            // by 984 pager; weight 0 stops the layout from stretching it again. A gap no larger
            // than the width leaves the pager as it is.
            if (height > width) {
                int padding = (int) (getResources().getDimension(R.dimen.padding_16) * 2);
                height = width;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                params.weight = 0;
                params.width = width;
                params.height = height - padding;
                viewPager.setLayoutParams(params);
            }
            return true;
        }
    });

    @Override
    public void onBackPressed() {
        // Back shows the rating dialog until isRate reports true; only then does back leave.
        if (!fiveStarsDialog.isRate()) {
            fiveStarsDialog.showDialogRate();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_cam:
                Intent intent = new Intent(this, CamActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_gallery:
                Intent intent1 = new Intent(this, AlbumActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_my_photo:
                Intent intent3 = new Intent(this, PhotoActivity.class);
                startActivity(intent3);
                break;
            case R.id.tv_policy:
                // Opens the privacy policy through the IOther helper.
                IOther.getIOther(this).privacyPolicy("https://privacy.example/");
                break;
            default:
                break;
        }
    }
}
