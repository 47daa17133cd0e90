/* Stand-in for the analytics client's tracker (a(screenName) reports a screen): does nothing. */
package com.google.a.a.a;

public class ac {
    public void a(String screenName) {
    }
}
