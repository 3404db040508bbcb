/*
 * Delayed runnable posted by OfferListController.onRefresh; it reads the adapter's current item
 * count and starts a refresh request with it.
 */
package com.nd.dianjin.other;

class RefreshCountTask implements Runnable {
    final OfferListController owner;

    RefreshCountTask(OfferListController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.requestRefresh(owner.getAdapter().getCount());
    }
}
