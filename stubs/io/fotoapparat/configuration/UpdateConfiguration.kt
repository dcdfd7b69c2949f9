// Stand-in for Fotoapparat's UpdateConfiguration: new settings for a camera, given by selectors
// (the stand-in camera has no torch to drive, so a flash mode changes nothing).
package io.fotoapparat.configuration

import io.fotoapparat.selector.FlashSelector
import io.fotoapparat.selector.FocusModeSelector

class UpdateConfiguration(flashMode: FlashSelector? = null, internal val focusMode: FocusModeSelector? = null) {
    class Builder internal constructor() {
        private var focusMode: FocusModeSelector? = null

        fun focusMode(selector: FocusModeSelector) = apply { focusMode = selector }

        fun build() = UpdateConfiguration(focusMode = focusMode)
    }

    companion object {
        fun builder() = Builder()
    }
}
