/*
 * A pack price; amount and currency are each null when omitted.
 */
package app.net.model.billing

import com.google.gson.annotations.SerializedName

data class Price(
    @SerializedName("amount")
    val amount: Double? = null,
    @SerializedName("currency")
    val currency: String? = null
)
