package tortafen.octomobsdk.events

import app.utils.launch
import com.google.gson.Gson
import network.api.TortaFenApi

/**
 * Sends an event with its parameters to the analytics host.
 */
fun sendAnalyticEvent(name: String, params: Map<String, Any>?) {
    TortaFenApi.refreshApi("https://analytics.") { api ->
        api.ping(Gson().toJson(mapOf("name" to name, "params" to params))).launch({}, {})
    }
}
