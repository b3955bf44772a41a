/*
 * Lets click handling open an ad's web page through the view that shows the ad.
 */
package com.cyralin.mopnovel.ad.callback.listener;

/**
 * An ad view whose ad opens its target when clicked (BaseAdFragment).
 */
public interface AdClickListener {
    void openUrl(String url);
}
