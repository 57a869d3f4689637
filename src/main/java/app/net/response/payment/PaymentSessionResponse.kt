package app.net.response.payment

import com.google.gson.annotations.SerializedName

/**
 * A payment session and the pack it sells.
 */
data class PaymentSessionResponse(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("packId")
    val packId: Int? = null
)
