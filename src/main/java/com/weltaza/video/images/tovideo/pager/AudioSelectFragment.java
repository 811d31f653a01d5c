/*
 * Lists audio files from the device's external and internal media stores and narrows the list as
 * search text arrives. setupList builds the first, unfiltered cursor. Later search text arrives
 * through the local broadcast receiver, and applyFilter swaps in a new cursor from buildCursor.
 * buildCursor assembles one SQL selection with its argument list, runs it against both media
 * volumes through the hosting activity, and merges the two results. The receiver is registered
 * when the view is created and unregistered in onDestroy, and both queries require the context to
 * be an AudioSelectActivity.
 */
package com.weltaza.video.images.tovideo.pager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.AudioSelectActivity;
import com.weltaza.video.images.tovideo.adapter.AudioListAdapter;

import java.util.ArrayList;

public class AudioSelectFragment extends android.support.v4.app.Fragment
{
    Context context;
    RecyclerView recyclerView;
    AudioListAdapter adapter;
    /**
     * The last entry is a double-quoted string constant rather than a column name, so each row
     * also carries the content URI of the volume it came from; the external projection differs
     * only in that constant.
     */
    private static final String[] INTERNAL_PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
    };
    private static final String[] EXTERNAL_PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
    };
    /**
     * When true, buildCursor matches every path; when false, it keeps only paths ending in an
     * extension the sound-file reader supports.
     */
    private boolean showAllFiles;


    public AudioSelectFragment()
    {
    }

    @SuppressLint("ValidFragment")
    public AudioSelectFragment(Context context)
    {
        this.context = context;
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android recreates the fragment through the no-argument constructor.
        if (context == null) {
            context = getActivity();
        }
        // give ourselves some feedback if the SD card is missing
        // but still allow the user to pick a file from internal storage
        String sdcardState = Environment.getExternalStorageState();
        // A mounted card shows no toast. The read-only, shared and all other unmounted states each
        // show their own message, and loading continues in every case.
        if (sdcardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(
                    context, getResources().getText(R.string.sdcard_readonly),
                    Toast.LENGTH_SHORT)
                    .show();
        } else if (sdcardState.equals(Environment.MEDIA_SHARED)) {
            Toast.makeText(
                    context, getResources().getText(R.string.sdcard_shared),
                    Toast.LENGTH_SHORT)
                    .show();
        } else if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(
                    context, getResources().getText(R.string.no_sdcard),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_album_photos,container, false);
        setupList(view);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(searchReceiver,new IntentFilter("searchmusic"));
        return view;
    }

    private void setupList(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            // Lays out 300 extra pixels beyond the visible area, so rows just off screen are
            // prepared before they scroll in.
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });
        // An empty filter makes buildCursor skip the title, artist and album clause, so the list
        // starts with every file that matches the path rules.
        adapter = new AudioListAdapter(context, buildCursor(""));
        recyclerView.setAdapter(adapter);
    }

    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, which buildCursor treats like an empty filter, so the
            // full list comes back.
            String message = intent.getStringExtra("message");
            applyFilter(message);

        }
    };

    private void applyFilter(String search) {
        // The adapter exists only after onCreateView, so a broadcast arriving before then changes
        // nothing.
        if (adapter != null) {
            adapter.swapCursor(buildCursor(search));
        }
    }

    private Cursor queryInternal(String where, String selectionArgs[]) {
        // The cast requires the host to be an AudioSelectActivity; managedQuery ties the cursor to
        // that activity and sorts rows by the title key.
        return ((AudioSelectActivity) context).managedQuery(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                INTERNAL_PROJECTION,
                where, selectionArgs,
                MediaStore.Audio.Media.TITLE_KEY);
    }

    private Cursor queryExternal(String where, String selectionArgs[]) {
        return ((AudioSelectActivity) context).managedQuery(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                EXTERNAL_PROJECTION,
                where, selectionArgs,
                MediaStore.Audio.Media.TITLE_KEY);
    }

    Cursor buildCursor(String filter) {
        String where;
        ArrayList<String> argList = new ArrayList<>();
        if (showAllFiles) {
            where = "(" + MediaStore.Audio.Media.DATA + " LIKE ?)";
            argList.add("%");
        } else {
            where = "(";
            // For two extensions a and b, the arguments become %.a and %.b and where grows to
            // ((DATA LIKE ?) OR (DATA LIKE ?); where.length() > 1 is false only on the first pass,
            // while where is still just the opening bracket, so no leading OR is written.
            for (String extn : com.ringdroid.soundfile.SoundFile.getSupportedExtensions()) {
                argList.add("%."+extn);
                if(where.length() > 1) {
                    where += " OR ";
                }
                where += "(" + MediaStore.Audio.Media.DATA + " LIKE ?)";
            }
            where = "(" + where + "))";
            where += " AND (" + MediaStore.Audio.Media.DATA + " NOT LIKE ?)";
            // This argument fills the NOT LIKE placeholder, which keeps the arguments in the same
            // order as the question marks in where.
            argList.add("%espeak-data/scratch%");
        }
        // With filter "rock", "%rock%" is added three times after the path arguments, one for each
        // of the title, artist and album placeholders.
        if (filter != null && filter.length()>0) {
            where = "(" + where +
                    " AND ((TITLE LIKE ?)" +
                    " OR (ARTIST LIKE ?)" +
                    " OR (ALBUM LIKE ?)" +
                    "))";
            argList.add("%" + filter + "%");
            argList.add("%" + filter + "%");
            argList.add("%" + filter + "%");
        }
        String selectionArgs[] = argList.toArray(new String[argList.size()]);
        // External rows come first, then internal ones. Each part is sorted by title key on its
        // own, so the merged cursor is not sorted as a whole. Both queries receive the same
        // selection and arguments.
        MergeCursor c = new MergeCursor(new Cursor[] {
                queryExternal(where, selectionArgs),
                queryInternal(where, selectionArgs)
        });
        ((AudioSelectActivity) context).startManagingCursor(c);
        return c;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView; the same context is used for both calls.
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(searchReceiver);
        super.onDestroy();
    }
}
