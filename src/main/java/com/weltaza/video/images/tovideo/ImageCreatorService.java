/*
 * Each onStartCommand raises the run counter, clears pendingImages and starts a thread that runs
 * createFrames. add checks the run under the class lock before each frame, so a thread from an
 * older start stops at its next frame. Only the thread of the latest run sets the flags in its
 * finally block. Each image pair i - 1 → i owns file indices (i - 1) * 30 to (i - 1) * 30 + 29.
 * The held image is written once at the first index and added ten times; the twenty transition
 * frames take the last twenty indices.
 */
package com.weltaza.video.images.tovideo;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.IBinder;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.app.VideoMakerApp;
import com.weltaza.video.images.tovideo.theme.ThemeType;
import com.weltaza.video.images.tovideo.theme.TransitionMask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Makes the frames of the video: for each pair of clip frames (VideoMakerApp.imagePaths, or
 * cropPaths when that list has been cleared) it writes 30 frames to <app folder>/.tmp, first the
 * earlier image held, then the current theme's transition mask growing over it with the next
 * image, and appends every frame's path in order to VideoMakerApp.pendingImages. The same file
 * names are written on every run. isFinished and ready are false while it works.
 */
public class ImageCreatorService extends Service {
    /**
     * Frames per image pair: HOLD_FRAMES of the held image, then the rest as transition frames.
     */
    public static final int FRAMES_PER_IMAGE = 30;
    static final int HOLD_FRAMES = 10;

    public static volatile boolean isFinished = true;
    public static volatile boolean ready = true;
    /**
     * Read and written only while holding the class lock.
     */
    private static int run = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VideoMakerApp app = VideoMakerApp.getInstance();
        // The extra must name a ThemeType constant; valueOf throws IllegalArgumentException for
        // any other name.
        String theme = intent == null ? null : intent.getStringExtra("selected_theme");
        if (theme != null) {
            app.themeType = ThemeType.valueOf(theme);
        }
        // The list is copied now, so later changes to the shared lists do not affect this run.
        final ArrayList<String> sources = new ArrayList<>(
                VideoMakerApp.imagePaths.isEmpty() ? VideoMakerApp.cropPaths : VideoMakerApp.imagePaths);
        final File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getString(R.string.app_folder_name) + "/.tmp");
        final int thisRun;
        // The counter, the cleared list and the flags change under one lock, so an older thread's
        // add cannot fall between them.
        synchronized (ImageCreatorService.class) {
            thisRun = ++run;
            app.pendingImages.clear();
            isFinished = false;
            ready = false;
        }
        new Thread() {
            public void run() {
                try {
                    createFrames(app, sources, folder, thisRun);
                } finally {
                    // Callers wait for these with no time limit, so they are set even after a
                    // failure.
                    synchronized (ImageCreatorService.class) {
                        // A run replaced by a newer start does not touch the flags, which stay
                        // false until the newest run ends.
                        if (thisRun == ImageCreatorService.run) {
                            VideoMakerApp.initialized = true;
                            ready = true;
                            isFinished = true;
                        }
                    }
                    stopSelf();
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    void createFrames(VideoMakerApp app, ArrayList<String> sources, File folder, int thisRun) {
        folder.mkdirs();
        ArrayList<TransitionMask.MaskType> masks = app.themeType.getTransitions();
        if (app.themeType == ThemeType.RANDOM_THEME) {
            Collections.shuffle(masks);
        }
        Bitmap from = null;
        int width = 0, height = 0;
        for (int i = 0; i < sources.size(); i++) {
            Bitmap decoded = BitmapFactory.decodeFile(sources.get(i));
            // The first readable image fixes the frame size; every later image is scaled to it.
            if (decoded != null && width == 0) {
                width = decoded.getWidth();
                height = decoded.getHeight();
            }
            // Unreadable images before the first readable one are skipped. After it, an unreadable
            // image becomes a black frame.
            if (width == 0) {
                continue;
            }
            Bitmap to = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas toCanvas = new Canvas(to);
            toCanvas.drawColor(Color.BLACK);
            if (decoded != null) {
                toCanvas.drawBitmap(Bitmap.createScaledBitmap(decoded, width, height, true), 0, 0, null);
            }
            // There is no pair for the first usable image, so n images give n - 1 transitions. The
            // last image only appears as the end of the last transition.
            if (from != null) {
                // Example: i = 2 gives 30. The held frame is img_00030, and the transition frames
                // are img_00040 to img_00059.
                int first = (i - 1) * FRAMES_PER_IMAGE;
                String held = writeFrame(from, folder, first);
                for (int f = 0; f < HOLD_FRAMES; f++) {
                    // One file, added ten times, shows the earlier image for HOLD_FRAMES frames.
                    if (!add(app, held, thisRun)) {
                        return;
                    }
                }
                // The masks cycle through the theme's list, one per pair.
                TransitionMask.MaskType mask = masks.get((i - 1) % masks.size());
                int steps = FRAMES_PER_IMAGE - HOLD_FRAMES;
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                for (int f = 1; f <= steps; f++) {
                    // The earlier image is redrawn at every step, because each step uses a
                    // different clip over the same reused bitmap.
                    canvas.drawBitmap(from, 0, 0, null);
                    canvas.save();
                    // The progress runs from 1/20 to 1, so the last frame shows the whole next
                    // image.
                    canvas.clipPath(TransitionMask.getMask(mask, width, height, f / (float) steps));
                    canvas.drawBitmap(to, 0, 0, null);
                    canvas.restore();
                    if (!add(app, writeFrame(frame, folder, first + HOLD_FRAMES + f - 1), thisRun)) {
                        return;
                    }
                }
            }
            from = to;
        }
    }

    private static boolean add(VideoMakerApp app, String path, int thisRun) {
        synchronized (ImageCreatorService.class) {
            // A newer start has taken over, so the caller stops writing frames.
            if (thisRun != run) {
                return false;
            }
            app.pendingImages.add(path);
            return true;
        }
    }

    private static String writeFrame(Bitmap frame, File folder, int index) {
        // The index is zero-padded to five digits; for example, 45 gives img_00045.jpg.
        File file = new File(folder, String.format(Locale.US, "img_%05d.jpg", index));
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Write failures are only logged; the path is returned and added either way.
            frame.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
