/*
 * Lists, in a horizontal snapping strip, the MediaStore videos whose file path contains a folder
 * named after the app folder, newest first. onCreateView runs the query and rebuilds the static
 * AppUtils.selectedIndexes. It turns each row into an ImageChoice with its title, path and content
 * URI, then gives the list to a SavedVideoListAdapter that also holds this fragment. deleteVideo
 * later removes one entry from that list and switches between the strip and the empty-state layout
 * with its create button.
 */
package com.weltaza.video.images.tovideo.pager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.adapter.SavedVideoListAdapter;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.weltaza.video.images.tovideo.item.ImageChoice;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Fragment listing the videos stored under the app folder; the two-argument constructor supplies
 * the context, and when Android recreates the fragment through the no-argument one the hosting
 * activity does.
 */
public class VideoListFragment extends Fragment {

    Context context;
    RecyclerView videoRecycler;
    SavedVideoListAdapter videoAdapter;
    /**
     * Cleared and refilled on each onCreateView and shrunk by deleteVideo; the adapter receives
     * this same list object.
     */
    ArrayList<ImageChoice> videos = new ArrayList<ImageChoice>();
    LinearLayout emptyLayout;
    ImageButton createButton;
    ImageLoader imageLoader;

    public VideoListFragment() {

    }

    @SuppressLint("ValidFragment")
    public VideoListFragment(Context c, ImageLoader imageLoader) {
        this.context = c;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Android recreates the fragment through the no-argument constructor.
        if (context == null) {
            context = getActivity();
            imageLoader = ImageLoader.getInstance();
        }

        View view = inflater.inflate(R.layout.activity_video_list, container,
                false);

        emptyLayout = (LinearLayout) view.findViewById(R.id.llCreateStroy);
        createButton = (ImageButton) view.findViewById(R.id.ivBtnCreate);
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires the host to be MainActivity; any other host throws
                // ClassCastException.
                if (context != null)
                    ((MainActivity) context).reopenAlbumPicker();
            }
        });
        setupRecyclerView(view);

        if (context != null) {
            String[] proj = {MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Images.Media.DATE_ADDED};

            // Matches DATA paths containing "/<app folder name>/" anywhere, so a file at
            // /storage/x/<app folder name>/a.mp4 is included, and orders rows by date taken,
            // newest first.
            Cursor videoCursor = context
                    .getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            proj,
                            MediaStore.Video.Media.DATA + " like ? ",
                            new String[]{"%/"
                                    + getResources().getString(
                                    R.string.app_folder_name)
                                    + "/%"
                            }, "datetaken DESC");

            // selectedIndexes is static and shared with GiftThemeListFragment. With 12 videos the
            // loop adds 0, 10 and 20, then stops because 20 exceeds 12; a null cursor leaves it
            // empty.
            AppUtils.selectedIndexes.clear();
            if (videoCursor != null) {
                // Record every tenth position, one past the item count at most
                int pos = 0;
                for (int i = 0; i < videoCursor.getCount(); i++) {
                    AppUtils.selectedIndexes.add(pos);
                    if (pos > videoCursor.getCount())
                        break;
                    pos += 10;
                }
            }

            // A view made again for the same fragment lists the videos afresh.
            videos.clear();
            if (videoCursor != null && videoCursor.getCount() > 0 && videoCursor.moveToFirst()) {

                int position = 0;
                do {
                    // Appending the row's numeric _ID to the external video URI gives its content
                    // URI, for example one ending in /video/media/42 for ID 42.
                    Uri uri = Uri.withAppendedPath(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            getVideoId(videoCursor));

                    String title = getColumnString(videoCursor, MediaStore.Video.Media.DISPLAY_NAME);
                    String filePath = getColumnString(videoCursor, MediaStore.Video.Media.DATA);
                    videos.add(new ImageChoice(title, filePath, uri, false));
                    ++position;

                } while (videoCursor.moveToNext());

                videoAdapter = new SavedVideoListAdapter(context, imageLoader, VideoListFragment.this);
                videoRecycler.setAdapter(videoAdapter);

                videoAdapter.setVideos(videos);
                if (videoCursor.getCount() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    videoRecycler.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    videoRecycler.setVisibility(View.GONE);
                }

                // The cursor is closed on both branches once its rows are copied.
                videoCursor.close();

            } else {
                videoAdapter = new SavedVideoListAdapter(context, imageLoader, VideoListFragment.this);
                videoRecycler.setAdapter(videoAdapter);

                videoAdapter.setVideos(videos);
                // With a cursor but no rows the empty-state layout shows; with a null cursor both
                // views keep the visibility the layout gave them.
                if (videoCursor != null && videoCursor.getCount() >= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    videoRecycler.setVisibility(View.GONE);
                }
                if (videoCursor != null) {
                    videoCursor.close();
                }


            }

        }

        return view;
    }

    private String getVideoId(Cursor cursor) {
        // Returns the _ID as a decimal string for Uri.withAppendedPath; getColumnIndexOrThrow
        // throws IllegalArgumentException if the column is not in the projection.
        return "" + cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
    }

    private String getColumnString(Cursor cursor, String column) {
        return cursor.getString(cursor
                .getColumnIndexOrThrow(column));
    }

    private void setupRecyclerView(View v) {
        videoRecycler = (RecyclerView) v.findViewById(R.id.rvAlubmPhotos);
        // A horizontal strip that lays out 300 extra pixels beyond the screen; the
        // LinearSnapHelper then settles a fling with the nearest item centred.
        LinearLayoutManager llm = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {

                return 300;
            }
        };
        videoRecycler.setLayoutManager(llm);
        LinearSnapHelper snapHelperStart = new LinearSnapHelper();
        snapHelperStart.attachToRecyclerView(videoRecycler);
    }

    /**
     * deletePos indexes videos in its current order, and an index outside it throws
     * IndexOutOfBoundsException. The method needs the adapter built in onCreateView, and it
     * changes only the in-memory list and the views. The progress dialog is shown and dismissed
     * within this same call.
     */
    public void deleteVideo(int deletePos) {
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Deleting Video....");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        videos.remove(deletePos);
        videoAdapter.setVideos(videos);
        videoAdapter.notifyDataSetChanged();
        // Once the list is empty, the create prompt replaces the strip.
        if (videos.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            videoRecycler.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            videoRecycler.setVisibility(View.VISIBLE);
        }

        if (context != null)
            Toast.makeText(context, "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


}
