/*
 * Supplies the fixed list of languages the selection offers, each entry pairing a display-name
 * string with the locale it selects.
 */
package app.ui.language.repository

import app.ui.language.model.Language
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallazaSdk.R

/**
 * The languages the SDK is translated into, in the order of [GallazaLocaleEnum].
 */
class LanguageRepository {
    /**
     * Builds a new list on each call. It has twelve entries in a fixed order, English first, and
     * each uses the _v2 variant of its name string.
     */
    fun getLanguages(): List<Language> = listOf(
        Language(R.string.gallaza_language_selection_view_language_en_v2, GallazaLocaleEnum.EN),
        Language(R.string.gallaza_language_selection_view_language_lt_v2, GallazaLocaleEnum.LT),
        Language(R.string.gallaza_language_selection_view_language_bg_v2, GallazaLocaleEnum.BG),
        Language(R.string.gallaza_language_selection_view_language_pl_v2, GallazaLocaleEnum.PL),
        Language(R.string.gallaza_language_selection_view_language_ru_v2, GallazaLocaleEnum.RU),
        Language(R.string.gallaza_language_selection_view_language_ro_v2, GallazaLocaleEnum.RO),
        Language(R.string.gallaza_language_selection_view_language_lv_v2, GallazaLocaleEnum.LV),
        Language(R.string.gallaza_language_selection_view_language_fr_v2, GallazaLocaleEnum.FR),
        Language(R.string.gallaza_language_selection_view_language_it_v2, GallazaLocaleEnum.IT),
        Language(R.string.gallaza_language_selection_view_language_de_v2, GallazaLocaleEnum.DE),
        Language(R.string.gallaza_language_selection_view_language_es_v2, GallazaLocaleEnum.ES),
        Language(R.string.gallaza_language_selection_view_language_sv_v2, GallazaLocaleEnum.SV),
    )
}
