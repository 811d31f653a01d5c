package com.weltaza.video.images.tovideo;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.IBinder;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.app.VideoMakerApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A started service that copies the theme images from assets to external storage and then
 * registers the valentine image path with VideoMakerApp.
 */
public class SaveAssetsToInternal extends Service
{
	private String	valentinePath;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The copy runs on the main thread. If the asset listing fails, files stays null and the
		// loop below throws.
		copyThemeAssets();
		// Every start command adds the path again, so repeated starts add duplicate entries. If a
		// copy failed, the path is null and nothing is added.
		if (valentinePath != null)
			VideoMakerApp.imagePaths.add(valentinePath);
		// With START_STICKY the system may recreate the service and call this method again, adding
		// the path once more.
		return Service.START_STICKY;
	}

	String[]	themeNames	= new String[]
							{
											"valentine", "birthday", "summer"
							};

	// copies every file under assets/theme_image into the app folder's hidden .assets directory
	private synchronized void copyThemeAssets()
	{
		AssetManager assetManager = getResources().getAssets();
		String[] files = null;
		try
		{
			files = assetManager.list("theme_image");
		}
		catch (IOException e)
		{}
		boolean failed = false;
		for (String filename : files)
		{
			InputStream in = null;
			OutputStream out = null;
			try
			{
				in = assetManager.open("theme_image/" + filename);
				String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
				File assetDir = new File(dirPath, "/.assets");
				valentinePath = dirPath + "/.assets/valentine.jpg";
				if (!assetDir.exists())
					assetDir.mkdirs();
				// An existing file of the same name is overwritten.
				out = new FileOutputStream(assetDir.getAbsolutePath() + "/" + filename);
				copyStream(in, out);
				// If copying throws, the finally block closes the streams.
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;
			}
			catch (IOException e)
			{
				// A missing or partial file leaves the path unregistered.
				failed = true;
			}
			finally
			{
				try
				{
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				}
				catch (IOException e)
				{}
			}
		}
		if (failed)
			valentinePath = null;
	}

	private void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopSelf();
	}
}
