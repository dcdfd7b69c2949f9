package com.gallaza.gallazaSdk.CoreSdkInitialization

/**
 * Each constant holds the lowercase language code that is stored as the selected locale, for
 * example EN gives "en".
 */
enum class GallazaLocaleEnum(val locale: String) {
    EN("en"),              // English
    LT("lt"),              // Lithuanian
    BG("bg"),              // Bulgarian
    PL("pl"),              // Polish
    RU("ru"),              // Russian
    RO("ro"),              // Romanian
    LV("lv"),              // Latvian
    FR("fr"),              // French
    IT("it"),              // Italian
    DE("de"),              // German
    ES("es"),              // Spanish
    SV("sv"),
}
