// Stands in for the Kotlin Android Extensions view properties of layout auto_read_layout (the
// compiler plugin does not exist for Maven): each is a findViewById lookup.
package kotlinx.android.synthetic.main.auto_read_layout

import android.view.View
import android.widget.TextView
import com.cyralin.mopnovel.R
import com.cyralin.novel.view.AutoReadSeekBar

/**
 * Each access runs findViewById again on the receiver, and !! throws NullPointerException when the
 * id is absent, so call these only on a view inflated from auto_read_layout.
 */
val View.auto_read_tv_fz: TextView get() = findViewById<TextView>(R.id.auto_read_tv_fz)!!
val View.auto_read_tv_fg: TextView get() = findViewById<TextView>(R.id.auto_read_tv_fg)!!
val View.auto_read_tv_exit: TextView get() = findViewById<TextView>(R.id.auto_read_tv_exit)!!
val View.auto_read_add: View get() = findViewById<View>(R.id.auto_read_add)!!
val View.auto_read_subtract: View get() = findViewById<View>(R.id.auto_read_subtract)!!
/**
 * A view of another class under this id fails with ClassCastException when the property is read.
 */
val View.auto_read_seekBar: AutoReadSeekBar get() = findViewById<AutoReadSeekBar>(R.id.auto_read_seekBar)!!
