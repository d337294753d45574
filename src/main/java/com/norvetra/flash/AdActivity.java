package com.norvetra.flash;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by Serv.flashOff: shows the banner ad.
 */
public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.showAd(this);
    }
}
