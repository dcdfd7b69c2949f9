/*
 * Adapts a Kotlin lambda to a dialog click listener; a null dialog throws NullPointerException
 * before the lambda runs.
 */
package app.alertdialog

import android.content.DialogInterface

internal class DialogClickListener(private val listener: (DialogInterface, Int) -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        listener.invoke(dialog!!, which)
    }
}
