/*
 * Turns a configured dialog builder into an AlertDialog without showing it.
 */
package app.alertdialog

import androidx.appcompat.app.AlertDialog

internal object DialogCreator {

    fun createDialog(builder: AlertDialog.Builder): AlertDialog {
        return builder.create()
    }
}
