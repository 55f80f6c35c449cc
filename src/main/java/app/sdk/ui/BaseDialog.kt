package app.sdk.ui

import androidx.fragment.app.DialogFragment

/**
 * Base of the SDK's dialogs: closing never throws after the activity saved its state, and the
 * views a dialog caches are dropped with its view.
 */
abstract class BaseDialog : DialogFragment() {

    open fun clearCachedViews() {}

    fun close() {
        dismissAllowingStateLoss()
    }

    fun dismissDialog() {
        if (isAdded) close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
