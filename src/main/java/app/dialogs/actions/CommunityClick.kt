/*
 * Opens the saved game's community url with ACTION_VIEW, started from the actions dialog.
 */
package app.dialogs.actions

import android.content.Intent
import android.net.Uri
import android.view.View
import tortafen.octomobsdk.shared.PrefGame

class CommunityClick(private val dialog: ActionsDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PrefGame.getCommunityUrl())))
    }
}
