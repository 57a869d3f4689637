/*
 * Pairs a payment transaction id with the purchase token, sent as pay_tx_id and token.
 */
package app.net.model.billing

import com.google.gson.annotations.SerializedName

data class BillingPingVerificationRequest(

    @SerializedName("pay_tx_id")
    var transactionId: Long? = null,

    @SerializedName("token")
    var purchaseToken: String? = null

)
