package com.weltaza.video.images.tovideo.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dropbox.client2.DropboxAPI;
import com.weltaza.video.images.tovideo.utils.AppUtils;

/**
 * Copies the Dropbox paths in AppUtils.selectedPaths into the temp folder with DropboxDownloadTask,
 * then returns to the album list (request 14) with the number of items in "count".
 */
public class DropBoxMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new download starts on every onCreate, including recreation. The API object is built
        // with a null session argument.
        new DropboxDownloadTask(this, new DropboxAPI<Void>(null)).execute();
    }

    public void finishSelection() {
        Intent data = new Intent();
        // "count" is the size of dropboxItems when the selection finishes, not the number of paths
        // requested.
        data.putExtra("count", AppUtils.dropboxItems.size());
        setResult(RESULT_OK, data);
        finish();
    }
}
