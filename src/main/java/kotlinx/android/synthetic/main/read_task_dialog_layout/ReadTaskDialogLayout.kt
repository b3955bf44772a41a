// Stands in for the Kotlin Android Extensions view properties of layout read_task_dialog_layout
// (the compiler plugin does not exist for Maven): each is a findViewById lookup on the dialog.
package kotlinx.android.synthetic.main.read_task_dialog_layout

import android.app.Dialog
import android.widget.ImageButton
import android.widget.ImageView
import com.cyralin.mopnovel.R

/**
 * Nullable, with no !!: Dialog.findViewById gives null when the id is not in the dialog's content,
 * and each access looks the view up again.
 */
val Dialog.read_task_iv: ImageView? get() = findViewById<ImageView>(R.id.read_task_iv)
val Dialog.read_task_ib_close: ImageButton? get() = findViewById<ImageButton>(R.id.read_task_ib_close)
