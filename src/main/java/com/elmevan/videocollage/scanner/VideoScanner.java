/*
 * Reads every video in external storage, newest DATE_TAKEN first, into PictureDetail items holding
 * path and duration. scanVideos holds the query and can also be called directly; doInBackground
 * calls it on a worker thread, and onPostExecute passes the list to ScanCompleteCallBack on the
 * main thread. getDurationVideo is shared with GetItemAlbum.
 */
package com.elmevan.videocollage.scanner;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.elmevan.videocollage.model.PictureDetail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoScanner extends AsyncTask<Void,Void,ArrayList<PictureDetail>> {

    private Context mContext;
    private ScanCompleteCallBack mInter;
    public VideoScanner(Context mContext,ScanCompleteCallBack mInter){
        this.mContext = mContext;
        this.mInter = mInter;
    }

    public ArrayList<PictureDetail> scanVideos() {
        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // Create a new Cursor to retrieve the videos and the
        // specified data (DATA) from that media
        ContentResolver mContentResolver = mContext.getContentResolver();
        String[] projection1 = { MediaStore.Video.Media.DATA,MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};

        // A null cursor leaves the list empty instead of failing.
        Cursor cursor = mContentResolver.query(mImageUri, projection1, null, null, MediaStore.Images.Media.DATE_TAKEN+" DESC");

        ArrayList<PictureDetail> photos = new ArrayList<>();

        // Iterate over the results..
        if (cursor != null) {
            boolean hasNext = cursor.moveToFirst();
            while (hasNext) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long time = getDurationVideo(mContext, path);
                PictureDetail photo = new PictureDetail();
                photo.setPath(path);
                // The duration is in milliseconds, narrowed to int.
                photo.setTime((int) time);
                photos.add(photo);
                hasNext = cursor.moveToNext();
            }
            cursor.close();
        }
        return photos;
    }
    /**
     * Also used by GetItemAlbum, so both lists read a clip's duration the same way.
     */
    static long getDurationVideo(Context context, String path) {
        // Stays 0 whenever the duration cannot be read.
        long timeInMillisec = 0;

        try {
            File file = new File(path);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String time;
            try {
                // release runs in finally, so the retriever is freed even when setDataSource
                // throws.
                retriever.setDataSource(context, Uri.fromFile(file));
                time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                retriever.release();
            }
            // A missing duration key returns null, and parsing it throws NumberFormatException.
            // That and any other runtime or I/O exception are swallowed, leaving the result at 0.
            timeInMillisec = Long.parseLong(time);
        } catch (RuntimeException | IOException ignored) {
        }
        return timeInMillisec;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(ArrayList<PictureDetail> pictureDetails) {
        super.onPostExecute(pictureDetails);
        mInter.scanComplete(pictureDetails);
    }

    @Override
    protected ArrayList<PictureDetail> doInBackground(Void... voids) {
        return scanVideos();
    }

    public interface ScanCompleteCallBack {
        void scanComplete(ArrayList<PictureDetail> listItemVideo);
    }
}
