/*
 * Checks what follows when an offer downloaded from the wall is installed. install() prepares a
 * downloaded offer with a launcher activity, broadcasts ACTION_PACKAGE_ADDED and waits for the
 * activation listener, which appends {code, money} to activations. The package service must be
 * created and the first 10 offers loaded before install() runs. InstallService.setReward changes
 * the answer the second install gets.
 */
package com.nd.dianjin.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.AppConfig.AppStatus;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppListLoader;
import com.nd.dianjin.other.DownloadHelper;
import com.nd.dianjin.other.DownloadListManager;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.OfferAppAdapter;
import com.nd.dianjin.service.PackageChangedService;
import com.nd.dianjin.webservice.WebServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.InstallService;
import testing.Await;
import testing.Stubs;

@RunWith(RobolectricTestRunner.class)
public class PackageChangedBroadcastReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Float[]> activations = new ArrayList<Float[]>();

	/** The offer downloaded from the wall and not yet installed, then installed. */
	private void install(int position) throws Exception {
		AppInfo offer = InstallHelper.getAppList(DianJinPlatform.REQUEST_ALLAPP).get(position);
		File file = new File(DownloadHelper.getDownloadFilePath(app, offer.getDownloadUrl()));
		// An empty file at the download path lets the test check that it is deleted after install.
		file.createNewFile();
		offer.setAppInstallState(AppStatus.APP_DOWNLOADED_NOT_INSTALL);
		DownloadListManager.getInstance().addDownloadBean(offer);
		// lastAppId is set to this offer before the broadcast.
		OfferAppAdapter.lastAppId = offer.getId();

		String pkg = offer.getPackageName();
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// A main activity with a launcher filter makes the package launchable, so a reward can
		// open it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		// The wait ends on the first activation after this count.
		int before = activations.size();
		Await.until(() -> activations.size() > before);
		// Installing deletes the downloaded file and drops the offer from the download list.
		assertFalse(file.exists());
		assertNull(DownloadListManager.getInstance().getDownloadBeanByPackageName(pkg));
	}

	@Test
	public void installIsReportedAndRewardedOnlyWhenTheServiceSays() throws Exception {
		Stubs.start();
		DianJinPlatform.initialize(app, 10086, "secret");
		// The service is created before any install is broadcast.
		Robolectric.buildService(PackageChangedService.class).create();
		DianJinPlatform.setAppActivatedListener((code, money) -> activations.add(new Float[] { (float) code, money }));
		InstallHelper.getAppList(DianJinPlatform.REQUEST_ALLAPP).clear();
		AppListLoader.requestAppList(0, 10, DianJinPlatform.REQUEST_ALLAPP, new WebServiceListener<Object>() {
			@Override
			public void onResponse(int code, Object result) {
			}
		});
		Await.until(() -> InstallHelper.getAppList(DianJinPlatform.REQUEST_ALLAPP).size() == 10);
		// Started activities are cleared so the null check after the first install sees only
		// launches it caused.
		shadowOf(app).clearNextStartedActivities();

		install(0);
		// With no reward set, the toast says the app was installed on this phone before and earns
		// no reward, code 8 is reported and nothing is launched.
		assertEquals("本手机已安装过该应用，不再奖励！", ShadowToast.getTextOfLatestToast());
		assertEquals(8f, activations.get(0)[0], 0);
		assertNull(shadowOf(app).getNextStartedActivity());

		// With a reward of 3 the toast reports the reward, code 7 comes with the offer's money,
		// and the offer's main activity is launched.
		InstallService.setReward(3);
		install(1);
		assertEquals("获取奖励成功", ShadowToast.getTextOfLatestToast());
		AppInfo blocks = InstallHelper.getAppList(DianJinPlatform.REQUEST_ALLAPP).get(1);
		assertEquals(7f, activations.get(1)[0], 0);
		assertEquals(blocks.getMoney(), activations.get(1)[1], 0);
		assertEquals(new ComponentName(blocks.getPackageName(), blocks.getPackageName() + ".Main"),
				shadowOf(app).getNextStartedActivity().getComponent());
	}
}
