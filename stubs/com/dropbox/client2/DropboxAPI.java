// Stand-in for the Dropbox Core SDK's DropboxAPI (not served here): a Dropbox path is read from a
// local folder that plays the user's Dropbox, the system property "dropbox.root", else the
// folder stubs/dropbox. No account or network is used.
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DropboxAPI<SESS_T> {
    public DropboxAPI(SESS_T session) {
    }

    public InputStream getFileStream(String path, String rev) throws IOException {
        // rev is ignored, while the SDK fetches that revision.
        File root = new File(System.getProperty("dropbox.root", "stubs/dropbox"));
        return new FileInputStream(new File(root, path));
    }
}
