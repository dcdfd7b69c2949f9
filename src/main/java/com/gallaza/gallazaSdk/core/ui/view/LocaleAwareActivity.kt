/*
 * Adds three things to the lifecycle-event activity: locale handling on configuration changes,
 * process-level lifecycle registration, and a session-timer reset on every pause.
 */
package com.gallaza.gallazaSdk.core.ui.view

import android.content.res.Configuration
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.Locale

open class LocaleAwareActivity : OtherLifecycleEventsActivity() {
    override fun onConfigurationChanged(
        newConfig: Configuration
    ) {
        super.onConfigurationChanged(newConfig)

        // With a custom locale set, it replaces the locale of the current resources configuration
        // and becomes the JVM default. Otherwise the incoming configuration is applied as
        // received.
        if (gallazaMainViewModel.gallazaSettings.customLocale != null) {
            val configuration: Configuration = resources.configuration
            val lang = GallazaController.getInstance().settings.customLocale
            val locale = Locale(lang)
            Locale.setDefault(locale)
            configuration.locale = locale
            baseContext.resources.updateConfiguration(
                configuration,
                baseContext.resources.displayMetrics
            )
        } else {
            baseContext.resources.updateConfiguration(
                newConfig,
                baseContext.resources.displayMetrics
            )
        }
    }

    fun registerLifecycleObserver() {
        // The process lifecycle reports the whole app moving to the foreground or background, not
        // just this activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(gallazaMainViewModel.foregroundBackgroundListener)
    }

    override fun onPause() {
        super.onPause()

        // The timer is cancelled and reset on every pause, so it has to be set up again after
        // the activity resumes.
        gallazaMainViewModel.sessionTimeout.apply {
            cancelTimer()
            resetTimer()
        }
    }
}
