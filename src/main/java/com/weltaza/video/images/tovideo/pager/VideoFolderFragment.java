package com.weltaza.video.images.tovideo.pager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.video.FolderConstants;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.SelectImageActivity;
import com.weltaza.video.images.tovideo.adapter.VideoListAdapter;
import com.weltaza.video.images.tovideo.db.ImageDbHelper;
import com.weltaza.video.images.tovideo.item.VideoClip;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Lists draft folders under the app folder. On request, it copies a draft's frames into tmp and
 * then opens SelectImageActivity.
 */
@SuppressLint("ValidFragment")
public class VideoFolderFragment extends android.support.v4.app.Fragment
{
    Context context;
    /**
     * Static; holds the draft folder names and is rebuilt on every loadFolders call.
     */
    public static ArrayList<String> albumFolders;
    RecyclerView recyclerView;
    VideoListAdapter adapter;
    ProgressDialog progressDialog = null;
    ImageLoader imageLoader;

    public VideoFolderFragment()
    {
    }

    @SuppressLint("ValidFragment")
    public VideoFolderFragment(Context context, ImageLoader imageLoader)
    {
        this.context = context;
        this.imageLoader = imageLoader;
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
            // Falls back to the shared ImageLoader when the fragment was created without one.
            imageLoader = ImageLoader.getInstance();
        }
        View view = inflater.inflate(R.layout.view_album_photos,container, false);
        // Must run before loadFolders, which sets the adapter on recyclerView.
        setupList(view);
        loadFolders();
        return view;
    }

    private void setupList(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });
    }

    private void loadFolders(){
        albumFolders = new ArrayList<>();

        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name));
        // list() gives null for a folder that is missing or cannot be read, e.g. without the
        // storage permission.
        String[] dirs = folder.list();
        if (dirs != null) {
            for(String dir:dirs){
                File subFolder = new File(folder.getAbsolutePath()+"/"+dir);
                // The names excluded here hold other app data; they are never listed or deleted.
                if(subFolder.isDirectory() && !subFolder.getName().equals("music")
                        && !subFolder.getName().equals("Themes") && !subFolder.getName().equals("tmp")
                        && !subFolder.getName().equals("FrontCover") && !subFolder.getName().equals("BackCover")
                        && !subFolder.getName().equals("MyFbImage") && !subFolder.getName().equals("Square")
                        && !subFolder.getName().equals("Portrait") && !subFolder.getName().equals("Landscape")
                        && !subFolder.getName().equals(FolderConstants.folderName)){
                    // A subfolder counts as a draft only if it holds frame_00001.jpg. Any other
                    // subfolder that is not excluded is deleted.
                    File imgFile = new File(subFolder,"frame_00001.jpg");
                    if(imgFile.exists()){
                        albumFolders.add(dir);
                    }else{
                        deleteFolder(subFolder.getAbsolutePath());
                    }
                }
            }
        }
        // albumFolders is already filled when the adapter is created.
        adapter = new VideoListAdapter(context,imageLoader,VideoFolderFragment.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Depth first, because File.delete removes a directory only when it is empty. Stops at the
     * first failure and returns false, leaving the rest in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean success = false;

        if (fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list()) {
                success = deleteRecursive(new File(fileOrDirectory, child));
                if (!success) {
                    return false;
                }
            }

        success = fileOrDirectory.delete();
        return success;
    }

    /**
     * Rebuilds AppUtils.imageItems and the database rows from the draft's frames, which are copied
     * into tmp. An IOException while copying a frame propagates to PrepareFolderTask.
     */
    private void prepareFolder(String folderName) throws IOException {
        if (AppUtils.imageItems.size() > 0) {
            AppUtils.imageItems.clear();
        }

        // stays null when the database could not be opened
        ImageDbHelper dbHelper = null;
        try {
            ImageDbHelper helper = new ImageDbHelper(context);
            helper.openDatabase();
            dbHelper = helper;
        } catch (IOException e) {
            e.printStackTrace();
        }

        String path = Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_folder_name) + "/tmp";
        File folder = new File(path);
        if (folder.exists()) {
            //clean folder
            deleteTempImages();
        } else {
            // Make sure it's a valid directory
            folder.mkdirs();
            try {
                // .nomedia keeps the frames in tmp out of the media gallery.
                File nomedia = new File(folder, ".nomedia");
                nomedia.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        File themeFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_folder_name) + "/"+folderName);
        if (themeFolder.exists()) {
            File list[] = themeFolder.listFiles();
            if(list!= null) {
                // Files compare by path, so zero-padded names sort in frame order, e.g.
                // frame_00002.jpg before frame_00010.jpg.
                java.util.Arrays.sort(list);
                for (File f : list) {
                    if(f.getName().startsWith("frame_")){
                        // frame_00000.jpg is deleted from the draft instead of being copied.
                        if(!f.getName().equals("frame_00000.jpg")) {
                            VideoClip vclip = new VideoClip();
                            vclip.slot = -1;
                            File dest = new File(folder, f.getName());
                            FileChannel src = new FileInputStream(f).getChannel();
                            FileChannel dst = null;
                            try {
                                dst = new FileOutputStream(dest).getChannel();
                                dst.transferFrom(src, 0, src.size());
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A frame that was not copied fails the preparation, so the draft is kept.
                                throw e;
                            }
                            vclip.path = path + "/" + f.getName();
                            vclip.group = -1;
                            vclip.selected = false;
                            vclip.uploaded = true;
                            // A persistent counter numbers the frames, e.g. a counter of 7 gives
                            // three frames the positions 7, 8 and 9 and leaves it at 10.
                            vclip.position = PreferenceManager.getCounter();
                            PreferenceManager.setCounter(vclip.position + 1);
                            AppUtils.imageItems.add(vclip);
                            dbHelper.insertImage(vclip);
                        }else{
                            f.delete();
                        }
                    }
                }
            }
        }
        // dbHelper is null here if opening the database failed.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Runs prepareFolder off the UI thread; any exception turns into false.
     */
    class PrepareFolderTask extends android.os.AsyncTask<Void, Void, Boolean>
    {
        String folderName="";

        public PrepareFolderTask(String name){
            this.folderName = name;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context,R.style.AppTheme);
            progressDialog.setMessage("Preparing data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                prepareFolder(folderName);
                return true;
            }catch (Exception e){
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The draft is removed only once its frames are in tmp; a failed preparation keeps it.
            if (result) {
                deleteFolder(folderName);
            }
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if(result) {
                Intent it = new Intent(context, SelectImageActivity.class);
                it.putExtra("foldername",""+folderName);
                // FLAG_ACTIVITY_FORWARD_RESULT passes SelectImageActivity's result on to whatever
                // started the current activity.
                it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                VideoFolderFragment.this.startActivity(it);
            }
        }
    }

    /**
     * name is a draft folder path relative to the app folder.
     */
    public void startPreparation(String name){
        new PrepareFolderTask(name).execute();
    }

    public void deleteFolder(String name){
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_folder_name) + "/"+name);
        deleteRecursive(folder);
    }

    /**
     * Removes only .jpg and .png files, so .nomedia and any other files stay.
     */
    private void deleteTempImages() {
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_folder_name) + "/tmp");
        if (folder.exists()) {
            File fList[] = folder.listFiles();
            if(fList != null) {
                for (File f : fList) {
                    if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png")) {
                        f.delete();
                    }
                }
            }
        }
    }
}
