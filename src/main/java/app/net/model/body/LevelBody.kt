/*
 * A request body carrying one integer under the JSON key level.
 */
package app.net.model.body

import com.google.gson.annotations.SerializedName

data class LevelBody(
    @SerializedName("level")
    val level: Int
)
