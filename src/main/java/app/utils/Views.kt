/*
 * GONE, not INVISIBLE, so hidden views take no layout space.
 */
package app.utils

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.setHidden(hidden: Boolean) {
    visibility = if (hidden) View.GONE else View.VISIBLE
}

fun View.setVisible(visible: Boolean) = setHidden(!visible)
