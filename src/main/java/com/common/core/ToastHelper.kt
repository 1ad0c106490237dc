/*
 * Shows short toasts through the Application context, so callers need no Activity of their own.
 */
package com.common.core

import android.widget.Toast
import com.common.app.App

/** The app's one toast helper; showToast is the name some screens call it by. */
object ToastHelper {

    fun show(msg: String?) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(msg: String?) = show(msg)
}
