package tortafen.octomobsdk.shared

/**
 * Analytics ids: the AppsFlyer id once one is stored ("" until then; this build has no AppsFlyer).
 */
object PrefAnalytics {
    val appsFlyerId: String get() = prefs("tortafen_analytics").getString("apps_flyer_id", null) ?: ""
}
