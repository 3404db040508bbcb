/*
 * Routes a row tap to the adapter, which toggles the expanded row, then has the controller redraw
 * the list and queue the scroll that brings the new button bar into view.
 */
package com.nd.dianjin.other;

class ItemActionBridge implements OfferAppAdapter.OnItemActionListener {
    private final OfferAppAdapter adapter;
    final OfferListController owner;

    ItemActionBridge(OfferListController owner, OfferAppAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onItemAction(int position) {
        // The selection must change before the redraw so getView shows the bar on the right row.
        this.adapter.onItemAction(position);
        owner.notifyAndUpdate(adapter);
    }
}
