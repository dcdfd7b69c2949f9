/*
 * Dialog button handler that closes the fragment's tracked dialog, publishes the stored
 * authentication result on the shared LiveData, then dismisses the clicked dialog itself.
 */
package app.gallaza.review.status

import android.content.DialogInterface
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal

internal class ResultDialogClickListener(private val fragment: AuthenticationBasicFragment,
                                        private val result: AuthenticationResultResponseInternal) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.dismissDialog()
        fragment.gallazaMainViewModel.authenticationResultLiveData.value = result
        dialog.dismiss()
    }
}
