/*
 * Declares the fixed set of languages the app can offer, each pairing a native display name, a
 * code and a Locale, and builds the app's own selection from a comma-separated code list in an
 * assets properties file. loadLanguages fills selectedLanguages by resolving each listed code
 * against supportedLanguages. An unknown code, or a missing or empty list, throws, so the file
 * must ship with the app before loadLanguages is called.
 */
package app.language

import app.storage.AppContextHolder
import java.util.ArrayList
import java.util.Locale
import java.util.Properties

val English = LanguageItem("English", "en", Locale("en"))

private val French = LanguageItem("Français", "fr", Locale("fr"))

private val Italian = LanguageItem("Italiano", "it", Locale.ITALY)

private val German = LanguageItem("Deutsch", "de", Locale.GERMANY)

private val Spanish = LanguageItem("Español", "es", Locale("es"))

private val Russian = LanguageItem("Русский", "ru", Locale("ru"))

private val Portuguese = LanguageItem("Português", "pt", Locale("pt"))

private val Dutch = LanguageItem("Nederlands", "nl", Locale("nl"))

private val Swedish = LanguageItem("Svenska", "sv", Locale("sv"))

private val Polish = LanguageItem("Polski", "pl", Locale("pl"))

private val Japanese = LanguageItem("日本語", "ja", Locale("ja"))

private val Korean = LanguageItem("한국어", "ko", Locale.KOREA)

private val Turkish = LanguageItem("Türkçe", "tr", Locale("tr"))

private val Danish = LanguageItem("Dansk", "da", Locale("da"))

private val Arabic = LanguageItem("العربية", "ar", Locale("ar"))

/**
 * The code joins the Locale's language and region, so "in_ID" is what the properties list must
 * contain for this entry.
 */
val Indonesian = LanguageItem("Indonesia", "in_ID", Locale("in", "ID"))

private val Persian = LanguageItem("فارسی", "fa", Locale("fa"))

val SimplifiedChinese = LanguageItem("简体中文", "zh_CN", Locale("zh", "CN"))

val TraditionalChinese = LanguageItem("繁體中文", "zh_TW", Locale("zh", "TW"))

private val Vietnamese = LanguageItem("Việt", "vi", Locale("vi"))

private val Thai = LanguageItem("ภาษาไทย", "th", Locale("th"))

private val Ukrainian = LanguageItem("Український", "uk", Locale("uk"))

private val Bulgarian = LanguageItem("Български", "bg", Locale("bg"))

private val Czech = LanguageItem("Čeština", "cs", Locale("cs"))

private val Greek = LanguageItem("Eλληνικά", "el", Locale("el"))

private val Hindi = LanguageItem("हिंदी", "hi", Locale("hi"))

private val Croatian = LanguageItem("Hrvatski", "hr", Locale("hr"))

private val Hungarian = LanguageItem("Magyar", "hu", Locale("hu"))

private val Romanian = LanguageItem("Român", "ro", Locale("ro"))

private val Serbian = LanguageItem("Српски", "sr", Locale("sr"))

private val Hebrew = LanguageItem("עברית", "iw", Locale("iw"))

private val Norwegian = LanguageItem("Norsk", "nb", Locale("nb"))

/**
 * Every code in this list is distinct, so the lookup by code finds at most one match.
 */
private val supportedLanguages = listOf(
    English,
    French,
    Italian,
    German,
    Spanish,
    Russian,
    Portuguese,
    Dutch,
    Swedish,
    Polish,
    Japanese,
    Korean,
    Turkish,
    Danish,
    Arabic,
    Indonesian,
    Persian,
    SimplifiedChinese,
    TraditionalChinese,
    Vietnamese,
    Thai,
    Ukrainian,
    Bulgarian,
    Czech,
    Greek,
    Hindi,
    Croatian,
    Hungarian,
    Romanian,
    Serbian,
    Hebrew,
    Norwegian,
)

/**
 * Filled in the order the codes appear in the properties list; a code listed twice is added twice.
 */
val selectedLanguages = ArrayList<LanguageItem>()

/**
 * Evaluated once, when this file's top-level properties are first initialized.
 */
val currentLocale = LocaleHelper.getLocale()

/**
 * The match is exact and case-sensitive: "zh_CN" finds SimplifiedChinese, while "zh" or "ZH_CN"
 * throws.
 */
private fun findLanguageByCode(code: String) = supportedLanguages.find { it.code == code }
    ?: throw RuntimeException("语言码 $code 配置错误或者是Common库不支持的语言码，如需在Common中增加新的语言码请联系 @janedoe 处理")

var ready = false

// Reads the language codes listed under "languages" in the assets file, only once.
fun loadLanguages() {
    // A non-empty list means an earlier call already succeeded, so later calls do nothing.
    if (selectedLanguages.isEmpty()) {
        val properties = Properties()
        var codeStr: String? = null

        try {
            // Any failure opening or parsing the file is printed and swallowed, which leaves
            // codeStr null and leads to the throw below.
            AppContextHolder.instance.context.assets.open("app_languages.properties").use { properties.load(it) }
            codeStr = properties.getProperty("languages")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (codeStr.isNullOrEmpty()) {
            throw RuntimeException("请在Assets根目录下创建\"app_languages.properties\" 文件并配置语言列表")
        }
        selectedLanguages.clear()
        // For "en, fr,zh_CN," the split gives "en", " fr", "zh_CN" and "", dropLastWhile removes
        // the trailing empty entry, and trim yields en, fr and zh_CN; an empty entry in the
        // middle, as in "en,,fr", survives and throws on lookup.
        codeStr.split(",").dropLastWhile { it.isEmpty() }.map { it.trim() }.apply {
            // All codes are resolved before addAll, so one bad code throws with the list still
            // empty and a later call tries again.
            selectedLanguages.addAll(map { findLanguageByCode(it) })
        }
    }
}
