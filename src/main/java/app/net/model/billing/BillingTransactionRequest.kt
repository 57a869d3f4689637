/*
 * Requests a transaction for a pack id; test stays false unless set.
 */
package app.net.model.billing

import com.google.gson.annotations.SerializedName

data class BillingTransactionRequest(
    @SerializedName("packId")
    var packId: Int? = null,
    @SerializedName("test")
    var test: Boolean = false
)
