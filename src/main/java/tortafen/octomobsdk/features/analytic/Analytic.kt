package tortafen.octomobsdk.features.analytic

import tortafen.octomobsdk.events.sendAnalyticEvent

class Analytic {
    /**
     * Sends the game's event with its value (a text or a number).
     */
    fun pubEvent(name: String, value: Any) = sendAnalyticEvent(name, mapOf("value" to value))
}
