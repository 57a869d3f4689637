package app.dialogs.actions

import android.content.Intent
import android.net.Uri
import android.view.View
import app.support.report.ReportSender
import app.utils.translate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport

/**
 * Support: opens the support url, or else a mail to the support address, and sends a report of
 * the app, the user and the device.
 */
class SupportClick(private val dialog: ActionsDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        val url = PrefGame.getSupportUrl()
        dialog.startActivity(
            if (!url.isNullOrBlank()) Intent(Intent.ACTION_VIEW, Uri.parse(url))
            else Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + PrefSupport.getEmail()))
        )
        ReportSender(CoroutineScope(Dispatchers.IO), translate("Support")).send()
    }
}
