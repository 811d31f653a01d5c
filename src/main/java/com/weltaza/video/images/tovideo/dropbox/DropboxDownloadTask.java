/*
 * Downloads every path in AppUtils.selectedPaths on a background thread into a temp folder on
 * external storage, with a non-cancelable dialog shown from construction until the work ends. For
 * each index it reads the path from AppUtils.selectedPaths and a size from AppUtils.dropboxFiles
 * at the same index, so both lists must line up and the second must be at least as long. It
 * appends one DropboxItem per path to AppUtils.dropboxItems. When all paths are done, the
 * UI-thread callback closes the dialog and hands control back to the DropBoxMainActivity that
 * started it.
 */
package com.weltaza.video.images.tovideo.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DropboxDownloadTask extends
        AsyncTask<Void, Long, Void> {

    private final ProgressDialog progressDialog;
    private Long totalSize;
    private com.dropbox.client2.DropboxAPI<?> client;
    Context context;

    public DropboxDownloadTask(Context context,
                               com.dropbox.client2.DropboxAPI<?> client) {
        this.context = context;
        this.client = client;
        // The dialog is built and shown as soon as the task is created, so construction has to
        // happen on the UI thread.
        progressDialog = new ProgressDialog(context, R.style.AppTheme);
        progressDialog.setMessage("Downloading");
        progressDialog.setCancelable(false);
        // Any failure in show() is ignored, so the download still runs, just without a visible
        // dialog.
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The index is read again on every pass, so paths appended during the loop are also
        // processed.
        for (int i = 0; i < AppUtils.selectedPaths.size(); i++) {
            BufferedOutputStream outStream = null;
            BufferedInputStream inStream = null;
            DropboxItem item = null;
            try {
                File path = Environment.getExternalStorageDirectory();
                // Only the segment after the last "/" names the local file: "/a/pic.jpg" and
                // "/b/pic.jpg" both map to temp/pic.jpg, and the second is then skipped as already
                // present.
                String arr[] = AppUtils.selectedPaths.get(i).split("/");
                int size = arr.length;
                File dir = new File(Environment.getExternalStorageDirectory() + "/temp");
                // The .nomedia marker is created only in the run that first makes the folder.
                if (!dir.exists()) {
                    dir.mkdirs();
                    File file = new File(dir.getAbsolutePath() + "/" + ".nomedia");
                    file.createNewFile();
                }

                File file = new File(path.getAbsolutePath() + "/temp" + "/" + arr[size - 1]);

                // The entry is added before the existence check, so a file cached by an earlier
                // run is still listed without being fetched again.
                item = new DropboxItem();
                item.path = file.getAbsolutePath();
                item.name = "";
                // This stores a size in position, taken from the dropboxFiles entry at the same
                // index as the path.
                item.position = AppUtils.dropboxFiles.get(i).size;
                AppUtils.dropboxItems.add(item);
                // a file already in the temp folder is not downloaded again
                if (file.exists())
                    continue;
                file.createNewFile();

                // A failure opening the stream is caught by the outer handler, which drops this
                // path's file and entry.
                inStream = new BufferedInputStream(client.getFileStream(AppUtils.selectedPaths.get(i), null));
                outStream = new BufferedOutputStream(new FileOutputStream(file));
                // The data is copied in 4096-byte chunks, and only the bytes actually read are
                // written out.
                byte[] buffer = new byte[4096];
                int bytesRead;
                try {
                    while ((bytesRead = inStream.read(buffer)) > 0) {
                        outStream.write(buffer, 0, bytesRead);
                    }
                } catch (Exception e) {
                    // a failed read or write ends this copy; the outer handler drops it
                    throw e;
                }

            } catch (Exception e) {
                System.out.println("Something went wrong: " + e);
                // A failed copy leaves neither a file that a later run would take as downloaded
                // nor an entry for it (a listed entry that fails has a file this run made).
                if (item != null && AppUtils.dropboxItems.remove(item))
                    new File(item.path).delete();
            } finally {
                // Each stream is closed on its own, so a failure closing one still lets the other
                // close; close errors are only printed.
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * This rounds to the nearest percent by adding 0.5 before truncating: 333 of 1000 gives 33.3 +
     * 0.5, which is 33.
     */
    @Override
    protected void onProgressUpdate(Long... progress) {
        int percent = (int) (100.0 * progress[0] / totalSize + 0.5);
        progressDialog.setProgress(percent);
    }

    /**
     * The cast below requires the task's context to be a DropBoxMainActivity; any failure in
     * dismiss() is ignored so finishSelection still runs.
     */
    @Override
    protected void onPostExecute(Void result) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        ((DropBoxMainActivity) context).finishSelection();
    }
}
