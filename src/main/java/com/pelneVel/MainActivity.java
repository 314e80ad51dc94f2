/*
 * Lists the device's running non-system apps as table rows with a checkbox, icon and label, lets
 * the user kill the checked ones, and shows available versus total RAM in mebibytes under a banner
 * ad. onCreate builds the ad, fills the table through createListOfTasks, then sets the memory text
 * and progress bar. The clear button calls clearMemory, which works on the checkBoxes filled by
 * the last createListOfTasks run, then rebuilds the table and refreshes the figures the same way.
 * Each checkbox's content description carries the process name that the kill calls receive.
 */
package com.pelneVel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends myTrackedActivity{
	private AdView adView;
	/**
	 * One checkbox per listed app, added in row order; createListOfTasks clears and refills it on
	 * every call, so clearMemory acts on the most recently built list.
	 */
	public List<CheckBox> checkBoxes = new ArrayList<CheckBox>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo);
		setContentView(R.layout.activity_main);

		AddAdMob();
		createListOfTasks();
		TextView memoryText = (TextView)findViewById(R.id.MemoryUsage);
		memoryText.setText("Availbale Memory: "+avalableMemory()+" of "+getTotalRAM());
		ProgressBar progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar1.setMax(getTotalRAM());
		// The bar spans total RAM and fills with the used part: with 2000 MiB total and 1500 MiB
		// available it shows 500.
		progressBar1.setProgress((int)(getTotalRAM()-avalableMemory()));
		Button clearMemoryBtn = (Button)findViewById(R.id.clearMemory);
		clearMemoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearMemory();
			}
		});
	}
	private void AddAdMob(){
		// Create an ad.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutAdMob);
		layout.addView(adView);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
		.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Any active network counts as available, whatever its connection state.
		return activeNetworkInfo != null;
	}
	void clearMemory() {
		ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getRunningTasks(Integer.MAX_VALUE);
		// Only checked boxes are acted on, and each row starts checked.
		for(int i=0;i<checkBoxes.size();i++){
			if(checkBoxes.get(i).isChecked()){
				// The process name kept in the content description is passed as the package name
				// to both calls.
				activityManager.restartPackage(checkBoxes.get(i).getContentDescription().toString());
				activityManager.killBackgroundProcesses(checkBoxes.get(i).getContentDescription().toString());
			}
		}
		try {
			// This blocks the UI thread for 200 ms before the process list and memory figures are
			// read again.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		createListOfTasks();
		TextView memoryText = (TextView)findViewById(R.id.MemoryUsage);
		memoryText.setText("Availbale Memory: "+avalableMemory()+" of "+getTotalRAM());
		ProgressBar progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar1.setMax(getTotalRAM());
		progressBar1.setProgress((int)(getTotalRAM()-avalableMemory()));
	}
	void createListOfTasks(){
		PackageManager packageManager = this.getPackageManager();
		TableLayout tableLayoutContainer = (TableLayout)findViewById(R.id.linearLayoutConatiner);
		// Old rows are removed first so that each call rebuilds the table rather than appending to
		// it.
		tableLayoutContainer.removeAllViews();

		ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
		checkBoxes.clear();
		// The loop starts at index 1, so the first entry of the process list is never shown, and
		// entries with pid 0 are skipped.
		for (int i = 1; i < tasks.size(); i++) {
			int pid=tasks.get(i).pid;
			if(pid!=0){
				ApplicationInfo appInfo = null;
				PackageInfo pckInfo = null;
				// Both lookups treat the process name as a package name; when none is found, the
				// infos stay null.
				try {
					appInfo = packageManager.getApplicationInfo(tasks.get(i).processName, 0);
					pckInfo= packageManager.getPackageInfo(tasks.get(i).processName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// A null pckInfo throws here, and the empty catch drops that process without a
				// row, as it does any other failure while the row is built.
				try{
					// Only non-system apps are listed
					if(((pckInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)==0)){
						Drawable d = packageManager.getApplicationIcon(appInfo);
						CheckBox chb = new CheckBox(this);
						chb.setContentDescription(tasks.get(i).processName);
						// Because new rows start checked, pressing clear without changing anything
						// targets every listed app.
						chb.setChecked(true);
						checkBoxes.add(chb);
						ImageView image = new ImageView(this);
						image.setImageDrawable(d);
						image.setMaxWidth(200);
						image.setAdjustViewBounds(true);
						TextView textv = new TextView(this);
						textv.setText(packageManager.getApplicationLabel(appInfo));
						textv.setTextSize(20);
						textv.setGravity(Gravity.CENTER_VERTICAL);

						TableRow tr = new TableRow(this);
						tr.addView(chb);
						tr.addView(image);
						tr.addView(textv);
						tr.setGravity(Gravity.CENTER_VERTICAL);
						tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT));
						tableLayoutContainer.addView(tr);
					}
				}catch(Exception e){

				}

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only an item titled exactly "Close" ends the app, by killing its own process; every
		// selection is reported as handled.
		if(item.getTitle().toString().equals("Close"))
			android.os.Process.killProcess(android.os.Process.myPid()) ;

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private long avalableMemory(){
		ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);  
		// availMem is in bytes; dividing by 1048576 gives whole mebibytes, e.g. 1572864000 bytes
		// becomes 1500.
		long availableMegs = mi.availMem / 1048576L;
		return availableMegs;
	}
	public static int getTotalRAM() {
		RandomAccessFile reader = null;
		String load = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
			// If reading fails, load stays null and the parse below throws.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The first line of /proc/meminfo has the form "MemTotal: 2048000 kB"; stripping letters,
		// colons and spaces leaves 2048000 (kibibytes), and dividing by 1024 gives 2000, in the same
		// mebibytes as avalableMemory.
		int totalMem = Integer.parseInt(load.replaceAll("[a-zA-Z: ]", ""))/1024;
		return totalMem;
	}

}
