package com.renbetix.ui;

import android.content.Context;
import android.os.Looper;

public class UiUtils {

    /**
     * Converts dp to pixels with the screen density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        // For example, 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isUiThread() {
        // On a thread without a looper, myLooper() is null, so this gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
