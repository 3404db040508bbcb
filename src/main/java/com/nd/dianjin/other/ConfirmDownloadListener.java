/*
 * Positive-button handler for the repeat-download dialog built in
 * OfferAppAdapter.showConfirmDialog; clicking it runs the adapter's state-based downloadApp for
 * the captured app, then dismisses the dialog.
 */
package com.nd.dianjin.other;

import android.content.DialogInterface;

class ConfirmDownloadListener implements DialogInterface.OnClickListener {
    private final AppInfo app;
    final OfferAppAdapter adapter;

    ConfirmDownloadListener(OfferAppAdapter adapter, AppInfo app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.downloadApp(app);
        dialog.cancel();
    }
}
