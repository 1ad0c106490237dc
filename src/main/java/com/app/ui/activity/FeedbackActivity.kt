/*
 * Collects feedback text, an 11-digit phone number and a category picked by radio button, then
 * passes a FeedbackRequest to FeedbackViewModel.submitFeedback when the commit click passes
 * validation. The feedbackType field holds the current category and is read only at commit time.
 * initObserver closes the screen after the view model posts a result. A contact dialog can copy a
 * fixed number to the clipboard.
 */
package com.app.ui.activity

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity
import com.jf.calendar.skywhooping.R
import com.main.viewmodel.FeedbackViewModel
import com.zifuai.bean.FeedbackRequest
import common.text.validation.PhoneUtils
import common.util.ApiResponse.AppUtils
import common.util.core.DeviceUtils
import com.common.core.ToastHelper
import common.utils.ApiResponse.UiUtils
import common.util.ApiResponse.ValidationUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 意见反馈页面
 */
class FeedbackActivity : BaseActivity<FeedbackViewModel>() {
    override fun createViewModel(): FeedbackViewModel {
        // getViewModel resolves the view model through Koin for this activity.
        return getViewModel()
    }

    override fun initObserver() {
        // Each posted result string is toasted and the activity finishes, whatever the message
        // says.
        viewModel.result.observe(this){
            ToastHelper.showToast(it)
            finish()
        }
    }

    override fun getLayoutId() = R.layout.activity_feedback

    override fun onCreateView(savedInstanceState: Bundle?) {


    }

    /**
     * Starts at 1; the radio listener sets it to 1, 2, 3 or 99 depending on the checked button.
     */
    var feedbackType: Int = 1
    var dialog: Dialog? = null
    /**
     * The dialog is created once and reused, but its content view and click listeners are set
     * again on every call before showing.
     */
    fun showDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.dialog_contact_style)
        }
        dialog!!.setContentView(R.layout.dialog_lxkf)
        dialog!!.findViewById<View>(R.id.iv_dialog_close).setOnClickListener { dialog!!.dismiss() }
        dialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener {
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("Label", "123456789")
            clipboardManager.setPrimaryClip(clipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    override fun initData() {
        UiUtils.setTopBar(this,findViewById<RelativeLayout>(R.id.rl_top))
        UiUtils.setStatusBarTransparent(this)
        // If the title extra is absent, getStringExtra returns null and the title shows empty
        // text.
        if (intent!=null) {
            findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")

        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Checks the field's current length, not the callback arguments, so the toast
                // repeats on every change while the length is 300 or more.
                if (findViewById<EditText>(R.id.et_idea).text.length>=300) {
                    ToastHelper.showToast("已达到最大输入限制")
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        // Only these four ids change the category; any other id keeps the previous value.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_kzjy -> {
                    feedbackType = 3
                }
                R.id.rb_cxjy -> {
                    feedbackType = 1
                }
                R.id.rb_qt -> {
                    feedbackType = 99
                }
                R.id.rb_mnyj -> {
                    feedbackType = 2
                }
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // First gate: the phone text must be exactly 11 characters and pass
            // PhoneUtils.isPhoneNumber, or only the phone-number toast is shown.
            if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11 && PhoneUtils.isPhoneNumber(
                    findViewById<EditText>(
                        R.id.et_phone
                    ).text.toString()))
                    {
                // Trimming drops characters at or below space, so feedback made only of spaces or
                // newlines counts as blank.
                if (!ValidationUtils.isBlank(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) && !ValidationUtils.isBlank(
                        findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }) &&
                    (findViewById<EditText>(R.id.et_phone).text.toString().length == 11)
                ) {
                    viewModel.submitFeedback(FeedbackRequest().apply {
                        appSource = "tmrl"
                        appVersion = AppUtils.getVersionName()
                        deviceId = DeviceUtils.getDeviceId()
                        content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                        contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                        // The labeled this is needed because the request has its own feedbackType
                        // property that would otherwise shadow the activity field.
                        feedbackType = this@FeedbackActivity.feedbackType
                    })
                }else{
                    ToastHelper.showToast("反馈内容或者联系人不能为空")
                }
            } else {
                ToastHelper.showToast("请输入正确的手机号码")
            }
        }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { showDialog() }
    }

}
