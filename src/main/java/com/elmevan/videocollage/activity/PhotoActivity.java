/*
 * Shows the album's videos one per page in a pager and lets the user delete or share the page on
 * screen. initComponents starts a GetItemAlbum load whose callback fills pictureDetails and
 * attaches a ViewPagerPhotoAdapter over that same list. onPageSelected keeps index on the visible
 * page, and both toolbar actions read the entry at index. Deleting removes the matching
 * media-store row, then the list entry, then refreshes the pager. The screen can be dismissed by
 * dragging from the top edge.
 */
package com.elmevan.videocollage.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.elmevan.videocollage.R;
import com.elmevan.videocollage.adapter.ViewPagerPhotoAdapter;
import com.elmevan.videocollage.custom.HackyViewPager;
import com.elmevan.videocollage.model.PictureDetail;
import com.elmevan.videocollage.scanner.GetItemAlbum;
import com.elmevan.videocollage.swipeback.SwipeBackActivity;
import com.elmevan.videocollage.swipeback.SwipeBackLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoActivity extends SwipeBackActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView ivDelete, ivShare;
    private HackyViewPager vpPicture;

    private ArrayList<PictureDetail> pictureDetails;
    private ViewPagerPhotoAdapter adapter;
    private GetItemAlbum getItemAlbum;

    /**
     * Position of the page on screen, starting at 0 for the first page; only onPageSelected
     * changes it.
     */
    private int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        setDragEdge(SwipeBackLayout.DragEdge.TOP);
        // Views are looked up first, because listeners are attached to them and the load callback
        // sets the adapter on vpPicture.
        initViews();
        initListeners();
        initComponents();
    }

    private void initViews() {
        ivDelete = findViewById(R.id.iv_delete);
        ivShare = findViewById(R.id.iv_share);
        vpPicture = findViewById(R.id.vp_picture);
    }

    private void initListeners() {
        ivDelete.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        vpPicture.setOnPageChangeListener(this);
    }

    private void initComponents() {
        initSwipe();
        pictureDetails = new ArrayList<>();
        getItemAlbum = new GetItemAlbum(PhotoActivity.this, "Video", new GetItemAlbum.PhotoInter() {
            @Override
            public void getResult(ArrayList<PictureDetail> photos) {
                // The list is refilled in place rather than replaced, so the adapter built next
                // shares the same list object that delete later removes from.
                pictureDetails.clear();
                pictureDetails.addAll(photos);
                // A fresh adapter is created on every result, so a repeated callback fully resets
                // the pages.
                adapter = new ViewPagerPhotoAdapter(pictureDetails);
                vpPicture.setAdapter(adapter);
            }
        });
        getItemAlbum.execute();
    }

    private void initSwipe() {
        setDragEdge(SwipeBackLayout.DragEdge.TOP);
        // The swipe-back listener is empty, so dragging only moves and dismisses the screen.
        getSwipeBackLayout().setOnSwipeBackListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Delete")
                        .setMessage("You want delete this video?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // With no videos loaded there is no entry at index to delete.
                                if (pictureDetails.isEmpty()) {
                                    return;
                                }
                                // The path is read before the entry is removed, since removing it
                                // first would leave nothing at index to read.
                                File f = new File(pictureDetails.get(index).getPath());
                                deleteFileFromMediaStore(f);
                                pictureDetails.remove(index);
                                // The adapter's getItemPosition returns POSITION_NONE, so this
                                // call rebuilds every page rather than only shifting them.
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.show();
                break;
            case R.id.iv_share:
                // Sharing needs an entry at index, so an empty list does nothing.
                if (pictureDetails.isEmpty()) {
                    break;
                }
                File f = new File(pictureDetails.get(index).getPath());
                shareVideo(f);
                break;
        }
    }

    private void shareVideo(File file) {
        Intent intent = new Intent();
        Uri uri = Uri.parse("file://" + file.getPath());
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser title names the file, for example Share "a.mp4" with.
        startActivity(Intent.createChooser(intent, "Share \"" + file.getName() + "\" with"));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        index = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Deletes the media-store row whose DATA column equals the file's path, first trying the
     * canonical path and then the absolute path. If getCanonicalPath throws, the absolute path is
     * used, which makes both tries use the same string, so the second delete is skipped.
     */
    public void deleteFileFromMediaStore(File file) {
        ContentResolver contentResolver = getContentResolver();
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // A result of 0 means no row matched the canonical path. Stored paths may go through a
        // symlink, so the absolute form is tried, but only when it differs.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }
}
