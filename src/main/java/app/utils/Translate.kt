package app.utils

import app.net.response.translation.TranslationEntry
import tortafen.octomobsdk.shared.PrefGame

/**
 * The server's translations, by English text.
 */
internal var translations: Map<String, TranslationEntry> = emptyMap()

/**
 * The text in the chosen language, or the text itself where the server has no translation.
 */
fun translate(text: String) = translations[text]?.get(PrefGame.getLanguage()) ?: text
