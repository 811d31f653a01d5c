/*
 * Shows theme lists in three tabs backed by a ViewPager and keeps the tab header highlight in step
 * with the current page. onCreate takes a category word from the notification message. When
 * online, it fetches theme names for that category from a SOAP service on a background task and
 * fills the static themes list before building the pager; offline, it builds the pager at once.
 * Fragments such as LandscapeThemeFragment read themes and selectedIndex and call onThemeSelected.
 * downloadTheme saves a theme PNG in the app's Themes folder, then sends a local broadcast whose
 * action is chosen by the name's first letter. The next button opens the album list.
 */
package com.weltaza.video.images.tovideo.theme.notify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.AlbumListActivity;
import com.weltaza.video.images.tovideo.item.OptionItem;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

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

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class NotifyThemeListActivity extends AppCompatActivity {

	ProgressDialog progressDialog;
	CustomTextView headerText, firstTab, secondTab, thirdTab;
	View firstUnderline, secondUnderline, thirdUnderline;
	ViewPager viewPager;
	ThemePagerAdapter adapter;

	ImageLoader imageLoader;
	ImageButton backButton, nextButton;
	Context context;
	/**
	 * Shared with the tab fragments. An entry's path is a local file when its PNG already exists;
	 * otherwise it is the remote URL, with remote set to true.
	 */
	public static ArrayList<OptionItem> themes;
	/**
	 * -1 means no theme is chosen, and onThemeSelected hides the next button in that case.
	 */
	public static int selectedIndex=-1;
	int tabCount=3;
	Toolbar toolbar;
	
	String category;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Lets the window show over the lock screen and ignore cheek presses; onDestroy clears
		// both flags again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);

		setContentView(R.layout.activity_gifttheme_list);
		context = NotifyThemeListActivity.this;
		// The field is always null in a new instance, so the loader singleton is configured on
		// every creation.
		if(imageLoader==null)
			initImageLoader();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		initViews();

        String txtMsg = "";
        // The category is the second-to-last word of the message. Split on single spaces, the
        // default text gives Create, an empty word, story, with, birthday, themes, so index 4
        // picks birthday. Incoming messages have runs of whitespace collapsed to one space first.
        boolean hasIntentData = getIntent() != null && getIntent().getExtras() != null;
        if (hasIntentData) {
            txtMsg = getIntent().getStringExtra("message");
            txtMsg = txtMsg.replaceAll("\\s+", " ");
            String[] splitMsg = txtMsg.split(" ");
            String themeName = splitMsg[splitMsg.length - 2];
            category = themeName.toLowerCase();
            AppUtils.notificationMessage=txtMsg;
        } else {
            txtMsg = "Create  story with birthday themes";
            String[] splitMsg = txtMsg.split(" ");
            String themeName = splitMsg[splitMsg.length - 2];
            category = themeName.toLowerCase();
            AppUtils.notificationMessage = "Create  story with birthday themes";
        }

		// Offline, the pager is built right away with whatever the static list already holds,
		// which may be null.
		if(AppUtils.isNetworkAvailable(context)){
			progressDialog=new ProgressDialog(context, R.style.AppTheme);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Replaced before loading so entries from an earlier visit are not kept alongside the
			// new ones.
			themes = new ArrayList<>();
			new ThemeListLoaderTask().execute();
		}

		else {
			setupViewPager();
			Toast.makeText(context, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Clears every tab's highlight; each caller then highlights the single tab that matches the
	 * page.
	 */
	private void resetTabs(){

		firstTab.setTextColor(Color.BLACK);
		firstUnderline.setVisibility(View.INVISIBLE);

		secondTab.setTextColor(Color.BLACK);
		secondUnderline.setVisibility(View.INVISIBLE);

		thirdTab.setTextColor(Color.BLACK);
		thirdUnderline.setVisibility(View.INVISIBLE);

	}

	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	View.OnClickListener firstTabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			resetTabs();
			firstTab.setTextColor(getResources().getColor(R.color.primary_color));
			firstUnderline.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
		}
	};

	View.OnClickListener secondTabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			resetTabs();
			secondTab.setTextColor(getResources().getColor(R.color.primary_color));
			secondUnderline.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(1);
		}
	};

	View.OnClickListener thirdTabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			resetTabs();
			thirdTab.setTextColor(getResources().getColor(R.color.primary_color));
			thirdUnderline.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(2);
		}
	};

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ivBtnBack);
		backButton.setOnClickListener(backListener);

		nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
		nextButton.setOnClickListener(nextListener);

		headerText = (CustomTextView) findViewById(R.id.tvHeader);
		headerText.setText("Themes");

		firstTab = (CustomTextView) findViewById(R.id.tvTabFirst);
		firstTab.setOnClickListener(firstTabListener);
		secondTab = (CustomTextView) findViewById(R.id.tvTabSecond);
		secondTab.setOnClickListener(secondTabListener);
		thirdTab = (CustomTextView) findViewById(R.id.tvTabThird);
		thirdTab.setOnClickListener(thirdTabListener);

		firstUnderline = findViewById(R.id.vFirstUnderline);
		secondUnderline = findViewById(R.id.vSecondUnderline);
		thirdUnderline = findViewById(R.id.vThirdUnderline);
	}

	View.OnClickListener nextListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the screen x of the button's centre and its top y, along with two fixed
			// numeric arguments.
			int[] location={0,0};
			nextButton.getLocationOnScreen(location);
			location[0]+=(nextButton.getWidth()/2);
			AlbumListActivity.startForResult(location,NotifyThemeListActivity.this,  98, 11);
			// Zero resource ids turn off the window transition animation.
			NotifyThemeListActivity.this.overridePendingTransition(0,0);
		}
	};
	private void setupViewPager(){

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// Built only once the theme list is ready, since fragments copy from the static list when
		// their views are created.
		adapter=new ThemePagerAdapter(getSupportFragmentManager(),tabCount,context,imageLoader);
		viewPager.setAdapter(adapter);

		resetTabs();
		viewPager.setCurrentItem(0);
		firstTab.setTextColor(getResources().getColor(R.color.primary_color));
		firstUnderline.setVisibility(View.VISIBLE);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				resetTabs();

				if(position == 0){
					firstTab.setTextColor(getResources().getColor(R.color.primary_color));
					firstUnderline.setVisibility(View.VISIBLE);

					// notifyDataSetChanged makes the pager query the adapter again after each tab
					// change.
					adapter.notifyDataSetChanged();
					
				} else if(position == 1){

					secondTab.setTextColor(getResources().getColor(R.color.primary_color));
					secondUnderline.setVisibility(View.VISIBLE);

					adapter.notifyDataSetChanged();
				}
				else if (position == 2) {
					thirdTab.setTextColor(getResources().getColor(R.color.primary_color));
					thirdUnderline.setVisibility(View.VISIBLE);

					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the window flags added in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);

		// Clearing the disk cache removes images stored for every screen that shares the loader
		// singleton.
		if(imageLoader!=null){
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
			imageLoader=null;
		}
	}

	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
		.memoryCache(new WeakMemoryCache())
		.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(400)).build())
		.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Stores the chosen path, or null when nothing is selected, and shows the next button only
	 * when selectedIndex is not -1. Callers must therefore update selectedIndex before calling
	 * this.
	 */
	public void onThemeSelected(String path){
		AppUtils.themeImagePath=path;
		if(selectedIndex==-1){
			nextButton.setVisibility(View.GONE);
		}
		else{
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	class ThemeListLoaderTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Calls get_themelist_bythemename with one string parameter, name, set to category; a
			// null category would be sent as the text null.
			SoapObject request=new SoapObject("ns_songlist", "get_themelist_bythemename");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

			PropertyInfo property = new PropertyInfo();
			property.setName("name");
			property.setValue(""+category);
			property.setType(String.class);

			request.addProperty(property);

			envelope.setOutputSoapObject(request);
			// dotNet makes ksoap2 encode the request in the form that .NET ASMX services expect.
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			envelope.dotNet=true;
			try {
				new HttpTransportSE("http://www.media-server.example/vm/ws_songlist.asmx")
						.call("ns_songlist/get_themelist_bythemename", envelope);
				try {
					SoapObject response=(SoapObject)envelope.getResponse();
					// A null response counts as a failure and leaves the list empty.
					if(response==null)
						return false;
					// A name whose png is already saved locally gets its local path and remote
					// set to false. Otherwise it points to the remote url with remote set to
					// true.
					for (int i = 0; i <response.getPropertyCount() ; i++) {
						// Each response property is one theme name. The local file check uses the
						// lower-cased name, while the remote URL keeps the name's original case.
						String name = "" + response.getProperty(i).toString();
						OptionItem item = new OptionItem();
						item.title = name;

						File themeFile = new File(Environment.getExternalStorageDirectory().getPath() + "/"
								+ context.getResources().getString(R.string.app_folder_name) + "/Themes/"+name.toLowerCase()+".png");
						if (themeFile.exists()) {
							item.path = themeFile.getAbsolutePath();
							item.remote = false;
						} else {
							item.path = "http://www.media-server.example/vm/themes/" + name+ ".png";
							item.remote = true;
						}
						themes.add(item);
					}
				} catch(SoapFault e){
					return false;
				} catch (Exception e) {
					// Any other failure while reading the response also returns false. Items added
					// before the failure remain in themes and are still shown.
					e.printStackTrace();
					return false;
				}
			}
			catch (SocketTimeoutException e) {
				return false;
			} catch(IOException e){
				return false;
			} catch(XmlPullParserException e){
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onThemeListLoaded(result);

		}

		protected void onThemeListLoaded(Boolean result){
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// The pager is built whether or not loading succeeded; a failure only adds a toast.
			if(!result)
				Toast.makeText(context, "Error in Downloading File...", Toast.LENGTH_SHORT).show();

			setupViewPager();
		}

	}
	int retryCount=0;

	/**
	 * Appending the separator stops a sibling such as Themes2 from matching Themes. Canonical
	 * paths resolve .. segments, so a name like ../x lands outside the folder and the check
	 * returns false.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}

	public void downloadTheme(String name,int position){
		if(AppUtils.isNetworkAvailable(context)){
			// Every new request restarts the two-pass sequence that onDownloadFinished drives.
			retryCount=0;
			new ThemeDownloadTask(name,position).execute();
		}

		else
			Toast.makeText(context, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
	}

	class ThemeDownloadTask extends AsyncTask<Void, Integer, Boolean>{

		/**
		 * Separate from the activity's dialog of the same name; this one shows download progress
		 * as a horizontal bar.
		 */
		ProgressDialog progressDialog = null;
		String themeName;
		int position;

		public ThemeDownloadTask(String name,int position){
			themeName=name.toLowerCase();
			this.position=position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context,R.style.AppTheme);
			progressDialog.setMessage("Downloading Themes..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url="";
			String themePath=null;
			String folderPath=Environment.getExternalStorageDirectory().getPath()+"/"+context.getResources().getString(R.string.app_folder_name)+"/Themes";
			// Pass 0 creates the Themes folder, with a .nomedia file, the first time it is needed,
			// then downloads name.png. Pass 1 downloads the same name with thumb_ removed.
			switch (retryCount) {
			case 0:
				File folder = new File(folderPath);
				if (!folder.exists()) {
					folder.mkdirs();

					File file = new File(folderPath, ".nomedia");
					try {
						file.createNewFile();
					} 
					catch (IOException e) { }
				}
				url="http://www.media-server.example/vm/themes/"+this.themeName+".png";
				themePath=folderPath+"/"+themeName+".png";
				break;
			case 1:
				url="http://www.media-server.example/vm/themes/"+this.themeName.replace("thumb_", "")+".png";
				themePath=folderPath+"/"+themeName.replace("thumb_", "")+".png";
				break;
			default:break;
			}
			
			try {

				// Stops before any network access if the target path resolves outside the Themes
				// folder.
				if (!isInsideFolder(new File(folderPath), new File(themePath))) {
					return false;
				}

				URL downloadUrl = new URL(url);
				// This connection only supplies the content length; the bytes are read through a
				// second stream that openStream opens.
				URLConnection connection = downloadUrl.openConnection();
				connection.connect();
				// getting file length
				int lengthOfFile = connection.getContentLength();

				// input stream to read file
				InputStream input = new BufferedInputStream(downloadUrl.openStream());

				// Output stream to write file
				OutputStream output = new FileOutputStream(themePath);

				byte data[] = new byte[1024];

				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;
					// Percent done, for example 51200 of 102400 bytes gives 5120000 / 102400 = 50.
					publishProgress((int) ((total * 100) / lengthOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} 
			catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		protected void updateProgress(Integer... progress){
			if(progressDialog!=null){
				progressDialog.setProgress(progress[0]);
			}
		}

		protected void onPostExecute(Boolean result) {
			onDownloadFinished(result);
		}

		protected void onDownloadFinished(Boolean result){
			super.onPostExecute(result);
			if(result){
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// The first successful pass starts a second task with retryCount 1. For example,
				// thumb_lsky first saves thumb_lsky.png and then lsky.png, while a name without
				// thumb_ is fetched a second time to the same path.
				if(retryCount<1){
					retryCount++;
					new ThemeDownloadTask(themeName,position).execute();
					}
				else{
					// After the second pass, the broadcast action follows the name's first letter:
					// p, l or anything else. LandscapeThemeFragment listens for lrefreshadapter.
					retryCount=0;
					Intent intent=null;
					if(themeName.startsWith("p")){
						 intent=new Intent("prefreshadapter");
					}else if(themeName.startsWith("l")){
						intent=new Intent("lrefreshadapter");
					}else{
					 intent=new Intent("nrefreshadapter");}
				intent.putExtra("pos", position);
				// The path uses the name as given, including any thumb_ prefix, so it points to
				// the file saved by the first pass.
				intent.putExtra("themeurl",Environment.getExternalStorageDirectory().getPath()+"/"+context.getResources().getString(R.string.app_folder_name)+"/Themes/"+this.themeName+".png");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
				
					
				
			}
			else{
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// A failed pass ends the sequence without a broadcast, and retryCount keeps its
				// value until the next downloadTheme call resets it.
				Toast.makeText(context, "File Download Error", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
