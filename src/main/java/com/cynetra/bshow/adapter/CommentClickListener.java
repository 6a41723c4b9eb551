/*
 * Plays or stops a comment's audio clip when its row content is tapped, and sends logged-out users
 * to LoginActivity after clearing user info. For a logged-in user, the row's tag is a map built in
 * CommentListAdapter.getView that holds the CommentInfo and its play button. The clip is read from
 * AppManager.audioCacheDir and downloaded when missing. Otherwise it is played through the
 * adapter's single AudioPlayer; when AudioPlayer.getState() is 1, the tap stops the player
 * instead.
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
import com.cynetra.bshow.model.CommentInfo;
import com.cynetra.bshow.util.AudioPlayer;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;
import java.util.HashMap;

final class CommentClickListener implements View.OnClickListener {

    final CommentListAdapter adapter;

    CommentClickListener(CommentListAdapter adapter) {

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

            // The keys "CommentInfo" and "ImageView" must match those put in
            // CommentListAdapter.getView; a missing entry yields null, and reading the comment's
            // audio file name then throws.
            HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
            CommentInfo item = (CommentInfo) map.get("CommentInfo");
            ImageView playButton = (ImageView) map.get("ImageView");

            String audioFile = item.getAudioFileName();
            AppLog.debug("CommentListItem", "[playAudio] audioFile=" + audioFile);
            if (!StringUtils.isEmpty(audioFile)) {

                String audioPath = AppManager.audioCacheDir + audioFile;

                // needsDownload ends up true when the cached file is missing.
                boolean needsDownload = false;
                if (audioPath.equals("")) {

                    needsDownload = true;
                } else {

                    needsDownload = !new File(audioPath).exists();
                }
                if (needsDownload) {

                    // Comment audio has its own URL, built from the art id, the commenter's id and
                    // the file name; with a null second argument, nothing here plays the clip once
                    // the download ends.
                    ApiClient.downloadFile(UploadUrls.commentAudioUrl(item.getArtId(), item.getUserId(), item.getAudioFileName()), null);
                } else {

                    if (playButton instanceof ImageView) {

                        File file = new File(audioPath);
                        if (!file.exists()) {

                            Toast.makeText(adapter.activity, adapter.activity.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        } else {

                            if (null != adapter.audioPlayer) {
                                // The player is shared across rows and its state is static, so a
                                // tap on any comment while the state is 1 only stops playback and
                                // returns.
                                if (1 == AudioPlayer.getState()) {

                                    if (null != adapter.audioPlayer) {

                                        adapter.audioPlayer.stop();
                                    }

                                    return;
                                }
                            }

                            if (null == adapter.audioPlayer) {

                                // Created lazily with the adapter's CommentAudioHandler, which
                                // shows the play-failed toast for message 102.
                                adapter.audioPlayer = new AudioPlayer(adapter.audioHandler);
                            }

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
