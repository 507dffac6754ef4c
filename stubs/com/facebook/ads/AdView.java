// Stand-in for com.facebook.ads.AdView (Facebook Audience Network banner), not served here.
// Ads are not served here: the banner stays an empty view and every load ends in onError.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;

    /**
     * adSize is ignored here, unlike the library.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.postNoFill(this, listener, placementId);
    }
}
