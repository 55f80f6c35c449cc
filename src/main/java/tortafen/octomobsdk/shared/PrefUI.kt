/*
 * Persists which login buttons appear; each flag defaults to true, so every button shows until set
 * false.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefUI : KotprefModel() {
     var showFBLoginButton by booleanPref (true)
     var showGoogleLoginButton by booleanPref (true)
     var showGooglePlayLoginButton by booleanPref (true)
     var showVKLoginButton by booleanPref (true)
}
