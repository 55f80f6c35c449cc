/*
 * Initializes Google Mobile Ads for the given application using the stored AdMob app id.
 */
package tortafen.octomobsdk.features.ads

import android.app.Application
import com.google.android.gms.ads.MobileAds
import tortafen.octomobsdk.shared.PrefUser

internal class ADs (val application: Application) {
    
    internal fun initAds() {    
        MobileAds.initialize(application, PrefUser.adMobAppId)
    }
}
