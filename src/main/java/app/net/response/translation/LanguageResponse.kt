package app.net.response.translation

import com.google.gson.annotations.SerializedName

/**
 * The server's answer about a language: the language it now uses.
 */
data class LanguageResponse(
    @SerializedName("lang")
    val lang: String? = null
)
