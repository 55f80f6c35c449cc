/*
 * getSkuInfo fills the receiver's fields from the store's details instead of building a new
 * object. Callers start from an empty SkuInfo() and get that same instance back, filled. If the
 * details are null, the instance is left unchanged and null is returned, so callers must check for
 * null before using the result.
 */
package app.purchase.flow

import com.anjlab.android.iab.v3.SkuDetails

/**
 * Product or subscription details from Google Play, as the game receives them.
 */
data class SkuInfo(var productId: String? = null,
                   var title: String? = null,
                   var description: String? = null,
                   var isSubscription: Boolean? = null,
                   var currency: String? = null,
                   var priceValue: Double? = null,
                   var priceLong: Long? = null,
                   var priceText: String? = null,
                   var subscriptionPeriod: String? = null,
                   var subscriptionFreeTrialPeriod: String? = null,
                   var haveTrialPeriod: Boolean? = null,
                   var introductoryPriceValue: Double? = null,
                   var introductoryPriceLong: Long? = null,
                   var introductoryPriceText: String? = null,
                   var introductoryPricePeriod: String? = null,
                   var haveIntroductoryPeriod: Boolean? = null,
                   var introductoryPriceCycles: Int? = null) {

    /**
     * Fills this instance from the store's details and returns it; null details (unknown sku or
     * no answer from the store) give null.
     */
    fun getSkuInfo(details: SkuDetails?): SkuInfo? {
        // Returning before any assignment leaves every field as it was.
        if (details == null) {
            return null
        }
        // All 17 fields are overwritten, so nothing is left over from an earlier fill of the same
        // instance.
        productId = details.productId
        title = details.title
        description = details.description
        isSubscription = details.isSubscription
        currency = details.currency
        priceValue = details.priceValue
        priceLong = details.priceLong
        priceText = details.priceText
        subscriptionPeriod = details.subscriptionPeriod
        subscriptionFreeTrialPeriod = details.subscriptionFreeTrialPeriod
        haveTrialPeriod = details.haveTrialPeriod
        introductoryPriceValue = details.introductoryPriceValue
        introductoryPriceLong = details.introductoryPriceLong
        introductoryPriceText = details.introductoryPriceText
        introductoryPricePeriod = details.introductoryPricePeriod
        haveIntroductoryPeriod = details.haveIntroductoryPeriod
        introductoryPriceCycles = details.introductoryPriceCycles
        // This is the same instance the method was called on, so any other reference to it sees
        // the new values too.
        return this
    }
}
