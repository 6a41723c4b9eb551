/*
 * Plays or stops an art's audio clip from a row's play button, and routes logged-out users to
 * LoginActivity. For a logged-in user the clip is looked up in AppManager.audioCacheDir. If the
 * file is absent a download is requested and nothing plays on this tap. Otherwise the adapter's
 * single AudioPlayer, shared by all rows, is either stopped or created on demand and started. When
 * the static AudioPlayer.getState() reports 1, a tap on any row only stops the player.
 */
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

final class ArtPlayClickListener implements View.OnClickListener {

    final NearbyArtListAdapter adapter;

    ArtPlayClickListener(NearbyArtListAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        if (StringUtils.isEmpty(AppManager.currentUser.getUserId())) {

            AppManager.clearUserInfo();
            AppManager.exitApp(false);
            Intent i = new Intent(adapter.activity, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppManager.context.startActivity(i);
        } else {

            ArtInfo item = (ArtInfo) v.getTag();
            String audioFile = item.getAudioFileName();
            AppLog.debug("NearbyArtListItemCard", "[playAudio] audioFile=" + audioFile);
            if (!StringUtils.isEmpty(audioFile)) {

                // Cached audio is found by file name alone, so two arts with the same audio file
                // name share one cache entry.
                String audioPath = AppManager.audioCacheDir + audioFile;

                // needsDownload ends up true when the cached file is missing.
                boolean needsDownload = false;
                if (audioPath.equals("")) {

                    needsDownload = true;
                } else {

                    needsDownload = !new File(audioPath).exists();
                }
                if (needsDownload) {

                    // The download is started with a null second argument, and nothing in this
                    // method plays the clip once the download finishes.
                    ApiClient.downloadFile(UploadUrls.audioUrl(item.getUserId(), item.getAudioFileName()), null);
                } else {

                    // The row's play button is an ImageButton, which is an ImageView, so it passes
                    // this check; a click from any other view type does nothing here.
                    if (v instanceof ImageView) {

                        ImageView playButton = (ImageView) v;
                        File file = new File(audioPath);
                        if (!file.exists()) {

                            Toast.makeText(adapter.activity, adapter.activity.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        } else {

                            if (null != adapter.audioPlayer) {

                                // A state of 1 turns this tap into a stop: the player is stopped
                                // and the method returns without starting the clip that was
                                // tapped.
                                if (1 == AudioPlayer.getState()) {

                                    if (null != adapter.audioPlayer) {

                                        adapter.audioPlayer.stop();
                                    }

                                    return;
                                }
                            }

                            if (null == adapter.audioPlayer) {

                                // The player is built lazily with the adapter's NearbyArtHandler,
                                // which shows the play-failed toast when it handles message 102.
                                adapter.audioPlayer = new AudioPlayer(adapter.handler);
                            }

                            // A false return from play shows the play-failed toast at once.
                            if (!adapter.audioPlayer.play(adapter.activity, playButton, audioPath, 0)) {

                                Toast.makeText(adapter.activity, adapter.activity.getString(R.string.play_audio_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }
}
