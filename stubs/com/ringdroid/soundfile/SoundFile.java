// Stand-in for Ringdroid's SoundFile (not served here): only the list of audio file extensions
// that the device audio picker filters the media store by.
package com.ringdroid.soundfile;

public class SoundFile {
    public static String[] getSupportedExtensions() {
        return new String[] {"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"};
    }
}
