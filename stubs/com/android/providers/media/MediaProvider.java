// Stand-in for the device's media store (the platform's MediaProvider, authority "media"), which a
// Robolectric run does not have. It answers image queries on content://media/external/images/media
// from the image files found under external storage (folders holding a .nomedia file are skipped,
// as the media scanner does), and opens the file behind content://media/external/images/media/<id>.
// Audio and video files are listed the same way on content://media/external/audio/media and
// .../video/media (title and display name from the file name); deleting a row deletes its file.
// A file keeps its id between scans, as in the device's media store.
// The start command and the tests register it under the authority "media".
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private static final String[] IMAGE = {".jpg", ".jpeg", ".png"};
    private static final String[] AUDIO = {".mp3", ".wav", ".ogg", ".m4a", ".aac", ".amr", ".3gpp"};
    private static final String[] VIDEO = {".mp4", ".3gp", ".mkv", ".webm"};
    private final Map<String, Long> ids = new HashMap<>();

    private synchronized long id(File file) {
        return ids.computeIfAbsent(file.getAbsolutePath(), path -> ids.size() + 1L);
    }

    /** Builds the images table from the files on external storage as they are now. */
    private SQLiteDatabase scan() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, width INTEGER, height INTEGER, mime_type TEXT, date_added INTEGER,"
                + " datetaken INTEGER)");
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files, IMAGE);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, bounds);
            } catch (IOException e) {
                // The size stays unknown (-1); the app falls back on its own sizes.
            }
            ContentValues values = new ContentValues();
            values.put("_id", id(file));
            values.put("_data", file.getAbsolutePath());
            String folder = file.getParentFile().getAbsolutePath();
            values.put("bucket_id", String.valueOf(folder.toLowerCase().hashCode()));
            values.put("bucket_display_name", file.getParentFile().getName());
            values.put("width", bounds.outWidth);
            values.put("height", bounds.outHeight);
            values.put("mime_type", file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
            values.put("date_added", file.lastModified() / 1000);
            values.put("datetaken", file.lastModified());
            db.insert("images", null, values);
        }
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, title_key TEXT, artist TEXT,"
                + " album TEXT, is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER, is_music INTEGER)");
        files.clear();
        collect(Environment.getExternalStorageDirectory(), files, AUDIO);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String title = file.getName().substring(0, file.getName().lastIndexOf('.'));
            ContentValues values = new ContentValues();
            values.put("_id", id(file));
            values.put("_data", file.getAbsolutePath());
            values.put("title", title);
            values.put("title_key", title.toLowerCase());
            values.put("artist", "<unknown>");
            values.put("album", file.getParentFile().getName());
            values.put("is_music", 1);
            db.insert("audio", null, values);
        }
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " duration INTEGER, date_added INTEGER, datetaken INTEGER)");
        files.clear();
        collect(Environment.getExternalStorageDirectory(), files, VIDEO);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            ContentValues values = new ContentValues();
            values.put("_id", id(file));
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", file.getName());
            values.put("_size", file.length());
            values.put("date_added", file.lastModified() / 1000);
            values.put("datetaken", file.lastModified());
            db.insert("video", null, values);
        }
        return db;
    }

    private static void collect(File dir, List<File> out, String[] extensions) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory() && !name.startsWith(".")) {
                collect(child, out, extensions);
            } else {
                for (String extension : extensions) {
                    if (name.endsWith(extension)) {
                        out.add(child);
                    }
                }
            }
        }
    }

    /** The table of content://media/external/{images,audio,video}/media[/id], else null. */
    private static String table(Uri uri) {
        for (String table : new String[]{"images", "audio", "video"}) {
            if (uri.getPath() != null && uri.getPath().startsWith("/external/" + table + "/media")) {
                return table;
            }
        }
        return null;
    }

    private static boolean isImages(Uri uri) {
        String path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath();
        return uri.getPath() != null && uri.getPath().startsWith(path);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        SQLiteDatabase db = scan();
        Cursor rows;
        if (!uri.getPath().equals("/external/" + table + "/media")) {
            // For a Uri ending in an id, the caller's selection and its arguments are dropped and
            // only the id is matched. The platform provider adds the id to the caller's selection
            // instead.
            rows = db.query(table, projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        } else {
            rows = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }
        // The rows are copied out so that the scan database can be closed at once.
        MatrixCursor result = new MatrixCursor(rows.getColumnNames());
        while (rows.moveToNext()) {
            Object[] row = new Object[rows.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
            }
            result.addRow(row);
        }
        rows.close();
        db.close();
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only image Uris open here and the mode is ignored, so every file opens read-only. The
        // platform provider also opens audio and video items and honours write modes.
        Cursor cursor = isImages(uri) ? query(uri, new String[]{"_data"}, null, null, null) : null;
        if (cursor == null || !cursor.moveToFirst()) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(cursor.getString(0));
        cursor.close();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri gets image/jpeg, PNG rows and collections included. The platform provider
        // returns each item's own type and a directory type for collections.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null is returned, where the platform provider adds a row and
        // returns its Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor rows = table(uri) == null ? null : query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        int deleted = 0;
        while (rows != null && rows.moveToNext()) {
            deleted += new File(rows.getString(0)).delete() ? 1 : 0;
        }
        if (rows != null) {
            rows.close();
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No row changes, where the platform provider applies the values to the matched rows.
        return 0;
    }
}
