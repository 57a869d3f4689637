package app.dialogs.actions

import android.view.View

/**
 * Closes the game: the menu and every activity of the game's task.
 */
class ExitGameClick(private val dialog: ActionsDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = dialog.activity
        dialog.close()
        activity?.finishAffinity()
    }
}
