// Stand-in for com.facebook.ads.AdError (Facebook Audience Network), not served here.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Every load ends here: no ad is ever served, so the listener hears onError on the main thread.
     */
    static void postNoFill(final Ad ad, final AdListener listener, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, new AdError("No fill: no ads are served here (" + placementId + ")"));
                }
            }
        });
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
