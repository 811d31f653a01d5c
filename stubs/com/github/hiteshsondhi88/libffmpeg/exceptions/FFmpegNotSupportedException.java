// Stand-in for ffmpeg-android-java (not served here): thrown when no ffmpeg binary can be had.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
