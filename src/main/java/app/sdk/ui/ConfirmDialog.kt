/*
 * Builds a yes/no prompt whose title and message live in the fragment arguments, while the
 * callbacks and the closable flag are plain fields set on the instance after newInstance.
 * onViewCreated reads all of them and hands each button a listener that holds the dialog.
 */
package app.sdk.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.clicks.BackClickListener
import app.clicks.PrimaryActionClickListener
import app.clicks.SecondaryActionClickListener
import tortafen.octomobsdk.R
import util.setVisibleIf

/**
 * Yes/no prompt. Yes runs onConfirm, no runs onCancel, and either then dismisses the dialog. A dialog
 * that is not closable has no close button and ignores back and outside taps, so the user has to
 * answer.
 */
class ConfirmDialog : BaseDialog() {

    var onConfirm: () -> Unit = {}
    var onCancel: () -> Unit = {}
    /**
     * Read only in onViewCreated, so it must be set before the dialog is shown. None of these
     * three fields is kept in the arguments, so a recreated instance starts from the defaults.
     */
    var closable: Boolean = true

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        fun newInstance(title: String, message: String): ConfirmDialog {
            val dialog = ConfirmDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
            }
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // false also blocks back and outside taps, since DialogFragment applies isCancelable to
        // its dialog.
        isCancelable = closable
        view.findViewById<TextView>(R.id.tvTitle)!!.text = arguments?.getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.tvMessage)!!.text = arguments?.getString(ARG_MESSAGE)
        view.findViewById<View>(R.id.btConfirm)!!.setOnClickListener(PrimaryActionClickListener(this))
        view.findViewById<View>(R.id.btCancel)!!.setOnClickListener(SecondaryActionClickListener(this))
        val btClose = view.findViewById<View>(R.id.btClose)!!
        btClose.setVisibleIf(closable)
        btClose.setOnClickListener(BackClickListener(this))
    }
}
