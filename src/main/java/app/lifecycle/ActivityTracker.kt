/*
 * Listens to every activity lifecycle event of the app but acts only on resume: each time an
 * activity comes to the foreground, it has the SDK's auth feature check internet connectivity.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth

object ActivityTracker: Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(p0: Activity) {

    }

    override fun onActivityStarted(p0: Activity) {
    }

    override fun onActivityDestroyed(p0: Activity) {
    }

    override fun onActivityStopped(p0: Activity) {

    }

    override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {

    }

    override fun onActivityCreated(p0: Activity, p1: Bundle?) {
    }

    override fun onActivityResumed(p0: Activity) {
        // Skipped until the SDK reports that it is ready.
        if (TortaFen.getInstance().isReadyForUse()) {
            TortaFen.getInstance().auth.checkInternet()
        }
    }
}
