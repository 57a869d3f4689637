/*
 * Options nested in a billing session; sku is serialized under externalPackId.
 */
package app.net.model.billing

import com.google.gson.annotations.SerializedName

data class BillingOptions (
    @SerializedName("transit")
    var transit: Any? = null,
    @SerializedName("externalPackId")
    var sku: String? = null
)
