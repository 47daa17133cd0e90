package com.renbetix;

/**
 * Receives the events of a shown ad.
 */
public interface AdListener {

    /**
     * Implementations get no details of a click; only the not-received event carries a message.
     */
    public void onRevMobAdClicked();

    public void onRevMobAdDismiss();

    /**
     * The message says why the ad content could not be shown.
     */
    public void onRevMobAdNotReceived(String message);
}
