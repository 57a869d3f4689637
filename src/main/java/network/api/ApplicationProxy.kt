package network.api

import tortafen.octomobsdk.TortaFen

/**
 * The application's details that the api's paths carry.
 */
object ApplicationProxy {
    val packageName: String get() = TortaFen.instance.application.packageName
}
