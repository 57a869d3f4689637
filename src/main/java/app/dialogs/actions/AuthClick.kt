package app.dialogs.actions

import android.view.View
import tortafen.octomobsdk.TortaFen

/**
 * Account login: a new login on the auth host.
 */
object AuthClick : View.OnClickListener {
    override fun onClick(view: View) {
        TortaFen.instance.auth.auth(null)
    }
}
