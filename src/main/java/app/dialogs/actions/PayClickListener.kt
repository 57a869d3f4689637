/*
 * Sends taps on the add-funds button to the SDK's payment call.
 */
package app.dialogs.actions

import android.view.View
import tortafen.octomobsdk.TortaFen

object PayClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        TortaFen.getInstance().pay.pay()
    }
}
