package com.renbetix.ads.base;

import android.view.animation.Animation;

/**
 * One animation per effect. EntranceAnimations and ExitAnimations give the in and out variants.
 */
public abstract class AdAnimations {
    /**
     * Each effect has its own method, and subclasses decide the direction and timing.
     */
    public abstract Animation fadeIn();

    public abstract Animation fadeOut();

    public abstract Animation slideUp();

    public abstract Animation slideDown();

    public abstract Animation slideRight();

    public abstract Animation slideLeft();

    public abstract Animation zoomIn();

    public abstract Animation zoomOut();

    public abstract Animation rotateRight();

    public abstract Animation rotateLeft();
}
