/*
 * A dialog base whose close dismisses even after the state is saved.
 */
package app.dialogs

import androidx.fragment.app.DialogFragment

open class BaseDialogFragment : DialogFragment() {
    fun close() = dismissAllowingStateLoss()
}
