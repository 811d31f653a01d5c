// Stand-in for ffmpeg-android-java (not served here): process helpers, public here.
package com.github.hiteshsondhi88.libffmpeg;

public class Util {
    public static boolean isProcessCompleted(Process process) {
        return process == null || !process.isAlive();
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
