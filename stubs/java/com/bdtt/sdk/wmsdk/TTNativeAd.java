// Stand-in for the ad SDK's native ad, TTNativeAd (no registry serves the SDK; an ad service is
// not rebuilt): a plain ad with a fixed text. Registering views reports the ad as shown; a click
// on a registered view reports the click.
package com.bdtt.sdk.wmsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TTNativeAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    /**
     * The text is fixed here, while the SDK's ad returns the title and description its server
     * sent.
     */
    public String getTitle() {
        return "Ad";
    }

    public String getDescription() {
        return "A sample ad";
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View view : creativeViews) {
            view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
        }
        // a view in both lists reports a plain click
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        listener.onAdShow(this);
    }
}
