/*
 * A phone-and-code login screen: the code button checks the number and asks LoginViewModel to send
 * an SMS code, and the login button checks number and code and hands both to RemoteLoginViewModel.
 * initData observes each view model's own result LiveData. Only a successful login posts
 * BillChangeEvent(1), returns result code 200 and closes the screen. Every error from either call
 * just shows the exception's message.
 */
package com.talvato.fksjkgsg.nowaokealfg

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.account.ui.login.LoginViewModel
import com.common.core.ToastHelper
import com.jf.calendar.skywhooping.R
import com.main.viewmodel.RemoteLoginViewModel
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.BillChangeEvent
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import com.zifuai.bean.result.ApiResult
import common.text.validation.PhoneUtils
import common.utils.ApiResponse.UiUtils
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 手机号验证码登录页面：成功后返回 200，并发出 BillChangeEvent(1)
 */
class LoginActivity : BaseActivity2() {

    /**
     * Koin creates both view models lazily on first access, scoped to this activity, so they
     * survive rotation.
     */
    private val loginViewModel: LoginViewModel by viewModel()
    private val remoteLoginViewModel: RemoteLoginViewModel by viewModel()

    override fun getLayoutId() = R.layout.activity_login

    override fun initView(savedInstanceState: Bundle?) {
        UiUtils.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        UiUtils.setLightStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            // Read at click time and trimmed, so stray spaces around the number don't fail the
            // whole-string 11-digit match.
            val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            if (PhoneUtils.isPhoneNumber(phone)) {
                loginViewModel.sendCode(phone)
            } else {
                ToastHelper.show("请输入正确的手机号码")
            }
        }
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
            // The number is checked before the code, so with both wrong only the number toast
            // appears.
            if (!PhoneUtils.isPhoneNumber(phone)) {
                ToastHelper.show("请输入正确的手机号码")
            } else if (code.isEmpty()) {
                ToastHelper.show("请输入验证码")
            } else {
                remoteLoginViewModel.login(phone, code)
            }
        }
    }

    override fun initData() {
        // With this activity as owner, results arrive only while it is started; a result posted
        // while stopped is delivered on return.
        loginViewModel.smsResult.observe(this) {
            when (it) {
                is ApiResult.Success -> ToastHelper.show("验证码已发送")
                is ApiResult.Error -> ToastHelper.show(it.exception.message)
            }
        }
        remoteLoginViewModel.loginResult.observe(this) {
            when (it) {
                is ApiResult.Success -> {
                    // Posted before finish so subscribers learn of the login even if the caller
                    // ignores the result; the caller sees code 200, not RESULT_OK.
                    EventBus.getDefault().post(BillChangeEvent(1))
                    setResult(200)
                    finish()
                }
                is ApiResult.Error -> ToastHelper.show(it.exception.message)
            }
        }
    }
}
