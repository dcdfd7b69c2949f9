/*
 * Builds a themed alert dialog builder from optional string resources, and routes each button
 * press through a DialogClickListener to the caller's lambda, which gets the dialog and the button
 * id; DialogCreator.createDialog can then turn the returned builder into a dialog.
 */
package app.alertdialog

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.gallazaSdk.R

internal object AlertDialogFactory {

    /**
     * Creating an [AlertDialog.Builder] with attached listeners.
     *
     * @return [AlertDialog.Builder] instance.
     */
    fun createBuilder(context: Context, @StringRes titleRes: Int?, @StringRes messageRes: Int?,
                      @StringRes positiveButtonRes: Int?, @StringRes negativeButtonRes: Int?,
                      positiveActionListener: (DialogInterface, Int) -> Unit, negativeActionListener: (DialogInterface, Int) -> Unit): AlertDialog.Builder {

        // The builder uses the SDK's own dialog style, so every dialog built here shares that
        // look.
        return AlertDialog.Builder(context, R.style.GallazaStyleAlertDialog).apply {
            // A null title or message resource leaves that part unset, so zero is never passed as
            // a resource id.
            titleRes?.also {
                setTitle(it)
            }
            messageRes?.also {
                setMessage(it)
            }
            // Both buttons are always set, even when the label resource is null; the null label is
            // passed as the text and the listener is still attached.
            setPositiveButton(positiveButtonRes?.let { context.getString(it) }, DialogClickListener(positiveActionListener))
            setNegativeButton(negativeButtonRes?.let { context.getString(it) }, DialogClickListener(negativeActionListener))
        }
    }
}
