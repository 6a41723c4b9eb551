/*
 * Shows nearby art as cards, each with the baby's name and portrait, the distance, the art image,
 * comment and favor counts and an optional audio button. Each clickable view gets the row's
 * ArtInfo as its tag plus one of five shared listeners that read that tag. The listeners use
 * package-visible fields: activity for starting screens, audioPlayer shared by all rows, handler
 * for results, and favorResult, which FavorArtRunnable fills before sending message 1.
 * NearbyArtHandler turns those messages into toasts and, after a successful favor, a broadcast.
 */
package com.cynetra.bshow.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.ApiResult;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.util.AudioPlayer;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class NearbyArtListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ArtInfo> arts;
    Activity activity;
    /**
     * Holds the latest favor API response, written by FavorArtRunnable on its thread and read by
     * the handler when message 1 arrives.
     */
    ApiResult favorResult;
    NearbyArtHandler handler;
    /**
     * Null until the first play tap creates it in ArtPlayClickListener; shared by every row.
     */
    AudioPlayer audioPlayer;

    public NearbyArtListAdapter(Activity activity) {

        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        arts = new ArrayList<ArtInfo>();

        handler = new NearbyArtHandler(this);
    }

    public void setArts(List<ArtInfo> items) {

        arts.clear();
        arts.addAll(items);
    }

    /**
     * Returns the internal list itself, so a caller's changes to it show up in the adapter.
     */
    public List<ArtInfo> getArts() {

        return arts;
    }

    /**
     * Appends arts whose id is not yet listed, compared with ==. For example, ids 10,11 plus
     * incoming 11,12 yield 10,11,12. An empty adapter takes the whole incoming list, duplicates
     * included.
     */
    public void addArts(List<ArtInfo> items) {

        if (0 < getCount()) {

            for (ArtInfo item : items) {

                boolean exist = false;
                for (ArtInfo listed : arts) {

                    if (item.getId() == listed.getId()) {

                        exist = true;
                        break;
                    }
                }

                if (!exist) {

                    arts.add(item);
                }
            }
        } else {

            arts.addAll(items);
        }
    }

    @Override
    public int getCount() {

        return arts.size();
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

        NearbyArtViewHolder holder = null;

        if (null == convertView) {

            convertView = inflater.inflate(R.layout.nearby_art_list_view_item, null);

            holder = new NearbyArtViewHolder();
            holder.productBabyInfo = (RelativeLayout) convertView.findViewById(R.id.product_baby_info);
            holder.portraitView = (ImageView) convertView.findViewById(R.id.baby_portrait);
            holder.babyNameView = (TextView) convertView.findViewById(R.id.baby_name);
            holder.distanceView = (TextView) convertView.findViewById(R.id.art_distance);
            holder.cardImage = (ImageView) convertView.findViewById(R.id.product_card_image_view);
            holder.playButton = (ImageButton) convertView.findViewById(R.id.play_btn);
            holder.commentButton = (RadioButton) convertView.findViewById(R.id.art_comment);
            holder.favorButton = (RadioButton) convertView.findViewById(R.id.art_good);

            convertView.setTag(holder);
        } else {

            holder = (NearbyArtViewHolder) convertView.getTag();
        }

        ArtInfo item = arts.get(position);

        holder.babyNameView.setText(item.getBabyName());
        // The distance is shown as the raw value followed by the discovery_metre string; for
        // example, a getDistance() of 350 becomes "350" plus that suffix.
        holder.distanceView.setText(item.getDistance() + activity.getString(R.string.discovery_metre));

        holder.commentButton.setText("" + item.getCommentCount());
        holder.commentButton.setOnClickListener(commentClickListener);
        holder.commentButton.setTag(item);

        holder.favorButton.setText("" + item.getFavorCount());
        holder.favorButton.setOnClickListener(favorClickListener);
        holder.favorButton.setTag(item);

        // A hidden button cannot be clicked, so its listener and tag are refreshed only when the
        // art has audio.
        if (StringUtils.isEmpty(item.getAudioFileName())) {

            holder.playButton.setVisibility(View.GONE);
        } else {

            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setOnClickListener(playClickListener);
            holder.playButton.setTag(item);
        }

        // The portrait and the surrounding info area share one listener and tag, so a tap on
        // either opens the baby's profile.
        String url = UploadUrls.babyHeadUrl(item.getUserId(), item.getBabyHeadFileName());
        ImageLoader.loadImage(url, holder.portraitView, 1, null);
        holder.portraitView.setOnClickListener(babyInfoClickListener);
        holder.portraitView.setTag(item);
        holder.productBabyInfo.setOnClickListener(babyInfoClickListener);
        holder.productBabyInfo.setTag(item);

        // url is reused for the card image, built from the art owner's id and the image file name.
        url = UploadUrls.imageUrl(item.getUserId(), item.getImageFileName());
        ImageLoader.loadImage(url, holder.cardImage, 0, null);
        holder.cardImage.setOnClickListener(artInfoClickListener);
        holder.cardImage.setTag(item);

        return convertView;
    }

    private static final class NearbyArtViewHolder {

        public RelativeLayout productBabyInfo;
        public ImageView portraitView;
        public TextView babyNameView;
        public TextView distanceView;
        public ImageView cardImage;
        public ImageButton playButton;
        public RadioButton commentButton;
        public RadioButton favorButton;
    }

    /**
     * Created once per adapter during field initialization, before the constructor body runs; each
     * listener reads its ArtInfo from the clicked view's tag.
     */
    private View.OnClickListener commentClickListener = new ArtCommentClickListener(this);
    private View.OnClickListener favorClickListener = new ArtFavorClickListener(this);
    private View.OnClickListener playClickListener = new ArtPlayClickListener(this);
    private View.OnClickListener babyInfoClickListener = new BabyInfoClickListener(this);
    private View.OnClickListener artInfoClickListener = new ArtInfoClickListener(this);

    /**
     * Holds the adapter weakly, so a queued message does not keep the adapter and its activity
     * alive; messages that arrive after collection are dropped.
     */
    static final class NearbyArtHandler extends Handler {

        private WeakReference<NearbyArtListAdapter> ref;

        public NearbyArtHandler(NearbyArtListAdapter adapter) {

            ref = new WeakReference<NearbyArtListAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            NearbyArtListAdapter adapter = ref.get();
            if (null != adapter) {

                AppLog.debug("NearbyArtListItemCard", "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
                switch (msg.what) {

                    // Sent by FavorArtRunnable when the favor call throws.
                    case 0:
                        Toast.makeText(adapter.activity, R.string.http_error, Toast.LENGTH_SHORT).show();
                        break;

                    // Sent after the favor call returns. Code 200 broadcasts message 3 with the
                    // art id in arg1 and shows the success toast; 612 shows
                    // product_favor_art_exist; any other code shows the generic error. A null
                    // favorResult shows nothing.
                    case 1: {

                        if (null != adapter.favorResult) {

                            if (200 == adapter.favorResult.getCode()) {

                                ArtInfo art = (ArtInfo) msg.obj;
                                Message message = Message.obtain();
                                message.what = 3;
                                message.arg1 = art.getId();
                                AppManager.broadcastMessage(message);

                                Toast.makeText(adapter.activity, R.string.product_favor_art_success, Toast.LENGTH_SHORT).show();
                            } else if (612 == adapter.favorResult.getCode()) {

                                Toast.makeText(adapter.activity, R.string.product_favor_art_exist, Toast.LENGTH_SHORT).show();
                            } else {

                                Toast.makeText(adapter.activity, R.string.http_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                    // Handled the same way as in CommentAudioHandler, with a play-failed toast.
                    case 102:
                        Toast.makeText(adapter.activity, adapter.activity.getString(R.string.play_audio_failed), Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            }

        }
    }
}
