/*
 * A request body carrying one text under the JSON key nickname.
 */
package app.net.model.body

import com.google.gson.annotations.SerializedName

data class NicknameBody(
    @SerializedName("nickname")
    val nickname: String
)
