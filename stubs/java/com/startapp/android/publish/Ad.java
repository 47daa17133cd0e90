/* Stand-in for the StartApp ad SDK's Ad: a plain ad with no content. */
package com.startapp.android.publish;

public class Ad {
}
