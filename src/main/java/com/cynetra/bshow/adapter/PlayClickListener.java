package com.cynetra.bshow.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.activity.LoginActivity;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.ApiClient;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.util.AudioPlayer;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;

final class PlayClickListener implements View.OnClickListener {
    final ProductListAdapter adapter;

    PlayClickListener(ProductListAdapter productListAdapter) {
        this.adapter = productListAdapter;
    }

    public final void onClick(View v) {
        // Playing requires a user id. Without one, the user is logged out and sent to login, as in
        // the other listeners.
        if (StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
            AppManager.clearUserInfo();
            AppManager.exitApp(false);
            Intent intent = new Intent(this.adapter.activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppManager.context.startActivity(intent);
            return;
        }
        String audioUrl = "";
        boolean needsDownload = true;
        ArtInfo art = (ArtInfo) v.getTag();
        String audioName = art.getAudioName();
        AppLog.debug("ProductListItemCard", "[playAudio] audioFile=" + audioName);
        if (!StringUtils.isEmpty(audioName)) {
            // The cache path is audioCacheDir plus the art's audio name. Whether that file exists
            // decides between downloading and playing.
            String audioPath = AppManager.audioCacheDir + audioName;
            if (!audioPath.equals("")) {
                needsDownload = !new File(audioPath).exists();
            }
            if (needsDownload) {
                // Not cached locally yet: fetch it instead of playing
                audioUrl = UploadUrls.audioUrl(art.getUserId(), art.getAudioName());
                // downloadFile gets no callback, so nothing plays on this tap. Playback needs a
                // later tap once the file exists at audioPath.
                ApiClient.downloadFile(audioUrl, null);
            } else if (v instanceof ImageView) {
                ImageView playBtn = (ImageView) v;
                if (new File(audioPath).exists()) {
                    // A second tap while playing stops the playback
                    if (this.adapter.audioPlayer == null || 1 != AudioPlayer.getState()) {
                        if (this.adapter.audioPlayer == null) {
                            // One player per adapter, created lazily with the adapter's handler,
                            // which shows the playback-failed toast for message 102.
                            this.adapter.audioPlayer = new AudioPlayer(this.adapter.handler);
                        }
                        // A false return from play gets an immediate toast.
                        if (!this.adapter.audioPlayer.play(this.adapter.activity, playBtn, audioPath, 0)) {
                            Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.play_audio_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    } else if (this.adapter.audioPlayer != null) {
                        this.adapter.audioPlayer.stop();
                        return;
                    } else {
                        return;
                    }
                }
                // Reached only if the file vanished between the first exists check and this one.
                Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
