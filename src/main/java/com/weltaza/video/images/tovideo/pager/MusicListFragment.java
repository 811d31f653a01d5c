/*
 * Shows a list of song file names drawn from two sources: files already saved in the app's music
 * folder on external storage, and names returned by a remote SOAP song-list service. It also
 * downloads a chosen song on request. onCreateView resolves the folder and loads local names, then
 * setupList attaches the adapter and starts FetchSongListTask if a network is available.
 * loadMoreMusic starts DownloadSongTask, which writes the file into the music folder and, on
 * success, reloads local names and refreshes the adapter. loadLocalMusic and FetchSongListTask add
 * to the shared songNames list and skip names already present.
 */
package com.weltaza.video.images.tovideo.pager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.adapter.MusicListAdapter;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class MusicListFragment extends android.support.v4.app.Fragment
{
    Context context;
    RecyclerView recyclerView;
    MusicListAdapter adapter;
    /**
     * Static, so the resolved path is shared by all instances and reused by the download task;
     * loadLocalMusic and the download task rebuild it while it is still empty.
     */
    private static String folderPath = "";
    /**
     * Holds only the names found in the music folder on the last load, without the server-only
     * names, and is replaced by a fresh list on each load.
     */
    public static ArrayList<String> localMusicFiles;
    /**
     * Union of local and server names in the order they were found; each name appears once because
     * every add first checks contains.
     */
    ArrayList<String> songNames;

    public MusicListFragment()
    {
    }

    @SuppressLint("ValidFragment")
    public MusicListFragment(Context context)
    {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Android recreates the fragment through the no-argument constructor.
        if (context == null) {
            context = getActivity();
        }
        View view = inflater.inflate(R.layout.view_album_photos,container, false);
        // Set before loadLocalMusic and setupList, which rely on this path and on songNames
        // already existing.
        folderPath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name);
        songNames = new ArrayList<>();
        loadLocalMusic();
        setupList(view);
        return view;
    }

    private void setupList(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });
        adapter = new MusicListAdapter(context, songNames, MusicListFragment.this);
        recyclerView.setAdapter(adapter);
        // Local names are already in songNames, so without a network the list still shows
        // downloaded songs and lacks only the server names.
        if(AppUtils.isNetworkAvailable(context)) {
            new FetchSongListTask().execute();
        }else{
            Toast.makeText(context,"Please connect to Internet...",Toast.LENGTH_SHORT).show();
        }
    }

    private void loadLocalMusic(){
        if (folderPath == null || folderPath.equals("")) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/"
                    + getResources().getString(R.string.app_folder_name);
        }
        // Songs live in the music subfolder. A missing folder leaves localMusicFiles empty and
        // songNames unchanged.
        File folder = new File(folderPath+"/music");
        localMusicFiles = new ArrayList<>();
        if (folder.exists()) {
            String[] files = folder.list();

                if(files.length>0){
                    for(String s:files){
                        String fname = ""+new File(s).getName();
                        // The .nomedia marker is skipped so it does not appear as a song.
                        if(!fname.equals(".nomedia")){
                            localMusicFiles.add(fname);
                            // After a download, the new file is found here and appended only if
                            // the server list had not already added the same name.
                            if(!songNames.contains(fname)) {
                                songNames.add(fname);
                            }
                        }
                    }
                }

        }
    }

    /**
     * name is used both as the last URL segment and as the saved file name.
     */
    public void loadMoreMusic(String name){
        if(AppUtils.isNetworkAvailable(context)) {
            new DownloadSongTask(name).execute();
        }else{
            Toast.makeText(context,"Please Connect to Internet For Load More Music...",Toast.LENGTH_SHORT).show();
        }
    }

    class FetchSongListTask extends android.os.AsyncTask<Void, Void, Boolean>
    {
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the list stays blocked until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            final String SOAP_ACTION = "ns_songlist/get_videoapps_song";
            final String METHOD_NAME = "get_videoapps_song";
            final String NAME_SPACE = "ns_songlist";
            final String URL="http://www.tunehost.example/vm/ws_songlist.asmx";
            org.ksoap2.serialization.SoapObject requestSOAP = new org.ksoap2.serialization.SoapObject(NAME_SPACE, METHOD_NAME);
            org.ksoap2.serialization.SoapSerializationEnvelope envelopeSOAP = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            org.ksoap2.serialization.PropertyInfo appNameProperty = new org.ksoap2.serialization.PropertyInfo();
            appNameProperty.setName("appname");
            appNameProperty.setValue("anniversary");
            appNameProperty.setType(String.class);
            requestSOAP.addProperty(appNameProperty);  // add the property to request object
            envelopeSOAP.setOutputSoapObject(requestSOAP);
            // Tells ksoap2 to encode the request in the style a .NET web service expects.
            envelopeSOAP.dotNet = true;
            // The transport waits up to 5000 milliseconds.
            org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(URL, 5000);
            // Any failure of the call, whether timeout, I/O or parsing, ends the task with false
            // before the response is read.
            try {
                androidHttpTransport.call(SOAP_ACTION, envelopeSOAP);
            } catch (SocketTimeoutException e) {
                return false;
            } catch (IOException e) {
                return false;
            } catch (XmlPullParserException e) {
                return false;
            } catch (Exception e){
                return false;
            }
            try {
                // Get the SoapResult from the envelope body.

                org.ksoap2.serialization.SoapObject result = (org.ksoap2.serialization.SoapObject) envelopeSOAP.getResponse();
                if(result == null) {
                    return false;
                }
                else {
                    // Each property of the response is one song name without an extension. ".mp3"
                    // is appended so that server entries match downloaded file names: "track1"
                    // becomes "track1.mp3", which loadLocalMusic also produces once that file is
                    // saved.
                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        String fname = result.getProperty(i).toString()+".mp3";
                        if(!songNames.contains(fname)){
                            songNames.add(fname);
                        }
                    }
                }
            } catch (org.ksoap2.SoapFault e) {
                return false;
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Runs even on failure, so the adapter always receives at least the local names.
            adapter.updateAudios(songNames);
            if(!result){
                Toast.makeText(context,"Error in Downloading File...",Toast.LENGTH_SHORT).show();
            }
        }
    }

    class DownloadSongTask extends android.os.AsyncTask<Void, Integer, Boolean>
    {
        ProgressDialog progressDialog = null;
        String fileName = "";
        public DownloadSongTask(String filename){
            this.fileName = filename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading Music..");
            // The horizontal style displays the 0 to 100 value sent from doInBackground through
            // onProgressUpdate.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String url = "http://www.tunehost.example/vm/anniversarysongs/"+fileName;
            if (folderPath == null || folderPath.equals("")) {
                folderPath = Environment.getExternalStorageDirectory().getPath() + "/"
                        + getResources().getString(R.string.app_folder_name);
            }
            String outputFile = folderPath+"/music/"+fileName;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Both paths are canonicalized so that .. segments are resolved before the prefix
                // check. A fileName of "../x.mp3" resolves to a file beside the music folder,
                // fails the test, and ends the task with false before any network access.
                String musicDir = new File(folderPath+"/music").getCanonicalPath();
                String target = new File(outputFile).getCanonicalPath();
                if (!target.startsWith(musicDir + File.separator)) {
                    return false;
                }

                URL songUrl = new URL(url);
                // The length is read from this first connection, while openStream below opens a
                // second connection for the bytes.
                URLConnection connection = songUrl.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(songUrl.openStream());
                // FileOutputStream replaces any existing file with the same name.
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                // Example: for a 4096-byte file, after two full 1024-byte reads total is 2048, so
                // publishProgress sends 2048*100/4096 = 50, which reaches the dialog on the main
                // thread.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((int)(total*100/fileLength));
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
            } catch (Exception e) {
                // The closes above run only when everything went well.
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (IOException closeError) {
                }
                // A false result makes onPostExecute show the download error toast instead of
                // reloading the list.
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressDialog != null) {
                // values[0] is the single percentage passed to publishProgress.
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Reloading adds the new file to localMusicFiles and, if it is new, to songNames
            // before the adapter is told its data changed.
            if(result) {
                loadLocalMusic();
                adapter.notifyDataSetChanged();
            }else{
                Toast.makeText(context, "File Download Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
