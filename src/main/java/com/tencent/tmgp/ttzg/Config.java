/*
 * Compile-time constants shared with the SDK bridge: the game package, partner and platform ids
 * added to each login result, a debug flag checked before most logging in GSDK, and three key name
 * strings.
 */
package com.tencent.tmgp.ttzg;

public class Config {
    public static final String GAME_PKG = "com.espritgames.sanctuary";
    public static final boolean isNeedObb = true;
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String PARTNER_ID = "2";
    public static final String PLATFORM = "9004";
    public final static String GAME_USER_HASH_KEY_USER = "GAME_USER_HASH_KEY_USER";
    public final static String GAME_USER_HASH_KEY_GUEST = "GAME_USER_HASH_KEY_GUEST";
    public final static String GAME_USER_HASH_KEY_OLD = "GAME_USER_HASH_KEY";
}
