/*
 * Shows an in-game menu whose look and button set come from stored game settings, and lets the
 * user switch language. refreshUi sets the background, labels and visibility, and can run again
 * later. onViewCreated calls it first, then attaches one click handler per button and sets up the
 * language spinner. Picking a language either sends the switch request at once through
 * ApiRequestAction or, when an HTML game URL is set, first shows a ConfirmDialog. onCreate and
 * onDestroy send a matching pair of analytic events.
 */
package app.ui.actions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import kotlinx.android.synthetic.main.dialog_actions.*
import tortafen.octomobsdk.R
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import app.network2.TortaFenApi
import app.sdk.ui.BaseDialog
import app.sdk.ui.ConfirmDialog
import app.ui.language.LanguageAdapter
import util.beGone
import util.beGoneIf
import util.localized
import util.setVisibleIf
import java.util.Locale

class ActionsDialog : BaseDialog() {

    /**
     * LanguageChangeJob calls this again after a switch, so labels pick up the new language.
     * Color.parseColor throws IllegalArgumentException if bgColor cannot be parsed.
     */
    fun refreshUi() {
        rlRoot.background =
                ColorDrawable(Color.parseColor(PrefGame.bgColor))
        tvTitle.text = ""
        btAuth.text = localized("Account login")
        btBuy.text = localized("Add funds")
        btCommunity.text = localized("Community")
        btExitGame.text = localized("Close the game")
        btServer.text = localized("Server selection")
        btSupport.text = localized("Support")
        val isEmptyCommunityUrl = PrefGame.communityURL.isNullOrBlank()
        // LoginClickListener dereferences communityURL with !!, so this button must stay hidden
        // whenever the URL is null or blank.
        beGoneIf(btCommunity, isEmptyCommunityUrl || !PrefGame.showBtCommunity)
        // Support shows if either supportURL or zendeskAppId is non-blank. For example, with
        // supportURL null and zendeskAppId set the button shows, but SupportClickListener still
        // does nothing unless zendeskUrl is also set.
        val isEmptyZendeskData =  (PrefGame.supportURL.isNullOrBlank() && PrefSupport.zendeskAppId.isNullOrBlank())
        beGoneIf(btSupport, isEmptyZendeskData  || !PrefGame.showBtSupport)
        btAuth.setVisibleIf(PrefGame.showBtAuth)
        btBuy.setVisibleIf(PrefGame.showBtBuy)
        btExitGame.setVisibleIf(PrefGame.showBtExit)
        btServer.setVisibleIf(PrefGame.showBtServer)
        tvVersion.text = "TortaFen SDK v.1.2.10"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window is made transparent so that rlRoot's color drawable is the visible
        // background.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        refreshUi()
        btClose.setOnClickListener(CloseClickListener(this@ActionsDialog))
        btExitGame.setOnClickListener(ExitGameClickListener(this@ActionsDialog))
        btAuth.setOnClickListener(AuthClickListener)
        btServer.setOnClickListener(ServerClickListener)
        btBuy.setOnClickListener(PayClickListener)
        btCommunity.setOnClickListener(LoginClickListener(this@ActionsDialog))
        btSupport.setOnClickListener(SupportClickListener(this@ActionsDialog))
        setupLanguageSpinner()
    }

    fun setupLanguageSpinner() {
        // Without a context the dialog is not attached, so the spinner is left alone.
        if (context == null) return
        // With fewer than two languages there is nothing to choose, so the spinner is hidden.
        if (PrefGame.supportedLangs.size < 2) {
            beGone(spLangs)
            return
        }
        // Before login the spinner gets no adapter or listener.
        if (PrefSession.loginState == LoginState.NONE) return
        spLangs?.adapter = LanguageAdapter(requireContext())
        // The listener is detached while the current language is preselected and attached again
        // afterwards.
        spLangs?.onItemSelectedListener = null
        spLangs?.setSelection(
            (spLangs?.adapter as LanguageAdapter).languages.indexOfFirst {
                it.countryCode.equals(PrefGame.currentLang, ignoreCase = true)
            },
            false
        )
        spLangs?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                val adapter = spLangs?.adapter as LanguageAdapter
                // The code is lowercased before it is sent, so "DE" becomes "de".
                val cc = adapter.languages[position].countryCode.toLowerCase(Locale.getDefault())
                val htmlGameUrl = PrefGame.htmlGameUrl
                if (htmlGameUrl.isNullOrBlank()) {
                    // Without an HTML game the switch is sent directly, with no onDone step.
                    TortaFenApi.factory.fetchApi(
                        "https://core.",
                        ApiRequestAction(this@ActionsDialog, cc, null)
                    )
                } else {
                    // The HTML game must be restarted before the new language applies, so ask first.
                    try {
                        val ft = activity?.supportFragmentManager?.beginTransaction()
                        var prev =
                            activity?.supportFragmentManager?.findFragmentByTag("Change lang")
                        if (prev == null) {
                            val dialog = ConfirmDialog.newInstance(
                                "",
                                localized("In order to change languages, you need to restart the game. Restart now?")
                            )
                            // Cancelling resets the spinner to the stored language. Because
                            // closable is false, the user must answer.
                            dialog.onCancel = RestartPromptAction(this@ActionsDialog, dialog)
                            dialog.closable = false
                            dialog.onConfirm = ConfirmLangAction(
                                this@ActionsDialog,
                                cc,
                                dialog
                            )
                            ft?.add(dialog, "Change lang")
                            ft?.commitAllowingStateLoss()
                            // The add runs now rather than later, so the next lookup by tag
                            // already finds this dialog.
                            activity?.supportFragmentManager?.executePendingTransactions()
                        }
                    } catch (e: IllegalStateException) {
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This event pairs with actions_menu_close in onDestroy.
        sendAnalyticEvent("actions_menu_open", null)

    }

    override fun onDestroy() {
        sendAnalyticEvent("actions_menu_close", null)
        super.onDestroy()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The view is returned unattached. The synthetic view references used elsewhere resolve
        // only after this.
        return inflater.inflate(R.layout.dialog_actions, container, false)
    }

    companion object
}
