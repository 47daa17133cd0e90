/*
 * The lifecycle states an ad can be in, from creation and loading to display, hiding, closing or a
 * click.
 */
package com.renbetix.ads.base;

public enum AdState {
    CREATED,
    LOADING,
    LOADED,
    DISPLAYED,
    HIDDEN,
    CLOSED, CLICKED
}
