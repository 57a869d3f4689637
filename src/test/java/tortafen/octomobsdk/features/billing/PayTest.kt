/*
 * Drives the pay flow against GameServer and the BillingClient stub. Pay takes an order JSON,
 * creates a payment session and then a transaction on the server, and launches billing. The stub
 * answers USER_CANCELED unless answerPaid(true) was called, in which case a pingback follows and
 * onPurchased is called. Results are read from the recorded server calls and from game.callbacks.
 */
package tortafen.octomobsdk.features.billing

import android.view.View
import app.dialogs.actions.PayClickListener
import com.android.billingclient.api.BillingClient
import com.tencent.tmgp.ttzg.TestGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.GameServer
import stubs.idleUntil
import stubs.settle
import tortafen.octomobsdk.shared.PrefSession

@RunWith(RobolectricTestRunner::class)
class PayTest {
    @get:Rule
    val game = TestGame()

    /**
     * trimMargin removes the "|" margin, leaving one JSON object split by a newline, which JSON
     * allows; roleLevel and price are numbers.
     */
    private val pay = """{"orderId":"o1","payProductId":"gems_500","productName":"Gems","productDesc":"500 gems",
        |"serverId":"3","serverName":"S3","roleId":"9","roleName":"Hero","roleLevel":5,"price":4.99,"extension":"ext"}""".trimMargin()

    /**
     * Matches by substring, so "/transactions" also finds a path that has the session id before
     * it.
     */
    private fun calls(path: String) = GameServer.calls.filter { it.path.contains(path) }

    @Test
    fun payCreatesSessionAndTransactionAndTheUnpaidStoreEndsInOnPayError() {
        game.launch()
        // The billing stub connects at once, so onPayReady is already there after launch.
        assertTrue(game.callbacks("onPayReady").isNotEmpty())
        game.activity.Pay(pay)
        assertTrue(idleUntil { game.callbacks("onPayError").isNotEmpty() })

        val session = calls("/payments/sessions").single().json
        val options = session["options"].asJsonObject
        assertEquals("gems_500", options["externalPackId"].asString)
        val transit = options["transit"].asJsonObject
        // Each value traces to the order JSON: orderId gives cp_order_id, serverId gives server_id
        // and payProductId gives product_id. The one exception is partner, which is "2" here
        // although the order JSON has no partner key.
        assertEquals(listOf("o1", "ext", "2", "3", "gems_500"), listOf("cp_order_id", "extension", "partner", "server_id", "product_id").map { transit[it].asString })
        assertEquals(4.99, transit["money"].asDouble, 0.001)
        // The session must carry the same game user id that PrefSession holds after login.
        assertEquals(PrefSession.instance.gameUserId, session["gameUserId"].asLong)
        assertEquals(1, calls("/transactions").size)
        // The first argument is the billing code itself, USER_CANCELED here.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, game.callbacks("onPayError")[0][0])
        assertEquals(0, calls("/pingback").size)
    }

    @Test
    fun aPaidPurchaseSendsThePingbackAndReachesOnPurchased() {
        game.launch()
        // The stub now returns a purchase whose token is "purchase-" followed by a random UUID.
        BillingClient.answerPaid(true)
        game.activity.Pay(pay)
        assertTrue(idleUntil { game.callbacks("onPurchased").isNotEmpty() })

        val (sku, transaction) = game.callbacks("onPurchased")[0]
        transaction as Transaction
        assertEquals("gems_500", sku)
        val pingback = calls("/payments/pingback").single().json
        // GameServer answers 404 to a pingback whose pay_tx_id it never issued.
        assertEquals(transaction.id, pingback["pay_tx_id"].asLong)
        assertEquals(transaction.purchaseToken, pingback["token"].asString)
        assertTrue(transaction.purchaseToken.startsWith("purchase-"))
    }

    @Test
    fun aPayWithAMissingKeyStartsNothing() {
        game.launch()
        // The text removed includes the comma, so the JSON stays valid and only the key is
        // missing.
        game.activity.Pay(pay.replace("\"orderId\":\"o1\",", ""))
        settle(300)
        assertEquals(0, calls("/payments/sessions").size)
    }

    @Test
    fun goToRechargeAndAddFundsStartAPurchaseWithOrWithoutAProduct() {
        game.launch()
        assertEquals("", game.activity.ExtendFunc("""{"methodName":"GoToRecharge","param1":"gems_100"}"""))
        assertEquals("", game.activity.ExtendFunc("""{"methodName":"GoToRecharge","param1":""}"""))
        // The pay listener starts a third purchase with no product, like the empty param1 above.
        PayClickListener.onClick(View(game.activity))
        assertTrue(idleUntil { game.callbacks("onPayError").size == 3 })
        assertEquals(
            listOf("gems_100", null, null),
            calls("/payments/sessions").map { it.json["options"].asJsonObject["externalPackId"]?.asString }.sortedBy { it == null }
        )
        assertEquals(3, calls("/transactions").size)
    }

    @Test
    fun eachServerFailureReachesOnPayErrorWithItsCode() {
        game.launch()
        BillingClient.answerPaid(true)
        for (path in listOf("/payments/sessions", "/transactions", "/payments/pingback")) {
            // Each round refuses one step with 403, so the flow stops there; clearing the
            // callbacks makes [0] this round's error.
            GameServer.refused.clear()
            GameServer.refused += path
            game.callbacks.clear()
            game.activity.Pay(pay)
            assertTrue(path, idleUntil { game.callbacks("onPayError").isNotEmpty() })
            assertEquals(403, game.callbacks("onPayError")[0][0])
        }
        // Even a paid purchase must not reach onPurchased once its pingback is refused.
        assertEquals(0, game.callbacks("onPurchased").size)
    }
}
