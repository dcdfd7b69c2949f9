package app.alertdialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.gallazaSdk.R

/**
 * Function responsible for styling the alert dialog buttons.
 *
 * @param useCustomColors determines in which mode we want to use the style.
 */
internal fun AlertDialog.applyButtonsStyle(context: Context, useCustomColors: Boolean) {

    // Buttons exist only once the dialog is shown, so this must run after show or getButton
    // returns null.
    if (useCustomColors) {
        this.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.resources.getColor(R.color.gallazaCustomAlertDialogNegativeButtonColor))
        this.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.resources.getColor(R.color.gallazaCustomAlertDialogPositiveButtonColor))
    } else if (useCustomColors.not()) {
        this.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.resources.getColor(R.color.gallazaColorPrimary))
        this.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.resources.getColor(R.color.gallazaColorAccent))
    }
}
