/*
 * Closes the actions dialog when its view is clicked.
 */
package app.dialogs.actions

import android.view.View

class ActionsCloseClick(private val dialog: ActionsDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.close()
    }
}
