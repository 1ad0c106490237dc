/*
 * Builds the settings screen: onCreateView finds each row and binds it to a click handler that
 * opens a page, a web agreement, a dialog or a version check. The version check goes out through
 * the view model's checkVersion, and the answer comes back on versionResult, which initObserver
 * passes to handleVersionResult. Login state comes from AppUtils.isLogin and the stored
 * login_phone key. updateLoginUi redraws it after a logout tap, or when the login screen returns
 * request code 100 with result 200. Both account-removal dialogs end by posting exitRunnable on
 * the main-thread handler three seconds later.
 */
package com.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import common.util.ApiResponse.AppUtils as AppInfo
import common.util.core.ChannelUtils
import com.androidx.utilcode.CoreMmkvUtils as PrefsUtils
import com.account.core.LoginHelper as SessionStore
import common.utils.ApiResponse.ClickUtils as SettingItem
import com.common.core.ToastHelper
import common.utils.ApiResponse.UiUtils
import app.common.util.VersionUtils
import app.helper.util.AppUtils
import app.settings.store.PushSettings
import app.settings.store.UserStatus
import app.web.page.agreement.WebLinks
import app.widget.dialog.DeleteUserDialog
import app.widget.dialog.UnregisterDialog
import app.widget.dialog.VersionDialog
import com.androidx.utilcode.CoreAppActivityUtil
import com.androidx.utilcode.CoreMmkvUtils
import com.google.gson.Gson
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity
import com.talvato.fksjkgsg.nowaokealfg.LoginActivity
import com.jf.calendar.skywhooping.R
import com.umeng.analytics.MobclickAgent
import com.vmndsamf.dkakfnkweg.SettingsViewModel
import com.zifuai.bean.ConfigRequest
import com.zifuai.bean.ConfigResult
import com.zifuai.qowotwt.VersionInfo
import org.koin.androidx.viewmodel.ext.android.getViewModel
import lib.navigation.activity.internal.ActivityStarter

class SettingsActivity : BaseActivity<SettingsViewModel>() {

