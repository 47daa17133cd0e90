/* Stand-in for the StartApp ad SDK's display listener. */
package com.startapp.android.publish;

public interface AdDisplayListener {
    void adDisplayed(Ad ad);

    void adHidden(Ad ad);

    void adNotDisplayed(Ad ad);

    void adClicked(Ad ad);
}
