/*
 * Reports soft-keyboard visibility for a FragmentActivity to a Boolean callback. Construction
 * reports the current state once, registers for lifecycle events and attaches a global layout
 * listener to the root view. Each layout pass rechecks isKeyboardOpen and calls back only when the
 * result differs from the last one seen. On ON_PAUSE the layout listener is detached from the root
 * view.
 */
package tortafen.common

import android.view.ViewTreeObserver
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import util.getRootView
import util.isKeyboardOpen

internal class KeyboardEventListener(protected val activity: FragmentActivity, protected val callback: (Boolean) -> Unit) : LifecycleObserver {
  private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
    // Seeded at construction with the state that init already reports, so the first layout pass
    // does not report it again.
    private var wasVisible: Boolean = isKeyboardOpen(activity)

    override fun onGlobalLayout() {
      val willVisible = isKeyboardOpen(activity)
      // Layout passes happen far more often than keyboard changes, so an unchanged state is
      // dropped here.
      if (willVisible == wasVisible) return
      when {
        willVisible -> callback(true)
        !willVisible -> callback(false)
      }
      wasVisible = willVisible
    }
  }

  init {
    notifyKeyboardVisibility(isKeyboardOpen(activity))
    activity.lifecycle.addObserver(this)
    addLayoutListener()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  @CallSuper
  fun onLifecyclePause() {
    getRootView(activity).viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
  }

  protected fun addLayoutListener() {
    getRootView(activity).apply { viewTreeObserver.addOnGlobalLayoutListener(layoutListener) }
  }

  fun notifyKeyboardVisibility(isKeyboardOpen: Boolean) {
    when {
      isKeyboardOpen -> callback(true)
      !isKeyboardOpen -> callback(false)
    }
  }
}
