/*
 * Gives access to a prebuilt quotes database shipped as the asset "birthday.sqlite".
 * ensureDatabase first tries to open the file in the app's databases directory. If that fails, it
 * lets getReadableDatabase create the file and then overwrites it byte for byte with the asset.
 * openDatabase opens the copy read-write into the database field, which close() releases.
 * getQuotes opens its own connection to the same path, checks through queryTable that the quotes
 * table exists, and returns every row in random order.
 */
package com.weltaza.video.messages;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class QuoteDbHelper extends SQLiteOpenHelper {

    private final Context context;
    /**
     * Set by the constructor. Being static, it is shared by all instances, so the last constructor
     * call decides the path. It ends with a slash, so dbPath + dbName is a full file path: dataDir
     * + "/databases/birthday.sqlite".
     */
    private static String dbPath = "";
    private static String dbName = "birthday.sqlite";
    private static String tableName = "quotes";
    private SQLiteDatabase database;
    /**
     * Index chosen on the category screen. categoryKeys lines up with MainCategories' labels, for
     * example index 5 is "BIRTHDAY".
     */
    int categoryId = 1;
    String[] categoryKeys = {"ADVICE", "ANGRY", "ANNIVERSARY", "APRIL_FOOL", "BHAI_DOOJ", "BIRTHDAY", "BROKEN_HEART", "CHILDRENS_DAY", "CHRISTMAS", "CONDOLENCE", "DAUGHTERS_DAY", "DHANTERAS",
            "DIWALI", "HOLI", "INDEPENDENCE_DAY", "INSPIRATIONAL", "KARWA_CHAUTH", "LIFE", "ONAM", "RELATIONSHIP", "REPUBLIC_DAY", "SISTERS_DAY", "THANKSGIVING", "GOOD_LUCK", "LOVE", "SMILE",
            "TAKE_CARE", "DREAM", "DURGA_PUJA", "DUSSEHRA", "EASTER", "EID", "ENCOURAGEMENT", "FATHERS_DAY", "FRIENDSHIP", "GANDHI_JAYANTI", "GANESH_CHATURTHI", "GET_WELL_SOON", "GOD_BLESS",
            "GOOD_LUCK", "GOOD_MORNING", "GOOD_NIGHT"};

    public QuoteDbHelper(Context context, int categoryId) {
        // Version 2 with empty onCreate and onUpgrade means the helper never builds or migrates a
        // schema; the content comes entirely from the copied asset.
        super(context, dbName, null, 2);
        this.categoryId = categoryId;
        // From API 17 on, dataDir gives the app's data directory; older builds use the fixed
        // /data/data/<package> layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dbPath = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            dbPath = "/data/data/" + context.getPackageName() + "/databases/";
        }
        // The existence check here is used only for the log line.
        File file = new File(dbPath + "/" + dbName);
        Log.e("TAGGG", "Side size path DB_PATH> " + dbPath + " > " + file.exists());
        this.context = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // With write-ahead logging off, the data stays in the single file that copyDatabase writes
        // and databaseExists opens.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Copies the bundled database from the assets when it cannot be opened yet
    public void ensureDatabase() throws IOException {
        // Any failure to open the file read-only counts as missing and triggers a copy.
        boolean dbExist = databaseExists();

        if (!dbExist) {
            // getReadableDatabase creates the databases directory and an empty database at this
            // path, so FileOutputStream in copyDatabase has a directory to write into. The copy
            // then overwrites that file.
            this.getReadableDatabase();

            try {
                copyDatabase();

            } catch (IOException e) {
                // The IOException is rethrown as an unchecked Error, which propagates to the
                // caller.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Opens the file read-only purely as a test and closes it again. Returns true only when that
     * open succeeded.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;

        try {
            String myPath = dbPath + dbName;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
            Log.e("TAGGG", "Side size path> " + myPath);
        } catch (SQLiteException e) {
            // database does't exist yet.
            Log.e("TAGGG", "Side size path Ex> " + e.getMessage(), e);
            e.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;

    }

    /**
     * Streams the asset in 1024-byte chunks until read returns a non-positive count; for example,
     * a 2500-byte asset is written as 1024, 1024 and 452 bytes. The streams are flushed and closed
     * after the loop.
     */
    private void copyDatabase() throws IOException {
        InputStream myInput = context.getAssets().open(dbName);
        String outFileName = dbPath + dbName;
        Log.e("TGGG", "Side size outFileName > " + outFileName);
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        File file = new File(dbPath + dbName);
        Log.e("TGGG", "Side size outFileName > " + outFileName + " >> " + file.getAbsolutePath() + " ss " + file.length());

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Returns false and sets database to null when opening fails. On success the new handle
     * replaces the one stored before.
     */
    public boolean openDatabase() {
        boolean opened = false;
        try {
            String myPath = dbPath + dbName;
            database = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            opened = true;
        } catch (SQLException e) {
            database = null;
        }
        return opened;
    }

    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }

    /**
     * Every Quote is built with category 1. Columns 0 and 1 are read as id and text, so the
     * table's first two columns must be those. Any exception is logged and the quotes collected so
     * far are returned, possibly none.
     */
    public ArrayList<Quote> getQuotes() {

        ArrayList<Quote> quotes = new ArrayList<Quote>();
        try {
            // getReadableDatabase is used here only to find the file path; a separate read-write
            // connection is then opened on it.
            String dbFilePath = this.getReadableDatabase().getPath();
            Log.e("TAGGG", "Side size TEST Path > " + dbFilePath);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
            // With checkMaster true, a missing table yields an empty cursor that is just closed
            // here. The rawQuery below would then throw, and the outer catch handles that.
            this.queryTable(db, tableName, true, null).close();
            // ORDER BY RANDOM() gives a fresh shuffle on each call. The table name comes from the
            // constant, quoted in a form SQLite accepts as a table name.
            Cursor cursor = db.rawQuery("SELECT * FROM '" + tableName + "' ORDER BY RANDOM()", null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String text = cursor.getString(1);
                quotes.add(new Quote(id, text, 1));
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            Log.e("TAGGG", "Side size Exce> " + ex.getMessage(), ex);
        }
        return quotes;
    }

    /**
     * Returns all rows of a table. It returns an empty MatrixCursor with no columns instead when
     * the name is empty, when checkMaster is set and the table is absent from sqlite_master, or
     * when the query throws. The caller must close the returned cursor.
     */
    public Cursor queryTable(SQLiteDatabase db, String tablename,
                             boolean checkMaster, String rowNumStr) {

        if (tablename.length() < 1) {
            Log.d("TAGGG",
                    "Side size LISTING > "
                            + new Object() {
                    }.getClass().getEnclosingMethod().getName()
                            + " is finishing as the provided tablename is less than 1 character in length");
            // The anonymous class's enclosing method supplies the name "queryTable" for the log
            // line.
            return new MatrixCursor(new String[0]);
        }

        // Confirm that the Tablename exists (rather than resulting in [Error
        // during query table Exception Message = [no such table: tableName]...
        // )
        // Define the Select statement from the SQLite Master Table to check the
        // existence of the table
        if (checkMaster) {

            String selection = "type=? AND tbl_name=?";
            String[] selectionArgs = new String[]{"table", tablename};
            Cursor csr = db.query("sqlite_master", null, selection,
                    selectionArgs, null, null, null);

            // A count of zero means sqlite_master has no table with that name.
            if (csr.getCount() < 1) {
                Log.d("TAGGG", "Side size Table > " + tablename
                        + " was not located in the SQLite Database Master Table.");
                return new MatrixCursor(new String[0]);
            } else {
                csr.close();
            }
        }

        String[] columns = null;

        // With rowNumStr set to, say, "n", the columns become "rowid AS n" and "*", so the rowid
        // comes first under that alias. With null or empty, columns stays null and the query
        // selects every column.
        if (rowNumStr != null && rowNumStr.length() > 0) {
            columns = new String[]{"rowid AS " + rowNumStr, "*"};
        }

        Cursor result = null;
        try {
            result = db.query(tablename, columns, null, null, null, null, null);
        } catch (Exception e) {
            Log.d("TAGGG",
                    "Side size Exception encountered but trapped when querying table :: "
                            + tablename + " Message was: \n" + e.getMessage());
            Log.d("TAGGG", "Side size Stacktrace was:>");
            e.printStackTrace();
            result = new MatrixCursor(new String[0]);
        }

        return result;

    }

}
