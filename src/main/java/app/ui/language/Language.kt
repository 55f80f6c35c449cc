/*
 * Pairs a language code with an optional flag drawable for display.
 */
package app.ui.language

import androidx.annotation.DrawableRes

data class Language(val countryCode: String, @DrawableRes val icon: Int?)
