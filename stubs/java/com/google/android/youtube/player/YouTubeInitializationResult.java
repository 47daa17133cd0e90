/* Stand-in for the YouTube player API's failure reason. */
package com.google.android.youtube.player;

public class YouTubeInitializationResult {
}
