// Stand-in for the Facebook SDK, which can't reach Facebook from here: the current token is kept in memory and never expires.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken current;
    private final String userId;

    public AccessToken(String userId) { this.userId = userId; }

    public static AccessToken getCurrentAccessToken() { return current; }

    public static void setCurrentAccessToken(AccessToken token) { current = token; }

    public boolean isExpired() { return false; }

    public String getUserId() { return userId; }
}
