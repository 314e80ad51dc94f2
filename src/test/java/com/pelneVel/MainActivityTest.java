/*
 * Tests MainActivity under Robolectric against five faked running processes, their installed
 * packages and a set amount of free memory. setUp fills the shadow activity manager and package
 * manager before it builds the activity, so the activity's first screen reflects that state. The
 * helpers check the app table and the memory readout. The tests then check the start screen,
 * stopping the checked apps, and the Close menu item.
 */
package com.pelneVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept as a field so tests can change the reported free memory and read which package was
	 * stopped after the activity exists.
	 */
	private ShadowActivityManager activityManager;
	private MainActivity activity;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		activityManager = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// "no.package" gets a process but no installed package, and "app.system" is installed with
		// FLAG_SYSTEM, so each covers a case the app list must skip.
		String[] names = {"app.first", "app.one", "app.system", "no.package", "app.two"};
		for (int i = 0; i < names.length; i++) {
			// Process ids run from 100 to 104, one per name, so no two are equal.
			processes.add(new ActivityManager.RunningAppProcessInfo(names[i], 100 + i, null));
			if (!names[i].equals("no.package")) {
				PackageInfo info = new PackageInfo();
				info.packageName = names[i];
				info.applicationInfo = new ApplicationInfo();
				info.applicationInfo.packageName = names[i];
				info.applicationInfo.nonLocalizedLabel = "Label " + names[i];
				info.applicationInfo.flags = names[i].equals("app.system") ? ApplicationInfo.FLAG_SYSTEM : 0;
				shadowOf(context.getPackageManager()).installPackage(info);
			}
		}
		activityManager.setProcesses(processes);
		// 536870912 bytes is 512 × 1048576, which assertMemory later expects to see as 512.
		setAvailableMemory(536870912L);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void setAvailableMemory(long bytes) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		memoryInfo.availMem = bytes;
		activityManager.setMemoryInfo(memoryInfo);
	}

	/**
	 * Checks that there are exactly as many rows as labels, in the given order, that each row's
	 * checkbox is checked, and that the label sits in the row's third child.
	 */
	private void assertRows(String... labels) {
		TableLayout table = activity.findViewById(R.id.linearLayoutConatiner);
		assertEquals(labels.length, table.getChildCount());
		for (int i = 0; i < labels.length; i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			assertTrue(((CheckBox) row.getChildAt(0)).isChecked());
			assertEquals(labels[i], ((TextView) row.getChildAt(2)).getText().toString());
		}
	}

	/**
	 * The bar's maximum is the total, and its progress is the used part, for example 1024 total
	 * and 512 free gives 512.
	 */
	private void assertMemory(int available) {
		int total = MainActivity.getTotalRAM();
		assertEquals("Availbale Memory: " + available + " of " + total,
				((TextView) activity.findViewById(R.id.MemoryUsage)).getText().toString());
		ProgressBar bar = activity.findViewById(R.id.progressBar1);
		assertEquals(total, bar.getMax());
		assertEquals(total - available, bar.getProgress());
	}

	@Test
	public void startListsUserAppsMemoryAndAd() {
		// Only app.one and app.two are expected, so app.first, the system app and the package-less
		// process produce no row.
		assertRows("Label app.one", "Label app.two");
		assertMemory(512);
		assertTrue(((LinearLayout) activity.findViewById(R.id.linearLayoutAdMob)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void clearMemoryStopsCheckedAppsOnlyAndRebuilds() {
		for (CheckBox box : activity.checkBoxes) {
			box.setChecked(false);
		}
		// With every box unchecked, no package should be stopped, so the shadow reports none.
		activity.findViewById(R.id.clearMemory).performClick();
		assertNull(activityManager.getBackgroundPackage());

		// This relies on the first click having rebuilt the rows with fresh checked boxes, so
		// unchecking index 1 (app.two) leaves only app.one checked.
		activity.checkBoxes.get(1).setChecked(false);
		// 1073741824 bytes is 1024 × 1048576, so the rebuilt readout should show 1024.
		setAvailableMemory(1073741824L);
		activity.findViewById(R.id.clearMemory).performClick();
		assertEquals("app.one", activityManager.getBackgroundPackage());
		assertRows("Label app.one", "Label app.two");
		assertMemory(1024);
	}

	@Test
	public void closeKillsOwnProcess() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem other = new RoboMenuItem();
		other.setTitle("Other");
		// An item that did not come from the activity's menu must not end the process.
		activity.onOptionsItemSelected(other);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals("Close", menu.getItem(0).getTitle().toString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
