/*
 * Supplies the rows of a language picker. The languages property maps each code in
 * PrefGame.supportedLangs to a Language with its flag, and getCount and getItem read from it.
 * getView and getDropDownView both render through createItemView, so the closed and open states
 * look alike. The adapter is built with resource id 0 and no backing array, so every row comes
 * from item_lang.
 */
package app.ui.language

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import util.beGoneIf

internal class LanguageAdapter(ctx: Context) : ArrayAdapter<Language>(ctx, 0) {

    /**
     * Reuses recycledView when one is given, and otherwise inflates item_lang. A language with a
     * flag shows only the image and hides the code text. One without a flag clears the image, so a
     * recycled row drops an old flag, and shows the upper-cased code. For example, "ro" shows
     * flag_ro, while "sv" shows the text "SV".
     */
    fun createItemView(position: Int, recycledView: View?, parent: ViewGroup): View {
        val language = getItem(position)
        val view = recycledView
            ?: LayoutInflater.from(context).inflate(
                R.layout.item_lang,
                parent, false
            )
        language?.let {
            it.icon?.let { icon ->
                view.findViewById<ImageView>(R.id.ivCountry)!!.setImageResource(
                    icon
                )
            } ?: view.findViewById<ImageView>(R.id.ivCountry)!!.setImageDrawable(null)
            view.findViewById<TextView>(R.id.tvCountry)!!.text = it.countryCode.toUpperCase()
            beGoneIf(view.findViewById<TextView>(R.id.tvCountry)!!, it.icon != null)
        }
        return view
    }

    /**
     * Rebuilt on every access, in supportedLangs order. getCount and getItem therefore each
     * build a fresh list. Codes outside the table get a null icon.
     */
    val languages: List<Language>
        get() = mutableListOf<Language>().apply {
            // Duplicate codes in supportedLangs produce duplicate rows.
            PrefGame.supportedLangs.forEach { lang ->
                add(
                    Language(
                        lang,
                        when (lang) {
                            "ru" -> R.drawable.flag_ru
                            "en" -> R.drawable.flag_en
                            "de" -> R.drawable.flag_de
                            "fr" -> R.drawable.flag_fr
                            "es" -> R.drawable.flag_es
                            "it" -> R.drawable.flag_it
                            "ro" -> R.drawable.flag_ro
                            "pl" -> R.drawable.flag_pl
                            "cz" -> R.drawable.flag_cz
                            else -> null
                        }
                    )
                )
            }
        }

    override fun getCount(): Int {
        return languages.size
    }

    /**
     * A position outside supportedLangs throws IndexOutOfBoundsException rather than returning
     * null.
     */
    override fun getItem(position: Int): Language? {
        return languages[position]
    }

    override fun getDropDownView(position: Int, recycledView: View?, parent: ViewGroup): View {
        return createItemView(position, recycledView, parent)
    }

    override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
        return createItemView(position, recycledView, parent)
    }

}
