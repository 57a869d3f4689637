/*
 * Gson fills it from the core host's answer, and fields the answer omits stay null.
 * PrefGame.saveGame stores the whole object as JSON and hands session to PrefSession. PrefGame's
 * getters turn the nulls into defaults: platform "android", background "#CC000000", visible flags
 * true, enabled flags false, and empty lists. RestartAction and ServerClick save a fresh copy
 * after each load or server change.
 */
package tortafen.octomobsdk.network.response.gamedata

import com.google.gson.annotations.SerializedName

/**
 * The core host's game: its settings, its servers and the player's game session.
 */
data class GameDataResponse(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("appId")
    val appId: String? = null,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("platform")
    val platform: String? = null,
    @SerializedName("backgroundColor")
    val backgroundColor: String? = null,
    @SerializedName("communityUrl")
    val communityUrl: String? = null,
    @SerializedName("communityEnabled")
    val communityEnabled: Boolean? = null,
    @SerializedName("supportUrl")
    val supportUrl: String? = null,
    @SerializedName("supportEmail")
    val supportEmail: String? = null,
    @SerializedName("supportEnabled")
    val supportEnabled: Boolean? = null,
    @SerializedName("zendeskUrl")
    val zendeskUrl: String? = null,
    @SerializedName("zendeskAppId")
    val zendeskAppId: String? = null,
    @SerializedName("zendeskSecret")
    val zendeskSecret: String? = null,
    @SerializedName("authVisible")
    val authVisible: Boolean? = null,
    @SerializedName("buyVisible")
    val buyVisible: Boolean? = null,
    @SerializedName("exitVisible")
    val exitVisible: Boolean? = null,
    @SerializedName("serverVisible")
    val serverVisible: Boolean? = null,
    @SerializedName("languages")
    val languages: List<String>? = null,
    @SerializedName("language")
    val language: String? = null,
    @SerializedName("coreUrl")
    val coreUrl: String? = null,
    @SerializedName("servers")
    val servers: List<Server>? = null,
    @SerializedName("session")
    val session: Session? = null
) {
    // ServerClick lists servers by name and sends the tapped one's id in SelectServerBody.
    data class Server(
        @SerializedName("id")
        val id: Long,
        @SerializedName("name")
        val name: String
    )

    /**
     * The lifetime is in seconds.
     */
    data class Session(
        @SerializedName("key")
        val key: String?,
        @SerializedName("lifetime")
        val lifetime: Long,
        @SerializedName("gameUserId")
        val gameUserId: Long,
        @SerializedName("gameServerId")
        val gameServerId: Long
    )
}
