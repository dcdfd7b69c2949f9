/*
 * Holds the public and internal SDK settings that the onboarding classes read through
 * SettingsProvider. Both fields are lateinit, so calling either getter before applySettings throws
 * UninitializedPropertyAccessException. A later applySettings call replaces both values.
 */
package app.data.onboarding

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings

class StoreUserDetailsImpl : SettingsProvider {

    lateinit var mGallazaSettings: GallazaSettings

    lateinit var mInternalGallazaSettings: GallazaInternalSettings

    override fun applySettings(
        gallazaSettings: GallazaSettings,
        gallazaInternalSettings: GallazaInternalSettings
    ) {
        this.mGallazaSettings = gallazaSettings
        this.mInternalGallazaSettings = gallazaInternalSettings
    }

    override fun getInternalSettings(): GallazaInternalSettings = mInternalGallazaSettings

    override fun getSdkSettings(): GallazaSettings = mGallazaSettings
}
