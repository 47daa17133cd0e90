/*
 * Contract for views that refresh their content for the current screen orientation.
 */
package com.renbetix.ads.fullscreen.view;

public interface OrientationAware {
    public void updateOrientation();
}
