/*
 * Body with a single required lang field, serialized by Gson.
 */
package app.net.model

import com.google.gson.annotations.SerializedName

data class SwitchLangRequest(
    @SerializedName("lang")
    val lang: String
)
