/*
 * Dialog button handler that picks the next step by how the SDK was initialized. With manual
 * results, it opens the manual results screen and leaves the dialog up. Otherwise, it publishes
 * the stored result on the shared authentication result LiveData and dismisses the dialog.
 */
package app.gallaza.review.status

import android.content.DialogInterface
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod

internal class ManualResultsClickListener(fragment: AuthenticationResultsFragment,
                                         private val result: AuthenticationResultResponseInternal
) : DialogInterface.OnClickListener {

        private val fragment: AuthenticationResultsFragment = fragment

        override fun onClick(dialog: DialogInterface, which: Int) {
            if (fragment.gallazaMainViewModel.gallazaSettings.gallazaInitializationMethod === GallazaInitializationMethod.WITH_MANUAL_RESULTS) {
                fragment.openManualResults()
            } else {
                fragment.gallazaMainViewModel.authenticationResultLiveData.value = result
                dialog.dismiss()
            }
        }
    }
