/*
 * Provides a no-op tab configuration strategy, so tabs created by a TabLayoutMediator keep their
 * default content.
 */
package app.camera.instructions

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

internal object TabConfigurator : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Tabs need no per-position configuration.
    }
}
