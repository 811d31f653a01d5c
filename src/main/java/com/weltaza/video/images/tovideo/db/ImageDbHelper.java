/*
 * Manages the SQLite file that stores the clip list and crop entries. Construction opens the
 * existing file read-write. When no file exists, it writes a prebuilt copy bundled in assets over
 * a freshly created empty database. Each write method takes the helper's writable connection,
 * performs one operation and closes it, so the next call reopens it. loadImages reads the
 * imagedetail rows back in imgpos order and appends them to the shared AppUtils.imageItems list.
 */
package com.weltaza.video.images.tovideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltaza.video.images.tovideo.item.VideoClip;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

public class ImageDbHelper extends SQLiteOpenHelper {
    /**
     * Also the name of the asset file that copyFromAssets copies.
     */
    private static String dbName = "imgdata.sqlite";
    private static String imageTable = "imagedetail";
    private static String cropTable = "cropdetail";
    private static String instaTable = "instaimage";
    /**
     * Connection opened by openDatabase, separate from the one the helper manages; close shuts
     * both.
     */
    public SQLiteDatabase database;
    private String dbPath = "";
    private Context context;

    public ImageDbHelper(Context context) throws IOException {
        super(context, dbName, null, 1);
        this.context = context;
        // The app's databases directory, where SQLiteOpenHelper creates dbName.
        dbPath = this.context.getDatabasePath(dbName).getParent() + "/";
        boolean exists = databaseExists();
        if (exists) {
            openDatabase();
        } else {
            createIfMissing();
        }
    }

    public void createIfMissing() {
        if (!databaseExists()) {
            // Opening first makes the helper create the databases directory, so the copy below has
            // a target; the helper's connection is closed before the copied file overwrites the new
            // empty database, and the next use opens the copy.
            this.getReadableDatabase();
            this.close();
            try {
                copyFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
                // Error is unchecked, so a failed copy aborts construction of the helper.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Only tests whether the file is present; it does not check that the file is a valid database.
     */
    private boolean databaseExists() {
        boolean exists = false;
        try {
            File database = new File(dbPath + dbName);
            if (database.exists()) {
                exists = true;
            }
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");
        }
        return exists;
    }

    private void copyFromAssets() throws IOException {
        InputStream asset = context.getAssets().open(dbName);
        OutputStream output = new FileOutputStream(dbPath + dbName);
        byte[] buffer = new byte[1024];
        int bytesRead;
        // read returns -1 at end of stream, which ends the loop; each pass writes at most 1024
        // bytes.
        while ((bytesRead = asset.read(buffer)) > 0) {
            output.write(buffer, 0, bytesRead);
        }
        output.flush();
        output.close();
        asset.close();
    }

    public void openDatabase() {
        database = SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.OPEN_READWRITE);
        // The helper only calls onCreate when it creates a database itself, so it is run here to
        // add any table the existing file lacks. The IF NOT EXISTS clauses make repeating it
        // harmless.
        onCreate(database);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String queryInsta = "CREATE TABLE IF NOT EXISTS " + instaTable + "(imguri VARCHAR)";
        db.execSQL(queryInsta);
        String query = "CREATE TABLE IF NOT EXISTS " + imageTable + "(indexid INTEGER,imgid INTEGER," +
                "imguri VARCHAR,cropindex INTEGER,isfb BOOL,imgpos INTEGER,isdrop BOOL)";
        db.execSQL(query);
        String queryImgCrop = "CREATE TABLE IF NOT EXISTS " + cropTable + "(cropindex INTEGER,imguri VARCHAR)";
        db.execSQL(queryImgCrop);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertImage(VideoClip mItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("indexid", mItem.getSequence());
        values.put("imgid", mItem.getSlot());
        values.put("imguri", mItem.getPath());
        values.put("cropindex", mItem.getGroup());
        // Booleans are stored as the text "true" or "false". loadImages reads them with
        // Boolean.parseBoolean, so any other stored text comes back false.
        values.put("isfb", mItem.isSelected() + "");
        values.put("imgpos", mItem.getPosition());
        values.put("isdrop", mItem.isUploaded() + "");
        db.insert(imageTable, null, values);
        // Closing the helper's cached connection means the next getWritableDatabase call opens a
        // new one.
        db.close();
    }

    public void loadImages() {
        String selectQuery = "SELECT  * FROM " + imageTable + " Order By imgpos";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                VideoClip item = new VideoClip();
                // Columns are read by position in CREATE TABLE order. For example, the row (3, 7,
                // path, 0, "true", 2, "false") becomes sequence 3, slot 7, group 0, selected true,
                // position 2, uploaded false. A NULL integer column makes Integer.parseInt throw.
                item.sequence = Integer.parseInt(cursor.getString(0));
                item.slot = Integer.parseInt(cursor.getString(1));
                item.path = cursor.getString(2);
                item.group = Integer.parseInt(cursor.getString(3));
                item.selected = Boolean.parseBoolean(cursor.getString(4));
                item.position = Integer.parseInt(cursor.getString(5));
                item.uploaded = Boolean.parseBoolean(cursor.getString(6));
                // Rows are appended without clearing the list first, so calling loadImages twice
                // duplicates every item.
                AppUtils.imageItems.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        String selectQueryCrop = "SELECT  * FROM " + cropTable;
        Cursor cursorCrop = db.rawQuery(selectQueryCrop, null);
        if (cursorCrop.moveToFirst()) {
            do {
                int index = Integer.parseInt(cursorCrop.getString(0));
                HashSet<String> paths = new HashSet<String>();
                paths.add(cursorCrop.getString(1));
            } while (cursorCrop.moveToNext());
        }
        cursorCrop.close();
        db.close();
    }

    /**
     * Every row with the given indexid gets the new imgpos; if no row matches, nothing changes.
     */
    public void updateImagePosition(int indexId, int position) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = " indexid = ?";
        String[] whereArgs = new String[] { String.valueOf(indexId) };
        ContentValues values = new ContentValues();
        values.put("imgpos", position);
        db.update(imageTable, values, whereClause, whereArgs);
        db.close();
    }

    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only imagedetail and cropdetail are emptied; instaimage rows are kept.
        db.delete(imageTable, null, null);
        db.delete(cropTable, null, null);
        db.close();
    }

}
