/*
 * Binds a list of ArtInfo items to product cards and sends taps to listener objects shared by
 * every row. Each clickable child view gets its row's ArtInfo as a tag, so each listener knows
 * which art was tapped. Favor requests run on background threads and report through
 * ProductHandler, which reads the shared result field and shows toasts on the main thread.
 * PlayClickListener creates the single AudioPlayer on first use, and it is stopped when the list
 * is replaced.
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
import java.util.Iterator;
import java.util.List;

public final class ProductListAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Stays null until the first play tap; the player is built with this adapter's handler.
     */
    AudioPlayer audioPlayer;
    ProductHandler handler;
    /**
     * Holds the last favor response. FavorRequestTask writes it, and the handler reads it when
     * message 1 arrives.
     */
    ApiResult result;
    private LayoutInflater inflater;
    private List<ArtInfo> products;
    private View.OnClickListener commentListener = new ProductCommentClickListener(this);
    private View.OnClickListener favorListener = new FavorClickListener(this);
    private View.OnClickListener babyListener = new ProductBabyInfoClickListener(this);
    private View.OnClickListener artListener = new ProductArtInfoClickListener(this);
    private View.OnClickListener playListener = new PlayClickListener(this);

    // 0: request failed, 1: favor request finished, 102: audio playback failed
    static final class ProductHandler extends Handler {
        /**
         * A weak reference keeps a queued message from holding the adapter alive; once it is
         * collected, later messages are dropped.
         */
        private WeakReference<ProductListAdapter> adapterRef;

        public ProductHandler(ProductListAdapter adapter) {
            adapterRef = new WeakReference<ProductListAdapter>(adapter);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProductListAdapter adapter = this.adapterRef.get();
            if (adapter != null) {
                AppLog.debug("ProductListItemCard", "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
                switch (msg.what) {
                    case 102:
                        Toast.makeText(adapter.activity, adapter.activity.getString(R.string.play_audio_failed),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        Toast.makeText(adapter.activity, R.string.http_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // A null result produces no toast at all.
                        if (adapter.result != null) {
                            if (adapter.result.getCode() == 200) {
                                ArtInfo art = (ArtInfo) msg.obj;
                                Message message = Message.obtain();
                                // On success, other screens are told through
                                // AppManager.broadcastMessage, with what 3 and the favored art's
                                // id in arg1.
                                message.what = 3;
                                message.arg1 = art.getArtId();
                                AppManager.broadcastMessage(message);
                                Toast.makeText(adapter.activity, R.string.product_favor_art_success, Toast.LENGTH_SHORT)
                                        .show();
                            } else if (adapter.result.getCode() == 612) {
                                Toast.makeText(adapter.activity, R.string.product_favor_art_exist, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(adapter.activity, R.string.http_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Caches the child views of one inflated row, so a recycled row skips findViewById; it is
     * stored as the row view's own tag.
     */
    private static final class ViewHolder {
        public RelativeLayout babyInfoLayout;
        public ImageView babyPortrait;
        public TextView babyName;
        public TextView artTime;
        public RadioButton commentButton;
        public RadioButton goodButton;
        public ImageView cardImage;
        public ImageButton playButton;

        private ViewHolder() {
        }
    }

    public ProductListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        products = new ArrayList();
        handler = new ProductHandler(this);
    }

    public final void stopAudio() {
        if (this.audioPlayer != null) {
            this.audioPlayer.stop();
        }
    }

    /**
     * Playback is stopped first because the rows are about to show different items. Neither this
     * method nor addProducts calls notifyDataSetChanged, so the caller must refresh the list. The
     * incoming elements are copied into the adapter's own list.
     */
    public final void setProducts(List<ArtInfo> products) {
        if (this.audioPlayer != null) {
            this.audioPlayer.stop();
        }
        this.products.clear();
        this.products.addAll(products);
    }

    // Appends only the items whose id is not already in the list
    public final void addProducts(List<ArtInfo> products) {
        // Only a non-empty list is de-duplicated. With ids {1,2} listed and {2,3,3} incoming, 2 is
        // skipped and the first 3 is added. The second 3 is then skipped, because the inner loop
        // scans the growing list. Into an empty list, {3,3} goes in whole, duplicates and all.
        if (getCount() > 0) {
            for (ArtInfo art : products) {
                boolean exist = false;
                for (ArtInfo listed : this.products) {
                    if (art.getArtId() == listed.getArtId()) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    this.products.add(art);
                }
            }
            return;
        }
        this.products.addAll(products);
    }

    public final int getCount() {
        return this.products.size();
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.product_list_view_item, null);
            viewHolder = new ViewHolder();
            viewHolder.babyInfoLayout = (RelativeLayout) view.findViewById(R.id.product_baby_info);
            viewHolder.babyPortrait = (ImageView) view.findViewById(R.id.baby_portrait);
            viewHolder.babyName = (TextView) view.findViewById(R.id.baby_name);
            viewHolder.artTime = (TextView) view.findViewById(R.id.art_time);
            viewHolder.cardImage = (ImageView) view.findViewById(R.id.product_card_image_view);
            viewHolder.playButton = (ImageButton) view.findViewById(R.id.play_btn);
            viewHolder.commentButton = (RadioButton) view.findViewById(R.id.art_comment);
            viewHolder.goodButton = (RadioButton) view.findViewById(R.id.art_good);
            view.setTag(viewHolder);
        } else {
            // Only an inflated row reaches here, so its tag is always a ViewHolder; its children's
            // tags hold ArtInfo instead.
            viewHolder = (ViewHolder) view.getTag();
        }
        // The position must be below getCount(), or get throws.
        ArtInfo art = this.products.get(position);
        viewHolder.babyName.setText(art.getBabyName());
        viewHolder.artTime.setText(StringUtils.formatTime(art.getCreateTime()));

        // Concatenating with an empty string turns the int count into text; setText(int) would
        // instead be read as a resource id.
        viewHolder.commentButton.setText(art.getCommentCount() + "");
        viewHolder.commentButton.setOnClickListener(this.commentListener);
        // Tags are set on every bind because a recycled view moves between positions. A stale tag
        // would make the listener act on another row's art.
        viewHolder.commentButton.setTag(art);

        viewHolder.goodButton.setText(art.getGoodCount() + "");
        viewHolder.goodButton.setOnClickListener(this.favorListener);
        viewHolder.goodButton.setTag(art);

        // The play button is shown only for art with an audio name, which PlayClickListener also
        // needs to find the cached file.
        if (StringUtils.isEmpty(art.getAudioName())) {
            // A hidden button keeps its old tag, which a gone view never hands to a click.
            viewHolder.playButton.setVisibility(View.GONE);
        } else {
            viewHolder.playButton.setVisibility(View.VISIBLE);
            viewHolder.playButton.setOnClickListener(this.playListener);
            viewHolder.playButton.setTag(art);
        }

        String url = UploadUrls.babyHeadUrl(art.getUserId(), art.getPortraitName());
        ImageLoader.loadImage(url, viewHolder.babyPortrait, 1, null);
        viewHolder.babyPortrait.setOnClickListener(this.babyListener);
        // The portrait and the baby-info layout share one listener, so a tap on either opens the
        // same art's baby info.
        viewHolder.babyPortrait.setTag(art);

        viewHolder.babyInfoLayout.setOnClickListener(this.babyListener);
        viewHolder.babyInfoLayout.setTag(art);

        url = UploadUrls.imageUrl(art.getUserId(), art.getPictureName());
        ImageLoader.loadImage(url, viewHolder.cardImage, 0, null);
        viewHolder.cardImage.setOnClickListener(this.artListener);
        viewHolder.cardImage.setTag(art);
        return view;
    }
}
