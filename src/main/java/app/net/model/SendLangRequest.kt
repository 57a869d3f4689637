/*
 * Body carrying only the locale, built from stored language and country as language_country.
 */
package app.net.model

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class SendLangRequest(
    @SerializedName("locale")
    val locale: String = "${PrefGame.getLanguage()}_${PrefGame.instance.country}"
)
