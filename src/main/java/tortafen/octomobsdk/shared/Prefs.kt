package tortafen.octomobsdk.shared

import android.content.Context
import android.content.SharedPreferences
import tortafen.octomobsdk.TortaFen

/**
 * The SDK's settings file of that name, in the application's SharedPreferences.
 */
internal fun prefs(name: String): SharedPreferences =
    TortaFen.instance.application.getSharedPreferences(name, Context.MODE_PRIVATE)
