/*
 * Dialog button listener that finishes the owning activity whichever button index it receives,
 * closing that screen.
 */
package com.cynetra.bshow.activity;

import android.content.DialogInterface;

final class PubArtExitClickListener implements DialogInterface.OnClickListener {
    final PubArtActivity activity;

    PubArtExitClickListener(PubArtActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
