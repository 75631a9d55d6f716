/*
 * Stand-in for the ad service's banner view. No ad network is reachable here: it is a plain empty
 * View, no ad ever loads and its listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Does nothing here, whereas the library's AdView is destroyed and can't be used afterwards.
     */
    public void destroy() {
    }
}
