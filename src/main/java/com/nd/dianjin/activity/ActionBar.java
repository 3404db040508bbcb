/*
 * Builds a 50dp offer-wall strip for one app that shows either a styled download prompt or, once a
 * download exists, a progress bar with an action button and a cancel button. The constructor fills
 * the per-style color and icon maps and then builds the view tree. bindState must be called with
 * an AppInfo to choose which half is visible and to attach click listeners bound to that app.
 * Clicks pass through DownloadClickListener's network and single-download checks, sometimes a
 * confirmation dialog, then into handleDownloadClick, which drives DownloadHelper,
 * DownloadListManager and InstallHelper by install state.
 */
package com.nd.dianjin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppConfig.AppStatus;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppManager;
import com.nd.dianjin.other.AppListLoader;
import com.nd.dianjin.other.ButtonDrawableFactory;
import com.nd.dianjin.other.ActionBarConfirmDownloadListener;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.DialogCancelListener;
import com.nd.dianjin.other.DownloadHelper;
import com.nd.dianjin.other.DownloadListManager;
import com.nd.dianjin.other.FileUtils;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.NetworkUtil;
import com.nd.dianjin.other.OfferAppAdapter;
import com.nd.dianjin.other.ViewBuilder;

import java.util.HashMap;

public class ActionBar extends LinearLayout {

    /**
     * Public and assigned during construction by createDownloadLayout; bindState and both
     * listeners update its status and progress.
     */
    public DownloadBar downloadBar;
    /**
     * Outer vertical container; bindState hides it entirely for installed apps.
     */
    private LinearLayout rootLayout;
    /**
     * Holds the download prompt for not-installed and updatable apps, and is itself the click
     * target that starts a download.
     */
    private FrameLayout iconFrame;
    /**
     * Progress bar and buttons row, GONE until bindState sees a paused, downloading or downloaded
     * state.
     */
    private LinearLayout downloadLayout;
    private DianJinPlatform.OfferWallStyle style;
    /**
     * Label and listener change per state in bindState: continue, pause or install.
     */
    private Button actionButton;
    private Button cancelButton;
    /**
     * Both maps are keyed by the style given to the constructor and are read only while the views
     * are built.
     */
    private HashMap<DianJinPlatform.OfferWallStyle, Integer> colorByStyle = new HashMap<DianJinPlatform.OfferWallStyle, Integer>();
    private HashMap<DianJinPlatform.OfferWallStyle, String> iconNameByStyle = new HashMap<DianJinPlatform.OfferWallStyle, String>();

    /**
     * initColors and initIcons must run before buildLayout because createIconView reads both maps
     * for the current style.
     */
    public ActionBar(Context context, DianJinPlatform.OfferWallStyle style) {
        super(context);
        this.style = style;
        initColors();
        initIcons();
        addView(buildLayout());
    }

