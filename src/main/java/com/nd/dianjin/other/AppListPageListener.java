/*
 * Handles the answer to a paged app-list request made by OfferListController.requestApps. It stops
 * the loading indicators, and on success re-enables pull-to-refresh after a first page and reports
 * the running loaded count to the controller. On failure it shows a toast saying the network may
 * have a problem.
 */
package com.nd.dianjin.other;

import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

class AppListPageListener extends WebServiceListener {
    private final int countBeforeLoad;
    final OfferListController owner;

    AppListPageListener(OfferListController owner, final int currentAppListCount) {
        this.owner = owner;
        this.countBeforeLoad = currentAppListCount;
    }

    @Override
    public void onResponse(int responseCode, Object data) {
        handleResponse(responseCode, (AppListResponse) data);
    }

    public void handleResponse(int responseCode, AppListResponse response) {
        owner.finishLoading();
        if (responseCode == DianJinPlatform.DIANJIN_SUCCESS) {
            // A zero count means this was the first page, for which requestApps switched
            // pull-to-refresh off; it is switched back on here.
            if (countBeforeLoad == 0) {
                owner.listView.setPullRefreshEnable(true);
                owner.updateRefreshTime();
            }

            Logger.debug("OfferActivity", "refreshListOnResponseSucceeded " + "currentAppListCount=" + countBeforeLoad
                    + "---response.getAppList().size()=" + response.getAppList().size());

            // Counts accumulate: with 10 apps already shown and a page of 10 returned, 20 is
            // passed, which refreshListOnResponse compares with the total to decide whether
            // load-more stays on.
            owner.refreshListOnResponse(response.getTotalCount(), countBeforeLoad + response.getAppList().size());
        } else {
            if (countBeforeLoad == 0) {
                owner.listView.setListViewIsLoading(0);
            }
            Toast.makeText(owner.context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
