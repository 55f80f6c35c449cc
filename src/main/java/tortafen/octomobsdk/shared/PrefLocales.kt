/*
 * Holds a cached locales string and its last-modified timestamp, plus a GMT formatter for that
 * timestamp's pattern.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object PrefLocales : KotprefModel(){
    var dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

    var localesMap: String by stringPref("")
    /**
     * The default string follows dateFormat's pattern, so dateFormat can parse it.
     */
    var lastModifiedSince: String by stringPref("Wed, 21 Oct 2015 07:28:00 GMT")


}