    /**
     * Stacks the icon prompt above the download row inside a 50dp-high vertical root; the download
     * row starts GONE, so until bindState runs only the prompt shows.
     */
    public LinearLayout buildLayout() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setId(300012);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dipToPx(getContext(), 50));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.parseColor("#d3d7d4"));

        iconFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        iconFrame.setLayoutParams(iconParams);
        iconFrame.addView(createIconView());
        rootLayout.setLayoutParams(lp);
        rootLayout.addView(iconFrame);

        // 执行异步下载时的需要显示的layout
        rootLayout.setLayoutParams(lp);
        rootLayout.addView(createDownloadLayout());
        return rootLayout;
    }

    /**
     * Picks a density-specific icon file by suffix. Example: for ORANGE at density 1.5,
     * dianjin_downloadIcon_orange.png becomes dianjin_downloadIcon_orange_h.png; at 2.0 or above
     * it ends in _x.png; below 1.5 the base name is used.
     */
    private TextView createIconView() {
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.gravity = Gravity.CENTER;

        ViewBuilder builder = new ViewBuilder(getContext());
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        Logger.debug("density", "dm.density =" + dm.density);
        // A style with no entry in iconNameByStyle makes get return null, and the replace call
        // then throws NullPointerException.
        String iconFileName;
        if(dm.density>=1.5&&dm.density<2.0){
            iconFileName= iconNameByStyle.get(style).replace(".png","_h.png");
        }else if(dm.density>=2.0){
            iconFileName= iconNameByStyle.get(style).replace(".png","_x.png");
        }else{
            iconFileName= iconNameByStyle.get(style);
        }
        builder.setGravity(Gravity.CENTER).setText("立刻下载,获取M币").setColor(colorByStyle.get(style))
                .setIcon(ButtonDrawableFactory.loadDrawable(getContext(), iconFileName))
                .setLayoutParams(iconLayoutParams);

        return builder.build();
    }

    private void initIcons() {
        iconNameByStyle.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_downloadIcon_orange.png");
        iconNameByStyle.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_downloadIcon_brown.png");
        iconNameByStyle.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_downloadIcon_pink.png");
        iconNameByStyle.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_downloadIcon_blue.png");
    }

    /**
     * Switches the strip to match the app's current install state and rebinds the listeners to
     * this bean, so it can be called again whenever the state changes; it needs the views from
     * buildLayout. No branch sets rootLayout back to VISIBLE, so after an APP_INSTALLED bind the
     * strip stays hidden on later binds.
     */
    public void bindState(AppInfo bean) {
        DownloadClickListener downloadClickListener = new DownloadClickListener(bean);
        cancelButton.setOnClickListener(new CancelClickListener(bean));
        switch (bean.getAppInstallState()) {
            case APP_NOT_INSTALLED:
            case APP_CAN_UPDATE:
                iconFrame.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                iconFrame.setOnClickListener(downloadClickListener);
                break;
            case APP_INSTALLED:
                rootLayout.setVisibility(View.GONE);
                break;
            // Paused: the button reads continue, and a click resumes through handleDownloadClick.
            case APP_DOWNLOAD_PAUSE:
                downloadBar.setDownloadStatus(bean);
                actionButton.setText("继续");
                downloadLayout.setVisibility(View.VISIBLE);
                iconFrame.setVisibility(View.GONE);
                downloadBar.setProgress(bean.getProgress());
                actionButton.setOnClickListener(downloadClickListener);
                break;
            case APP_DOWNLOADING:
                downloadBar.setDownloadStatus(bean);
                downloadBar.setProgress(bean.getProgress());
                actionButton.setText("暂停");
                downloadLayout.setVisibility(View.VISIBLE);
                iconFrame.setVisibility(View.GONE);
                actionButton.setOnClickListener(downloadClickListener);
                break;
            // Downloaded but not installed: the bar is forced to 100 percent and the button
            // installs.
            case APP_DOWNLOADED_NOT_INSTALL:
                downloadBar.setDownloadStatus(bean);
                actionButton.setText("安装");
                downloadLayout.setVisibility(View.VISIBLE);
                iconFrame.setVisibility(View.GONE);
                downloadBar.setProgress(100.00f);
                actionButton.setOnClickListener(downloadClickListener);
                break;
            // Other states leave the views as they were.
            default:
                break;
        }
    }

    private void initColors() {
        colorByStyle.put(DianJinPlatform.OfferWallStyle.ORANGE, Color.rgb(116, 175, 37));
        colorByStyle.put(DianJinPlatform.OfferWallStyle.BROWN, Color.rgb(134, 72, 40));
        colorByStyle.put(DianJinPlatform.OfferWallStyle.PINK, Color.rgb(206, 73, 119));
        colorByStyle.put(DianJinPlatform.OfferWallStyle.BLUE, Color.rgb(0, 118, 214));
    }

    /**
     * Cancel for the bound app: a finished but uninstalled download is discarded from the stored
     * list and from disk, while any other state is handed to DownloadHelper.cancelDownload.
     */
    class CancelClickListener implements OnClickListener {

        AppInfo bean;

        public CancelClickListener(AppInfo bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            if (bean.getAppInstallState() == AppStatus.APP_DOWNLOADED_NOT_INSTALL) {
                // Works on the entry stored in DownloadListManager, looked up by download URL,
                // rather than on the bound bean. Its state and progress are reset, it is removed
                // and the list is saved, then the strip is rebound to the prompt.
                AppInfo storedBean = DownloadListManager.getInstance().getDownloadBeanByUrl(bean.getDownloadUrl());
                storedBean.setAppInstallState(AppStatus.APP_NOT_INSTALLED);
                storedBean.setProgress(0);
                DownloadListManager.getInstance().removeDownloadBean(storedBean);
                DownloadListManager.getInstance().save();
                ActionBar.this.bindState(storedBean);
                FileUtils.deleteFile(getContext(), storedBean.getDownloadUrl());
            } else {
                DownloadHelper.cancelDownload(getContext(), bean.getDownloadUrl());
            }
            // Status text is refreshed from the originally bound bean in both branches.
            downloadBar.setDownloadStatus(bean);
        }
    }

    /**
     * Handles clicks on both the icon prompt and the action button.
     */
    class DownloadClickListener implements OnClickListener {

        AppInfo bean;

        public DownloadClickListener(AppInfo bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // Only one download runs at a time. While DownloadHelper reports a download, a click
            // for another app is refused with a toast, but the same URL passes so that download
            // can still be paused or resumed.
            if (DownloadHelper.isDownloading && !DownloadHelper.currentDownloadUrl.equals(bean.getDownloadUrl())) {
                Toast.makeText(getContext(), "已有应用下载中，请稍后", Toast.LENGTH_SHORT).show();
            } else {
                if (NetworkUtil.isNetworkAvailable(getContext())) {

                    // A fresh install of an app that AppListLoader reports as downloaded before
                    // asks for confirmation first, because the dialog warns that a repeat download
                    // earns no reward. Other states go straight to the download handler.
                    if (bean.getAppInstallState() == AppStatus.APP_NOT_INSTALLED && AppListLoader.isDownloadedBefore(bean)) {
                        showConfirmDialog("您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？", bean);
                    } else {
                        Logger.debug("download", "Actionbar中的downloadApp");
                        triggerDownload(ActionBar.this, bean);
                    }
                } else {
                    Toast.makeText(ActionBar.this.getContext(), "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Confirm goes to ActionBarConfirmDownloadListener with this bar and the bean, and cancel goes
     * to DialogCancelListener.
     */
    private void showConfirmDialog(String message, AppInfo bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setPositiveButton("确定", new ActionBarConfirmDownloadListener(this, bean));
        builder.setNegativeButton("取消", new DialogCancelListener(this));
        builder.show();
    }

    /**
     * Static entry point to the private handleDownloadClick, taking the target bar explicitly.
     */
    public static void triggerDownload(ActionBar actionbar, AppInfo bean) {
        actionbar.handleDownloadClick(bean);
    }

    /**
     * Acts on the click according to install state. Start, resume and install record the bean's id
     * in OfferAppAdapter.lastAppId; pausing does not.
     */
    private void handleDownloadClick(AppInfo bean) {
        switch (bean.getAppInstallState()) {
            case APP_NOT_INSTALLED:
            case APP_CAN_UPDATE:
                OfferAppAdapter.lastAppId = bean.getId();
                // The bean is registered in DownloadListManager before the download starts, then
                // announced by broadcast.
                DownloadListManager.getInstance().addDownloadBean(bean);
                DownloadHelper.startDownload(getContext(), bean.getDownloadUrl(), bean.getName());
                broadcastDownload(bean);
                break;
            case APP_DOWNLOAD_PAUSE:
                DownloadHelper.resumeDownload(getContext(), bean.getDownloadUrl());
                OfferAppAdapter.lastAppId = bean.getId();
                broadcastDownload(bean);
                break;
            // Pausing only calls DownloadHelper; no broadcast is sent and the view is not rebound
            // here.
            case APP_DOWNLOADING:
                DownloadHelper.pauseDownload(getContext(), bean.getDownloadUrl());
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                OfferAppAdapter.lastAppId = bean.getId();
                downloadBar.setDownloadStatus(bean);
                // Install runs only when AppManager does not report the package as installed.
                if (!AppManager.isPackageInstalled(getContext(), bean.getPackageName()))
                    InstallHelper.installApp(getContext(), bean);
                break;
            default:
                break;
        }
    }

    /**
     * Sent on start and resume only, not on pause or install.
     */
    private void broadcastDownload(AppInfo bean) {
        Intent intent = new Intent();
        // putExtra only accepts an AppInfo here if it is Serializable or Parcelable. Receivers
        // match on the action AppConfig.packageName and read the extra "download".
        intent.putExtra("download", bean);
        intent.setAction(AppConfig.packageName);
        getContext().sendBroadcast(intent);
    }

    /**
     * Builds the hidden download row: a weighted RelativeLayout holding the progress bar and
     * status text, then a weighted button row with the action and cancel buttons. It assigns the
     * downloadBar, actionButton and cancelButton fields, which bindState dereferences.
     */
    private LinearLayout createDownloadLayout() {
        downloadLayout = new LinearLayout(getContext());
        downloadLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dipToPx(getContext(), 50));
        downloadLayout.setLayoutParams(lp);
        downloadLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout barContainer = createBarContainer();
        downloadLayout.addView(barContainer);
        downloadBar = createProgressBar();
        barContainer.addView(downloadBar);
        TextView statusText = createStatusText();
        barContainer.addView(statusText);


        LinearLayout buttonRow = createButtonRow();
        downloadLayout.addView(buttonRow);
        actionButton = createActionButton();
        buttonRow.addView(actionButton);
        cancelButton = createCancelButton();
        buttonRow.addView(cancelButton);

        return downloadLayout;
    }

    private TextView createStatusText() {
        TextView textView = new TextView(getContext());

        textView.setTextColor(Color.BLACK);
        textView.setVisibility(View.VISIBLE);
        textView.setTextSize(11);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the text above the view with id 10014, right-aligned to it; createProgressBar
        // gives that id to the download bar, and both sit in the same RelativeLayout.
        textViewParams.addRule(RelativeLayout.ABOVE, 10014);
        textViewParams.addRule(RelativeLayout.ALIGN_RIGHT, 10014);
        textView.setLayoutParams(textViewParams);
        return textView;
    }

    /**
     * Sized 57 by 33 dp with 5dp side margins and 3dp vertical margins. Its text is overwritten by
     * bindState in every state that shows the download row.
     */
    private Button createActionButton() {
        Button button = new Button(getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 57), DensityUtil.dipToPx(getContext(), 33));
        lp.setMargins(DensityUtil.dipToPx(getContext(), 5), DensityUtil.dipToPx(getContext(), 3), DensityUtil.dipToPx(getContext(), 5),DensityUtil.dipToPx(getContext(), 3));
        button.setText("确定");
        button.setLayoutParams(lp);

        ButtonDrawableFactory.setButtonState(getContext(), button, style, true);
        button.setText("确定");
        button.setTextColor(Color.WHITE);
        button.setLayoutParams(lp);
        return button;
    }

    private Button createCancelButton() {
        Button button = new Button(getContext());
        ButtonDrawableFactory.setButtonState(getContext(), button, style, true);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 57), DensityUtil.dipToPx(getContext(), 33));
        button.setLayoutParams(lp);
        // The margins are set after setLayoutParams, but on the same LayoutParams object, so they
        // still apply at layout. The left margin is zero, so the action button's 5dp right margin
        // is the only gap between the two buttons.
        lp.setMargins(0, DensityUtil.dipToPx(getContext(), 3), DensityUtil.dipToPx(getContext(), 5), DensityUtil.dipToPx(getContext(), 3));
        button.setTextColor(Color.WHITE);
        button.setText("取消");

        return button;
    }

    private DownloadBar createProgressBar() {
        // Maps the wall style to a bar style by ordinal, so DownloadBar.BarStyle must list its
        // constants in the same order as OfferWallStyle and have at least as many, or the values()
        // index throws ArrayIndexOutOfBoundsException.
        DownloadBar downloadBar = new DownloadBar(getContext(), DownloadBar.BarStyle.values()[style.ordinal()]);
        downloadBar.setId(10014);
        downloadBar.setProgress(0.0f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, 10011);
        // topMargin 5 here and the container margins of 8 and 5 are raw pixels, unlike the
        // dp-converted sizes elsewhere.
        lp.topMargin = 5;
        downloadBar.setLayoutParams(lp);
        return downloadBar;
    }

    private LinearLayout createButtonRow() {
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1.5 against the bar container's 1.0 decides how the horizontal download row is
        // split between the buttons and the bar.
        lp.weight = 1.5f;
        buttonLayout.setLayoutParams(lp);
        return buttonLayout;
    }

    private RelativeLayout createBarContainer() {
        RelativeLayout barContainer = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        lp.setMargins(8, 5, 0, 5);
        barContainer.setLayoutParams(lp);
        return barContainer;
    }
}
