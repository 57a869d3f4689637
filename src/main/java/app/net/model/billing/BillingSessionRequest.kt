/*
 * Session body whose user and server ids default to values read from PrefSession when constructed,
 * with optional billing options nested inside.
 */
package app.net.model.billing

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

data class BillingSessionRequest (
    @SerializedName("gameUserId")
    val gameUserId: Long = PrefSession.instance.gameUserId,
    @SerializedName("gameServerId")
    val gameServerId: Long = PrefSession.instance.gameServerId,
    @SerializedName("options")
    var options: BillingOptions? = null
)
