package com.norvetra.flash;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdView;

/**
 * Opened by Serv.flashOff: shows the banner ad. A suspected ad blocker sets the "ad" flag that
 * Serv.flash() reads.
 */
public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.showAd(this);
        ((AdView) findViewById(R.id.adView)).setAdListener(new AdLis() {
            @Override
            public void onAdBlocked() {
                getSharedPreferences("ad", MODE_PRIVATE).edit().putBoolean("ad", true).commit();
            }
        });
    }
}
