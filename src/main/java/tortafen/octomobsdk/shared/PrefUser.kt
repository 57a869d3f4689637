/*
 * Keeps the fields of the logged-in user's AuthResponse in a separate preferences file and returns
 * them as nullable strings, along with this installation's generated id. save writes every field
 * in one edit, so each login replaces the previous user's fields. authType is not stored in this
 * file; it is the name of the login state that PrefSession holds.
 */
package tortafen.octomobsdk.shared

import java.util.UUID
import tortafen.octomobsdk.network.response.auth.AuthResponse

/**
 * The logged-in user's details as the auth host answered them, and this installation's ids.
 */
object PrefUser {
    private const val FILE = "tortafen_user"

    val email get() = get("email")
    val username get() = get("username")
    val nickname get() = get("nickname")
    val authType get() = PrefSession.getLoginState().name
    val socialId get() = get("social_id")
    val socialNickname get() = get("social_nickname")
    val socialPicture get() = get("social_picture")
    val socialAge get() = get("social_age")
    val socialGender get() = get("social_gender")
    val socialBirthday get() = get("social_birthday")

    /**
     * The server's numeric user id, stored by save as its string form.
     */
    fun internalClientId() = get("internal_client_id")

    /**
     * This installation's id, made once.
     */
    fun getUniqueUserId(): String =
        get("unique_user_id") ?: UUID.randomUUID().toString().also { prefs(FILE).edit().putString("unique_user_id", it).apply() }

    /**
     * The advertising id once one is stored; this build has no advertising id provider.
     */
    fun getAdvertisingId() = get("advertising_id")

    /**
     * Returns the same value as getAdvertisingId under a second name.
     */
    fun advertisingId() = getAdvertisingId()

    /**
     * putString with a null value removes that key, so a field the response lacks is cleared
     * rather than left over from an earlier user.
     */
    fun save(user: AuthResponse) = prefs(FILE).edit()
        .putString("internal_client_id", user.userId.toString())
        .putString("email", user.email)
        .putString("username", user.username)
        .putString("nickname", user.nickname)
        .putString("social_id", user.socialId)
        .putString("social_nickname", user.socialNickname)
        .putString("social_picture", user.socialPicture)
        .putString("social_age", user.socialAge)
        .putString("social_gender", user.socialGender)
        .putString("social_birthday", user.socialBirthday)
        .apply()

    /**
     * Every read gives null when its key is absent.
     */
    private fun get(key: String) = prefs(FILE).getString(key, null)
}
