package app.ui.language.model

import androidx.annotation.StringRes
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum

/**
 * A language of the language list: the string with its name and the locale it selects.
 */
class Language(@StringRes val nameRes: Int, val locale: GallazaLocaleEnum)
