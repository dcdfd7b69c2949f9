/*
 * Holds the three licence values and formats them as licence text.
 */
package app.liveness.model2

class LivenessLicense(
    private val expiryDate: String,
    private val key: String,
    private val appId: String
) {

    /**
     * Order is appId, expiryDate, key, e.g. a, d, k gives "appId = a\nexpiryDate = d\nkey = k\n";
     * license rebuilds this on every read.
     */
    fun toLicenseText(): String {
        var result = ""
        result += "appId = $appId\n"
        result += "expiryDate = $expiryDate\n"
        result += "key = $key\n"
        return result
    }

    /** The licence text the SDK is initialised with. */
    val license: String
        get() = toLicenseText()
}
