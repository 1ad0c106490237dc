/*
 * Runs the splash screen: it stores agreement URLs, refreshes them from the server, and then gates
 * startup on privacy consent. initData drives the flow. Once consent is known, continueStartup
 * requests a token in the background, registers key callbacks and posts mainRunnable on handler to
 * open MainActivity five seconds later. The token, agreement URLs and keys all go to one store
 * through SpUtils, which is CoreMmkvUtils under an alias.
 */
package com.jf.calendar.skywhooping.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import com.androidx.utilcode.CoreMmkvUtils
import com.talvato.fksjkgsg.MainActivity
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import com.iwiga.daksnjg.SdkInitializer
import com.jf.calendar.skywhooping.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import common.dialog.core.core.core.core.PrivacyDialog
import com.network.core.ApiClient
import common.privacy.core.PrivacyManager
import common.util.core.ChannelUtils
import common.util.core.DeviceUtils
import com.androidx.utilcode.CoreMmkvUtils as SpUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 开屏页 - 隐私协议判断、协议地址同步、token获取
 */
class SplashActivity : BaseActivity2() {

    /**
     * Holds the delayed launch of mainRunnable; onDestroy removes every pending callback so the
     * launch cannot fire after the activity ends.
     */
    private val handler = Handler()

    private val mainRunnable = Runnable {
        startMainActivity()
    }

    override fun getLayoutId(): Int = R.layout.tv_act_splash

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun initData() {

        // Runs before the consent check, so the agreement sync starts whether or not the user has
        // agreed yet.
        loadAgreements()

        if (PrivacyManager.isAgreed()) {
            continueStartup()
        } else {
            // On agree, consent is saved and the SDK initialized before continueStartup; on
            // disagree the activity finishes and neither the token request nor the launch is
            // posted.
            PrivacyDialog.show(this, object: PrivacyDialog.PrivacyCallback {
                override fun onAgree() {
                    PrivacyManager.setAgreed(true)
                    SdkInitializer.instance.initSdk()
                    continueStartup()
                }

                override fun onDisagree() {
                    finish()
                }
            })
        }
    }

    private fun continueStartup() {
        fetchToken()
        loadAccountKeys()
        // The launch comes after 5000 ms whether or not the token and key requests have finished,
        // since those run independently.
        handler.postDelayed(mainRunnable, 5000)
    }

    /**
     * 百度渠道先写入默认的 H5 协议地址，再从接口同步协议列表
     */
    private fun loadAgreements() {
        val channel = ChannelUtils.getChannel(this)
        // Only the baidu channel gets these defaults, written synchronously; the server sync below
        // may overwrite them.
        if (channel == "baidu") {
            SpUtils.put("privacy_agreement", "https://h5.agreements.example/protocol-config/jsrl/c90fa43546544da891dfec4341feab99.html")
            SpUtils.put("user_agreement", "https://h5.agreements.example/protocol-config/jsrl/66666b054c454337908eed2b29431901.html")
            SpUtils.put("sdk_list_agreement", "https://h5.agreements.example/protocol-config/jsrl/422d7ea39afe448898c771c2d5652ef5.html")
            SpUtils.put("detailed_list_agreement", "https://h5.agreements.example/protocol-config/jsrl/30e43258fc7541edb9b37721a28d9364.html")
        }

        // 同步协议列表
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = ApiClient(1).getService()
                val response = api.getAgreementList()
                if (response.code == 200 && response.data != null) {
                    for (item in response.data) {
                        // Protocol types 1, 2, 7 and 8 map to the four stored keys; null items and
                        // other types are skipped, and a repeated type keeps the last URL.
                        when {
                            item?.protocolType == 1 -> {
                                SpUtils.put("privacy_agreement", item.protocolUrl)
                            }
                            item?.protocolType == 2 -> {
                                SpUtils.put("user_agreement", item.protocolUrl)
                            }
                            item?.protocolType == 7 -> {
                                SpUtils.put("sdk_list_agreement", item.protocolUrl)
                            }
                            item?.protocolType == 8 -> {
                                SpUtils.put("detailed_list_agreement", item.protocolUrl)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming the back key keeps the user on the splash during the wait; other keys get
        // default handling.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP plus finish leaves the splash off the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /** 获取 token */
    private fun fetchToken() {
        val params = mutableMapOf<String, Any>()
        params["appSource"] = "tmrl"
        // The device ID is sent both in params and as a separate argument to getToken, along with
        // any non-empty saved login_token.
        params["reqimei"] = DeviceUtils.getUniqueDeviceId()
        val loginToken = SpUtils.getString("login_token")
        if (!loginToken.isNullOrEmpty()) {
            params["token"] = loginToken
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = ApiClient(1).getService()
                val response = api.getToken(params, DeviceUtils.getUniqueDeviceId())
                if (response.code == 200 && response.data != null) {
                    // Only a 200 code with data replaces the saved token; otherwise the old one
                    // stays.
                    SpUtils.put("login_token", response.data.token)
                }
            } catch (e: Exception) {
            }
        }
    }

    /** 获取账户密钥（极速和字节跳动） */
    private fun loadAccountKeys() {
        // Each callback writes its keys to the store separately. ak and sk are saved under two keys.
        KeyInfro.getAcccount("tmrl", false, "ACCOUNT_ID_PLACEHOLDER", object : AccountCallBack() {
            // appKey may be null and is stored as passed.
            override fun jishuInfro(appKey: String?) {
                // 极速密钥
                CoreMmkvUtils.set("key_jisu", appKey)
            }

            override fun zijieInfro(ak: String, sk: String) {
                // 字节跳动密钥
                CoreMmkvUtils.set("huoshan_ak", ak)
                CoreMmkvUtils.set("huoshan_sk", sk)
            }
        })
    }
}
