package app.core.purchase.flow

/**
 * The purchase type as the billing window names it (buy://sku/pack?type=...).
 */
enum class PurchaseType(val value: String) {
    CONSUMABLE("consumable")
}
