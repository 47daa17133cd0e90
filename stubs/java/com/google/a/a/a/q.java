/* Stand-in for the analytics client's entry point (q.a(context).a() gives the tracker): does nothing. */
package com.google.a.a.a;

import android.content.Context;

public class q {
    public static q a(Context context) {
        return new q();
    }

    public ac a() {
        return new ac();
    }
}
