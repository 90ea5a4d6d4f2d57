/*
 * Binds the user agreement dialog's layout, exposing three text views and a button; the tests
 * click textView3 to open the agreement link, textView8 to leave and bt to agree.
 */
package sz.cc.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import sz.cc.R

/**
 * View binding for dialog_user_agreement.xml, written by hand as the Android Gradle plugin would
 * make it.
 */
class DialogUserAgreementBinding private constructor(val root: LinearLayout) {
    val textView3: TextView = ViewCompat.requireViewById(root, R.id.textView3)
    val textView5: TextView = ViewCompat.requireViewById(root, R.id.textView5)
    val textView8: TextView = ViewCompat.requireViewById(root, R.id.textView8)
    val bt: Button = ViewCompat.requireViewById(root, R.id.bt)

    companion object {
        // The cast fails if the layout's root is not a LinearLayout, and any missing id throws
        // while the fields are set.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DialogUserAgreementBinding(inflater.inflate(R.layout.dialog_user_agreement, parent, false) as LinearLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
