package tortafen.octomobsdk.features.billing

import app.net.model.billing.Price

/**
 * A completed purchase: the server's transaction and the store's purchase token.
 */
data class Transaction(
    val id: Long?,
    val packId: Int?,
    val price: Price?,
    val purchaseToken: String
)
