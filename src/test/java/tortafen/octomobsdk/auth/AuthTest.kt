package tortafen.octomobsdk.auth

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.clicks.BaseAuthDialog
import app.sdk.ui.ConfirmDialog
import app.sdk.ui.auth.AuthDialog
import app.sdk.ui.auth.AuthSheetDialog
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.DialogType
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.testing.SdkTest
import java.util.Base64
import java.util.Date
import java.util.UUID

class AuthTest : SdkTest() {

    private val fragments get() = activity.supportFragmentManager
    private fun dialog() = fragments.findFragmentByTag("Auth") as? BaseAuthDialog
    private fun BaseAuthDialog.click(id: Int) = requireView().findViewById<View>(id).performClick()
    private fun user() = backend.gameUserByGuid(PrefSession.gameUserGUID)

    /** Opens the dialog and waits for it; the returned count marks the calls seen so far. */
    private fun openDialog(type: DialogType = DialogType.BASIC): BaseAuthDialog {
        sdk.auth.auth(type)
        waitUntil { dialog()?.view != null }
        return dialog()!!
    }

    private fun awaitLogin(since: Int, state: LoginState) {
        waitUntil { calls.drop(since).any { it.startsWith("auth:") } }
        assertEquals("auth:${PrefSession.gameUserGUID}:${PrefSession.gameSig}", calls.last { it.startsWith("auth:") })
        assertEquals(state, PrefSession.loginState)
    }

    @Test
    fun authShowsTheDialogOrTheSheetWithTheButtonsTheServerAllows() {
        val keys = backend.app(activity.packageName).keys
        keys.addProperty("showVKLoginButton", false)
        try {
            registerAsGuest()
        } finally {
            keys.addProperty("showVKLoginButton", true)
        }
        val sheet = openDialog(DialogType.SHEET)
        assertTrue(sheet is AuthSheetDialog)
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.btVk).visibility)
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.btFb).visibility)
        sdk.auth.auth(DialogType.BASIC)
        waitUntil { fragments.fragments.size >= 1 }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf(sheet), fragments.fragments.filterIsInstance<BaseAuthDialog>())
        sheet.click(R.id.btClose)
        assertTrue(openDialog(DialogType.BASIC) is AuthDialog)
        dialog()!!.click(R.id.tvRestore)
        assertEquals(PrefGame.passwordRestoreURL, shadowOf(activity.application).nextStartedActivity.dataString)
    }

    @Test
    fun emailRegistrationAndLoginThroughTheDialog() {
        registerAsGuest()
        val email = "p${UUID.randomUUID().toString().take(8)}@mail.example"
        var d = openDialog()
        d.requireView().findViewById<EditText>(R.id.etEmail).setText(email)
        d.requireView().findViewById<EditText>(R.id.etPassword).setText("secret1")
        val n = calls.size
        d.click(R.id.btRegister)
        awaitLogin(n, LoginState.GUEST)
        assertEquals(email, user().account.email)
        waitUntil { dialog() == null }

        d = openDialog()
        d.requireView().findViewById<EditText>(R.id.etEmail).setText(email)
        d.requireView().findViewById<EditText>(R.id.etPassword).setText("wrong1")
        d.click(R.id.btLogin)
        val error = d.requireView().findViewById<TextView>(R.id.tvError)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals("Oops! Check email address or password.", error.text.toString())
        d.requireView().findViewById<EditText>(R.id.etPassword).setText("secret1")
        val m = calls.size
        d.click(R.id.btLogin)
        awaitLogin(m, LoginState.GUEST)
        assertEquals(email, user().account.email)
    }

    private fun jwt(claims: String) =
        "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".sig"

    @Test
    fun googleLoginThroughFirebase() {
        registerAsGuest()
        val guest = user()
        openDialog().click(R.id.btGoogle)
        val started = shadowOf(activity).nextStartedActivityForResult
        val id = UUID.randomUUID().toString()
        val account = GoogleSignInAccount.zaa("{\"id\":\"g$id\",\"tokenId\":\"${jwt("{\"sub\":\"$id\",\"name\":\"Ann Lee\",\"email\":\"ann@mail.example\"}")}\",\"expirationTime\":${Long.MAX_VALUE / 2000},\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}")
        val n = calls.size
        sdk.activityResult(started.requestCode, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        awaitLogin(n, LoginState.GOOGLE)
        assertEquals(guest.guid, user().guid)
        assertEquals(listOf(id, "Ann Lee", "ann@mail.example", "GOOGLE"), listOf(PrefUser.userIdSocial, PrefUser.userNikNameSocial, PrefUser.email, PrefUser.platform))
    }

    @Test
    fun facebookLogin() {
        registerAsGuest()
        openDialog().click(R.id.btFb)
        val started = shadowOf(activity).nextStartedActivityForResult
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val token = AccessToken("fb-token", PrefUser.facebookKey, "fb${UUID.randomUUID()}", listOf("public_profile", "email"), null, null, null, Date(Long.MAX_VALUE / 2), null, null)
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        val n = calls.size
        sdk.activityResult(started.requestCode, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        awaitLogin(n, LoginState.FACEBOOK)
        assertEquals(token.userId, PrefUser.userIdSocial)
    }

    @Test
    fun googlePlayLogin() {
        registerAsGuest()
        openDialog().click(R.id.btGooglePlay)
        val started = shadowOf(activity).nextStartedActivityForResult
        val id = "gp" + UUID.randomUUID()
        val account = GoogleSignInAccount.zaa("{\"id\":\"$id\",\"displayName\":\"Bob\",\"serverAuthCode\":\"code-1\",\"expirationTime\":${Long.MAX_VALUE / 2000},\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}")
        val n = calls.size
        sdk.activityResult(started.requestCode, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        awaitLogin(n, LoginState.GOOGLE_PLAY)
        assertEquals(listOf(id, "Bob"), listOf(PrefUser.userIdSocial, PrefUser.userNikNameSocial))
    }

    @Test
    fun logoutStartsANewGuestSession() {
        registerAsGuest()
        val uuid = PrefUser.internalClientId
        val token = PrefSession.authToken
        sdk.auth.logout()
        assertTrue(uuid != PrefUser.internalClientId)
        waitUntil { PrefSession.authToken != null }
        assertTrue(token != PrefSession.authToken)
        assertEquals(LoginState.GUEST, PrefSession.loginState)
    }

    @Test
    fun guestPrompt() {
        registerAsGuest()
        sdk.register(activity, callback)
        advance(java.time.Duration.ofSeconds(5))
        val prompt = fragments.findFragmentByTag("Inform") as ConfirmDialog
        assertEquals("Hey Guest!", prompt.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
