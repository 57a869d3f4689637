package tortafen.octomobsdk

import android.app.Application

/**
 * The game's entry to the SDK.
 */
object TortaFenHelper {
    /**
     * Sets up the one TortaFen for this application, talking to the hosts on baseUrl. Called from
     * Application.onCreate, before any getInstance() use.
     */
    @JvmStatic
    fun init(application: Application, secretKey: String?, baseUrl: String) =
        TortaFen.instance.init(application, secretKey, baseUrl)

    @JvmStatic
    fun getInstance() = TortaFen.instance
}
