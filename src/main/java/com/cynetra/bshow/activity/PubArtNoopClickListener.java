package com.cynetra.bshow.activity;

import android.content.DialogInterface;

final class PubArtNoopClickListener implements android.content.DialogInterface.OnClickListener {
    final PubArtActivity activity;

    PubArtNoopClickListener(PubArtActivity artactivity) {
        activity = artactivity;
    }

    /**
     * Empty, so pressing the button has no effect beyond the dialog closing.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
