/*
 * Supplies the rows of the app list and is the single click listener for every button in them.
 * Each row is built in code (icon, name, status text, progress bar and install button, plus a
 * hidden detail/cancel bar) and cached through a ViewHolder; getView binds an AppInfo and its
 * install state to it. Clicks are told apart by fixed view IDs: install runs downloadApp's start,
 * resume, pause or install, cancel stops or deletes a download, and a row tap goes to the
 * OnItemActionListener to toggle which row shows its bar.
 */
package com.nd.dianjin.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.activity.DetailActivity;
import com.nd.dianjin.activity.DownloadBar;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.appdownload.DownloadReceiver;

import java.util.HashMap;
import java.util.List;

public class OfferAppAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Static, so shared by every adapter instance; set to the app's id when a download is started
     * or resumed or an install is tried, but not on pause.
     */
    static public int lastAppId = -1;
    private OnItemActionListener listener;
    /**
     * Button bar of the expanded row as last bound in getView; cleared when that row collapses and
     * read by ScrollHandler to scroll it into view.
     */
    private LinearLayout buttonBar;
    /**
     * Position of the row whose button bar is shown, or -1 when none, so at most one row is
     * expanded at a time.
     */
    private int selectedPosition = -1;

    /**
     * The constructor casts its Context to OfferAppActivity, so any other context fails there; its
     * getStyle drives every button and the progress bar style.
     */
    private OfferAppActivity activity = null;

    /**
     * Stored as the tag of each row's root layout so a recycled row reuses its child views without
     * rebuilding them.
     */
    static class ViewHolder {
        RelativeLayout rowLayout;
        TextView nameView;
        TextView summaryView;
        ImageView iconView;
        Button installButton;
        Button detailButton;
        Button cancelButton;
        LinearLayout buttonBar;
        DownloadBar progressBar;
    }

    /**
     * Install button text per install state, filled once in the constructor; a state with no entry
     * would get null text from the map.
     */
    private HashMap<AppConfig.AppStatus, String> stateLabels;
    private List<AppInfo> apps;
    /**
     * Passed unchanged to DetailActivity in the "oriention" extra.
     */
    private int orientation;

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    /**
     * The apps list is kept by reference, so entries appended to that list appear once
     * notifyDataSetChanged runs.
     */
    public OfferAppAdapter(Context context, List<AppInfo> apps, int orientation) {
        this.orientation = orientation;
        activity = (OfferAppActivity) context;
        initStateLabels();
        this.apps = apps;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Prepares the install button label for each install state
     */
    private void initStateLabels() {
        stateLabels = new HashMap<AppConfig.AppStatus, String>();
        stateLabels.put(AppConfig.AppStatus.APP_CAN_UPDATE, "升级");
        stateLabels.put(AppConfig.AppStatus.APP_DOWNLOAD_PAUSE, "继续");
        stateLabels.put(AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL, "安装");
        stateLabels.put(AppConfig.AppStatus.APP_DOWNLOADING, "暂停");
        stateLabels.put(AppConfig.AppStatus.APP_INSTALLED, "已安装");
        stateLabels.put(AppConfig.AppStatus.APP_NOT_INSTALLED, "下载");
    }

    /**
     * Tapping the expanded row collapses it and forgets its bar; tapping another row moves the
     * selection there, and the bar reference is captured on the next getView. Example: selected 3,
     * tap 3 gives -1; then tap 5 gives 5.
     */
    public void onItemAction(int position) {
        if (position == selectedPosition) {
            selectedPosition = -1;
            buttonBar = null;
        } else {
            selectedPosition = position;
        }
    }

    public View getButtonBar() {
        return buttonBar;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    public AppInfo getApp(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug("getView", "position=" + position);

        // A recycled row already carries its ViewHolder tag; only a null convertView needs a new
        // row built.
        View itemView = convertView;
        if (itemView == null) {
            itemView = createItemView();
        }

        ViewHolder holder = (ViewHolder) itemView.getTag();

        AppInfo app = getApp(position);
        holder.nameView.setText(app.getName());
        // Buttons get the AppInfo as their tag so onClick can act on it directly; the info row
        // gets the position instead, which onClick parses back to an int.
        holder.installButton.setTag(app);
        holder.detailButton.setTag(app);
        holder.cancelButton.setTag(app);
        holder.rowLayout.setTag(position);

        ImageLoader.getInstance(activity, "dianjin_default_img.png").displayImage(getApp(position).getIconUrl(),
                holder.iconView);

        bindViewHolder(position, holder);

        // Rows are recycled, so the bar must be hidden explicitly on every other row, or a reused
        // expanded row would still show it.
        if (selectedPosition != position) {
            holder.buttonBar.setVisibility(View.GONE);
        } else {
            holder.buttonBar.setVisibility(View.VISIBLE);
            buttonBar = holder.buttonBar;
            // Cancel is enabled only when a file for the app's download URL exists, so there is
            // something to stop or delete.
            setButtonEnabled(holder.cancelButton,
                    FileUtils.fileExists(activity, getApp(position).getDownloadUrl()));
        }

        return itemView;
    }

    @Override
    public void onClick(View v) {
        // The IDs match those set in createDetailButton (10100), createCancelButton (10101),
        // createInstallButton (10009) and createInfoRow (10102); any other view's click is
        // ignored.
        switch (v.getId()) {
            case 10100:
                openDetail((AppInfo) v.getTag());
                break;
            case 10101:
                handleCancelClick((AppInfo) v.getTag());
                break;
            case 10009:
                handleInstallClick((AppInfo) v.getTag());
                break;
            case 10102:
                if (listener != null) {
                    listener.onItemAction(Integer.parseInt(v.getTag().toString()));
                }
                break;
        }
    }

    private LinearLayout createRootLayout() {
        LinearLayout root = new LinearLayout(activity);
        // Blocking descendant focus stops the row's buttons from taking focus ahead of the row
        // itself.
        root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        root.setOrientation(LinearLayout.VERTICAL);

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        Logger.debug("density", "dm.density =" + dm.density);
        String backgroundName = "dianjin_listviewbackground.png";
        // Example: density 1.0 or 1.33 loads "dianjin_listviewbackground_l.png"; 1.5 and above
        // keep the plain name.
        if (dm.density < 1.5) {
            backgroundName = backgroundName.replace(".png", "_l.png");
        }
        root.setBackgroundDrawable(ButtonDrawableFactory.loadDrawable(activity, backgroundName));
        return root;
    }

    /**
     * Builds the row as a vertical root holding the info row and, below it, the detail/cancel bar;
     * the local buttonBar here is separate from the field of the same name.
     */
    private View createItemView() {
        ViewHolder holder = new ViewHolder();

        LinearLayout root = this.createRootLayout();

        RelativeLayout infoRow = createInfoRow();
        ImageView icon = createIconView();
        TextView appName = createNameView();
        TextView summary = createSummaryView();
        DownloadBar progressBar = createProgressBar();
        Button install = createInstallButton();

        infoRow.addView(icon);
        infoRow.addView(appName);
        infoRow.addView(summary);
        infoRow.addView(progressBar);
        infoRow.addView(install);

        root.addView(infoRow);

        LinearLayout buttonBar = this.createButtonBar();

        Button detail = createDetailButton();
        Button cancel = createCancelButton();

        buttonBar.addView(detail);
        buttonBar.addView(cancel);

        root.addView(buttonBar);

        holder.rowLayout = infoRow;
        holder.nameView = appName;
        holder.summaryView = summary;
        holder.iconView = icon;
        holder.installButton = install;
        holder.detailButton = detail;
        holder.cancelButton = cancel;
        holder.buttonBar = buttonBar;
        holder.progressBar = progressBar;
        root.setTag(holder);

        return root;
    }

    /**
     * The 62dp info row is the tappable area: its click reaches onClick as ID 10102 and toggles
     * the row's button bar.
     */
    private RelativeLayout createInfoRow() {
        RelativeLayout infoRow = new RelativeLayout(activity);
        infoRow.setId(10102);
        infoRow.setPadding(DensityUtil.dipToPx(activity, 10), 0, 0, 0);
        int height = DensityUtil.dipToPx(activity, 62);
        infoRow
                .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
        infoRow.setOnClickListener(this);
        return infoRow;
    }

    /**
     * The progress bar is registered with DownloadReceiver, keyed by download URL and this
     * activity's simple class name, only while the app is downloading; otherwise it is
     * unregistered, which matters because the same bar is reused for other apps as rows recycle.
     */
    private void bindViewHolder(int position, ViewHolder holder) {
        AppInfo app = getApp(position);
        updateButtonStyle(holder.installButton, app.getAppInstallState());
        holder.progressBar.setDownloadStatus(app);
        updateStatusText(app, holder.summaryView);
        holder.installButton.setText(stateLabels.get(app.getAppInstallState()));
        if (app.getAppInstallState() == AppConfig.AppStatus.APP_DOWNLOADING) {
            DownloadReceiver.getInstance().registerView(holder.progressBar, app.getDownloadUrl(),
                    OfferAppActivity.class.getSimpleName());
        } else {
            DownloadReceiver.getInstance().unregisterView(holder.progressBar);
        }
    }

    /**
     * Download states show a short status word; every other state, including installed and
     * updatable, shows the version, size and reward text from buildStatusText.
     */
    private void updateStatusText(AppInfo app, TextView summaryView) {
        switch (app.getAppInstallState()) {
            case APP_DOWNLOAD_PAUSE:
                summaryView.setText("暂停");
                break;
            case APP_DOWNLOADING:
                summaryView.setText("下载中");
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                summaryView.setText("下载完成");
                break;
            default:
                summaryView.setText(buildStatusText(app));
                break;
        }
    }

    /**
     * Downloading always passes true and installed always passes false. Every other state passes
     * true only while DownloadHelper.isDownloading is false.
     */
    private void updateButtonStyle(Button button, AppConfig.AppStatus status) {
        if (status == AppConfig.AppStatus.APP_DOWNLOADING
                || status == AppConfig.AppStatus.APP_INSTALLED) {
            if (status == AppConfig.AppStatus.APP_DOWNLOADING) {
                ButtonDrawableFactory.setButtonState(activity, button, activity.getStyle(), true);
            } else {
                ButtonDrawableFactory.setButtonState(activity, button, activity.getStyle(), false);
            }
        } else {
            ButtonDrawableFactory.setButtonState(activity, button, activity.getStyle(), !DownloadHelper.isDownloading);
        }
    }

    /**
     * Enabled uses the pressed and normal detail backgrounds; disabled loads a disabled
     * nine-patch, and if that load throws, the trace is printed and the old background stays.
     */
    private void setButtonEnabled(Button button, boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            ButtonDrawableFactory.setButtonResourceBackground(activity, button,
                    "dianjin_app_detail_press.9.png", "dianjin_app_detail.9.png");
        } else {
            try {
                button.setBackgroundDrawable(DrawableUtils.loadNinePatch(activity,
                        "dianjin_app_detail_disable.9.png"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both buttons get their own listener object: confirm runs downloadApp for appInfo, cancel
     * only dismisses.
     */
    private void showConfirmDialog(String msg, final AppInfo appInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new ConfirmDownloadListener(this, appInfo));
        builder.setNegativeButton("取消", new CancelDialogListener(this));
        builder.show();
    }

    /**
     * Without network only a toast is shown. A not-installed app that AppListLoader reports as
     * downloaded before goes through a confirmation dialog warning that a repeat download earns no
     * reward; every other case goes straight to downloadApp.
     */
    private void handleInstallClick(final AppInfo appInfo) {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            if (appInfo.getAppInstallState() ==
                    AppConfig.AppStatus.APP_NOT_INSTALLED &&
                    AppListLoader.isDownloadedBefore(appInfo)) {
                showConfirmDialog("您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？", appInfo);
            } else {
                downloadApp(appInfo);
            }
        } else {
            Toast.makeText(activity, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Action codes come from downloadApp: 0 starts, 1 resumes, 2 pauses, 3 installs. A fresh start
     * first records the app in DownloadListManager; install tries AppManager.installApk and falls
     * back to InstallHelper.installApp when that returns false, then redraws the list.
     */
    private void performAction(int actionType, AppInfo appInfo) {
        switch (actionType) {
            case 0:
                lastAppId = appInfo.getId();
                DownloadListManager.getInstance().addDownloadBean(appInfo);
                DownloadHelper.startDownload(activity, appInfo.getDownloadUrl(), appInfo.getName());
                sendDownloadBroadcast(appInfo);
                break;
            case 1:
                lastAppId = appInfo.getId();
                DownloadHelper.resumeDownload(activity, appInfo.getDownloadUrl());
                sendDownloadBroadcast(appInfo);
                break;
            case 2:
                DownloadHelper.pauseDownload(activity, appInfo.getDownloadUrl());
                break;
            case 3:
                lastAppId = appInfo.getId();
                if (!AppManager.installApk(activity, appInfo.getDownloadUrl())) {
                    InstallHelper.installApp(activity, appInfo);
                }
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void sendDownloadBroadcast(AppInfo appInfo) {
        // Only start and resume, plus resetting a finished download while no other download runs,
        // send this broadcast; pausing does not.
        Intent broadcast = new Intent();
        broadcast.putExtra("download", appInfo);
        // Receivers must listen for AppConfig.packageName and read the "download" extra.
        broadcast.setAction(AppConfig.packageName);
        activity.sendBroadcast(broadcast);
    }

    /**
     * Starts, resumes, pauses or installs the application depending on its state
     *
     * @param appInfo
     */
    final void downloadApp(final AppInfo appInfo) {
        Logger.debug("download", "OfferAppAdapter中的downloadApp");
        // Mapping: paused resumes (1), downloading pauses (2), downloaded installs (3), not
        // installed or updatable starts afresh (0); installed and any other state do nothing.
        switch (appInfo.getAppInstallState()) {
            case APP_DOWNLOAD_PAUSE:
                performAction(1, appInfo);
                break;
            case APP_DOWNLOADING:
                performAction(2, appInfo);
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                performAction(3, appInfo);
                break;
            case APP_NOT_INSTALLED:
            case APP_CAN_UPDATE:
                performAction(0, appInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Gives two lines: "版本", version, "|" and the formatted size, then the reward label followed
     * by amount, unit and currency name joined with no spaces.
     */
    private String buildStatusText(AppInfo app) {
        return String.format("%s%s|%s\n%s%s%s%s", "版本", app.getVersion(), DensityUtil.formatSize(activity,
                app.getSize()), "安装激活赚取", app.getMoney(), app.getMoneyUnit(), app.getMoneyName());
    }

    private ImageView createIconView() {
        ImageView icon = new ImageView(activity);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon is 43x48dp and vertically centred; its ID 10000 anchors the name, summary and
        // progress bar to its right.
        int iconWidth = DensityUtil.dipToPx(activity, 43);
        int iconHeight = DensityUtil.dipToPx(activity, 48);
        icon.setId(10000);
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(
                iconWidth, iconHeight);
        iconParam.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(iconParam);
        return icon;
    }

    /**
     * A failed background load only prints a trace; the 60dp centred bar is still returned.
     */
    private LinearLayout createButtonBar() {
        LinearLayout bar = new LinearLayout(activity);
        try {
            bar.setBackgroundDrawable(DrawableUtils.loadNinePatch(activity, "dianjin_detail.9.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int height = DensityUtil.dipToPx(activity, 60);
        bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        return bar;
    }

    private Button createDetailButton() {
        Button detail = ButtonFactory.createButton(ButtonFactory.ButtonAction.APP_DETAIL,
                activity.getStyle());
        detail.setId(10100);
        detail.setText("软件详情");
        detail.setOnClickListener(this);
        return detail;
    }

    private Button createInstallButton() {
        Button button = ButtonFactory.createButton(ButtonFactory.ButtonAction.INSTALL, activity.getStyle());
        button.setId(10009);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * The cast assumes ButtonFactory gave the button LinearLayout.LayoutParams; the 20dp left
     * margin spaces it from the detail button in the bar.
     */
    private Button createCancelButton() {
        Button cancel = ButtonFactory.createButton(ButtonFactory.ButtonAction.APP_DETAIL,
                activity.getStyle());
        cancel.setText("取消");
        cancel.setId(10101);
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).leftMargin = DensityUtil.dipToPx(activity,
                20);
        cancel.setOnClickListener(this);
        return cancel;
    }

    /**
     * Placed right of the icon (10000), left of the install button (10009) and below the name
     * (10001), the same rules the progress bar uses, so both share one slot.
     */
    private TextView createSummaryView() {
        TextView summaryView = TextViewFactory.createTextView(TextViewFactory.TextStyle.APPSUMMARY);
        summaryView.setId(10010);

        RelativeLayout.LayoutParams summaryParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        summaryParam.addRule(RelativeLayout.RIGHT_OF, 10000);
        summaryParam.addRule(RelativeLayout.LEFT_OF, 10009);
        summaryParam.addRule(RelativeLayout.BELOW, 10001);
        summaryParam.setMargins(DensityUtil.dipToPx(activity, 6.67f), DensityUtil.dipToPx(activity, 1.34f),
                DensityUtil.dipToPx(activity, 1.34f), 0);
        summaryView.setLayoutParams(summaryParam);
        summaryView.requestLayout();
        return summaryView;
    }

    private DownloadBar createProgressBar() {
        // The bar style is picked by the activity style's ordinal, so both enums must list styles
        // in the same order; an ordinal past BarStyle's last value throws
        // ArrayIndexOutOfBoundsException.
        DownloadBar progressBar = new DownloadBar(activity, DownloadBar.BarStyle.values()[activity
                .getStyle().ordinal()]);
        progressBar.setId(10020);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.RIGHT_OF, 10000);
        progressParams.addRule(RelativeLayout.LEFT_OF, 10009);
        progressParams.addRule(RelativeLayout.BELOW, 10001);
        progressParams.setMargins(DensityUtil.dipToPx(activity, 6.67f), DensityUtil.dipToPx(activity, 1.34f),
                DensityUtil.dipToPx(activity, 20), 0);
        progressBar.setLayoutParams(progressParams);

        return progressBar;
    }

    private TextView createNameView() {
        TextView nameView = TextViewFactory.createTextView(TextViewFactory.TextStyle.OFFERWALL_ITEM_APPNAME);
        nameView.setId(10001);

        // Reuses the layout params from TextViewFactory, cast to RelativeLayout.LayoutParams, and
        // only adds the right-of-icon rule.
        RelativeLayout.LayoutParams nameParam = (RelativeLayout.LayoutParams) nameView
                .getLayoutParams();
        nameParam.addRule(RelativeLayout.RIGHT_OF, 10000);
        nameView.setLayoutParams(nameParam);
        return nameView;
    }

    /**
     * The URL must have a stored download record, since a null lookup result would throw on the
     * next line; the record is reset, removed and the list saved.
     */
    private void resetDownloadState(String downloadUrl) {
        AppInfo appInfo = DownloadListManager.getInstance().getDownloadBeanByUrl(downloadUrl);
        appInfo.setAppInstallState(AppConfig.AppStatus.APP_NOT_INSTALLED);
        appInfo.setProgress(0.0F);
        DownloadListManager.getInstance().removeDownloadBean(appInfo);
        DownloadListManager.getInstance().save();
    }

    /**
     * Paused or running downloads are cancelled through DownloadHelper. A finished download has
     * its file deleted, its stored record reset and removed, and the shown AppInfo reset too; the
     * broadcast goes out only while no download is running. Any other state just deletes the file
     * and redraws.
     */
    private void handleCancelClick(final AppInfo appInfo) {
        switch (appInfo.getAppInstallState()) {
            case APP_DOWNLOAD_PAUSE:
            case APP_DOWNLOADING:
                DownloadHelper.cancelDownload(activity, appInfo.getDownloadUrl());
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                FileUtils.deleteFile(activity, appInfo.getDownloadUrl());
                resetDownloadState(appInfo.getDownloadUrl());
                appInfo.setProgress(0.0F);
                appInfo.setAppInstallState(AppConfig.AppStatus.APP_NOT_INSTALLED);
                notifyDataSetChanged();
                if (!DownloadHelper.isDownloading) {
                    sendDownloadBroadcast(appInfo);
                }
                break;
            default:
                FileUtils.deleteFile(activity, appInfo.getDownloadUrl());
                notifyDataSetChanged();
                break;
        }
    }

    private void openDetail(final AppInfo appInfo) {
        // Extras are "style" as the style's ordinal, "detail" as the AppInfo and "oriention",
        // spelled as is, for the orientation.
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("style", activity.getStyle().ordinal());
        intent.putExtra("detail", appInfo);
        intent.putExtra("oriention", orientation);

        activity.startActivity(intent);
    }

    /**
     * Receives the tapped row's position; ItemActionBridge implements it to update selection,
     * redraw and scroll.
     */
    public interface OnItemActionListener {
        void onItemAction(int position);
    }
}
