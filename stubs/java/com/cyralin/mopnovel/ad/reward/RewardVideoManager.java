// Stand-in for the app's rewarded-video ad (an ad SDK's rewarded video, which can't be had): no
// video plays; showing one reports the reward at once to the screen that asked, when that screen
// takes results for its page (JsBridge.ResultCallback), as the finished video would.
package com.cyralin.mopnovel.ad.reward;

import android.app.Activity;

import com.cyralin.novel.http.JsBridge;

public class RewardVideoManager {
    private Activity activity;

    public RewardVideoManager(Activity activity) {
        this.activity = activity;
    }

    public void showRewardVideo() {
        if (activity instanceof JsBridge.ResultCallback) {
            ((JsBridge.ResultCallback) activity).onResult("rewardVideo", true);
        }
    }

    public void destroy() {
        activity = null;
    }
}
