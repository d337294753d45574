package com.norvetra.flash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
    private static AdView mAdView;

    public static MainActivity man = new MainActivity();
    public static final String BROADCAST = "com.spy.spy_pebble.SilentVoiceRecognitionService";

    private BroadcastReceiver SilentVoiceRecognitionService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intents = new Intent(context, Serv.class);
            context.startService(intents);

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog cannot be cancelled and its only button ends the whole process, so the
        // activity shows nothing else.
        builder.setMessage("Flash currently has no settings so there is no need to open the app, if you uninstall you wont be able to control your flashlight from pebble!").setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                System.exit(1);
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
        // The receiver is registered before the broadcast is sent to itself, so opening the app
        // starts Serv through onReceive.
        IntentFilter intentFilter = new IntentFilter(BROADCAST);
        registerReceiver(SilentVoiceRecognitionService, intentFilter);

        Intent intent2 = new Intent(BROADCAST);
        sendBroadcast(intent2);




    }



    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(SilentVoiceRecognitionService);
    }



    /**
     * context must be an Activity or the cast throws ClassCastException; its whole content view is
     * replaced by the ad layout.
     */
    public static void showAd(final Context context) {
        // Find the Google Mobile Ads banner ad in the layout.
        ((Activity)context).setContentView(R.layout.fragment_ad);
        mAdView = (AdView) ((Activity)context).findViewById(R.id.adView);

        // Request a generic ad (no test devices specified).
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load the ad with the ad request.
        mAdView.loadAd(adRequest);
    }

}
