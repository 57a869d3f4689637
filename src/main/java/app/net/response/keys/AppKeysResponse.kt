package app.net.response.keys

import com.google.gson.annotations.SerializedName

data class AppKeysResponse(
    @SerializedName("keys")
    val keys: Map<String, String>? = null
)
