/*
 * Delayed runnable posted by OfferListController.onLoadMore; running it calls the controller's
 * loadMore on the handler's thread.
 */
package com.nd.dianjin.other;

class LoadMoreTask implements Runnable {
    final OfferListController owner;

    LoadMoreTask(OfferListController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.loadMore();
    }
}
