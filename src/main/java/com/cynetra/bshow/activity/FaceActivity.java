/*
 * A grid picker for faces. FaceAdapter shows one image for each entry of FaceResources.resIds, and
 * tapping a cell returns the name from FaceResources.names at the same position as the Face extra
 * with RESULT_OK. Both arrays are indexed by the same position, so names[i] must belong to
 * resIds[i], and names must be at least as long as resIds.
 */
package com.cynetra.bshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.util.FaceResources;

public class FaceActivity extends UcsActivity implements AdapterView.OnItemClickListener {

    private static final String CLASS_NAME = "FaceActivity";

    private GridView faceGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.d(CLASS_NAME, "====>onCreate");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.face);

        faceGridView = (GridView) findViewById(R.id.faceGridView);

        FaceAdapter faceAdapter = new FaceAdapter(this);
        faceGridView.setAdapter(faceAdapter);
        faceGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        AppLog.d(CLASS_NAME, "====>onDestroy");
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is also the index into resIds, because getCount returns resIds.length.
        String faceStr = FaceResources.names[position];

        Intent intent = new Intent();
        intent.putExtra("Face", faceStr);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 表情适配器
    public final class FaceAdapter extends BaseAdapter {
        private Context context;

        public FaceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getCount() {
            return FaceResources.resIds.length;
        }

        @Override
        public final Object getItem(int position) {
            return FaceResources.resIds[position];
        }

        @Override
        public final long getItemId(int position) {
            // Ids are simply the positions.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view can be cast back to ImageView because every view this adapter
            // creates is one. Layout params and scaling are set again in both cases.
            if (convertView == null) {
                imageView = new ImageView(context);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            try {
                // If decoding a face runs out of memory, the error is logged and the cell is still
                // returned; a recycled cell may then keep showing its earlier face.
                imageView.setImageResource(FaceResources.resIds[position]);
            } catch (OutOfMemoryError e) {
                AppLog.e("FaceAct", "" + e.getMessage());
            }
            return imageView;
        }
    }
}