    /**
     * Created on first use and reused, with the confirm listener set again before each show.
     */
    private var unregisterDialog: UnregisterDialog? = null
    private var deleteUserDialog: DeleteUserDialog? = null
    /**
     * Built anew for each newer-version result, so this field only holds the last dialog shown.
     */
    private var versionDialog: VersionDialog? = null
    /**
     * A second UnregisterDialog, built with argument 1 instead of 0, shown only after the first
     * one is confirmed.
     */
    private var countdownDialog: UnregisterDialog? = null
    /**
     * Main-looper handler that runs the delayed exit.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Clears the local session and closes every activity.
    private val exitRunnable = Runnable {
        // Drops any other pending exitRunnable first, so confirming both dialogs before the delay
        // ends still exits only once.
        handler.removeCallbacksAndMessages(null)
        UserStatus.setActive(false)
        PushSettings.getInstance().isEnabled = false
        SessionStore.getInstance().logout()
        CoreMmkvUtils.set("is_login", false)
        CoreMmkvUtils.set("login_token", "")
        CoreMmkvUtils.set("login_phone", "")
        CoreAppActivityUtil.getInstance().popAllActivity()
    }

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Both flags are set to true every time this screen is created, and nothing in this class
        // reads them back.
        PrefsUtils.put("isFirst", true)
        CoreMmkvUtils.set("fy_convert", true)

        val adLayout = findViewById<FrameLayout>(R.id.fy_mine_native)
        AppUtils.showNativeAd(this, adLayout)

        UiUtils.applyTopInset(this, findViewById<RelativeLayout>(R.id.rl_top))
        UiUtils.setLightStatusBar(this, true)

        findViewById<TextView>(R.id.tv_title).text = "设置"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val pushCheck = findViewById<CheckBox>(R.id.iv_check)
        pushCheck.isChecked = PushSettings.getInstance().isEnabled
        // The view's selected state flips on every change, while the stored push flag follows
        // isChecked.
        pushCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.isSelected = !buttonView.isSelected
            PushSettings.getInstance().isEnabled = isChecked
        }

        // The rl_protect row is always hidden on this screen.
        findViewById<RelativeLayout>(R.id.rl_protect).visibility = View.GONE

        val versionName = AppInfo.versionName
        // Shown as "V " plus the version name, the same value handleVersionResult compares
        // against.
        findViewById<TextView>(R.id.tv_version).text = "V $versionName"

        val rlYjfk = findViewById<RelativeLayout>(R.id.rl_yjfk)
        SettingItem.bind(rlYjfk) {
            AppUtils.runSafely(this) {
                ActivityStarter.start(this, FeedbackActivity::class.java, "title" to "意见反馈")
            }
        }

        val rlGywm = findViewById<RelativeLayout>(R.id.rl_gywm)
        SettingItem.bind(rlGywm) {
            AppUtils.runSafely(this) {
                ActivityStarter.start(this, AboutActivity::class.java)
            }
        }

        val rlYs = findViewById<RelativeLayout>(R.id.rl_ys)
        SettingItem.bind(rlYs) {
            MobclickAgent.onEvent(this, "ysxy")
            AppUtils.runSafely(this) {
                WebLinks.open(this, "privacy_agreement", "隐私政策", 0)
            }
        }

        val rlInvite = findViewById<RelativeLayout>(R.id.rl_invite)
        SettingItem.bind(rlInvite) {
            MobclickAgent.onEvent(this, "yhxy")
            AppUtils.runSafely(this) {
                WebLinks.open(this, "user_agreement", "用户协议", 0)
            }
        }

        val rlUpdate = findViewById<RelativeLayout>(R.id.rl_update)
        SettingItem.bind(rlUpdate) {
            AppUtils.runSafely(this) {
                // Only sends the request, with a fixed appSource and configKey and the current
                // channel name. The result is handled in initObserver.
                viewModel.checkVersion(ConfigRequest().apply {
                    appSource = "tmrl"
                    channelName = ChannelUtils.getChannelName(this@SettingsActivity)
                    configKey = "version_message_info"
                })
            }
        }

        val rlAccountUnregist = findViewById<RelativeLayout>(R.id.rl_account_unregist)
        SettingItem.bind(rlAccountUnregist) {
            AppUtils.runSafely(this) { unregisterAccount() }
        }

        val rlDeleteUser = findViewById<RelativeLayout>(R.id.rl_delete_user)
        SettingItem.bind(rlDeleteUser) {
            AppUtils.runSafely(this) { deleteUserDialog() }
        }

        val rlSdk = findViewById<RelativeLayout>(R.id.rl_sdk)
        SettingItem.bind(rlSdk) {
            AppUtils.runSafely(this) {
                WebLinks.open(this, "sdk_list_agreement", "第三方SDK列表")
            }
        }

        val rlDetailed = findViewById<RelativeLayout>(R.id.rl_detailed)
        SettingItem.bind(rlDetailed) {
            AppUtils.runSafely(this) {
                WebLinks.open(this, "detailed_list_agreement", "收集个人信息明示清单")
            }
        }

        // Draws the header for the current login state before the logout button is bound.
        updateLoginUi()
        findViewById<TextView>(R.id.tv_logout).let { logoutBtn ->
            SettingItem.bind(logoutBtn) {
                // When logged in, this clears the three stored login keys and redraws in place.
                // When logged out, it opens login with request code 100, which onActivityResult
                // matches.
                if (AppUtils.isLogin()) {
                    CoreMmkvUtils.set("is_login", false)
                    CoreMmkvUtils.set("login_token", "")
                    CoreMmkvUtils.set("login_phone", "")
                    updateLoginUi()
                } else {
                    startActivityForResult(Intent(this, LoginActivity::class.java), 100)
                }
            }
        }

        val ivAvatar = findViewById<ImageView>(R.id.iv_user_img)
        SettingItem.bind(ivAvatar) {
                // Tapping the avatar does nothing while logged in.
                if (!AppUtils.isLogin()) {
                    startActivityForResult(Intent(this, LoginActivity::class.java), 100)
                }
            }
    }

    /**
     * Left empty because every load on this screen starts from a click bound in onCreateView.
     */
    override fun initData() {}

