/*
 * Lists comments on an art, each row showing the commenter's display name and avatar plus either
 * the text or a play button for an audio comment. Comments live in an owned list filled by
 * setComments, or by addComments, which skips ids already present. Audio rows carry a map tag that
 * CommentClickListener reads to play clips through the shared audioPlayer field.
 * CommentAudioHandler turns message 102 into a toast, and stopAudio lets the host stop the player.
 */
package com.cynetra.bshow.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.CommentInfo;
import com.cynetra.bshow.util.AudioPlayer;
import com.cynetra.bshow.util.FaceUtils;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CommentListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CommentInfo> comments;
    Activity activity;
    /**
     * Package-visible so CommentClickListener can hand it to a newly created AudioPlayer.
     */
    CommentAudioHandler audioHandler;
    /**
     * Stays null until the first audio tap creates it, so stopAudio and the click listener both
     * check for null.
     */
    AudioPlayer audioPlayer;

    public CommentListAdapter(Activity activity) {

        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.comments = new ArrayList<CommentInfo>();

        this.audioHandler = new CommentAudioHandler(this);
    }

    /**
     * Calling this before any audio tap does nothing, because no player exists yet.
     */
    public void stopAudio() {

        if (null != audioPlayer) {

            audioPlayer.stop();
        }
    }

    /**
     * Copies the given comments into the adapter's own list; the caller still has to call
     * notifyDataSetChanged.
     */
    public void setComments(List<CommentInfo> comments) {

        this.comments.clear();
        this.comments.addAll(comments);
    }

    /**
     * Adds comments whose id is not yet listed. For example, existing ids 5,6 with incoming 6,7
     * leave 5,6,7. When the list is empty, every incoming comment is added, duplicates included.
     */
    public void addComments(List<CommentInfo> comments) {

        if (0 < this.getCount()) {

            for (CommentInfo item : comments) {

                boolean exist = false;
                for (CommentInfo listed : this.comments) {

                    if (item.getId() == listed.getId()) {

                        exist = true;
                        break;
                    }
                }

                if (!exist) {

                    this.comments.add(item);
                }
            }
        } else {

            this.comments.addAll(comments);
        }
    }

    @Override
    public int getCount() {

        return comments.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentViewHolder holder;

        if (null == convertView) {

            convertView = inflater.inflate(R.layout.comment_list_view_item, null);

            holder = new CommentViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.comment_user_name);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_content_layout);
            holder.contentView = (TextView) convertView.findViewById(R.id.comment_content);
            holder.playButton = (ImageView) convertView.findViewById(R.id.play_btn);

            convertView.setTag(holder);
        } else {

            holder = (CommentViewHolder) convertView.getTag();
        }

        CommentInfo currentComment = comments.get(position);

        // The display name falls back from nickname to real name to user name, each used only when
        // the one before is empty. Because the nickname's length is read directly, getNickName
        // must not return null.
        String name = "";
        if (0 < currentComment.getNickName().length()) {

            name = currentComment.getNickName();
        }

        if (name.equals("")) {

            name = currentComment.getRealName();
        }

        if (name.equals("")) {

            name = currentComment.getUserName();
        }

        holder.nameView.setText(name);

        String url = UploadUrls.userHeadUrl(currentComment.getUserId(), currentComment.getAvatarFileName());
        ImageLoader.loadImage(url, holder.avatar, 2, null);

        // Text comment: empty content shows comment_content_null, otherwise the text goes through
        // FaceUtils.parseFaceText. A recycled row drops the audio listener of its earlier comment.
        if (StringUtils.isEmpty(currentComment.getAudioFileName())) {

            holder.contentView.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
            holder.contentLayout.setOnClickListener(null);

            if (!StringUtils.isEmpty(currentComment.getContent())) {

                holder.contentView.setText(FaceUtils.parseFaceText(currentComment.getContent(), activity));
            } else {

                holder.contentView.setText(R.string.comment_content_null);
            }
        } else {

            // For an audio comment the text is hidden, and the whole content layout becomes the
            // tap target, so the listener takes its data from the layout's tag.
            holder.contentView.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);

            holder.contentLayout.setOnClickListener(contentClickListener);
            // A new map is built on every bind, so the tag pairs this row's play button with the
            // comment now shown.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ImageView", holder.playButton);
            map.put("CommentInfo", currentComment);
            holder.contentLayout.setTag(map);
        }

        return convertView;
    }

    /**
     * Declared after getView but initialized with the other fields during construction, so it
     * exists before any row is bound; one instance serves every audio row.
     */
    private View.OnClickListener contentClickListener = new CommentClickListener(this);

    /**
     * Holds the adapter weakly, so a pending message does not keep the adapter and its activity
     * alive; after collection, messages are ignored.
     */
    private static final class CommentAudioHandler extends Handler {

        private WeakReference<CommentListAdapter> ref;

        public CommentAudioHandler(CommentListAdapter adapter) {

            this.ref = new WeakReference<CommentListAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            CommentListAdapter adapter = ref.get();
            if (null != adapter) {

                AppLog.debug("CommentListItem", "[AudioPlayHandler handleMessage] msg.what : " + msg.what);
                switch (msg.what) {

                    // Only 102 gets a reaction, a play-failed toast; every other code is only
                    // logged.
                    case 102:
                        Toast.makeText(adapter.activity, adapter.activity.getString(R.string.play_audio_failed), Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private static final class CommentViewHolder {

        public ImageView avatar;
        public TextView nameView;
        public RelativeLayout contentLayout;
        public TextView contentView;
        public ImageView playButton;
    }
}
