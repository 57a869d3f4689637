/*
 * Shows a yes/no message dialog whose title and text come from newInstance and are read back when
 * the view is built. The caller creates it, sets the title and text, and may set the onConfirm and
 * onDismiss callbacks before showing it. Once the view exists, the button labels are translated,
 * the strings are filled in, and each button gets its click handler.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.utils.translate
import tortafen.octomobsdk.R

class MessageDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(title: String, text: String): MessageDialog {
            val res = MessageDialog()
            res.title = title
            res.text = text
            return res
        }
    }

    /**
     * The title and text go through ArgDelegate, unlike the two callback fields below, which are
     * plain properties of this instance.
     */
    var title :String by ArgDelegate()
    var text :String by ArgDelegate()

    /**
     * Both callbacks stay null unless the caller assigns them.
     */
    var onConfirm :(() -> Unit)? = null
    var onDismiss :(() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The style is set in onCreate because DialogFragment only applies it before the dialog is
        // created.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.Base_Theme_AppCompat_Dialog
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_inform, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window's default frame background is made transparent so only the inflated layout is
        // drawn.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        requireView().findViewById<Button>(R.id.btNegative).text = translate("No")
        requireView().findViewById<Button>(R.id.btPositive).text = translate("Yes")

        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        requireView().findViewById<TextView>(R.id.tvText).text = text

        requireView().findViewById<Button>(R.id.btClose).setOnClickListener(CloseClick(this))
        requireView().findViewById<Button>(R.id.btPositive).setOnClickListener(PositiveClick(this))
        requireView().findViewById<Button>(R.id.btNegative).setOnClickListener(NegativeClick(this))
    }
}
