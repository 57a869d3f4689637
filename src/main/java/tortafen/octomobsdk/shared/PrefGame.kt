package tortafen.octomobsdk.shared

import com.google.gson.Gson
import java.util.Locale
import network.api.ApplicationProxy
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse

/**
 * The game's settings as the server last answered them, the chosen language and the publish type.
 * Before the game is loaded the defaults keep the actions menu working.
 */
object PrefGame {
    private const val FILE = "tortafen_game"

    val instance get() = this

    val country: String get() = Locale.getDefault().country

    internal val game: GameDataResponse?
        get() = prefs(FILE).getString("game", null)?.let { Gson().fromJson(it, GameDataResponse::class.java) }

    /**
     * Keeps the game's settings and its game session.
     */
    fun saveGame(game: GameDataResponse) {
        prefs(FILE).edit().putString("game", Gson().toJson(game)).apply()
        game.session?.let { PrefSession.saveGameSession(it) }
    }

    fun getPlatform() = game?.platform ?: "android"

    fun getAppId() = game?.appId ?: ApplicationProxy.packageName

    fun getToken() = game?.token ?: ""

    fun getGameId() = game?.id ?: 0L

    fun getBackgroundColor() = game?.backgroundColor ?: "#CC000000"

    fun getCommunityUrl() = game?.communityUrl

    fun getCommunityEnabled() = game?.communityEnabled ?: false

    fun getSupportUrl() = game?.supportUrl

    fun getSupportEnabled() = game?.supportEnabled ?: false

    fun getAuthVisible() = game?.authVisible ?: true

    fun getBuyVisible() = game?.buyVisible ?: true

    fun getExitVisible() = game?.exitVisible ?: true

    fun getServerVisible() = game?.serverVisible ?: true

    fun getCoreUrl() = game?.coreUrl

    fun getLanguages() = game?.languages ?: emptyList()

    fun getServers() = game?.servers ?: emptyList()

    /**
     * The language the player chose, else the game's, else the device's.
     */
    fun getLanguage(): String =
        prefs(FILE).getString("language", null) ?: game?.language ?: Locale.getDefault().language

    fun setLanguage(language: String) = prefs(FILE).edit().putString("language", language).apply()

    fun selectedLanguage() = getLanguage()

    fun publishType() = PublishType.valueOf(prefs(FILE).getString("publish_type", null) ?: PublishType.GOOGLE.name)

    fun setPublishType(publishType: PublishType) = prefs(FILE).edit().putString("publish_type", publishType.name).apply()
}
