/*
 * Lists the landscape themes, meaning those whose title begins with "l", in a vertical
 * RecyclerView, taking them from NotifyThemeListActivity's static theme list. Each time its view
 * is created, it resets the activity's selection and hides the next button through
 * onThemeSelected(null), so the hosting context must be a NotifyThemeListActivity. A local
 * broadcast receiver is registered in onCreateView and unregistered in onDestroyView. When a
 * landscape download finishes, it marks the matching item as local and points it at the saved
 * file.
 */
package com.weltaza.video.images.tovideo.theme.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.item.OptionItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LandscapeThemeFragment extends Fragment {

	Context context;
	ImageLoader imageLoader;
	RecyclerView recyclerView;
	
	ThemeListAdapter themeAdapter;
	ArrayList<OptionItem> themes;

	public LandscapeThemeFragment() {
	}

	/**
	 * Used when the fragment is created in code. If the fragment was built through the no-argument
	 * constructor, onCreateView falls back to the host activity and the loader singleton.
	 */
	public LandscapeThemeFragment(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Android recreates the fragment through the no-argument constructor.
		if (context == null) {
			context = getActivity();
			imageLoader = ImageLoader.getInstance();
		}
		View rootView = inflater.inflate(R.layout.view_album_photos, container, false);

		initRecyclerView(rootView);

		loadLandscapeThemes();
		
		NotifyThemeListActivity.selectedIndex=-1;
		((NotifyThemeListActivity)context).onThemeSelected(null);
		// Registered on every onCreateView and unregistered in onDestroyView.
		LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("lrefreshadapter"));
		return rootView;
	}
	@Override
	public void onResume() {
	
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
		super.onDestroyView();
	}

	private void initRecyclerView(View rootView) {
		recyclerView = rootView.findViewById(R.id.rvAlubmPhotos);
		recyclerView.setLayoutManager(new LinearLayoutManager(context) {
			// Lays out 300 extra pixels beyond the visible area, so rows just off-screen are bound
			// ahead of scrolling.
			@Override protected int getExtraLayoutSpace(RecyclerView.State state) { return 300; }
		});
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Defaults to 0 when the extra is missing. The size check below ignores any position
			// past the end of the list.
			int position=intent.getIntExtra("pos", 0);
			// Position is the index in this fragment's filtered list, as passed to downloadTheme.
			if(themes!=null&&themes.size()>position){
				OptionItem item = themes.get(position);
				item.remote = false;
				
				item.path = intent.getStringExtra("themeurl");
				
				if(themes!=null)
					themeAdapter.setItems(themes);
			}
		}
	};
	private void loadLandscapeThemes() {
		// A new list on each call, but the items are the same objects as in the activity's list,
		// so the receiver's changes are visible there too.
		themes=new ArrayList<OptionItem>();
		if(NotifyThemeListActivity.themes!=null) {
			int size = NotifyThemeListActivity.themes.size();
			for (int i = 0; i < size; i++) {
				// The match is case-sensitive: a title beginning with an upper-case L is left out
				// of this tab.
				if (NotifyThemeListActivity.themes.get(i).title.startsWith("l"))
					themes.add(NotifyThemeListActivity.themes.get(i));
			}
		}

		themeAdapter = new ThemeListAdapter(context, themes,imageLoader,"landscape");
		recyclerView.setAdapter(themeAdapter);
	}

}
