/*
 * Lists the videos of one album on a worker thread. It queries MediaStore for videos whose bucket
 * display name equals nameFolder, newest DATE_TAKEN first, and builds one PictureDetail per row
 * holding its path and its duration from VideoScanner.getDurationVideo. onPostExecute then hands
 * the list to the PhotoInter callback on the main thread.
 */
package com.elmevan.videocollage.scanner;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.elmevan.videocollage.model.PictureDetail;

import java.util.ArrayList;

public class GetItemAlbum extends AsyncTask<Void, Void, ArrayList<PictureDetail>> {

    private Activity mActivity;
    private PhotoInter mInter;
    private String nameFolder;
    private ContentResolver cr;
    public GetItemAlbum(Activity activity, String nameFolder, PhotoInter mInter){
        mActivity = activity;
        this.nameFolder = nameFolder;
        this.mInter = mInter;
        this.cr = activity.getContentResolver();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected ArrayList<PictureDetail> doInBackground(Void... voids) {
        return getItemVideoAlbum();
    }
    private ArrayList<PictureDetail> getItemVideoAlbum() {


        ArrayList<PictureDetail> arrPt = new ArrayList<>();

        String[] projection1 = { MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA,MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN};

        String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME+" = ?";

        // String concatenation turns a null folder name into the text "null" instead of passing a
        // null argument.
        String[] selectionArgs = {""+nameFolder};

        Cursor mImageCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection1, selection,
                selectionArgs, MediaStore.Video.Media.DATE_TAKEN+" DESC");

        // Each row costs one metadata read for its duration, which is 0 when the file cannot be
        // read.
        while (mImageCursor.moveToNext()) {
            PictureDetail photo = new PictureDetail();

            String path = mImageCursor.getString(mImageCursor.getColumnIndex(MediaStore.Video.Media.DATA));
            long time = VideoScanner.getDurationVideo(mActivity, path);
            photo.setPath(path);
            // The duration is in milliseconds, narrowed to int.
            photo.setTime((int) time);

            arrPt.add(photo);
        }
        mImageCursor.close();

        return arrPt;
    }

    @Override
    protected void onPostExecute(ArrayList<PictureDetail> photoAsyncTask) {
        super.onPostExecute(photoAsyncTask);
        mInter.getResult(photoAsyncTask);
    }

    public interface PhotoInter{
        void getResult(ArrayList<PictureDetail> listItemVideoAlbum);
    }
}
