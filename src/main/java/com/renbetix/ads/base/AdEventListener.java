/*
 * Callback that receives an ad event together with the AdConfig it concerns.
 */
package com.renbetix.ads.base;

import com.renbetix.data.AdConfig;

public interface AdEventListener {

    public void onAdEvent(AdConfig adConfig);
}
