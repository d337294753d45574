package com.norvetra.flash;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Subclasses decide what to do once an ad blocker is suspected.
 */
public abstract class AdLis extends AdListener {
    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Only network errors trigger the reachability probe; other load failures are ignored.
        if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            // A network error while another site is reachable is taken as an ad blocker
            try {
                URL url = new URL("http://www.apple.com/");


                URLConnection conn = url.openConnection();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                reader.readLine();
                // Reached only when the other site returned a line; any IOException skips the
                // callback.
                onAdBlocked();
            }
            catch(IOException e) {

            }
        }


    }
    public abstract void onAdBlocked();
}
