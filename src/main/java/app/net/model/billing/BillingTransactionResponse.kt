/*
 * Transaction details read by Gson; every field is nullable with a null default, so absent JSON
 * keys leave nulls rather than failing.
 */
package app.net.model.billing

import com.google.gson.annotations.SerializedName

data class BillingTransactionResponse(
    @SerializedName("packId")
    val packId: Int? = null,
    @SerializedName("isSubscription")
    val isSubscription: Boolean? = null,
    @SerializedName("paySystem")
    val paySystem: PaySystem? = null,
    @SerializedName("price")
    val price: Price? = null,
    @SerializedName("imageUrl")
    val imageUrl: Any? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("platformId")
    val platformId: String? = null,
    @SerializedName("locale")
    val locale: String? = null,
    @SerializedName("paymentPlatformId")
    val paymentPlatformId: String? = null
)
