package app.dialogs

import android.view.View

/**
 * No: the same as closing the prompt.
 */
class NegativeClick(dialog: MessageDialog) : View.OnClickListener by CloseClick(dialog)
