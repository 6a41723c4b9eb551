/*
 * Backs a list of the current user's babies, held in an owned list that setItems or addItems
 * fills. getView binds each row's name, a sex label and an avatar loaded from a URL built with the
 * logged-in user's id. Tapping an avatar goes to BabyItemClickListener, which reads the BabyInfo
 * stored as the avatar's tag. Neither setter calls notifyDataSetChanged, so callers must.
 */
package com.cynetra.bshow.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class BabyListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<BabyInfo> items;
    Activity activity;

    public BabyListAdapter(Activity activity) {

        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        items = new ArrayList<BabyInfo>();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the argument list do
     * not reach the adapter.
     */
    public void setItems(List<BabyInfo> items) {

        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Appends only items whose id is not already present, compared with ==. For example, ids 1,2
     * plus incoming 2,3 give 1,2,3. When the adapter is empty, every incoming item is added,
     * including duplicates within the incoming list.
     */
    public void addItems(List<BabyInfo> items) {

        if (this.getCount() > 0) {

            for (BabyInfo item : items) {

                boolean exist = false;
                for (BabyInfo listed : this.items) {

                    if (item.getId() == listed.getId()) {

                        exist = true;
                        break;
                    }
                }

                if (!exist) {

                    this.items.add(item);
                }
            }
        } else {

            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {

        return this.items.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * One listener instance serves every row and finds its baby through the clicked view's tag.
     */
    private View.OnClickListener itemClickListener = new BabyItemClickListener(this);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BabyViewHolder holder = null;
        if (null == convertView) {

            convertView = inflater.inflate(R.layout.baby_list_view_item, null);

            holder = new BabyViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sexView = (TextView) convertView.findViewById(R.id.tv_sex);

            convertView.setTag(holder);
        } else {

            holder = (BabyViewHolder) convertView.getTag();
        }

        final BabyInfo currentBaby = items.get(position);

        holder.nameView.setText(currentBaby.getName());
        // Sex 0 and 1 pick the first two entries of R.array.menu_select_dialog_sex, and any other
        // value falls to the third, so the array needs at least three items.
        switch (currentBaby.getSex()) {

            case 0:
                holder.sexView.setText(activity.getResources().getTextArray(R.array.menu_select_dialog_sex)[0]);
                break;

            case 1:
                holder.sexView.setText(activity.getResources().getTextArray(R.array.menu_select_dialog_sex)[1]);
                break;

            default:
                holder.sexView.setText(activity.getResources().getTextArray(R.array.menu_select_dialog_sex)[2]);
                break;
        }

        // The avatar URL is built from the logged-in user's id, not from an id in the BabyInfo.
        String url = UploadUrls.babyHeadUrl(AppManager.currentUser.getUserId(), currentBaby.getHeadFileName());
        ImageLoader.loadImage(url, holder.avatar, 1, null);

        holder.avatar.setOnClickListener(itemClickListener);
        // The tag is reset on every bind, so a recycled row's avatar points at the baby now shown.
        holder.avatar.setTag(currentBaby);
        return convertView;
    }

    private static final class BabyViewHolder {

        ImageView avatar;
        TextView nameView;
        TextView sexView;
    }
}
