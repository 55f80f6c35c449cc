/*
 * onViewCreated wires each social button to close the dialog and call the matching Auth method,
 * and wires the form buttons to submit. submit sends the email and password to the login or
 * register API. On success it saves the response, marks the session, records the email, starts
 * GameDataFetcher so the game's callback hears of the login, and closes. On failure it hides the
 * spinner and shows the error. A keyboard listener hides the social row while the keyboard is
 * open, and onDestroyView releases it. Auth must set auth before any button that uses it is
 * tapped.
 */
package app.clicks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import app.auth.flow.GameDataFetcher
import app.error2.CodedIOException
import app.network.request.RegisterRequest
import app.network2.TortaFenApi
import app.sdk.ui.BaseDialog
import tortafen.common.KeyboardEventListener
import tortafen.octomobsdk.R
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser
import util.beGoneIf
import util.beVisibleIf
import util.browse
import util.localized
import util.thenApi

/**
 * The authorization dialog: a button per social source the server allows, and the email login
 * and registration form. Auth sets [auth] before showing it.
 */
abstract class BaseAuthDialog : BaseDialog() {

    /**
     * If this is read before Auth sets it, UninitializedPropertyAccessException is thrown.
     */
    internal lateinit var auth: Auth
    /**
     * Held so that onDestroyView can stop the listener and release it together with the view.
     */
    private var keyboardListener: KeyboardEventListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_auth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button's visibility follows its PrefUI flag. A hidden button keeps its listener but
        // cannot be tapped.
        setupSocialButton(view.findViewById<Button>(R.id.btFb)!!, PrefUI.showFBLoginButton) { auth.authFb() }
        setupSocialButton(view.findViewById<Button>(R.id.btGoogle)!!, PrefUI.showGoogleLoginButton) { auth.authGoogle() }
        setupSocialButton(view.findViewById<Button>(R.id.btGooglePlay)!!, PrefUI.showGooglePlayLoginButton) { auth.authGooglePlay() }
        setupSocialButton(view.findViewById<Button>(R.id.btVk)!!, PrefUI.showVKLoginButton) { auth.authVk() }

        view.findViewById<EditText>(R.id.etEmail)!!.hint = localized("Email")
        view.findViewById<EditText>(R.id.etPassword)!!.hint = localized("Password")
        view.findViewById<Button>(R.id.btLogin)!!.apply {
            text = localized("Log in")
            setOnClickListener { submit(false) }
        }
        view.findViewById<Button>(R.id.btRegister)!!.apply {
            text = localized("Registration")
            setOnClickListener { submit(true) }
        }
        view.findViewById<Button>(R.id.btClose)!!.setOnClickListener { close() }

        // This is read once, when the view is built. beGoneIf gets true for a null or blank URL,
        // so the link is hidden then.
        val restoreUrl = PrefGame.passwordRestoreURL
        view.findViewById<TextView>(R.id.tvRestore)!!.apply {
            text = localized("Forgot password?")
            beGoneIf(this, restoreUrl.isNullOrBlank())
            setOnClickListener { browse(this@BaseAuthDialog, restoreUrl!!, true) }
        }

        // The social buttons make room for the form while the keyboard is open.
        keyboardListener = KeyboardEventListener(requireActivity()) { isOpen ->
            this.view?.findViewById<View>(R.id.llSocial)?.let { beGoneIf(it, isOpen) }
        }
    }

    override fun onDestroyView() {
        // The listener is stopped together with the view, so its callback does not keep working on
        // a view that is gone.
        keyboardListener?.onLifecyclePause()
        keyboardListener = null
        super.onDestroyView()
    }

    /**
     * The dialog closes before login starts, so the social flow runs with this dialog already
     * dismissed.
     */
    private fun setupSocialButton(button: Button, shown: Boolean, login: () -> Unit) {
        beVisibleIf(button, shown)
        button.setOnClickListener {
            close()
            login()
        }
    }

    /** Sends the form to the login or register API; success loads the game data and closes. */
    private fun submit(register: Boolean) {
        // Once the view is destroyed, a tap sends nothing.
        val root = view ?: return
        // Only the email is trimmed. The password is sent exactly as typed, spaces included.
        val email = root.findViewById<EditText>(R.id.etEmail)!!.text.toString().trim()
        val request = RegisterRequest(
            password = root.findViewById<EditText>(R.id.etPassword)!!.text.toString(),
            email = email
        )
        // Any earlier error is cleared and the spinner is shown before the request goes out.
        showError(null)
        setLoading(true)
        TortaFenApi.factory.fetchApi { api ->
            val call = if (register) {
                api.register(PrefGame.getPlatformName(), request, PrefGame.gameBundle)
            } else {
                api.login(PrefGame.getPlatformName(), request, PrefGame.gameBundle)
            }
            // On success the spinner is left on, because the dialog closes right after.
            thenApi(call, { response: AuthResponse ->
                response.saveToPref()
                // LoginState names no email login; like any other unlisted way in it counts as
                // GUEST.
                PrefSession.loginState = LoginState.GUEST
                // The trimmed email is stored only after the server has accepted the login or
                // registration.
                PrefUser.email = email
                // The success block of GameDataFetcher is empty. The fetcher applies the game data
                // to auth.callBack on its own.
                TortaFenApi.factory.fetchApi("https://core.", GameDataFetcher(auth.callBack) {})
                // The dialog closes right away and does not wait for the game data.
                close()
            }, { e: CodedIOException ->
                // The message is the API error's localized text when the server sent one.
                setLoading(false)
                showError(e.localizedMessage)
            })
        }
    }

    private fun setLoading(loading: Boolean) {
        // Does nothing once the view is gone.
        view?.findViewById<ProgressBar>(R.id.pb)?.let { beVisibleIf(it, loading) }
    }

    private fun showError(message: String?) {
        view?.findViewById<TextView>(R.id.tvError)?.let {
            it.text = message
            // A null or blank message hides the error text, so showError(null) clears it.
            beVisibleIf(it, !message.isNullOrBlank())
        }
    }
}
