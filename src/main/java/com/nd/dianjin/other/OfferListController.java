/*
 * Builds and drives the pull-to-refresh app list for one category. The constructor creates the
 * XListView with an OfferAppAdapter over InstallHelper's list for the category, registers it with
 * DownloadReceiver and creates the scroll handler. Pull gestures post delayed tasks that call
 * loadMore or requestRefresh; answers return through AppListPageListener or AppCountListener,
 * which call finishLoading and refreshListOnResponse to update counts, the load-more footer and
 * the adapter.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.os.Handler;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OfferListController implements XListView.IXListViewListener {
    /**
     * Number of apps asked for per page in both paged and refresh requests.
     */
    private final int pageSize = 10;
    XListView listView;

    private int categoryId;
    /**
     * Bound to the thread that constructs the controller; it delays pull-triggered work by one
     * second.
     */
    private final Handler handler = new Handler();
    /**
     * Created in initListView after the list view; notifyAndUpdate needs it set.
     */
    private Handler updateHandler;
    Context context;
    private int orientation;

    public OfferListController(Context context, int categoryId, int orientation) {
        this.context = context;
        this.orientation = orientation;
        this.categoryId = categoryId;
        initListView();
    }

    public void notifyAdapterChanged() {
        if (listView != null && listView.getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns early while a load is in progress. A network request is made only when InstallHelper
     * says the category needs reloading or nothing is loaded yet; otherwise the stored total
     * decides: 20 shown of 20 turns load-more off, 20 of 35 just stops the indicators.
     */
    public void loadMore() {
        if (listView.isLoading())
            return;

        OfferAppAdapter adapter = getAdapter();
        final int currentAppListCount = adapter.getCount();
        if (InstallHelper.needsReload(categoryId) || currentAppListCount == 0) {
            requestApps(categoryId, currentAppListCount);
        } else {
            if (currentAppListCount == InstallHelper.getTotalCount(categoryId)) {
                listView.setPullLoadEnable(false);
            } else {
                finishLoading();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public XListView getListView() {
        return listView;
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new RefreshCountTask(this), 1000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new LoadMoreTask(this), 1000);
    }

    public void registerListView() {
        DownloadReceiver.getInstance().registerView(listView, null, "OfferActivity");
    }

    /**
     * The list view must exist before registerListView hands it to DownloadReceiver.
     */
    protected void initListView() {
        listView = createListView();
        registerListView();
        createHandler();
    }

    /**
     * The list view may return a HeaderViewListAdapter wrapping the real adapter, so it is
     * unwrapped; any other adapter type would fail the cast.
     */
    final OfferAppAdapter getAdapter() {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) listAdapter;
            return (OfferAppAdapter) wrapperAdapter.getWrappedAdapter();
        } else {
            return (OfferAppAdapter) listAdapter;
        }
    }

    private void requestApps(int categoryId, final int currentAppListCount) {
        // For a first page, pull-to-refresh stays off and the loading state is set until
        // AppListPageListener answers; the current count is the request offset, so each page
        // starts right after the last loaded app.
        if (currentAppListCount == 0) {
            listView.setPullRefreshEnable(false);
            listView.setListViewIsLoading(2);
        }

        AppListLoader.requestAppList(currentAppListCount, pageSize, categoryId,
                new AppListPageListener(this, currentAppListCount));
    }

    /**
     * Asks for a fresh first page of pageSize apps; the current count only lets AppCountListener
     * decide whether to reset the loading state on failure.
     */
    void requestRefresh(final int currentAppListCount) {
        AppListLoader.refreshAppList(pageSize, categoryId, new AppCountListener(this, currentAppListCount));
    }

    /**
     * Both response listeners call this first, on success and failure, so the indicators stop
     * whatever the outcome.
     */
    final void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        updateRefreshTime();
    }

    /**
     * The total is stored in InstallHelper so later loadMore calls can compare without a request.
     * Example: 30 loaded of 35 keeps load-more on; 35 of 35 turns it off; only exact equality
     * disables it.
     */
    final void refreshListOnResponse(int totalDataNum, int loadedAppListCount) {
        InstallHelper.setTotalCount(categoryId, totalDataNum);
        OfferAppAdapter adapter = getAdapter();

        listView.setTotalItemCount(totalDataNum);
        listView.setCurrentItemCount(loadedAppListCount);
        Logger.debug("OfferActivity", "refreshListOnResponseSucceeded --loadedAppListCount=" + loadedAppListCount
                + "----totalDataNum=" + totalDataNum);

        if (loadedAppListCount == totalDataNum) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }

        adapter.notifyDataSetChanged();
    }

    final void updateRefreshTime() {
        Date date = new Date();
        // Non-Latin characters in the pattern are copied literally, so only HH:mm:ss is filled in
        // after the label.
        SimpleDateFormat dateFormat = new SimpleDateFormat("上次刷新：HH:mm:ss");
        listView.setRefreshTime(dateFormat.format(date));
    }

    private XListView createListView() {
        XListView listView = new XListView(context);
        OfferAppAdapter adapter = createAdapter(categoryId);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // The bridge ties row taps back to this controller so a tap can redraw and scroll.
        adapter.setOnItemActionListener(new ItemActionBridge(this, adapter));
        return listView;
    }

    void notifyAndUpdate(OfferAppAdapter adapter) {
        adapter.notifyDataSetChanged();
        // Message code 0x001 is queued for ScrollHandler, which ignores the code, so the scroll
        // check runs later from the queue rather than inside the click.
        updateHandler.sendEmptyMessage(0x001);
    }

    private OfferAppAdapter createAdapter(int categoryId) {
        return new OfferAppAdapter(context, InstallHelper.getAppList(categoryId), orientation);
    }

    private void createHandler() {
        updateHandler = new ScrollHandler(this);
    }
}
