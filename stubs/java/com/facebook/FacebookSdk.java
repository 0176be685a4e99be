// Stand-in for Facebook's SDK entry point (the SDK is not usable here): it counts as initialised once an
// application id is set.
package com.facebook;

public final class FacebookSdk {
    private static volatile String applicationId;

    public static boolean isInitialized() { return applicationId != null; }

    public static String getApplicationId() { return applicationId; }

    public static void setApplicationId(String id) { applicationId = id; }
}
