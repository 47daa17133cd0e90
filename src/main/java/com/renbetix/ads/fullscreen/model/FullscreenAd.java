package com.renbetix.ads.fullscreen.model;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.renbetix.data.AdConfig;

/**
 * An image ad with one picture per orientation. stretch asks for the picture to fill the screen
 * exactly instead of being cropped.
 */
public class FullscreenAd extends AdConfig {
    private final Bitmap portraitImage;
    private final Bitmap landscapeImage;
    private final boolean stretch;

    /**
     * The bitmaps are kept by reference, not copied, so changing or recycling them elsewhere
     * affects this ad.
     */
    public FullscreenAd(String clickUrl, String targetType, boolean appUrl, boolean openInApp,
                        Bitmap portraitImage, Bitmap landscapeImage, boolean stretch) {
        super(clickUrl, targetType, appUrl, openInApp);
        this.portraitImage = portraitImage;
        this.landscapeImage = landscapeImage;
        this.stretch = stretch;
    }

    /**
     * Any orientation other than landscape gets the portrait image.
     */
    public Bitmap getImage(int orientation) {
        // ORIENTATION_UNDEFINED and ORIENTATION_SQUARE also get the portrait image.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeImage : portraitImage;
    }

    public boolean shouldStretch() {
        return stretch;
    }
}
