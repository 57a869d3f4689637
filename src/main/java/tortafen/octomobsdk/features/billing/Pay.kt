/*
 * A purchase runs in this order: connect, then pay, which creates a payment session, then a
 * transaction, then buy. buy queries the product and launches the store flow. The store's answer
 * arrives in onPurchasesUpdated, which sends the pingback and reports onPurchased. pending carries
 * the server transaction from buy to that answer. Server failures reach onPayError with their HTTP
 * code, or 0 when no answer came; store failures reach it with the billing response code.
 */
package tortafen.octomobsdk.features.billing

import android.content.Context
import app.net.error.ApiError
import app.net.model.billing.BillingOptions
import app.net.model.billing.BillingPingVerificationRequest
import app.net.model.billing.BillingSessionRequest
import app.net.model.billing.BillingTransactionRequest
import app.net.model.billing.BillingTransactionResponse
import app.utils.launch
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import network.api.TortaFenApi
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame

/**
 * Purchases through Google Play billing: a payment session and a transaction on the server, the
 * store's purchase, then the pingback. Each failure reaches onPayError.
 */
class Pay : PurchasesUpdatedListener {
    /**
     * It is set only by connect, which TortaFen.register calls, so a purchase before register
     * throws when buy runs.
     */
    private lateinit var billingClient: BillingClient
    /**
     * This is the transaction awaiting the store's answer. Each buy replaces it and a successful
     * update clears it, so only one purchase is tracked at a time.
     */
    private var pending: BillingTransactionResponse? = null

    /**
     * Connects the store; onPayReady follows once it is connected.
     */
    fun connect(context: Context) {
        // setListener(this) routes every store purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK setup tells the game; any other result, and a later disconnect, pass
                // silently.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    TortaFen.instance.tortaFenCallBack?.onPayReady()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Buys the pack of sku; without one the server picks it.
     */
    @JvmOverloads
    fun pay(sku: String? = null, transit: BillingTransitData? = null) {
        TortaFenApi.refreshApi("https://core.") { api ->
            api.createPaymentSession(
                PrefGame.getPlatform(),
                BillingSessionRequest(options = BillingOptions(transit?.data, sku)),
                PrefGame.getGameId()
            ).launch({ session ->
                api.createPaymentTransaction(BillingTransactionRequest(session.packId), session.id ?: "")
                    .launch(::buy, ::onError)
            }, ::onError)
        }
    }

    private fun buy(transaction: BillingTransactionResponse) {
        pending = transaction
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(transaction.paymentPlatformId))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        // An empty or null result, e.g. a paymentPlatformId the store does not know, is reported
        // with the query's response code.
        billingClient.querySkuDetailsAsync(params) { result, details ->
            val product = details?.firstOrNull()
            if (product == null) {
                onStoreError(result)
            } else {
                // The store flow runs on the activity registered with TortaFen.
                billingClient.launchBillingFlow(
                    TortaFen.instance.activity,
                    BillingFlowParams.newBuilder().setSkuDetails(product).build()
                )
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val transaction = pending
        val purchase = purchases?.firstOrNull()
        // Any non-OK code, e.g. a cancelled purchase, an empty list or a missing pending
        // transaction, reaches onPayError with the store's code. Only the first purchase in the
        // list is used.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchase == null || transaction == null) {
            onStoreError(billingResult)
            return
        }
        // Clearing it before the pingback means a repeated update for the same purchase finds no
        // transaction and reports an error instead of sending again.
        pending = null
        TortaFenApi.refreshApi("https://core.") { api ->
            api.sendPaymentPingback(
                PrefGame.getPlatform(),
                BillingPingVerificationRequest(transaction.id, purchase.purchaseToken),
                PrefGame.getAppId()
            ).launch({
                // The sku reported is the transaction's paymentPlatformId, or "" when absent.
                TortaFen.instance.tortaFenCallBack?.onPurchased(
                    transaction.paymentPlatformId ?: "",
                    Transaction(transaction.id, transaction.packId, transaction.price, purchase.purchaseToken)
                )
            }, ::onError)
        }
    }

    /**
     * The code is the HTTP status, or 0 when no answer came.
     */
    private fun onError(error: ApiError) {
        TortaFen.instance.tortaFenCallBack?.onPayError(error.code, error)
    }

    /**
     * The store's debug message becomes the throwable's message.
     */
    private fun onStoreError(result: BillingResult) {
        TortaFen.instance.tortaFenCallBack?.onPayError(result.responseCode, Throwable(result.debugMessage))
    }
}
