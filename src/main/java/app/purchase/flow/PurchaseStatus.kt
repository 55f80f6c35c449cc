package app.purchase.flow

/**
 * The store's purchase state, as the game receives it in a Transaction.
 */
enum class PurchaseStatus {
    PurchasedSuccessfully,
    Canceled,
    Refunded,
    SubscriptionExpired
}
