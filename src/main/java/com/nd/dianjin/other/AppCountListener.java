package com.nd.dianjin.other;

import android.widget.Toast;

import com.nd.dianjin.webservice.WebServiceListener;

/**
 * Handles a refresh response. The loaded count is only the size of the returned list, for example
 * 10, and is not added to countBeforeLoad.
 */
class AppCountListener extends WebServiceListener {
    private final int countBeforeLoad;
    final OfferListController owner;

    AppCountListener(OfferListController owner, final int currentAppListCount) {
        this.owner = owner;
        this.countBeforeLoad = currentAppListCount;
    }

    @Override
    public void onResponse(int result, Object data) {
        handleResponse(result, (AppListResponse) data);
    }

    public void handleResponse(int result, AppListResponse obj) {
        owner.finishLoading();

        if (result == 0) {
            owner.refreshListOnResponse(obj.getTotalCount(), obj.getAppList().size());
        } else {
            if (countBeforeLoad == 0) {
                // Clears the loading state only when the list was empty before the refresh.
                owner.listView.setListViewIsLoading(0);
            }
            Toast.makeText(owner.context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
