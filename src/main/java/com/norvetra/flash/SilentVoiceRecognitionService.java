package com.norvetra.flash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentVoiceRecognitionService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        // Any intent received starts Serv, and each start runs onStartCommand again.
        Intent intents = new Intent(context, Serv.class);
        context.startService(intents);

    }
}
