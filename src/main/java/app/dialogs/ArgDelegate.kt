package app.dialogs

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Keeps a text property in the fragment's arguments under the property's name, so that it
 * outlives the fragment's recreation.
 */
class ArgDelegate : ReadWriteProperty<Fragment, String> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>) =
        thisRef.arguments?.getString(property.name) ?: ""

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: String) {
        (thisRef.arguments ?: Bundle().also { thisRef.arguments = it }).putString(property.name, value)
    }
}
