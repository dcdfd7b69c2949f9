/*
 * Singleton dialog listener that dismisses the given dialog, whatever button index it receives.
 */
package com.gallaza.gallazaSdk.core.ui.view

import android.content.DialogInterface

internal object DismissDialogOnCancelAction : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
