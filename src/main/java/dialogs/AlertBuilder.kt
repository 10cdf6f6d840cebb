package dialogs

import android.app.AlertDialog
import android.content.Context
import core.AlertParams

/** Builds a platform AlertDialog from the params that its caller fills in. */
class AlertBuilder(private val context: Context) {
    val params = AlertParams()

    fun create(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(params.title)
        .setMessage(params.message)
        .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
        .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
        .create()
}
