/*
 * Handles the two user actions on a full-screen ad, click and dismiss, for the hosting
 * MarketActivity. A single closing flag lets only the first of them take effect. A dismiss
 * notifies the listener and closes the activity. A click turns off further clicks on the ad view
 * and reports the click to the activity. It then runs the click handler on the UI thread, and that
 * handler finishes the activity once opening is done.
 */
package com.renbetix.ads.fullscreen.view;

import com.renbetix.ads.fullscreen.MarketActivity;
import com.renbetix.ui.AdClickHandler;
import com.renbetix.ui.Logger;

public class FullscreenAdController {
    protected final MarketActivity activity;
    /**
     * Set to true by whichever of onClick or onDismiss runs first; the shown code never sets it
     * back to false.
     */
    protected boolean closing = false;

    public FullscreenAdController(MarketActivity activity) {
        this.activity = activity;
    }

    public boolean onClick() {
        // tryClose returns false only on the first close, so the click handler runs at most once.
        if (!tryClose()) {
            closeOnUiThread();
        }
        return true;
    }

    public boolean onDismiss() {
        if (!closing) {
            closing = true;
            if (activity.listener != null) {
                activity.listener.onRevMobAdDismiss();
            }
            activity.closeActivity();
        }
        return true;
    }

    public boolean tryClose() {
        if (closing) {
            return true;
        } else {
            closing = true;
            activity.adView.setClickable(false);
            activity.onAdClicked();
            return false;
        }
    }

    public void closeOnUiThread(){
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        new AdClickHandler(activity, activity.ad, activity.listener, new AdClickHandler.ClickCallback() {
                            @Override
                            public void onOpenStarted() {
                            }
                            @Override
                            public void onOpenFinished() {
                                Logger.debug("Closing Fullscreen activity");
                                activity.finish();
                            }
                        }).execute();
                    }
                }
        );
    }
}
