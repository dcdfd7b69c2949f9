/*
 * Holds one fixed "too many attempts" message in twelve languages and picks one text out of such a
 * message by locale string.
 */
package app.identification.results.support

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage

internal object LocalizedErrorMessages {

    /**
     * The texts are passed by position, in the same language order as the branches of
     * getLocalizedMessage, so reordering them would swap languages.
     */
    fun createTooManyAttemptsMessage(): ErrorMessage = ErrorMessage(
        "Too many attempts!",
        "Per daug bandymų!",
        "Слишком много попыток!",
        "Zbyt wiele prób!",
        "Prea multe încercări!",
        "Pārāk daudz mēģinājumu!",
        "Trop de tentatives!",
        "Zu viele Versuche!",
        "Troppi tentativi!",
        "Alltför många försök!",
        "¡Demasiados intentos!",
        "Твърде много опити!"
    )

    fun getLocalizedMessage(locale: String, errorMessage: ErrorMessage): String {
        // The string must equal an enum constant's locale exactly. An unknown string, such as
        // "xx", gives null, and null falls back to English together with EN.
        val localeLocal = GallazaLocaleEnum.values().firstOrNull { it.locale == locale }
        return when (localeLocal) {
            GallazaLocaleEnum.EN, null -> errorMessage.en
            GallazaLocaleEnum.LT -> errorMessage.lt
            GallazaLocaleEnum.RU -> errorMessage.ru
            GallazaLocaleEnum.PL -> errorMessage.pl
            GallazaLocaleEnum.RO -> errorMessage.ro
            GallazaLocaleEnum.LV -> errorMessage.lv
            GallazaLocaleEnum.FR -> errorMessage.fr
            GallazaLocaleEnum.DE -> errorMessage.de
            GallazaLocaleEnum.IT -> errorMessage.it
            GallazaLocaleEnum.SV -> errorMessage.sv
            GallazaLocaleEnum.ES -> errorMessage.es
            GallazaLocaleEnum.BG -> errorMessage.bg
        }
    }
}
