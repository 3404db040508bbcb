/*
 * Negative-button handler for the adapter's repeat-download confirmation dialog; clicking it only
 * cancels the dialog, so nothing is downloaded.
 */
package com.nd.dianjin.other;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final OfferAppAdapter adapter;

    CancelDialogListener(OfferAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
