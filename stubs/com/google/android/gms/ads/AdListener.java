// Stand-in for Google Mobile Ads' AdListener, which no registry here serves: the called member only.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
