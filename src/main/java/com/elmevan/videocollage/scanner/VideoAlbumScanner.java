/*
 * Lists video albums on a worker thread. One grouped MediaStore query yields each bucket once, and
 * for every named bucket two more queries fetch its newest clip path and its clip count.
 * onPostExecute passes the finished AlbumDetail list to the AlbumInterface callback on the main
 * thread.
 */
package com.elmevan.videocollage.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.elmevan.videocollage.model.AlbumDetail;

import java.util.ArrayList;

public class VideoAlbumScanner extends AsyncTask<Void,Void,ArrayList<AlbumDetail>> {
    @SuppressLint("StaticFieldLeak")
    private Activity mContext;
    private AlbumInterface mAlbum;
    public VideoAlbumScanner(Activity mContext,AlbumInterface mAlbum){
        this.mContext = mContext;
        this.mAlbum = mAlbum;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<AlbumDetail> doInBackground(Void... voids) {
        ArrayList<AlbumDetail> arrayListAlbums = new ArrayList<>();
        String[] PROJECTION_BUCKET = {
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA
        };
        // The resolver wraps the selection in parentheses, so this text produces WHERE (1) GROUP
        // BY 1,(2). That is an always-true filter that groups rows by the first two projected
        // columns, bucket id and display name, giving one row per album.
        String BUCKET_GROUP_BY =
                "1) GROUP BY 1,(2";
        // Albums whose most recent video is newest come first.
        String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = this.mContext.getContentResolver().query(videos,
                PROJECTION_BUCKET,
                BUCKET_GROUP_BY,
                null,
                BUCKET_ORDER_BY);
        assert cur != null;
        boolean hasRow = cur.moveToFirst();
        while (hasRow) {
            int bucketColumn = cur.getColumnIndex(
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            String bucket = cur.getString(bucketColumn);
            // Buckets with a null or empty name are skipped, so they appear in no list.
            if(bucket!=null&&bucket.length()>0) {
                AlbumDetail album = new AlbumDetail();
                album.setPath(getFirstPhoto(bucket));
                // The count is stored as text; each album costs two extra queries on top of the
                // grouped one.
                album.setNumber(""+photoCountByAlbum(bucket));
                album.setTitle(bucket);
                arrayListAlbums.add(album);
            }
            hasRow = cur.moveToNext();
        }
        cur.close();
        return arrayListAlbums;

    }

    @Override
    protected void onPostExecute(ArrayList<AlbumDetail> albums) {
        mAlbum.getDataAlbum(albums);
    }
    private int photoCountByAlbum(String bucketName) {

        String searchParams = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] searchArgs = {bucketName};
        Cursor mPhotoCursor = mContext.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, searchParams, searchArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");

        int photoCount = 0;
        // A null cursor and an empty bucket both give 0.
        if(mPhotoCursor!=null) {
            if (mPhotoCursor.getCount() > 0) {
                photoCount = mPhotoCursor.getCount();
            }
            mPhotoCursor.close();
        }
        return photoCount;
    }

    private String getFirstPhoto(String bucket) {

        String path = "";
        String[] projection1 = { MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA};
        String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME+" = ?";
        String[] selectionArgs = {""+bucket};
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection1,
                selection,
                selectionArgs, MediaStore.Video.Media.DATE_TAKEN+" DESC");

        // Rows are sorted newest first, so the first row is the latest clip; with no row or no
        // cursor the path stays empty.
        if(cursor!=null&&cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        }
        if(cursor!=null) {
            cursor.close();
        }
       return path;
    }

    public interface AlbumInterface{
        void getDataAlbum(ArrayList<AlbumDetail> arrAlbum);
    }
}
