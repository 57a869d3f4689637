/*
 * A Gson model of a payment system; name is null when absent.
 */
package app.net.model.billing

import com.google.gson.annotations.SerializedName

data class PaySystem(
    @SerializedName("name")
    val name: String? = null
)
