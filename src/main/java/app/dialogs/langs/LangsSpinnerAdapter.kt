/*
 * The spinner's rows come from the languages of the last saved game, so it is empty before the
 * game has loaded.
 */
package app.dialogs.langs

import android.content.Context
import android.widget.ArrayAdapter
import java.util.Locale
import tortafen.octomobsdk.shared.PrefGame

/**
 * The game's languages, each shown by its own name.
 */
class LangsSpinnerAdapter(
    context: Context,
    val items: List<Lang> = PrefGame.getLanguages().map(::Lang)
) : ArrayAdapter<LangsSpinnerAdapter.Lang>(context, android.R.layout.simple_spinner_item, items) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    class Lang(val code: String) {
        /**
         * ArrayAdapter shows each item's toString, and here that is the language named in itself,
         * e.g. "de" gives "Deutsch".
         */
        override fun toString(): String = Locale.forLanguageTag(code).let { it.getDisplayLanguage(it) }
    }
}
