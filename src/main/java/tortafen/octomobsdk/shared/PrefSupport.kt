package tortafen.octomobsdk.shared

/**
 * The game's support settings: the support email and the Zendesk url, application id and secret.
 */
object PrefSupport {
    val secret get() = PrefGame.game?.zendeskSecret

    fun getEmail() = PrefGame.game?.supportEmail

    fun zendeskUrl() = PrefGame.game?.zendeskUrl

    fun applicationId() = PrefGame.game?.zendeskAppId
}
