/*
 * Drives the SDK's sign-in end to end under Robolectric. Each test opens the auth dialog or sheet,
 * answers the external sign-in screen by feeding a built activity result into sdk.activityResult,
 * and then checks three things: the callback log in calls, the stored session and user prefs, and
 * the users the backend double holds. waitUntil and advance move the test on until a condition
 * holds or a span of time has passed, so network replies and delayed tasks finish before
 * assertions run. Several tests change backend flags and put them back in finally blocks, so later
 * registrations see the defaults.
 */
package tortafen.octomobsdk.auth

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.auth.common.launcher.AuthLauncher
import app.auth.twitch.TwitchAuthHandler
import app.clicks.BaseAuthDialog
import app.sdk.ui.ConfirmDialog
import app.sdk.ui.auth.AuthDialog
import app.sdk.ui.auth.AuthSheetDialog
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.gson.JsonObject
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tortafen.authsocial.SocialAuthCallbacks
import tortafen.authsocial.core.model.AuthResult2
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.DialogType
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.testing.SdkTest
import java.time.Duration
import java.util.Base64
import java.util.Date
import java.util.UUID

class AuthTest : SdkTest() {

    /**
     * A getter, so each use reads the current activity's fragment manager rather than one captured
     * when the test object was built.
     */
    private val fragments get() = activity.supportFragmentManager
    /**
     * The live keys object of the current game's app config; addProperty on it changes what the
     * next registration receives, as the first test does with showVKLoginButton.
     */
    private val keys: JsonObject get() = backend.app(PrefGame.gameBundle).keys
    /**
     * The safe cast yields null when no auth dialog is shown, which the waitUntil loops rely on.
     */
    private fun dialog() = fragments.findFragmentByTag("Auth") as? BaseAuthDialog
    private fun inform() = fragments.findFragmentByTag("Inform") as? ConfirmDialog
    /**
     * click and type reach into the inflated view, so they need onViewCreated to have run;
     * openDialog waits for that.
     */
    private fun BaseAuthDialog.click(id: Int) = requireView().findViewById<View>(id).performClick()
    private fun BaseAuthDialog.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)
    private fun user() = backend.gameUserByGuid(PrefSession.gameUserGUID)
    /**
     * Eight characters of a random UUID keep ids and emails distinct from run to run, so users
     * left in the backend double never collide.
     */
    private fun uid() = UUID.randomUUID().toString().take(8)
    private fun json(text: String) = Gson().fromJson(text, JsonObject::class.java)

    /**
     * First waits for any earlier auth dialog to go, since a second auth call while one is showing
     * only logs a message. Then it waits for the new view so its buttons can be clicked.
     */
    private fun openDialog(type: DialogType = DialogType.BASIC): BaseAuthDialog {
        waitUntil { dialog() == null }
        sdk.auth.auth(type)
        waitUntil { dialog()?.view != null }
        return dialog()!!
    }

    /** Runs the sign-in, then waits for the login it brings: onUserAuthSuccess with the game data's user. */
    private fun login(state: LoginState, signIn: () -> Unit) {
        // Only entries added after this index count, so an auth: entry from an earlier login
        // cannot end the wait.
        val n = calls.size
        signIn()
        waitUntil { calls.drop(n).any { it.startsWith("auth:") } }
        // The newest auth: entry must carry the session's current GUID and signature, so the
        // callback reported exactly the session that was stored.
        assertEquals("auth:${PrefSession.gameUserGUID}:${PrefSession.gameSig}", calls.last { it.startsWith("auth:") })
        assertEquals(state, PrefSession.loginState)
    }

    /** The button's sign-in screen answers with the Google account (as Google Sign-In's hub activity does). */
    private fun googleSignIn(button: Int, account: String) {
        // The click makes the module call startActivityForResult; Robolectric records that intent,
        // and its request code is used to answer (9001 for Google, 9002 for Play Games).
        openDialog().click(button)
        val started = shadowOf(activity).nextStartedActivityForResult
        // Wraps the caller's fields into the account JSON and sets an expirationTime far ahead.
        val json = "{$account,\"expirationTime\":${Long.MAX_VALUE / 2000},\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}"
        sdk.activityResult(started.requestCode, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json)))
    }

    /** Facebook's login screen answers with the user's token, or is closed for a null id. */
    private fun facebookSignIn(userId: String?) {
        openDialog().click(R.id.btFb)
        val started = shadowOf(activity).nextStartedActivityForResult
        // A null id answers with RESULT_CANCELED and no data, which FacebookModule reports as its
        // cancellation failure.
        if (userId == null) return sdk.activityResult(started.requestCode, Activity.RESULT_CANCELED, null)
        // The login request is read back from the started intent, so the result answers the very
        // request the login screen was opened with.
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // The token's app id is the stored Facebook key; fb-token is the access token the module
        // hands on.
        val token = AccessToken("fb-token", PrefUser.facebookKey, userId, listOf("email"), null, null, null, Date(Long.MAX_VALUE / 2), null, null)
        // Reflection on a nested class of the Facebook SDK's LoginClient builds a Parcelable token
        // result of the type the result intent carries.
        val result = Class.forName("com.facebook.login.LoginClient\$Result").getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        sdk.activityResult(started.requestCode, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
    }

    @Test
    fun authShowsTheDialogOrTheSheetWithTheButtonsTheServerAllows() {
        // VK is hidden only for this registration; finally restores the flag even if registration
        // throws.
        keys.addProperty("showVKLoginButton", false)
        try {
            registerAsGuest()
        } finally {
            keys.addProperty("showVKLoginButton", true)
        }
        val sheet = openDialog(DialogType.SHEET)
        assertTrue(sheet is AuthSheetDialog)
        // The visibilities follow the order of the id list: Facebook, Google and Play Games are
        // visible, and VK is gone as the server asked.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(R.id.btFb, R.id.btGoogle, R.id.btGooglePlay, R.id.btVk).map { sheet.requireView().findViewById<View>(it).visibility })
        // The second auth call only logs; the next assert shows the sheet is still the only auth
        // dialog.
        sdk.auth.auth(DialogType.BASIC)
        waitUntil { ShadowLog.getLogsForTag("TortaFen.Auth").any { it.msg == "Authorization dialog is already showing." } }
        assertEquals(listOf(sheet), fragments.fragments.filterIsInstance<BaseAuthDialog>())

        // Closing the sheet lets the first wait in openDialog pass.
        sheet.click(R.id.btClose)
        val basic = openDialog(DialogType.BASIC)
        assertTrue(basic is AuthDialog)
        basic.click(R.id.tvRestore)
        // The restore link starts an activity whose data is the password restore URL from the game
        // prefs.
        assertEquals(PrefGame.passwordRestoreURL, shadowOf(activity.application).nextStartedActivity.dataString)
    }

    @Test
    fun emailRegistrationAndLoginThroughTheDialog() {
        registerAsGuest()
        // The guest record is kept to show that registering with email upgrades the same GUID
        // rather than creating a user.
        val guest = user()
        val email = "p${uid()}@mail.example"
        // Email registration still ends in LoginState.GUEST; only the account's email changes.
        login(LoginState.GUEST) {
            openDialog().apply { type(R.id.etEmail, email); type(R.id.etPassword, "secret1") }.click(R.id.btRegister)
        }
        assertEquals(guest.guid, user().guid)
        assertEquals(email, user().account.email)

        val d = openDialog().apply { type(R.id.etEmail, email); type(R.id.etPassword, "wrong1") }
        // A wrong password shows the error text and keeps the dialog open, so the same dialog is
        // used for the retry.
        d.click(R.id.btLogin)
        val error = d.requireView().findViewById<TextView>(R.id.tvError)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals("Oops! Check email address or password.", error.text.toString())
        login(LoginState.GUEST) { d.type(R.id.etPassword, "secret1"); d.click(R.id.btLogin) }
        assertEquals(email, user().account.email)
    }

    @Test
    fun socialModulesLogInThroughExternalLogin() {
        registerAsGuest()
        val guest = user()
        // A random six-digit VK id; the backend double answers the access token vk-<id> with the
        // profile registered below.
        val vkId = (100000..999999).random()
        backend.socialUsers["vk-$vkId"] = json(
            "{\"id\":$vkId,\"first_name\":\"Ivan\",\"last_name\":\"Petrov\",\"nickname\":\"ivp\",\"bdate\":\"1.2.1990\",\"photo_max\":\"https://vk.example/p.jpg\"}")
        login(LoginState.VKONTAKTE) {
            openDialog().click(R.id.btVk)
            val started = shadowOf(activity).nextStartedActivityForResult
            // The VK result carries the access token, user id and email as intent extras.
            sdk.activityResult(started.requestCode, Activity.RESULT_OK,
                Intent().putExtra("access_token", "vk-$vkId").putExtra("user_id", "$vkId").putExtra("email", "ivan@mail.example"))
        }
        assertEquals(guest.guid, user().guid)
        // The full name joins the first and last names, and the email comes from the result extra,
        // which the profile JSON does not contain.
        assertEquals(listOf("VK", "$vkId", "Ivan Petrov", "ivp", "1.2.1990", "https://vk.example/p.jpg", "ivan@mail.example"),
            with(PrefUser) { listOf(platform, userIdSocial, userNikNameSocial, userNikName, birthday, profilePicture, email) })

        val fbId = "fb" + uid()
        login(LoginState.FACEBOOK) { facebookSignIn(fbId) }
        assertEquals(fbId, PrefUser.userIdSocial)

        val sub = "g" + uid()
        val claims = "{\"sub\":\"$sub\",\"name\":\"Ann Lee\",\"email\":\"ann@mail.example\"}"
        // The claims are base64url-encoded without padding into the middle part of the
        // dot-separated id token, so the backend double can read sub, name and email from it.
        val idToken = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".s"
        login(LoginState.GOOGLE) { googleSignIn(R.id.btGoogle, "\"id\":\"1$sub\",\"tokenId\":\"$idToken\"") }
        // The stored social id is sub, while the account id is 1 followed by sub, so the id comes
        // from the token's claims.
        assertEquals(listOf(sub, "Ann Lee", "ann@mail.example"), listOf(PrefUser.userIdSocial, PrefUser.userNikNameSocial, PrefUser.email))

        val playId = "p" + uid()
        login(LoginState.GOOGLE_PLAY) { googleSignIn(R.id.btGooglePlay, "\"id\":\"$playId\",\"displayName\":\"Bob\",\"serverAuthCode\":\"c1\"") }
        assertEquals(listOf(playId, "Bob"), listOf(PrefUser.userIdSocial, PrefUser.userNikNameSocial))
        // Every social login kept the original guest user.
        assertEquals(guest.guid, user().guid)
    }

    @Test
    fun mergeConflictAsksAndRetriesWithForce() {
        registerAsGuest()
        val linked = user()
        val playId = "p" + uid()
        val account = "\"id\":\"$playId\",\"serverAuthCode\":\"c1\""
        // The Play Games account is first linked to the guest, then logout starts a new guest, so
        // signing in with that account again meets a different user.
        login(LoginState.GOOGLE_PLAY) { googleSignIn(R.id.btGooglePlay, account) }
        login(LoginState.GUEST) { sdk.auth.logout() }
        val guest = user()
        assertNotEquals(linked.guid, guest.guid)

        val n = calls.size
        // The same account on the new guest brings up the Inform confirm dialog instead of a
        // login.
        googleSignIn(R.id.btGooglePlay, account)
        waitUntil { inform()?.view != null }
        inform()!!.requireView().findViewById<View>(R.id.btCancel).performClick()
        // After Cancel and two seconds, nothing was added to calls and the session still belongs
        // to the new guest.
        advance(Duration.ofSeconds(2))
        assertEquals(n, calls.size)
        assertEquals(guest.guid, PrefSession.gameUserGUID)

        login(LoginState.GOOGLE_PLAY) {
            googleSignIn(R.id.btGooglePlay, account)
            waitUntil { inform()?.view != null }
            // Confirm retries the login with force, which moves the session to the linked user.
            inform()!!.requireView().findViewById<View>(R.id.btConfirm).performClick()
        }
        assertEquals(linked.guid, user().guid)
    }

    @Test
    fun failuresReachOnUserAuthFailure() {
        sdk.register(activity, callback)
        sdk.auth.authVk()
        // authVk reports at once: calls.last() already holds the failure right after the call,
        // while the guest login from register completes afterwards.
        assertEquals("authFailure:Vkontakte auth is not configured!", calls.last())
        waitUntil { calls.any { it.startsWith("auth:") } }

        // Cancelling Facebook's screen reaches onUserAuthFailure with FacebookModule's cancel
        // text.
        facebookSignIn(null)
        waitUntil { "authFailure:User has cancelled the job." in calls }

        // Repointing the connectivity probe property makes auth() fail with no internet and leave
        // no dialog; finally restores the property.
        System.setProperty("tortafen.connectivity.probe", "127.0.0.1:1")
        try {
            sdk.auth.auth()
            waitUntil { "authFailure:Internet connection required." in calls }
        } finally {
            System.setProperty("tortafen.connectivity.probe", "127.0.0.1:443")
        }
        assertNull(dialog())

        // the backend refuses a login without a token (not a merge conflict)
        googleSignIn(R.id.btGooglePlay, "\"id\":\"p${uid()}\"")
        // Without serverAuthCode, GooglePlayModule hands on an empty token, and the failure text
        // comes from the backend.
        waitUntil { "authFailure:Fill all required fields, please." in calls }
    }

    @Test
    fun logoutStartsANewGuestSession() {
        // With htmlGame on, registration shows the HTML game fragment; the flag is reset before
        // any assertion can fail.
        backend.app(PrefGame.gameBundle).htmlGame = true
        try {
            registerAsGuest()
        } finally {
            backend.app(PrefGame.gameBundle).htmlGame = false
        }
        waitUntil { fragments.findFragmentByTag("HTML") != null }
        // The client id, auth token and refresh token must each be non-null and different after
        // logout.
        val before = listOf(PrefUser.internalClientId, PrefSession.authToken, PrefSession.refreshToken)
        login(LoginState.GUEST) {
            // logout clears the login state and the HTML game URL before the new guest login
            // arrives.
            sdk.auth.logout()
            assertEquals(LoginState.NONE, PrefSession.loginState)
            assertNull(PrefGame.htmlGameUrl)
        }
        assertNull(fragments.findFragmentByTag("HTML"))
        val after = listOf(PrefUser.internalClientId, PrefSession.authToken, PrefSession.refreshToken)
        before.zip(after).forEach { (b, a) -> assertTrue(a != null && a != b) }
    }

    @Test
    fun aReturningGuestIsAskedToLogInFiveSecondsAfterRegister() {
        registerAsGuest()
        // The first registration is never prompted: six seconds pass with no dialog.
        advance(Duration.ofSeconds(6))
        assertNull(inform())
        sdk.register(activity, callback)
        advance(Duration.ofSeconds(4))
        assertNull(inform())
        // After the second register, the prompt appears between the fourth and fifth second.
        advance(Duration.ofSeconds(1))
        val prompt = inform()!!
        assertEquals("Hey Guest!", prompt.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        prompt.requireView().findViewById<View>(R.id.btConfirm).performClick()
        // Yes opens the auth window
        waitUntil { dialog() is AuthDialog }
    }

    @Test
    fun twitchLoginYieldsTheUserThroughTheUsersApi() {
        registerAsGuest()
        // Results and errors share one list, so single() fails loudly with the error if sign-in
        // failed.
        val results = mutableListOf<Any>()
        val handler = TwitchAuthHandler(activity).apply {
            config.clientId = "tw-client"
            config.redirectUri = "https://game.example/twitch"
            auth = SocialAuthCallbacks({ results += it }, { results += it })
        }
        handler.login()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The handler must start its launcher with request code 105, and the answer below is sent
        // back with that code.
        assertEquals(105, started.requestCode)
        assertTrue(started.intent.getStringExtra("uri")!!.startsWith(
            "https://id.twitch.tv/oauth2/authorize?client_id=tw-client&response_type=code&redirect_uri=https://game.example/twitch&state="))

        val code = uid()
        backend.socialUsers["at-$code"] = json("{\"id\":\"tw$code\",\"display_name\":\"Streamer\",\"email\":\"s@mail.example\"}")
        // The launcher is built from the very intent the handler started, so it gets the same uri
        // extra.
        val launcher = Robolectric.buildActivity(AuthLauncher::class.java, started.intent).setup().get()
        val web = (launcher.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as WebView
        assertEquals(started.intent.getStringExtra("uri"), shadowOf(web).lastLoadedUrl)
        // The redirect with a code is intercepted (true), which makes the launcher finish with
        // that code.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://game.example/twitch?code=$code&state=x"))
        waitUntil { launcher.isFinishing }
        // The launcher's result is handed to the handler by hand, as a host activity would pass it
        // on.
        handler.onActivityResult(105, shadowOf(launcher).resultCode, shadowOf(launcher).resultIntent)
        waitUntil { results.isNotEmpty() }
        val user = results.single() as? AuthResult2 ?: throw AssertionError(results.single() as Throwable)
        // The token handed on is the backend double's access token at-<code>, not the code itself.
        assertEquals(listOf("tw$code", "Streamer", "s@mail.example", "at-$code"), user.run { listOf(userId, fullName, email, token) })
    }
}
