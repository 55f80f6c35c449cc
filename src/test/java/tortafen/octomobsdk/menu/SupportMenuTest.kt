/*
 * Tests the support path through Zendesk. showSupportMenu starts Zendesk from the stored keys and
 * opens the new-request screen while no requests exist, or the request list once one does. A poll,
 * run here by advancing time a minute, posts a diagnostics comment once to each request and stores
 * that request's id in PrefSupport. Zendesk is not started without a client id, and both a failed
 * request list and a missing support URL lead to the new-request screen.
 */
package tortafen.octomobsdk.menu

import android.content.Intent
import app.support.RequestListCallback
import app.support.SupportRequestCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefSupport
import zendesk.core.Zendesk
import zendesk.support.Request
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity
import java.time.Duration

class SupportMenuTest : MenuTestBase() {

    private fun started(): Intent = shadowOf(activity.application).nextStartedActivity

    /**
     * The new-request screen carries the game's name as subject, and android plus the package name
     * as tags.
     */
    private fun assertNewRequestScreen(intent: Intent) {
        assertEquals(RequestActivity::class.java.name, intent.component!!.className)
        assertEquals("Legacy of Destiny 2", intent.getStringExtra("zendesk.support.request.SUBJECT"))
        assertEquals(listOf("android", activity.packageName), intent.getStringArrayListExtra("zendesk.support.request.TAGS"))
    }

    @Test
    fun showSupportMenuOpensZendeskAndItsPollPostsTheDiagnosticsOncePerRequest() {
        start()
        sdk.showSupportMenu()
        idle() // Zendesk's first poll: no requests yet
        val intent = started()
        assertNewRequestScreen(intent)
        // the user sends the new request
        Robolectric.buildActivity(RequestActivity::class.java, intent).create()
        sdk.showSupportMenu()
        assertEquals(RequestListActivity::class.java.name, started().component!!.className)
        advance(Duration.ofMinutes(1))
        // The first poll after the request exists posts the comment; its id is the only one
        // recorded.
        waitUntil { PrefSupport.zendeskReqsIDsWithSysComment.isNotEmpty() }
        val id = PrefSupport.zendeskReqsIDsWithSysComment.single()
        val comment = backend.tickets[id]!!.single()
        // The diagnostics comment includes the bundle id and the device system name.
        assertTrue(comment.contains("BundleID = ${activity.packageName}") && comment.contains("DEVICE_SYSTEM_NAME = Android"))
        // The next poll finds the id already recorded and posts no second comment.
        advance(Duration.ofMinutes(1))
        idle()
        assertEquals(1, backend.tickets[id]!!.size)
    }

    @Test
    fun zendeskWithoutAClientIdIsNotStarted() {
        keys.getAsJsonObject("zendesk").remove("zendeskClientId")
        start()
        sdk.showSupportMenu()
        assertFalse(Zendesk.INSTANCE.isInitialized)
    }

    @Test
    fun aFailedRequestListOpensTheNewRequestScreen() {
        start()
        // onError with null still opens the new-request screen.
        SupportRequestCallback(activity).onError(null)
        assertNewRequestScreen(started())
    }

    @Test
    fun aRequestWhoseCommentIsRefusedIsNotRecorded() {
        start()
        // When the backend refuses the comment with ApiError 1300, the request id is not added to
        // the recorded set.
        RequestListCallback().onSuccess(listOf(Request(" ", "refused", listOf())))
        waitUntil { ShadowLog.getLogsForTag("ApiError").any { it.msg == "1300" } }
        assertFalse(" " in PrefSupport.zendeskReqsIDsWithSysComment)
    }

    @Test
    fun supportButtonWithoutSupportUrlUsesZendesk() {
        keys.remove("supportURL")
        start()
        sdk.showActionsMenu()
        waitUntil { fragment("Actions")?.view != null }
        fragment("Actions")!!.click(R.id.btSupport)
        assertNewRequestScreen(started())
    }
}
