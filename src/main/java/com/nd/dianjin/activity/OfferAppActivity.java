/*
 * Shows the offer wall: a title bar, three category tabs, and a frame stacking one paged list per
 * category, with only the selected list visible. Index i is at once the tab, the controller and
 * the requested category. onCreate builds everything, then selects the all-apps category, which
 * loads its first page. onResume refreshes installed packages and install state before redrawing
 * the lists. An optional static listener hears START when the wall is created and DESTROY when it
 * is destroyed.
 */
package com.nd.dianjin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.listener.OfferWallStateListener;
import com.nd.dianjin.other.AppManager;
import com.nd.dianjin.other.ButtonFactory;
import com.nd.dianjin.other.CloseOfferAppListener;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.OfferListController;
import com.nd.dianjin.other.OpenDownloadManagerListener;

/**
 * 推广墙：标题栏（返回、下载管理），全部/软件/游戏三个分类标签，每个分类一个分页列表。
 * 样式和方向来自Intent的 "style"、"oriention"（序号）
 */
public class OfferAppActivity extends Activity {
	private static final String[] CATEGORY_NAMES = { "全部", "软件", "游戏" };
	/**
	 * Static, so one listener serves every instance. It must be set before the activity is created
	 * to hear the START call.
	 */
	private static OfferWallStateListener stateListener;

	private OfferWallStyle style;
	private int orientation;
	private int color;
	/**
	 * Indexed by category, like tabs, so both arrays have CATEGORY_NAMES' length.
	 */
	private OfferListController[] controllers = new OfferListController[CATEGORY_NAMES.length];
	private TextView[] tabs = new TextView[CATEGORY_NAMES.length];

	public static void setStateListener(OfferWallStateListener listener) {
		stateListener = listener;
	}

	public static int getOrientation(OfferAppActivity activity) {
		return activity.orientation;
	}

	public OfferWallStyle getStyle() {
		return style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 按钮和文字都用sContext创建，宿主没有初始化时用本应用的context
		if (DianJinPlatform.sContext == null) {
			DianJinPlatform.sContext = getApplicationContext();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		style = OfferWallStyle.values()[getIntent().getIntExtra("style", 0)];
		// The theme color is looked up by the wall style's ordinal, so the two enums must list
		// styles in the same order.
		color = DownloadBar.BarStyle.values()[style.ordinal()].color;
		orientation = getIntent().getIntExtra("oriention", 0);
		// Applied before any view is built. A missing extra gives 0, which means landscape.
		applyOrientation(this, orientation);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.addView(createTitleBar());
		LinearLayout tabBar = new LinearLayout(this);
		root.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dipToPx(this, 40)));
		FrameLayout listFrame = new FrameLayout(this);
		root.addView(listFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		// Each tab and controller is made in the same iteration, so tabs[i] and controllers[i]
		// always refer to the same category.
		for (int i = 0; i < CATEGORY_NAMES.length; i++) {
			tabs[i] = createTab(i);
			tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
			// 分类序号即请求的分类：0 全部，1 软件，2 游戏
			controllers[i] = new OfferListController(this, i, orientation);
			listFrame.addView(controllers[i].getListView());
		}
		setContentView(root);
		// The value is used as an array index in showCategory, so it must lie between 0 and 2.
		showCategory(DianJinPlatform.REQUEST_ALLAPP);

		// Null unless the host set a listener, in which case it hears START once the views exist.
		if (stateListener != null) {
			stateListener.onOfferWallState(DianJinPlatform.DIANJIN_OFFERWALL_START);
		}
	}

	/**
	 * 从详情、下载管理或安装界面回来时重新确定各应用的状态
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Installed packages and install state are refreshed before the adapters are notified, so
		// the redrawn rows read the new state.
		AppManager.refreshInstalledPackages();
		InstallHelper.refresh(this);
		for (OfferListController controller : controllers) {
			controller.notifyAdapterChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// 列表以 "OfferActivity" 注册，行中的进度条以本类名注册
		DownloadReceiver.getInstance().unregisterViewsByOwner("OfferActivity");
		DownloadReceiver.getInstance().unregisterViewsByOwner(OfferAppActivity.class.getSimpleName());
		// DESTROY is sent after the views are unregistered and before the activity finishes
		// tearing down.
		if (stateListener != null) {
			stateListener.onOfferWallState(DianJinPlatform.DIANJIN_OFFERWALL_DESTROY);
		}
		super.onDestroy();
	}

	/**
	 * 只显示该分类的列表；分类还没有载入过应用时请求第一页
	 */
	private void showCategory(int category) {
		// Selecting a category hides the other two lists and resets their tabs to gray with black
		// text.
		for (int i = 0; i < controllers.length; i++) {
			controllers[i].getListView().setVisibility(i == category ? View.VISIBLE : View.GONE);
			tabs[i].setBackgroundColor(i == category ? color : Color.rgb(230, 230, 230));
			tabs[i].setTextColor(i == category ? Color.WHITE : Color.BLACK);
		}
		// A request runs only while the category's list is empty, so switching back to a loaded
		// tab does not fetch its first page again.
		if (InstallHelper.getAppList(category).isEmpty()) {
			controllers[category].loadMore();
		}
	}

	/**
	 * The category is captured as a final value so that each tab's click selects its own index.
	 */
	private TextView createTab(final int category) {
		TextView tab = new TextView(this);
		tab.setText(CATEGORY_NAMES[category]);
		tab.setTextSize(15);
		tab.setGravity(Gravity.CENTER);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategory(category);
			}
		});
		return tab;
	}

	private RelativeLayout createTitleBar() {
		Button back = ButtonFactory.createButton(ButtonFactory.ButtonAction.BACK, style);
		back.setOnClickListener(new CloseOfferAppListener(this));
		Button manager = ButtonFactory.createButton(ButtonFactory.ButtonAction.ENTER_DOWNLOAD_MANAGER, style);
		manager.setOnClickListener(new OpenDownloadManagerListener(this));
		return createTitleBar(this, color, back, "免费赚爱心", manager);
	}

	/**
	 * 标题栏：左边返回，中间标题，右边的按钮可为 null；推广墙、下载管理与软件详情共用
	 */
	static RelativeLayout createTitleBar(Context context, int color, Button back, String text, Button right) {
		RelativeLayout bar = new RelativeLayout(context);
		bar.setBackgroundColor(color);
		bar.addView(back);
		TextView title = new TextView(context);
		title.setText(text);
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(title, lp);
		if (right != null) {
			bar.addView(right);
		}
		bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dipToPx(context, 50)));
		return bar;
	}

	/**
	 * 0 横屏，1 竖屏，其他随传感器，与DetailActivity相同
	 */
	static void applyOrientation(Activity activity, int orientation) {
		// Example: a missing extra gives 0 and a landscape screen, 1 gives portrait, and 2 or any
		// other value follows the sensor.
		if (orientation == 0) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == 1) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