    private fun updateLoginUi() {
        // The logged-in branch never sets the avatar image, and it keeps the previous phone text
        // when login_phone is empty.
        if (AppUtils.isLogin()) {
            findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE
            val phone = CoreMmkvUtils.getString("login_phone")
            if (phone.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_phone).text =
                    AppUtils.formatPhone(phone)
            }
        } else {
            findViewById<ImageView>(R.id.iv_user_img).setImageResource(R.mipmap.ic_default_avatar)
            findViewById<TextView>(R.id.tv_logout).visibility = View.GONE
            findViewById<TextView>(R.id.tv_phone).text = "点击头像登录"
        }
    }

    /**
     * Koin supplies the SettingsViewModel instance.
     */
    override fun createViewModel(): SettingsViewModel =
        getViewModel()

    override fun initObserver() {
        // Bound to this activity's lifecycle, so version results arrive only while the screen is
        // active.
        viewModel.versionResult.observe(this, Observer { result ->
            handleVersionResult(result)
        })
    }

    private fun handleVersionResult(result: ConfigResult) {
        // The config value is parsed before the status is checked, and a null result is caught by
        // the null check below.
        val info = Gson().fromJson(result.configValue, VersionInfo::class.java)
        // Example: status 0 shows the up-to-date toast. Status 1 with no versionId shows nothing
        // at all. Status 1 with a versionId that isNewVersion accepts opens the dialog.
        if (result.status == 1) {
            if (info != null && info.versionId != null) {
                val currentVersion = AppInfo.versionName
                // A missing body or link is shown as empty, and a missing flag as not required.
                if (VersionUtils.isNewVersion(currentVersion, info.versionId!!)) {
                    versionDialog = VersionDialog(this, info.versionId!!, info.versionBody.orEmpty(), info.downloadUrl.orEmpty(), info.mustUpdate == true)
                    versionDialog!!.show()
                } else {
                    ToastHelper.show("您已是最新版本")
                }
            }
        } else {
            ToastHelper.show("您已是最新版本")
        }
    }

    private fun unregisterAccount() {
        if (unregisterDialog == null) {
            unregisterDialog = UnregisterDialog(this, 0)
        }
        // The listener is set on every call, replacing the earlier one on the reused dialog.
        // Confirming opens the second dialog rather than exiting straight away.
        unregisterDialog!!.setOnConfirmListener { showUnregisterSuccess() }
        unregisterDialog!!.show()
    }

    private fun deleteUserDialog() {
        if (deleteUserDialog == null) {
            deleteUserDialog = DeleteUserDialog(this)
        }
        deleteUserDialog!!.setOnConfirmListener {
            Toast.makeText(this, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
            // The 3000 ms delay matches the countdown in the toast. exitRunnable then ends the
            // session and closes all activities.
            handler.postDelayed(exitRunnable, 3000)
        }
        deleteUserDialog!!.show()
    }

    fun showUnregisterSuccess() {
        if (countdownDialog == null) {
            countdownDialog = UnregisterDialog(this, 1)
        }
        countdownDialog!!.setOnConfirmListener {
            Toast.makeText(this, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
            // Same delayed exit as the delete-user path, so either route leaves the app signed out
            // with the stored login keys cleared.
            handler.postDelayed(exitRunnable, 3000)
        }
        countdownDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both login launches use request code 100. Only result code 200 triggers a redraw, so a
        // login screen closed with any other result leaves the header unchanged.
        if (requestCode == 100 && resultCode == 200) {
            updateLoginUi()
        }
    }
}
