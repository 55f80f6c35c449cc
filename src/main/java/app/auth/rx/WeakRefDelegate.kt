package app.auth.rx

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Property delegate that reads its value from a weak reference
 */
class WeakRefDelegate<T: Any>(private var ref: WeakReference<T>) {

    /**
     * Returns null once the referent has been garbage collected, so callers must handle null.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return ref.get()
    }
}
