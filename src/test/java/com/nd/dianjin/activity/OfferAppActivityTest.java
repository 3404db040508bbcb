/*
 * Drives the offer wall as a user would: opening it from the intro screen, paging the list,
 * switching tabs, starting and installing a download, opening an offer's detail and the download
 * manager, and failing to reach the server. Helpers walk the view tree: find() searches depth
 * first through visible views, laidOut() forces a tall layout so every row exists as a child, and
 * row() reaches a row's inner view by skipping header views. setUp() empties the three offer
 * categories and records every offer wall state, so each test starts with empty lists and can
 * check the states reported.
 */
package com.nd.dianjin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.appdownload.DownloadService;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppManager;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.DownloadHelper;
import com.nd.dianjin.other.DownloadListManager;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.OfferAppAdapter;
import com.nd.dianjin.other.OfferWallAdapter;
import com.nd.dianjin.other.RequestQueue;
import com.nd.dianjin.other.SdkConfig;
import com.nd.dianjin.other.InstallReportTask;
import com.nd.dianjin.ui.widget.xlist.XListView;
import com.nd.dianjin.webservice.WebServiceListener;
import com.teltenor.sichuan.jsp.ebook.IntroActivity;
import com.teltenor.sichuan.jsp.ebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.Await;
import testing.Stubs;

@RunWith(RobolectricTestRunner.class)
public class OfferAppActivityTest {

	/**
	 * Offer wall states in the order the listener reported them.
	 */
	private final List<Integer> states = new ArrayList<Integer>();

	@Before
	public void setUp() {
		Stubs.start();
		DianJinPlatform.initialize(RuntimeEnvironment.getApplication(), 10086, "secret");
		// Categories 0 to 2 are emptied with their totals zeroed so the wall loads its first page
		// anew instead of showing offers left by an earlier test.
		for (int category = 0; category < 3; category++) {
			InstallHelper.getAppList(category).clear();
			InstallHelper.setTotalCount(category, 0);
		}
		DianJinPlatform.setOfferWallStateListener(states::add);
	}

	/** The earn screen's button opens the wall. */
	private static OfferAppActivity open() {
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		// next() builds the wall from the intent this click started, so any extras it carries
		// reach the activity.
		intro.findViewById(R.id.btnExit).performClick();
		return next(intro, OfferAppActivity.class);
	}

