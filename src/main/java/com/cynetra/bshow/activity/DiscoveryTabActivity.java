/*
 * The discovery tab with two entries, one opening NearbyArtInfoActivity and one opening
 * CustomMadeActivity. Back does not close the tab but opens ExitDialogActivity in exit mode.
 * Destroying the tab clears ImageLoader's cache.
 */
package com.cynetra.bshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.util.ImageLoader;

public class DiscoveryTabActivity extends UcsActivity implements View.OnClickListener {

    private static final String CLASS_NAME = "DiscoveryTabActivity";

    private RelativeLayout nearbyLayout;
    private RelativeLayout customMadeLayout;

    @Override
    public void onBackPressed() {
        // ExitApp set to true puts the dialog in exit mode rather than logout mode; the tab stays
        // open beneath the dialog.
        Intent intent = new Intent(this, ExitDialogActivity.class);
        intent.putExtra("ExitApp", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nearby_layout: {
                startActivity(new Intent(DiscoveryTabActivity.this, NearbyArtInfoActivity.class));
            }
            break;
            case R.id.custom_made_layout: {
                startActivity(new Intent(DiscoveryTabActivity.this, CustomMadeActivity.class));
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.d(CLASS_NAME, "====>onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_discovery);

        nearbyLayout = (RelativeLayout) findViewById(R.id.nearby_layout);
        customMadeLayout = (RelativeLayout) findViewById(R.id.custom_made_layout);

        nearbyLayout.setOnClickListener(this);
        customMadeLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        AppLog.d(CLASS_NAME, "====>onDestroy");
        super.onDestroy();

        // Called on the class itself rather than on any loader held by this tab.
        ImageLoader.clearCache();
    }
}
