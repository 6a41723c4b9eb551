package com.cynetra.bshow.activity;

import android.content.DialogInterface;

final class PubArtExitClickListener implements android.content.DialogInterface.OnClickListener {
    final PubArtActivity activity;

    PubArtExitClickListener(PubArtActivity artactivity) {
        activity = artactivity;
    }

    /**
     * Any button of this dialog finishes the whole publish screen, whichever was pressed.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.finish();
    }
}
