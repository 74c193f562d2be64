// Stand-in for com.PinkiePie, the call left where the Mobile Ads SDK loaded and showed ads: does nothing.
package com;

public final class PinkiePie {
    public static void DianePie() {
    }
}
