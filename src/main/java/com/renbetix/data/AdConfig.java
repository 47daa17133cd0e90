package com.renbetix.data;

/**
 * What a click on an ad opens. targetType is a String such as "site". appUrl marks a click URL
 * that has to be resolved through its redirects first; openInApp asks for the market app or a
 * web view instead of the browser.
 */
public class AdConfig {
    /**
     * Every field is final and set only in the constructor, so an AdConfig never changes once
     * built. Nulls are stored as given.
     */
    private final String clickUrl;
    private final String targetType;
    private final boolean appUrl;
    private final boolean openInApp;

    public AdConfig(String clickUrl, String targetType, boolean appUrl, boolean openInApp) {
        this.clickUrl = clickUrl;
        this.targetType = targetType;
        this.appUrl = appUrl;
        this.openInApp = openInApp;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getTargetType() {
        return targetType;
    }

    public boolean isAppUrl() {
        return appUrl;
    }

    public boolean isOpenInApp() {
        return openInApp;
    }
}
