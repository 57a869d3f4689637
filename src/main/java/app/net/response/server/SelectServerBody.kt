/*
 * The body of the server selection call; ServerClick fills serverId.
 */
package app.net.response.server

import com.google.gson.annotations.SerializedName

data class SelectServerBody(
    @SerializedName("serverId")
    val serverId: Long
)
