/*
 * Tests the offer download path end to end. startDownload() opens the wall, taps the tenth offer's
 * download button and feeds the service commands to one DownloadService. Meanwhile a receiver
 * registered on DownloadReceiver.actionFilter records every download broadcast in steps. The tests
 * then pause, resume, cancel or ignore downloads and check the offer's install state, the file on
 * disk, the saved download list and the installer intent. tearDown() removes the offer from the
 * shared download list after each test.
 */
package com.nd.dianjin.appdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppConfig.AppStatus;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.DownloadHelper;
import com.nd.dianjin.other.DownloadListManager;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.SerializeUtils;
import com.nd.dianjin.ui.widget.xlist.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testing.Await;
import testing.Stubs;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<DownloadService> service;
	/**
	 * Download broadcasts in the order received; each carries its kind in the "type" extra.
	 */
	private final List<Intent> steps = new ArrayList<Intent>();
	/**
	 * The offer being downloaded, read from its row's button tag.
	 */
	private AppInfo ledger;

	/** Hands the commands sent to the download service over to it, as the system would. */
	private void serve() {
		Intent command;
		// Robolectric only queues started service intents, so each one is passed to the built
		// service in turn until none is left.
		while ((command = shadowOf(app).getNextStartedService()) != null) {
			service.withIntent(command).startCommand(0, 0);
		}
	}

	private static XListView shownList(View view) {
		// Only an XListView that is shown counts, so a list inside a hidden view is passed over.
		if (view instanceof XListView && view.isShown()) {
			return (XListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			XListView found = shownList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The download list outlives the test. */
	@After
	public void tearDown() {
		DownloadListManager.getInstance().removeDownloadBean(ledger);
	}

	/** Opens the wall and taps the tenth offer's "下载"; returns the button. */
	private View startDownload() {
		Stubs.start();
		DianJinPlatform.initialize(app, 10086, "secret");
		// Only the all-offers list is cleared, so the wall must load its first 10 offers again.
		InstallHelper.getAppList(DianJinPlatform.REQUEST_ALLAPP).clear();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				steps.add(intent);
			}
		}, new IntentFilter(DownloadReceiver.actionFilter));
		// Created before the wall so serve() has a service to deliver to.
		service = Robolectric.buildService(DownloadService.class).create();
		DianJinPlatform.showOfferWall(app, DianJinPlatform.Oriention.PORTRAIT);
		OfferAppActivity wall = Robolectric.buildActivity(OfferAppActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Await.until(() -> InstallHelper.getAppList(DianJinPlatform.REQUEST_ALLAPP).size() == 10);
		// Commands started while the wall loaded are dropped so serve() delivers only the
		// download's.
		shadowOf(app).clearStartedServices();

		// the tenth offer's row, its "下载" button
		XListView list = shownList(wall.getWindow().getDecorView());
		// The row is built through the adapter at position 9 past the header views, rather than
		// found among laid-out children.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 9, null, list);
		View button = row.findViewById(10009);
		ledger = (AppInfo) button.getTag();
		assertEquals("com.example.ledger", ledger.getPackageName());
		button.performClick();
		// The tap only starts a command; serve() runs it and idling the looper lets the button
		// update.
		serve();
		shadowOf(Looper.getMainLooper()).idle();
		return button;
	}

	@Test
	public void wallDownloadPausesResumesAndGoesToTheInstaller() {
		View button = startDownload();
		assertEquals(AppStatus.APP_DOWNLOADING, ledger.getAppInstallState());
		assertTrue(DownloadHelper.isDownloading);

		button.performClick(); // "暂停"
		serve();
		Await.until(() -> ledger.getAppInstallState() == AppStatus.APP_DOWNLOAD_PAUSE);
		File file = new File(DownloadHelper.getDownloadFilePath(app, ledger.getDownloadUrl()));
		// A paused download leaves a partial file shorter than the offer's size.
		assertTrue(file.length() < ledger.getSize());
		assertEquals(false, DownloadHelper.isDownloading);

		button.performClick(); // "继续"
		serve();
		// Resuming continues until the file reaches the full size.
		Await.until(() -> ledger.getAppInstallState() == AppStatus.APP_DOWNLOADED_NOT_INSTALL);
		assertEquals(ledger.getSize(), file.length());
		assertSame(ledger, DownloadListManager.getInstance().getDownloadBeanByUrl(ledger.getDownloadUrl()));
		// The download list is also written to AppConfig.downloadListPath; reading it back shows
		// the completed state was saved.
		DownloadListManager saved = (DownloadListManager) SerializeUtils.readObject(AppConfig.downloadListPath);
		assertEquals(AppStatus.APP_DOWNLOADED_NOT_INSTALL,
				saved.getDownloadBeanByUrl(ledger.getDownloadUrl()).getAppInstallState());
		// Type codes 6, 3 and 5 must appear in that order, then the last 0 (progress) and then 1
		// (completion); the list is printed if the check fails.
		List<Integer> types = new ArrayList<Integer>();
		for (Intent step : steps) {
			types.add(step.getIntExtra("type", -1));
		}
		// added, paused, continued, progress, completed
		assertTrue(types.toString(), types.indexOf(6) < types.indexOf(3) && types.indexOf(3) < types.indexOf(5)
				&& types.indexOf(5) < types.lastIndexOf(0) && types.lastIndexOf(0) < types.indexOf(1));

		// Completion starts the package installer on the downloaded file.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void pauseAndFinishForAnUnlistedUrlAreIgnored() {
		Stubs.start();
		DianJinPlatform.initialize(app, 10086, "secret");
		String url = "http://127.0.0.1:1/unlisted.apk";
		// A pause (type 3) and a type 99 broadcast with an error code, both for a url in no entry,
		// must leave the list without one.
		app.sendBroadcast(new Intent(DownloadReceiver.actionFilter).putExtra("file_url", url)
				.putExtra("type", 3).putExtra("progress_progress", "10"));
		app.sendBroadcast(new Intent(DownloadReceiver.actionFilter).putExtra("file_url", url)
				.putExtra("type", 99).putExtra("error_code", 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DownloadListManager.getInstance().getDownloadBeanByUrl(url));
	}

	@Test
	public void deleteWhileDownloadingDropsTheFileAndTheEntry() {
		startDownload();
		Await.until(() -> ledger.getProgress() > 0);
		// Cancelled once some bytes have arrived, so a partial file exists to be deleted.
		DownloadHelper.cancelDownload(app, ledger.getDownloadUrl());
		serve();
		// Cancelling returns the offer to not installed, deletes the file, drops the entry and
		// clears the downloading flag.
		Await.until(() -> ledger.getAppInstallState() == AppStatus.APP_NOT_INSTALLED);
		assertFalse(new File(DownloadHelper.getDownloadFilePath(app, ledger.getDownloadUrl())).exists());
		assertNull(DownloadListManager.getInstance().getDownloadBeanByUrl(ledger.getDownloadUrl()));
		assertFalse(DownloadHelper.isDownloading);
	}
}
