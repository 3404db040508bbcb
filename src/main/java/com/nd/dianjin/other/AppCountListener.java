/*
 * Handles the answer to a pull-to-refresh request made by OfferListController.requestRefresh. It
 * always stops the list's loading indicators first, then on success reports the new total and page
 * size back to the controller; on failure it shows a toast saying the network may have a problem.
 */
package com.nd.dianjin.other;

import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

class AppCountListener extends WebServiceListener {
    private final int countBeforeLoad;
    final OfferListController owner;

    AppCountListener(OfferListController owner, final int currentAppListCount) {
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
            // The loaded count here is the returned page size alone, not added to countBeforeLoad,
            // so a refresh reports only the fresh first page.
            owner.refreshListOnResponse(response.getTotalCount(), response.getAppList().size());
        } else {
            // countBeforeLoad is the adapter size when the refresh was posted; only an empty list
            // also has its loading state reset.
            if (countBeforeLoad == 0) {
                owner.listView.setListViewIsLoading(0);
            }
            Toast.makeText(owner.context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
