/*
 * Dialog button listener with an empty click handler, so pressing the button triggers no action of
 * its own.
 */
package com.cynetra.bshow.activity;

import android.content.DialogInterface;

final class PubArtNoopClickListener implements DialogInterface.OnClickListener {
    final PubArtActivity activity;

    PubArtNoopClickListener(PubArtActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
