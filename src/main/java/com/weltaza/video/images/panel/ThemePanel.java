/*
 * Shows the available themes as a horizontal RecyclerView filled with every ThemeType value.
 * Selection events go to a listener taken from a saved Bundle under the key "listener".
 * restoreState has to run before createView, or the adapter is given a null listener.
 */
package com.weltaza.video.images.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.adapter.EffectListAdapter;
import com.weltaza.video.images.tovideo.theme.ThemeType;

import java.io.Serializable;
import java.util.Arrays;

public class ThemePanel {
	Context context;
	LayoutInflater inflater;
	private RecyclerView themeList;
	Serializable themeListener;

	public ThemePanel(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("InflateParams")
	public View createView() {
		View v = inflater.inflate(R.layout.view_preview_video_theme, null);
		themeList = (RecyclerView) v.findViewById(R.id.recycler_theme);
		setupList();
		return v;
	}

	private void setupList() {
		// The stored Serializable is cast to the adapter's listener type; any other type makes
		// this cast throw.
		EffectListAdapter.EffectSelectListener effectSelectListener = (EffectListAdapter.EffectSelectListener) themeListener;
		themeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		EffectListAdapter effectListAdapter = new EffectListAdapter(context,
				Arrays.asList(ThemeType.values()), effectSelectListener);
		themeList.setAdapter(effectListAdapter);
	}
	
	public void restoreState(Bundle savedInstanceState) {
		// Only the listener is read back; savedInstanceState must not be null.
		themeListener = savedInstanceState.getSerializable("listener");
	}
}
