// Stand-in for ffmpeg-android-java (not served here). The library unpacks an ffmpeg binary
// for the device's CPU into the app's files; here loadBinary links the machine's own ffmpeg
// (Debian's /usr/bin/ffmpeg) to that place, so callers run it from FileUtils.getFFmpeg.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FFmpeg {
    static final File SYSTEM_BINARY = new File("/usr/bin/ffmpeg");
    private static FFmpeg instance;
    private final Context context;

    private FFmpeg(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FFmpeg getInstance(Context context) {
        // A new application (as each Robolectric test makes one) gets its own instance, so the
        // binary is linked into that application's files folder.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FFmpeg(context);
        }
        return instance;
    }

    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!SYSTEM_BINARY.canExecute()) {
            throw new FFmpegNotSupportedException("no ffmpeg binary at " + SYSTEM_BINARY);
        }
        // The callbacks run at once on the caller's thread, while the library reports them from an
        // AsyncTask.
        handler.onStart();
        File target = new File(FileUtils.getFFmpeg(context));
        try {
            if (!target.exists()) {
                target.getParentFile().mkdirs();
                Files.createSymbolicLink(target.toPath(), SYSTEM_BINARY.toPath());
            }
            handler.onSuccess();
        } catch (IOException e) {
            handler.onFailure();
        }
        handler.onFinish();
    }
}
