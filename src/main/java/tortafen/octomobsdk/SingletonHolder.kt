/*
 * getInstance reads the volatile field without locking. If the field is still null, it reads it
 * again under the lock and throws PaymentException rather than creating an instance.
 */
package tortafen.octomobsdk

import android.app.Application
import app.error2.PaymentException

// Holds one instance built by the creator; init() must run before getInstance().
open class SingletonHolder<out T : Any, in App : Application, in SECRET : String, in URL : String>(creator: (App, SECRET, URL) -> T) {
  @Volatile
  private var instance: T? = null

  private var creator: ((App, SECRET, URL) -> T)? = creator

  fun getInstance(): T {
    val i = instance
    if (i != null) return i
    return synchronized(this) {
      instance ?: throw PaymentException("Please, init() the TortaFen SDK first.")
    }
  }

  fun init(app: App, secret: SECRET, baseUrl: URL) {
    // The creator is dropped after the first init, so a second init call fails at the !!.
    instance = creator!!(app, secret, baseUrl)
    creator = null
  }
}
