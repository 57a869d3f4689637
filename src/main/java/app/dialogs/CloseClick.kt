/*
 * Calls onDismiss if set, and closes the dialog when that yields null.
 */
package app.dialogs

import android.view.View

class CloseClick(private val dialog: MessageDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.onDismiss?.invoke() ?: dialog.close()
    }
}
