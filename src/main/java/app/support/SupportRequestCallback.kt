/*
 * Opens a Zendesk screen based on whether the user already has support requests. With none, it
 * opens a new request form whose subject is the app label and whose tags are "android" and the
 * game bundle. Otherwise it opens the request list.
 */
package app.support

import android.content.Context
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import tortafen.octomobsdk.shared.PrefGame
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity

class SupportRequestCallback(private val context: Context) : ZendeskCallback<Any>() {
    override fun onSuccess(o: Any?) {
        // If o is non-null but not a List, this cast throws ClassCastException.
        val requests = o as List<*>?
        // No existing requests: open a new request form, otherwise show the request list
        if(requests == null || requests.isEmpty()) RequestActivity.builder()
            .withRequestSubject(
                context.applicationInfo.loadLabel(
                    context.packageManager
                ).toString())
            .withTags("android", PrefGame.gameBundle)
            .show(context)
        else RequestListActivity.builder().show(context)
    }

    /**
     * When the lookup fails, it falls back to the same new request form so the user can still file
     * a request.
     */
    override fun onError(error: ErrorResponse?) {
        RequestActivity.builder()
            .withRequestSubject(context.applicationInfo.loadLabel(context.packageManager).toString())
            .withTags("android", PrefGame.gameBundle)
            .show(context)
    }
}
