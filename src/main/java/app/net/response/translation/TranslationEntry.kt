package app.net.response.translation

/**
 * One text's translations, by language code.
 */
class TranslationEntry : HashMap<String, String>()
