// Stand-in for ffmpeg-android-java (not served here): where the ffmpeg binary is installed.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import java.io.File;

public class FileUtils {
    public static String getFFmpeg(Context context) {
        return new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }
}
