/*
 * Gson fills it from the answer: a missing user id or expiresIn stays 0 and missing texts stay
 * null. Auth calls saveSession on a successful login before onUserAuthSuccess, so the stored
 * tokens and user are in place when the game hears of the login.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

/**
 * The auth host's answer to a login or a token refresh: the user, the tokens and their lifetime in
 * seconds.
 */
data class AuthResponse(
    @SerializedName("user_id")
    val userId: Long = 0,
    @SerializedName("access_token")
    val accessToken: String? = null,
    @SerializedName("refresh_token")
    val refreshToken: String? = null,
    @SerializedName("expires_in")
    val expiresIn: Int = 0,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("username")
    val username: String? = null,
    @SerializedName("nickname")
    val nickname: String? = null,
    @SerializedName("social_id")
    val socialId: String? = null,
    @SerializedName("social_nickname")
    val socialNickname: String? = null,
    @SerializedName("social_picture")
    val socialPicture: String? = null,
    @SerializedName("social_age")
    val socialAge: String? = null,
    @SerializedName("social_gender")
    val socialGender: String? = null,
    @SerializedName("social_birthday")
    val socialBirthday: String? = null
) {
    /**
     * The tokens go to PrefSession with expiresIn as given, 0 when absent; the whole answer,
     * social fields included, goes to PrefUser.
     */
    fun saveSession() {
        PrefSession.saveToken(accessToken, refreshToken, expiresIn)
        PrefUser.save(this)
    }
}
