/*
 * Handles the message queued by OfferListController.notifyAndUpdate, ignoring its code, and
 * scrolls the list so the adapter's expanded button bar is not cut off at the bottom of the
 * screen; with no expanded bar it does nothing.
 */
package com.nd.dianjin.other;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class ScrollHandler extends Handler {
    final OfferListController owner;

    ScrollHandler(OfferListController owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Scroll the list so that the expanded button bar is fully visible on screen
        View view = owner.getAdapter().getButtonBar();
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int y = location[1];
            int barBottom = y + view.getHeight();
            int screenHeight = DeviceInfo.getScreenSize(owner.context)[1];
            // Example: bar top at 1200px, height 150px and screen height 1280px give offset 70, so
            // the list scrolls by 70px; zero or less means the bar already fits.
            int offset = barBottom - screenHeight;
            if (offset > 0) {
                // smoothScrollBy exists only from API 8, so older devices jump at once with
                // scrollBy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    owner.listView.smoothScrollBy(offset, 500);
                } else {
                    owner.listView.scrollBy(0, offset);
                }
            }
        }

        super.handleMessage(msg);
    }
}
