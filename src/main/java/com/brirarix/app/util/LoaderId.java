/*
 * Integer ids, one per loader, numbered 0 to 7; each new loader needs an unused value so that no
 * two ids collide.
 */
package com.brirarix.app.util;

public class LoaderId {

    public static final int GCM_LOADER_ID = 0;
    public static final int MATCH_LOADER_ID = 1;
    public static final int RESULTS_LOADER_ID = 2;
    public static final int APPUSER_LOADER_ID = 3;
    public static final int PROFILE_LOADER_ID = 4;
    public static final int RANKING_LOADER_ID = 5;
    public static final int FRIENDS_IN_BET_LOADER_ID = 6;
    public static final int BADGES_LOADER_ID = 7;

}