	/** The wall with its first page. */
	private static OfferAppActivity wall() {
		OfferAppActivity wall = open();
		Await.until(() -> rows(list(wall)) > 0);
		return wall;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the latest started activity is of the requested class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static XListView list(Activity activity) {
		return find(activity.getWindow().getDecorView(), XListView.class, null);
	}

	private static int rows(XListView list) {
		// Counts only offers: the wrapped adapter leaves out the list's header and footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The first shown view of the type, or with the text when text is given. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type, String text) {
		// An invisible view hides its whole subtree, so nothing inside a hidden panel is found.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// When text is given the view is cast to TextView, so type must then be TextView or a
		// subclass.
		if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lays the list out tall enough for every row, so rows, header and footer are its children. */
	private static XListView laidOut(XListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list;
	}

	private static View row(XListView list, int position) {
		// Child positions count header views first, so offer position 0 is child
		// getHeaderViewsCount(); 10102 is the id of the row's inner view.
		return laidOut(list).getChildAt(list.getHeaderViewsCount() + position).findViewById(10102);
	}

	/** The wall's title bar: back, title, download manager. */
	private static ViewGroup titleBar(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The wall's root layout is the content frame's first child, and the title bar is that
		// layout's first child.
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void wallListsTenOffersThenLoadsTheRest() {
		// 天气小助手 3.0 is installed and the wall offers 3.0.2
		PackageInfo weather = new PackageInfo();
		weather.packageName = "com.example.weather";
		weather.versionName = "3.0";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weather);
		AppManager.refreshInstalledPackages();
		OfferAppActivity wall = wall();
		XListView list = list(wall);
		assertEquals(10, rows(list));
		// The third row, position 2, is the weather offer; the older installed version turns its
		// button into "升级" (upgrade).
		assertEquals("升级", installButton(list, 2).getText().toString());
		// The package is removed and the cache refreshed again so later steps and tests do not see
		// it installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(weather.packageName);
		AppManager.refreshInstalledPackages();
		assertEquals(DianJinPlatform.DIANJIN_OFFERWALL_START, (int) states.get(0));

		// The footer shows loaded and total offers, 10 of 14; tapping it asks for the remaining 4.
		find(laidOut(list), TextView.class, "查看更多 (10/14)").performClick();
		// Lets a second of main-looper time pass before waiting for the new rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Await.until(() -> rows(list) == 14);
		// With all 14 shown the footer no longer offers more.
		assertEquals(null, find(laidOut(list), TextView.class, "查看更多 (14/14)"));

		// 10100 is a bar inside the row's parent, hidden until the row is tapped.
		View bar = ((View) row(list, 12).getParent()).findViewById(10100);
		assertFalse(bar.isShown());
		row(list, 12).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((View) row(list, 12).getParent()).findViewById(10100).isShown());

		// Child 0 of the title bar is the back button; it finishes the wall.
		titleBar(wall).getChildAt(0).performClick();
		assertTrue(wall.isFinishing());
	}

	private static TextView installButton(XListView list, int position) {
		return (TextView) row(list, position).findViewById(10009);
	}

	@Test
	public void anOfferStartedOnTheGamesTabHasOneStateOnEveryTab() {
		OfferAppActivity wall = wall();
		View screen = wall.getWindow().getDecorView();
		Application app = RuntimeEnvironment.getApplication();
		// Switching to the games tab ("游戏") replaces the list; it holds 6 games.
		find(screen, TextView.class, "游戏").performClick();
		Await.until(() -> rows(list(wall)) == 6);
		// 五子棋: the fourth game, the ninth of all
		XListView games = list(wall);
		assertEquals("下载", installButton(games, 3).getText().toString());
		// Cleared so the loop below hands over only the commands the tap sends.
		shadowOf(app).clearStartedServices();
		installButton(games, 3).performClick();
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		// Robolectric does not run started services, so each started intent is delivered to one
		// DownloadService by hand.
		for (Intent command; (command = shadowOf(app).getNextStartedService()) != null;) {
			service.withIntent(command).startCommand(0, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// A running download turns the button into "暂停" (pause) and shows a DownloadBar in the
		// row.
		assertEquals("暂停", installButton(games, 3).getText().toString());
		assertNotNull(find(row(games, 3), DownloadBar.class, null));
		find(screen, TextView.class, "全部").performClick();
		XListView all = list(wall);
		// The same game at position 8 of the all tab ("全部") shows the same pause button and bar.
		assertEquals("暂停", installButton(all, 8).getText().toString());
		assertNotNull(find(row(all, 8), DownloadBar.class, null));

		// Waits for the download to end, when the button reads "安装" (install).
		Await.until(() -> "安装".equals(installButton(all, 8).getText().toString()));
		find(screen, TextView.class, "游戏").performClick();
		assertEquals("安装", installButton(games, 3).getText().toString());
		// Drains every started activity so the next one read is the one the tap below starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the installer asked for when the download ended
		}
		installButton(games, 3).performClick();
		// Tapping "安装" opens the downloaded file with the Android package archive type.
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
		// The game's entry is removed from the download list so it does not carry into other
		// tests.
		DownloadListManager.getInstance().removeDownloadBean(InstallHelper.getAppList(2).get(3));
	}

	@Test
	public void detailShowsTheOfferWithScreenshots() {
		XListView list = list(wall());
		// Tapping the third row shows its bar; the bar's 10100 view opens DetailActivity for that
		// offer.
		row(list, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((View) row(list, 2).getParent()).findViewById(10100).performClick();
		DetailActivity detail = next((Activity) list.getContext(), DetailActivity.class);
		DetailView view = DetailActivity.getDetailView(detail);
		// The wait ends once the gallery holds both screenshots.
		Await.until(() -> view.screenshotGallery.getCount() == 2);

		assertEquals("天气小助手", view.nameView.getText().toString());
		assertTrue(view.versionView.getText().toString().startsWith("版本：3.0.2 | "));
		assertEquals(2, view.pageIndicator.getCount());
		// The detail opens expanded: full description shown, brief hidden, toggle reading "-收缩"
		// (collapse). One tap hides the detail layout and shows "+展开" (expand).
		assertTrue(view.fullDescView.isShown());
		assertFalse(view.briefDescView.isShown());
		assertEquals("-收缩", view.toggleButton.getText().toString());
		view.toggleButton.performClick();
		assertFalse(view.detailLayout.isShown());
		assertTrue(view.expandButton.isShown());
		assertEquals("+展开", view.toggleButton.getText().toString());
	}

	@Test
	public void downloadManagerDeletesASavedDownloadInEditMode() throws Exception {
		// The downloaded, uninstalled game is expected as the only child of group 1, and the
		// paused download as the last child of group 0.
		AppInfo game = new AppInfo();
		game.setName("saved game");
		game.setPackageName("com.example.saved");
		game.setSort(1);
		game.setDownloadUrl("http://127.0.0.1:1/saved.apk");
		game.setAppInstallState(AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL);
		DownloadListManager.getInstance().addDownloadBean(game);
		AppInfo paused = new AppInfo();
		paused.setDownloadUrl("http://127.0.0.1:1/paused.apk");
		paused.setAppInstallState(AppConfig.AppStatus.APP_DOWNLOAD_PAUSE);
		DownloadListManager.getInstance().addDownloadBean(paused);
		// An empty file at the game's download path lets the test check that deleting removes it.
		File file = new File(DownloadHelper.getDownloadFilePath(RuntimeEnvironment.getApplication(),
				game.getDownloadUrl()));
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());

		OfferAppActivity wall = wall();
		// Child 2 of the wall's title bar opens the download manager.
		titleBar(wall).getChildAt(2).performClick();
		DownloadManagerActivity manager = next(wall, DownloadManagerActivity.class);
		OfferWallAdapter adapter = DownloadManagerActivity.getAdapter(manager);
		ExpandableListView list = find(manager.getWindow().getDecorView(), ExpandableListView.class, null);
		assertEquals(1, adapter.getChildrenCount(1));
		TextView button = (TextView) adapter.getChildView(1, 0, true, null, list).findViewById(10009);
		assertEquals("安装", button.getText().toString());

		// In the manager, child 2 of the title bar switches to edit mode, where the button reads
		// "删除" (delete).
		titleBar(manager).getChildAt(2).performClick();
		// The child view is built again to see the button as it is after the switch.
		button = (TextView) adapter.getChildView(1, 0, true, null, list).findViewById(10009);
		assertEquals("删除", button.getText().toString());
		// Deleting drops the row, the file on disk and the download list entry.
		button.performClick();
		assertEquals(0, adapter.getChildrenCount(1));
		assertFalse(file.exists());
		assertEquals(null, DownloadListManager.getInstance().getDownloadBeanByUrl(game.getDownloadUrl()));

		// a paused download's row goes from the list at once; its cancel is left to the service
		int rows = list.getAdapter().getCount();
		// The last child of group 0 is the paused download's button.
		adapter.getChildView(0, adapter.getChildrenCount(0) - 1, true, null, list).findViewById(10009).performClick();
		assertEquals(rows - 1, list.getAdapter().getCount());
		DownloadListManager.getInstance().removeDownloadBean(paused);

		// built without a style, the adapter takes the first
		assertNotNull(new OfferWallAdapter(manager, Arrays.asList(game), Arrays.asList(game)).getChildView(1, 0, true, null, list));
	}

	@Test
	public void anOfferInstalledBeforeAsksBeforeDownloading() {
		// the install of offer 103 was reported before
		List<Integer> answers = new ArrayList<Integer>();
		// The report task is queued after lastAppId is set to 103; its listener records each
		// answer code.
		OfferAppAdapter.lastAppId = 103;
		RequestQueue.add(new InstallReportTask(new WebServiceListener<Integer>() {
			public void onResponse(int code, Integer record) {
				answers.add(code);
			}
		}));
		// Waits for an answer with code 0 before opening the wall.
		Await.until(() -> answers.contains(0));
		XListView list = list(wall());
		((View) row(list, 2).getParent()).findViewById(10009).performClick();
		// The third row's download button now raises a dialog whose message begins
		// "您曾经从推广墙上下载过该款应用" (you have downloaded this app from the offer wall before).
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您曾经从推广墙上下载过该款应用"));
	}

	@Test
	public void unreachableServiceEndsTheFirstLoad() {
		// Port 1 on the local host gives a server that cannot be reached.
		SdkConfig.serverUrl = "http://127.0.0.1:1";
		DianJinPlatform.showOfferWall(RuntimeEnvironment.getApplication(), DianJinPlatform.Oriention.PORTRAIT);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<OfferAppActivity> wall = Robolectric.buildActivity(OfferAppActivity.class, intent).setup();
		XListView list = list(wall.get());
		// The toast "网络可能有问题,请检查网络" asks the user to check the network.
		Await.until(() -> "网络可能有问题,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.isLoading());
		assertEquals(0, rows(list));
		wall.destroy();
		// Opening the wall reported state 1 and destroying it reported 0.
		assertEquals(Arrays.asList(1, 0), states);
	}
}
