// Stand-in for the Facebook SDK, which can't reach Facebook from here: initializing only records that it happened.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;

    private FacebookSdk() {}

    public static boolean isInitialized() { return initialized; }

    public static void sdkInitialize(Context context) { initialized = true; }
}
