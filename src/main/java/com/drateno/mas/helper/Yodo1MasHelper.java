/*
 * Shared SDK state: records whether a full-screen ad is showing.
 */
package com.drateno.mas.helper;

import android.app.Activity;

public class Yodo1MasHelper {

    private static final Yodo1MasHelper INSTANCE = new Yodo1MasHelper();

    private volatile boolean fullScreenAdShowing;

    public static Yodo1MasHelper getInstance() {
        return INSTANCE;
    }

    public void updateFullScreenAdState(Activity activity, boolean showing) {
        fullScreenAdShowing = showing;
    }
}
