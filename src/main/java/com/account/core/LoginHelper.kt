/*
 * Keeps the login state in CoreMmkvUtils. onLogin writes it, isLogin reads the flag, and logout
 * clears it before telling the backend. login opens LoginActivity through a one-off
 * activity-result registration and calls the listener only when that screen reports success.
 */
package com.account.core

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.androidx.utilcode.CoreMmkvUtils
import com.network.core.ApiClient
import com.talvato.fksjkgsg.nowaokealfg.LoginActivity
import common.util.core.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The app's one login state, kept in the store under is_login, login_token and login_phone. */
object LoginHelper {

    /** The code the backend answers for a token it no longer accepts. */
    const val TOKEN_EXPIRED = 401

    /** The session of the login: SessionStore.getInstance().logout() is this object's logout(). */
    fun getInstance() = this

    fun isLogin(): Boolean = CoreMmkvUtils.getBoolean("is_login")

    /**
     * Only the code is compared. message is not read, so any answer with code 401 counts as
     * expired.
     */
    fun isTokenExpired(code: Int, message: String?): Boolean = code == TOKEN_EXPIRED

    fun isLoginExpired(code: Int, message: String?) = isTokenExpired(code, message)

    /**
     * All three writes go through apply, so a following isLogin sees true at once, while the disk
     * write happens later.
     */
    fun onLogin(phone: String, token: String) {
        CoreMmkvUtils.set("login_token", token)
        CoreMmkvUtils.set("is_login", true)
        CoreMmkvUtils.set("login_phone", phone)
    }

    /** Clears the login keys and tells the backend that the token is done with. */
    fun logout() {
        // The parameters, including the token, are gathered before the keys are cleared;
        // afterwards the stored token would already be empty.
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["appSource"] = "tmrl"
        params["reqimei"] = DeviceUtils.getUniqueDeviceId()
        val token = CoreMmkvUtils.getString("login_token")
        if (token.isNotEmpty()) {
            params["token"] = token
        }
        // Local state is cleared before the request, so the app counts as logged out even when the
        // network call fails.
        CoreMmkvUtils.set("is_login", false)
        CoreMmkvUtils.set("login_token", "")
        CoreMmkvUtils.set("login_phone", "")
        // Fire-and-forget: the launched call is not tied to any screen, and any exception from the
        // request is dropped.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                ApiClient(1).getService().logout(params)
            } catch (e: Exception) {
            }
        }
    }

    /** Opens LoginActivity; its result 200 means logged in. */
    fun login(activity: FragmentActivity, listener: OnLoginListener) {
        // launcher is declared first so the callback, which runs later, can refer to it and
        // unregister it.
        var launcher: ActivityResultLauncher<Intent>? = null
        // This register overload has no lifecycle owner, so the launcher stays registered until
        // unregister is called. The callback unregisters first, which frees the key login for the
        // next call.
        launcher = activity.activityResultRegistry.register("login", ActivityResultContracts.StartActivityForResult()) {
            launcher?.unregister()
            // Only result code 200 counts. RESULT_OK (-1), a cancel or any other code ends without
            // calling the listener.
            if (it.resultCode == 200) {
                listener.onLoginSuccess()
            }
        }
        launcher.launch(Intent(activity, LoginActivity::class.java))
    }

    interface OnLoginListener {
        fun onLoginSuccess()
    }
}
