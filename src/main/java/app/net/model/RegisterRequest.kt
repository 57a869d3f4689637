/*
 * Gson-serialized registration body; locale defaults to the stored language and country joined by
 * an underscore, evaluated when each instance is built.
 */
package app.net.model

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class RegisterRequest(
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("force")
    val force: Boolean? = false,
    @SerializedName("locale")
    val locale: String? = "${PrefGame.getLanguage()}_${PrefGame.instance.country}"
)
