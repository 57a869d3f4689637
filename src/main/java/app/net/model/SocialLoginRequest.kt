/*
 * Social login body with mutable token fields for filling in after construction; force defaults to
 * false and locale to the stored language_country pair.
 */
package app.net.model

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class SocialLoginRequest(
    @SerializedName("external_id")
    var externalId: String? = null,
    @SerializedName("access_token")
    var accessToken: String? = null,
    @SerializedName("api_version")
    var apiVersion: String? = null,
    @SerializedName("force")
    var force: Boolean? = false,
    @SerializedName("locale")
    val locale: String? = "${PrefGame.getLanguage()}_${PrefGame.instance.country}"
)
