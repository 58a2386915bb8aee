/*
 * Stand-in for the phone's MediaStore, which Robolectric does not have: a ContentProvider for the
 * authority "media" whose videos are files of this machine. Every video table URI reads one SQLite
 * table, so the selections, groupings and orders the app passes work as on a phone; deleting a row
 * deletes its file, as a phone does; the media-scanner broadcast adds or refreshes a file. Each
 * video's duration and frame size, read with ffprobe, are given to Robolectric's
 * MediaMetadataRetriever and MediaPlayer, which cannot read files themselves.
 */

package phone;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] VIDEO_ENDINGS = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " bucket_id TEXT, bucket_display_name TEXT, _display_name TEXT, datetaken INTEGER)");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /**
     * Adds every video below the folder.
     */
    public void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(file);
            } else {
                scan(file);
            }
        }
    }

    /**
     * Adds or refreshes one video, or drops its row when the file is gone.
     */
    public void scan(File file) {
        String path = file.getAbsolutePath();
        if (!file.isFile()) {
            db.delete("files", "_data = ?", new String[]{path});
            return;
        }
        if (!isVideo(file)) {
            return;
        }
        Map<String, String> probe = ffprobe(file);
        String duration = String.valueOf(Math.round(Double.parseDouble(probe.getOrDefault("duration", "0")) * 1000));
        String width = probe.getOrDefault("width", "0");
        String height = probe.getOrDefault("height", "0");
        for (String source : new String[]{path, Uri.fromFile(file).toString()}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(duration), 0));
        }
        File folder = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("bucket_id", String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        values.put("bucket_display_name", folder.getName());
        values.put("_display_name", file.getName());
        values.put("datetaken", file.lastModified());
        db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static boolean isVideo(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String ending : VIDEO_ENDINGS) {
            if (name.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    /**
     * width, height and duration (seconds) of the file's first video stream.
     */
    private static Map<String, String> ffprobe(File file) {
        Map<String, String> values = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height:format=duration", "-of", "default=nw=1",
                    file.getAbsolutePath()).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                int equals = line.indexOf('=');
                if (equals > 0 && !line.endsWith("=N/A")) {
                    values.put(line.substring(0, equals), line.substring(equals + 1));
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            System.err.println("ffprobe " + file + ": " + e);
        }
        return values;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection is wrapped in brackets, as on a phone, so that the album scanner's
        // "1) GROUP BY 1,(2" becomes a grouping.
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM files"
                + (selection == null ? "" : " WHERE (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = db.query("files", new String[]{"_data"}, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
