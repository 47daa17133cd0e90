/* Stand-in for the StartApp ad SDK's ad preferences: holds nothing. */
package com.startapp.android.publish.model;

public class AdPreferences {
}
