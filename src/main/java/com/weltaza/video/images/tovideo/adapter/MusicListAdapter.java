/*
 * Lists audio file names for picking a soundtrack. Each row shows a name, hides its download
 * button when MusicListFragment.localMusicFiles already holds that name, and gets one of two
 * alternating background shades. The row cell and the download button both report to this
 * adapter's onClick with the row position as a string tag. A row tap returns the file's path and
 * name to AudioSelectActivity when the file exists under the app's music folder; a button tap
 * passes the name to the fragment's loadMoreMusic.
 */
package com.weltaza.video.images.tovideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.AudioSelectActivity;
import com.weltaza.video.images.tovideo.pager.MusicListFragment;
import com.weltaza.video.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  View.OnClickListener {

    private Context context;
    ArrayList<String> audioNames = new ArrayList<>();

    /**
     * Receives the download requests from the row buttons.
     */
    MusicListFragment downloader;

    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        ImageButton downloadButton;
        LinearLayout parentCell;
         CustomTextView nameText ;


        RelativeLayout cell;


        public AudioViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override


    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * The names are copied into audioNames, so the caller can change its list without affecting
     * the rows until updateAudios is called.
     */
    public MusicListAdapter(Context context, ArrayList<String> items, MusicListFragment downloader) {

        this.context = context;
        this.downloader=downloader;


        audioNames.addAll(items);


    }

    public void updateAudios(ArrayList<String> items) {
        audioNames.clear();
        audioNames.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return audioNames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
        if (getItemViewType(position) == 1) {
            bindAudio(position, audioViewHolder);
        } else if (getItemViewType(position) == 2) {
            bindHeader(audioViewHolder);
        }

    }


    private void bindAudio(int position, final AudioViewHolder holder) {
        String name ="" + audioNames.get(position).toString();

        holder.nameText.setText(""+ name.replaceAll(".mp3",""));

        // Already downloaded tracks need no download button
         if(MusicListFragment.localMusicFiles.contains(name)){
            // Visibility is set in both branches because holders are reused, so a recycled row
            // never keeps the previous name's button state.
            holder.downloadButton.setVisibility(View.GONE);
        }else{
            holder.downloadButton.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText("" + audioNames.get(position));
        // Even positions get the darker shade and odd ones the lighter: row 0 gets #eae8e8 and row
        // 1 gets #f1f0f0, which stripes the list.
        if (position%2 == 0)
            holder.parentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
        else
            holder.parentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));

        // Both tags are rewritten on every bind, so a reused holder reports its current position
        // to onClick.
        holder.cell.setTag("" + position);
        holder.downloadButton.setTag("" + position);



    }

    private void bindHeader(AudioViewHolder holder) {


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;

        AudioViewHolder audioViewHolder;

        View v;

        if (viewType == 1) {
            v = LayoutInflater.from(context).inflate(R.layout.row_audio_list, parent, false);
            audioViewHolder = new AudioViewHolder(v);
            audioViewHolder.parentCell = (LinearLayout) v.findViewById(R.id.llGridParentCell);
            audioViewHolder.cell = (RelativeLayout) v.findViewById(R.id.rlGridCell);
            // Only the cell and the download button are given this adapter as their listener.
            audioViewHolder.cell.setOnClickListener(this);


            audioViewHolder.nameText = (CustomTextView) v.findViewById(R.id.tvDisplayName);


            audioViewHolder.downloadButton = (ImageButton) v.findViewById(R.id.ivBtnDownload);
           audioViewHolder.downloadButton.setOnClickListener(this);


            vh = audioViewHolder;
        }

        return vh;
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        switch (viewId) {

            case R.id.rlGridCell:

                int position = Integer.parseInt("" + view.getTag());

                // Only a track that exists on storage can be returned to the caller
                String path = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name) +"/music/"+ audioNames.get(position).toString();
                // When the file is missing, the tap does nothing. Otherwise the result carries the
                // full path and the name with its .mp3 text removed.
                if(new File(path).exists()) {
                    // The context must be the AudioSelectActivity that is picking a track, since
                    // it is cast in order to set the result and finish.
                    Intent back = new Intent();
                    back.putExtra("audiopath",""+ path);
                    back.putExtra("audioname",""+  audioNames.get(position).toString().replace(".mp3",""));
                    ((AudioSelectActivity) context).setResult(Activity.RESULT_OK,back);
                    ((AudioSelectActivity) context).finish();
                }
                break;

            case R.id.ivBtnDownload:


                // The tag gives the row position, so the fragment receives the name shown in the
                // row whose button was tapped.
                downloader.loadMoreMusic(audioNames.get(Integer.parseInt("" + view.getTag())).toString());

                break;
        }


    }

}
