/*
 * Keeps the liveness licence in memory; getFaceSession returns null until setLicense has been
 * called.
 */
package app.zoom.holder

import app.liveness.model2.LivenessLicense

class LivenessConfig: FaceSessionHolder {

    private var license: LivenessLicense? = null

    override fun setLicense(livelinessLicense: LivenessLicense) {
        this.license = livelinessLicense
    }

    override fun getFaceSession(): LivenessLicense? = license
}
