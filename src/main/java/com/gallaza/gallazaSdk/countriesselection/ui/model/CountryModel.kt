package com.gallaza.gallazaSdk.countriesselection.ui.model

import android.content.Context
import java.util.Locale

/**
 * A country of the list: its code, its name in the language of [context] and its flag.
 */
class CountryModel(context: Context, country: CountryEnum, val selectable: Boolean) {
    val countryCode: String = country.name

    /**
     * getDisplayCountry returns the code itself when it has no name for it in that language.
     */
    @Suppress("DEPRECATION")
    val name: String = Locale("", countryCode).getDisplayCountry(context.resources.configuration.locale)

    // No flag images are bundled, so every country shows the same map icon
    val flagRes: Int = android.R.drawable.ic_dialog_map
}
