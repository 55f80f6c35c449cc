/*
 * Gson-mapped API error body whose numeric code is turned into a user-facing message through
 * localized(). Each known code maps to a fixed English key, and 1001 and 1300 share one. Any other
 * code, including null, gives an unlocalized text built from the raw code, e.g. code 9999 yields
 * "Unexpected error. Code 9999" and a null code yields "Code null".
 */
package tortafen.common.network

import util.localized
import com.google.gson.annotations.SerializedName

data class ApiError(@SerializedName("code") var code: Int? = null, @SerializedName("msg") var msg: String = "") {

  private fun getByLocale(key: String) = localized(key)

  internal fun getLocalizedMessage(): String {
    return when (code) {
      1201 -> getByLocale("Such account already exists.")
      1202 -> getByLocale("Nickname already in use.")
      1210 -> getByLocale("Password and confirmation are not the same.")
      1211 -> getByLocale("Incorrect password length (6-20 characters).")
      1212 -> getByLocale("Unexpected password characters.")
      1213 -> getByLocale("Invalid email address.")
      1220 -> getByLocale("Oops! Check email address or password.")
      1221 -> getByLocale("Try social networks auth.")
      1222 -> getByLocale("No user with such email.")
      1225 -> getByLocale("Session expired. Please obtain a new link from RaidCall.")
      1226 -> getByLocale("Broken link. Please obtain a new link from RaidCall.")
      1227 -> getByLocale("Platform user already exists.")
      1001, 1300 -> getByLocale("Fill all required fields, please.")
      else -> "Unexpected error. Code $code"
    }
  }

  companion object {
    /**
     * 1231 has no branch in getLocalizedMessage, so it falls through to the generic "Unexpected
     * error" text.
     */
    const val USER_MERGE_CONFLICT_CODE = 1231
  }
}
