/*
 * Replaces MobileAds.initialize(context, appId) under Robolectric. Each call appends its app id to
 * appIds, then calls the real static method through Original, marked @Direct, so Mobile Ads still
 * starts. appIds lives in the companion and is never cleared here, so it gathers the ids of every
 * test in the run; RegisterTest reads its last entry.
 */
package tortafen.octomobsdk.testing

import android.content.Context
import com.google.android.gms.ads.MobileAds
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static

/** Notes the app id each Mobile Ads start gets (robolectric.properties shadows), then starts Mobile Ads itself. */
@Implements(MobileAds::class)
class RecordedMobileAds {
    companion object {
        val appIds = mutableListOf<String?>()

        @JvmStatic
        @Implementation
        fun initialize(context: Context, appId: String?) {
            appIds += appId
            reflector(Original::class.java).initialize(context, appId)
        }
    }

    @ForType(MobileAds::class)
    interface Original {
        @Static
        @Direct
        fun initialize(context: Context, appId: String?)
    }
}
