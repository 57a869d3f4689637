/*
 * Calls onConfirm if set, and closes the dialog when that yields null.
 */
package app.dialogs

import android.view.View

class PositiveClick(private val dialog: MessageDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.onConfirm?.invoke() ?: dialog.close()
    }
}
