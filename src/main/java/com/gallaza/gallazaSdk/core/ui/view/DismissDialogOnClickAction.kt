/*
 * Singleton dialog click listener that dismisses the dialog it is given and ignores which button
 * was pressed.
 */
package com.gallaza.gallazaSdk.core.ui.view

import android.content.DialogInterface

internal object DismissDialogOnClickAction : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
