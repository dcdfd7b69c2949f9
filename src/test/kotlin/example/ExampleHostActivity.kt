/*
 * Starts the SDK from a bare Activity: the launching intent's extras give the auth token and pick
 * the legacy or V2 builder, and both paths start with REQUEST_CODE. The SDK's answer comes back
 * through onActivityResult, which prints it without checking the request code.
 */
package example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2

/**
 * The example host: builds the settings with the token it is given, calls GallazaController and
 * prints what the SDK hands back.
 */
class ExampleHostActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The token extra is required; if it is missing, `!!` throws NullPointerException before
        // any SDK call is made.
        val token = intent.getStringExtra(AUTH_TOKEN)!!
        // A missing DESIGN_V2 extra reads as false, so the legacy builder is the default path.
        if (intent.getBooleanExtra(DESIGN_V2, false)) {
            val settings = GallazaSettingsV2.GallazaBuilderV2().withAuthToken(token).build()
            GallazaController.getInstance().initializeGallazaSDKV2WithManual(this, REQUEST_CODE, settings)
        } else {
            val settings = GallazaSettings.GallazaBuilder().withAuthToken(token).build()
            GallazaController.getInstance().startActivityForResult(this, REQUEST_CODE, settings)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Prints every extra key with its value; when data or its extras are null, the map part
        // prints as "null".
        println("Host received result $resultCode: ${data?.extras?.keySet()?.associateWith { data.extras?.get(it) }}")
    }

    companion object {
        const val AUTH_TOKEN = "authToken"
        const val DESIGN_V2 = "designV2"
        const val REQUEST_CODE = 1
    }
}
