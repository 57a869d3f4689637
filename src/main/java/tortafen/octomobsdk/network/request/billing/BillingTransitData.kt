package tortafen.octomobsdk.network.request.billing

/**
 * The game's own data for a purchase, carried through the payment session as its transit.
 */
class BillingTransitData(val data: Map<String, Any?>)
